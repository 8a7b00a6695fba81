package o;

import android.os.Build;

public class MediaMetadataCompat$RatingKey {
    /** True from API 31 on, where EdgeEffect has getDistance() and onPullDistance(). */
    public static boolean extraCallbackWithResult() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
