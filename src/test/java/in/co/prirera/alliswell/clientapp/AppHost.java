/*
 * Shared fixtures that play the Android system, the stored sign-in, the backend and the person
 * holding the phone. backend() starts a local MockWebServer and points the backend.url system
 * property at it. signIn() and allowRing() prepare storage and media, and push(), tap(), launch()
 * and runStartedServices() drive the app's intents the way Android would. Tests call backend() and
 * usually signIn() and allowRing() before anything that sends requests or rings. Results are then
 * read back with posted(), notifications() and toJavaScript().
 */
package in.co.prirera.alliswell.clientapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.facebook.react.bridge.ReactContext;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The parts that the Android host, the JavaScript side and the backend play in the tests. */
class AppHost {
    /**
     * Robolectric's application for the current test; the helpers reach the app's resources,
     * services and storage through it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A backend on this machine: the visitor image at /visitor.png, a JSON answer elsewhere. */
    static MockWebServer backend() throws Exception {
        MockWebServer server = new MockWebServer();
        Buffer image = new Buffer();
        // The body is read once from the app's own mipmap resource, and try-with-resources closes
        // the stream.
        try (InputStream in = app().getResources().openRawResource(R.mipmap.profile_picture)) {
            image.readFrom(in);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each image request gets a clone because a Buffer given to setBody is consumed
                // when sent, so without clone a second request would get an empty body. Any other
                // path, such as /updateUserResponse, gets the same success JSON.
                return request.getPath().equals("/visitor.png") ? new MockResponse().setBody(image.clone())
                        : new MockResponse().setBody("{\"success\":true,\"message\":\"done\"}");
            }
        });
        server.start();
        // This is set after start() because the port is only known then; the tests rely on the app
        // building its request URLs from this property.
        System.setProperty("backend.url", "http://" + server.getHostName() + ":" + server.getPort());
        // Static state can carry over from an earlier test in the same JVM, so the ring is stopped
        // and currentlyRunnig is cleared before each test uses the backend.
        AudioPlay.stopAudio();
        OnesignalNotifications.currentlyRunnig = null;
        return server;
    }

    /** Stores the token and the user id the way the JavaScript side does. */
    static void signIn() {
        // RKStorage with table catalystLocalStorage is React Native AsyncStorage's SQLite store,
        // so the token is found as if JavaScript had saved it. The CREATE TABLE has no IF NOT
        // EXISTS, so signIn() is called at most once per test.
        SQLiteDatabase db = app().openOrCreateDatabase("RKStorage", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
        db.execSQL("INSERT INTO catalystLocalStorage VALUES (?, ?)", new Object[]{"@ALL_IS_WELL_APP:USER_TOKEN", "tok1"});
        db.close();
        // The user id lives in a different store, a redux-persist entry in SharedPreferences.
        // commit() writes it before the test goes on.
        app().getSharedPreferences("alliswell", Context.MODE_PRIVATE).edit()
                .putString("reduxPersist:signup", "{\"user\":{\"userId\":\"u7\"}}").commit();
    }

    /** Lets the device's media player play the ring. */
    static void allowRing() {
        Uri ring = Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.ioe);
        // ShadowMediaPlayer prepares only data sources it has media info for. Registering the raw
        // ring resource with a 1000 ms duration and no preparation delay lets the app's player
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Delivers a push to OnesignalNotifications through the OneSignal stand-in. */
    static void push(String title, String body, String id, String additionalData) {
        Intent push = new Intent(app(), OnesignalNotifications.class).putExtra("title", title)
                .putExtra("body", body).putExtra("notificationID", id).putExtra("additionalData", additionalData);
        // handleIntent runs on the test thread, so the push is handled before push() returns; only
        // work the app moves to other threads is still pending.
        Robolectric.buildIntentService(OnesignalNotifications.class, push).create().handleIntent();
    }

    /** Runs the intent services that were started, as Android would. */
    static void runStartedServices() throws Exception {
        // Drains Robolectric's queue of startService calls; a service started while another is
        // handled is picked up by the same loop.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // A started service that is not an IntentService fails here with ClassCastException.
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }

    /** Taps the notification, as the person would. */
    static void tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the start. A started service is then run here,
        // while a started activity stays queued for the test to read.
        notification.contentIntent.send();
        runStartedServices();
    }

    /** Launches the activity that the intent resolves to, as Android would. */
    static Activity launch(Intent intent) throws Exception {
        // Resolution follows the manifest, so an intent carrying only a deep-link URI reaches the
        // activity that declares it; a null result fails the test.
        ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing takes " + intent, resolved);
        Class<? extends Activity> activity = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its onCreate
        // work is done when it is returned.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Opens the app from the launcher; returns the React context of its JavaScript app. */
    static ReactContext openApp() throws Exception {
        launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return ((MainApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** What reached JavaScript. */
    static List<String> toJavaScript() {
        // Each entry is a bridge call rendered as text, for example
        // RCTDeviceEventEmitter.emit[url, TICKET_UPDATED=T1].
        return ShadowLog.getLogsForTag("ReactNativeJS").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise it polls every 10 ms for up to 10 s, running the main looper between checks so
        // that work posted back from background threads can happen.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<Notification> notifications() {
        // Lists only notifications still posted, so cancelled ones are absent, which tests use to
        // check cancellation.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static View show(RemoteViews views) {
        // Inflates the RemoteViews under a throwaway FrameLayout so tests can read texts and click
        // buttons as ordinary views.
        return views.apply(app(), new FrameLayout(app()));
    }

    /** The JSON body of the first request to path. */
    static JSONObject posted(MockWebServer server, String path) throws Exception {
        // Requests are taken in arrival order and skipped ones are lost to later calls. Each wait
        // lasts at most 5 s, and a null from takeRequest ends the search with an AssertionError.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals(path)) {
                return new JSONObject(request.getBody().readUtf8());
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
