/*
 * Wraps EdgeEffect creation, pulling and distance queries behind one API. When
 * MediaMetadataCompat$RatingKey.extraCallbackWithResult() returns true, calls go to Impl, which
 * tries the attribute and distance methods and falls back on any Throwable; otherwise create
 * ignores the attributes, getDistance reports 0 and onPullDistance does a plain pull.
 */
package o;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {
    public static EdgeEffect create(Context context, AttributeSet attributeSet) {
        if (MediaMetadataCompat$RatingKey.extraCallbackWithResult()) {
            return Impl.create(context, attributeSet);
        }
        return new EdgeEffect(context);
    }

    public static float getDistance(EdgeEffect edgeEffect) {
        if (MediaMetadataCompat$RatingKey.extraCallbackWithResult()) {
            return Impl.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        // LOLLIPOP is API level 21; older levels accept only the distance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edgeEffect.onPull(deltaDistance, displacement);
        } else {
            edgeEffect.onPull(deltaDistance);
        }
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (MediaMetadataCompat$RatingKey.extraCallbackWithResult()) {
            return Impl.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        onPull(edgeEffect, deltaDistance, displacement);
        // Without distance tracking, the whole requested delta is reported as consumed.
        return deltaDistance;
    }

    static class Impl {
        public static EdgeEffect create(Context context, AttributeSet attributeSet) {
            try {
                return new EdgeEffect(context, attributeSet);
            } catch (Throwable unused) {
                return new EdgeEffect(context);
            }
        }

        public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            try {
                return edgeEffect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable unused) {
                edgeEffect.onPull(deltaDistance, displacement);
                // After a failed distance pull it still pulls, but reports 0 consumed, unlike the
                // outer fallback, which reports deltaDistance.
                return 0.0f;
            }
        }

        public static float getDistance(EdgeEffect edgeEffect) {
            try {
                return edgeEffect.getDistance();
            } catch (Throwable unused) {
                return 0.0f;
            }
        }
    }
}
