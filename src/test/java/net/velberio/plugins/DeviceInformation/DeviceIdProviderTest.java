/*
 * Tests how DeviceIdProvider picks and hashes a device ID under Robolectric. The SDK level and the
 * READ_PHONE_STATE grant decide whether the hardware IDs are used. The hashed result is expected
 * to be saved for getHashedDeviceIDFromPreferences only when it came from those IDs.
 */
package net.velberio.plugins.DeviceInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    private static final String EMPTY_SHA1 = "da39a3ee5e6b4b0d3255bfef95601890afd80709";
    /**
     * This is read before any test changes SDK_INT, so it holds the runner's own level for
     * restoreSdk to put back.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    /**
     * Sets up the hardware path: SDK 28, an android_id in secure settings and a device ID on the
     * telephony shadow. Each test decides the permission itself.
     */
    private void onApi28WithHardwareIds() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Settings.Secure.putString(application.getContentResolver(), "android_id", "a1b2c3");
        shadowOf((TelephonyManager) application.getSystemService("phone")).setDeviceId("356938035643809");
    }

    @Test
    public void hashesTheEmptyIdFromApi29On() throws Exception {
        // The SDK is not changed here, so this relies on the runner's level being 29 or above,
        // where even the granted permission does not lead to the hardware IDs.
        shadowOf(application).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals(EMPTY_SHA1, DeviceIdProvider.getHashedDeviceID(application));
    }

    @Test
    public void hashesTheHardwareIdOnApi28WithThePermissionAndKeepsItForLaterCalls() throws Exception {
        assertNull(DeviceIdProvider.getHashedDeviceIDFromPreferences(application));
        onApi28WithHardwareIds();
        shadowOf(application).grantPermissions("android.permission.READ_PHONE_STATE");
        // The expected ID is a UUID whose high 64 bits are the sign-extended hash code of
        // android_id. Its low 64 bits hold the device ID's hash code in the upper half and zeros
        // below.
        String expected = AeSimpleSHA1.SHA1(new UUID("a1b2c3".hashCode(), (long) "356938035643809".hashCode() << 32).toString());
        assertEquals(expected, DeviceIdProvider.getHashedDeviceID(application));
        assertEquals(expected, DeviceIdProvider.getHashedDeviceIDFromPreferences(application));

        // After the permission is revoked, new calls fall back to EMPTY_SHA1, but the value saved
        // earlier is not replaced.
        shadowOf(application).denyPermissions("android.permission.READ_PHONE_STATE");
        assertEquals(EMPTY_SHA1, DeviceIdProvider.getHashedDeviceID(application));
        assertEquals(expected, DeviceIdProvider.getHashedDeviceIDFromPreferences(application));
    }

    @Test
    public void hashesTheEmptyIdOnApi28WithoutThePermission() throws Exception {
        onApi28WithHardwareIds();
        assertEquals(EMPTY_SHA1, DeviceIdProvider.getHashedDeviceID(application));
        assertNull(DeviceIdProvider.getHashedDeviceIDFromPreferences(application));
    }

    @Test
    public void hashesOneInstanceIdAsFortyHexDigits() throws Exception {
        String hashed = DeviceIdProvider.getHashedInstanceID();
        assertTrue(hashed, hashed.matches("[0-9a-f]{40}"));
        assertEquals(hashed, DeviceIdProvider.getHashedInstanceID());
    }
}
