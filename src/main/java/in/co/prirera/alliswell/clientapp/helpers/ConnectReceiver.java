/*
 * Exposes a native module named ConnectReceiver to React Native JavaScript, whose offAudio call
 * silences the looping alert and clears the app's notifications.
 */
package in.co.prirera.alliswell.clientapp.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class ConnectReceiver extends ReactContextBaseJavaModule {
    public static final String TAG = ConnectReceiver.class.getCanonicalName();
    NotificationManager notificationManager;

    public ConnectReceiver(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Runs when JavaScript calls offAudio; cancelAll removes every notification this app has
     * posted, not only the alert's.
     */
    @ReactMethod
    public void offAudio() {
        Log.i(TAG,"func calling from javascript");
        AudioPlay.stopAudio();
        NotificationManager notificationManager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Nonnull
    @Override
    public String getName() {
        return "ConnectReceiver";
    }
}
