package in.co.prirera.alliswell.clientapp;

import static in.co.prirera.alliswell.clientapp.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, not a test: boots the app on Robolectric, delivers the push in the JSON
 * file named by -Dpush through the OneSignal stand-in and prints what the app did; with -Dtap=true
 * it then taps the notification, opens the activity that this starts and prints where that leads.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    private int told;

    @Test
    public void deliver() throws Exception {
        JSONObject push = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("push")))));
        // The phone is locked, the state that the approval screen is made for.
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        push(push.optString("title"), push.optString("body"), push.optString("notificationID"),
                push.getJSONObject("additionalData").toString());
        report();
        if (Boolean.getBoolean("tap") && !notifications().isEmpty()) {
            System.out.println("tap the notification");
            tap(notifications().get(0));
            report();
        }
    }

    private static String describe(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString()
                : intent.getComponent().getShortClassName() + (intent.getAction() == null ? "" : " " + intent.getAction());
    }

    /** Lets the app's background work end, then prints what it did since the last report. */
    private void report() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : notifications()) {
            System.out.println("notification on channel " + notification.getChannelId() + ": "
                    + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            System.out.println("started activity " + describe(intent));
            System.out.println("opened " + launch(intent).getLocalClassName());
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            System.out.println("started service " + describe(intent));
        }
        List<String> events = toJavaScript();
        for (; told < events.size(); told++) {
            System.out.println("to JavaScript: " + events.get(told));
        }
    }
}
