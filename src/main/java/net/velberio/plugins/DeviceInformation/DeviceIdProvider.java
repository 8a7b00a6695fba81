/*
 * Derives device identifiers and hashes them through AeSimpleSHA1.SHA1. One path builds a UUID
 * from the Firebase instance ID. The other builds a UUID from the Android ID and telephony device
 * ID and saves the unhashed value in private shared preferences. getHashedDeviceIDFromPreferences
 * reads that saved value back, so it returns null until getHashedDeviceID has stored a non-empty
 * ID. Hashing exceptions are logged and rethrown to the caller.
 */
package net.velberio.plugins.DeviceInformation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import o.ContextCompat;

public class DeviceIdProvider {
    private static final String SHARED_PREFERENCE_DEVICE_ID_KEY = "net.velberio.plugins.DeviceInformation.DeviceID";
    private static final String SHARED_PREFERENCE_NAME = "net.velberio.plugins.DeviceInformation";
    private static final String TAG = "DeviceIdProvider";

    /**
     * apply() writes asynchronously.
     */
    private static void saveDeviceIdInPreferences(Context context, String hashKey) {
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(SHARED_PREFERENCE_DEVICE_ID_KEY, hashKey).apply();
    }

    private static String getDeviceIdFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String deviceID = null;
        // Checking the key first makes an absent entry return null, while a stored empty string
        // comes back as empty.
        if (preferences.contains(SHARED_PREFERENCE_DEVICE_ID_KEY)) {
            deviceID = preferences.getString(SHARED_PREFERENCE_DEVICE_ID_KEY, "");
        }
        return deviceID;
    }

    private static String getInstanceId() {
        String firebaseInstanceId = FirebaseInstanceId.getInstance().getId();
        // The hash is the most significant bits and the same hash shifted into the upper half is
        // the least significant bits. For example, hash 1 gives
        // "00000000-0000-0001-0000-000100000000". The cast to long before the shift matters,
        // because an int shift by 32 would leave the value unchanged.
        return new UUID(firebaseInstanceId.hashCode(), (long) firebaseInstanceId.hashCode() << 32).toString();
    }

    @SuppressLint({"MissingPermission"})
    private static String getDeviceID(Context context) {
        boolean hasHardwareAccess = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // The hardware ID is read only on API level P or lower with READ_PHONE_STATE granted.
        // Otherwise nothing is saved and an empty string is returned.
        boolean oldAndroidVersion = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
        if (oldAndroidVersion && hasHardwareAccess) {
            try {
                // Concatenating with "" turns a null result into the text "null", so the hashCode
                // calls below cannot throw NullPointerException.
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                String hardwareId = new UUID(androidId.hashCode(), (long) deviceId.hashCode() << 32).toString();
                // Saving here is the only way the preference read later in
                // getHashedDeviceIDFromPreferences finds a value.
                saveDeviceIdInPreferences(context, hardwareId);
                return hardwareId;
            } catch (SecurityException e) {
                Log.e(TAG, "Need READ_PHONE_STATE permission to get deviceId: " + e.getMessage());
                throw e;
            }
        }
        // Callers still hash this empty string, so getHashedDeviceID returns a hash rather than
        // null when the hardware ID is unavailable.
        return "";
    }

    public static String getHashedInstanceID() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            return AeSimpleSHA1.SHA1(getInstanceId());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
            throw e;
        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e1.getMessage());
            throw e1;
        }
    }

    public static String getHashedDeviceID(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            return AeSimpleSHA1.SHA1(getDeviceID(context));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
            throw e;
        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e1.getMessage());
            throw e1;
        }
    }

    public static String getHashedDeviceIDFromPreferences(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            String deviceID = getDeviceIdFromPreferences(context);
            // Null is returned both when no ID was ever saved and when the saved ID is empty.
            if (deviceID != null && !deviceID.isEmpty()) {
                return AeSimpleSHA1.SHA1(deviceID);
            }
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
            throw e;
        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e1.getMessage());
            throw e1;
        }
    }
}
