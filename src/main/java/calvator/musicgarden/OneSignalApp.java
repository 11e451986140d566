/*
 * Application subclass that initializes the OneSignal push SDK once when the process starts,
 * before any activity is created.
 */
package calvator.musicgarden;

import android.app.Application;

import com.onesignal.OneSignal;

public class OneSignalApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // OneSignal Initialization
        OneSignal.startInit(this)
                .init();
    }
}
