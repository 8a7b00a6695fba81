/*
 * Checks EdgeEffectCompat on both sides of API 31. From 31 its calls are expected to reach
 * EdgeEffect's own distance methods. Below 31, onPullDistance answers the given delta and
 * getDistance answers 0.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Build;
import android.widget.EdgeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EdgeEffectCompatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void goesThroughEdgeEffectsOwnDistanceCallsFromApi31() {
        EdgeEffect edgeEffect = EdgeEffectCompat.create(context, null);
        assertNotNull(edgeEffect);
        // Expecting 0 rather than the 0.5 delta shows that the result did not come from the
        // behaviour used below 31.
        assertEquals(0f, EdgeEffectCompat.onPullDistance(edgeEffect, 0.5f, 0.5f), 0f);
        assertEquals(edgeEffect.getDistance(), EdgeEffectCompat.getDistance(edgeEffect), 0f);
    }

    @Test
    public void answersTheDeltaBeforeApi31() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the finally block restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            EdgeEffect edgeEffect = EdgeEffectCompat.create(context, null);
            assertEquals(0.5f, EdgeEffectCompat.onPullDistance(edgeEffect, 0.5f, 0.5f), 0f);
            assertEquals(0f, EdgeEffectCompat.getDistance(edgeEffect), 0f);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
