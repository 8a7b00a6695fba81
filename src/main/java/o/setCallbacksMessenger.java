/*
 * Contract for an object that exposes a ListView and a ready flag and handles scroll and reset
 * calls.
 */
package o;

import android.widget.ListView;

public interface setCallbacksMessenger {
    ListView getListView();

    boolean isReady();

    void onScrolled();

    void reset();
}
