/*
 * Configures the React Native host, registers two maximum-importance notification channels with
 * custom sounds, and starts OneSignal with a handler for opened notifications. onCreate
 * initialises SoLoader first, then creates the channels on Android O and later, and only then
 * starts OneSignal. When a notification is opened, the handler reads the payload's additional data
 * and picks a branch by "notificationType" or "type". Each branch launches either a deep-link VIEW
 * intent or ApprovalActivity, and most build an "="-joined params string. That string is sent to
 * JavaScript as a "url" event, immediately if a React context exists, otherwise once the context
 * has initialised.
 */
package in.co.prirera.alliswell.clientapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.ConnectReceiverPackage;

import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.fabric.crashlytics.RNFirebaseCrashlyticsPackage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReactApplication so the React Native framework can obtain the shared host through
 * getReactNativeHost.
 */
public class MainApplication extends MultiDexApplication implements ReactApplication {


  public static String id = null;

  /**
   * Canonical class name, used as the log tag here and inside the notification handler.
   */
  public final static String TAG = MainApplication.class.getCanonicalName();

  /**
   * One host per application process; the notification handler reaches its ReactInstanceManager
   * through getReactNativeHost to deliver events to JavaScript.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, React Native loads the JS bundle packaged in the app rather
      // than contacting a development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // PackageList supplies the autolinked packages, and the three packages below are appended to
      // that list; adding an autolinked package here as well would register it twice.
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Packages that cannot be autolinked yet can be added manually here, for example:
      packages.add(new RNFirebaseAnalyticsPackage());
      packages.add(new RNFirebaseCrashlyticsPackage());
      packages.add(new ConnectReceiverPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      // Names the JS entry module that the bundle starts from.
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before React Native loads any native library, so it comes first after
    // super.onCreate.
    SoLoader.init(this, /* native exopackage */ false);
    Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getApplicationContext().getPackageName() + "/" +R.raw.ioe);
    Log.i(TAG, "sound "+soundUri);
    Uri connectSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getApplicationContext().getPackageName() + "/" +R.raw.doorbell);
    // Notification channels exist only from API 26. On older devices both blocks are skipped, and
    // these sound URIs are not applied anywhere in the code shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A channel sound needs AudioAttributes; the ringtone usage is what lets the sound play
      // through the ringtone stream.
      AudioAttributes audioAttributes = new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .build();
      // Channel "23" uses the ioe sound. Android keeps a channel's sound and importance from its
      // first creation, so changing them here has no effect on devices where the channel already
      // exists.
      NotificationChannel channel = new NotificationChannel("23", "Visitor Approval", NotificationManager.IMPORTANCE_MAX);
      channel.setDescription("Notifications description");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.enableLights(true);
      channel.enableVibration(true);
      channel.setSound(soundUri, audioAttributes);
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);

    }
    // Create Notification channels
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AudioAttributes audioAttributes = new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .build();
      // Channel "22" is built the same way but plays the doorbell sound built above.
      NotificationChannel channel = new NotificationChannel("22", "Connet", NotificationManager.IMPORTANCE_MAX);
      channel.setDescription("Connect Notifiaction");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.enableLights(true);
      channel.enableVibration(true);
      channel.setSound(connectSoundUri, audioAttributes);
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
    // In-focus display option Notification shows the notification even while the app is in the
    // foreground. Subscription is dropped when the user disables notifications.
    OneSignal.startInit(this)
      .setNotificationOpenedHandler(new NotificationOpenedHendler())
      .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
      .unsubscribeWhenNotificationsAreDisabled(true)
      .init();
  }
  /**
   * OneSignal calls notificationOpened when the user taps a notification or one of its action
   * buttons.
   */
  private class NotificationOpenedHendler implements
          OneSignal.NotificationOpenedHandler {
    NotificationManager notificationManager;
    String ns = Context.NOTIFICATION_SERVICE;
    private NotificationOpenedHendler(){
      // Looked up once at construction and later used to cancel all shown notifications in the
      // CONNECT and VISITOR_APPROVAL branches.
      notificationManager = (NotificationManager) getApplicationContext().getSystemService(ns);
    }
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
      OSNotificationAction.ActionType actionType = result.action.type;
      Log.i(TAG, "response" + actionType);
      // additionalData can be null, so every branch below checks it before reading from data,
      // which is the same object.
      JSONObject data = result.notification.payload.additionalData;
      Log.i("OSNotificationPayload", "result.notification.payload.toJSONObject().toString(): " + result.notification.toJSONObject().toString());
      String customKey;

      if (data != null) {
        // optString with a null fallback returns null when "customkey" is absent, so nothing is
        // logged in that case.
        customKey = data.optString("customkey", null);
        if (customKey != null)
          Log.i("OneSignalExample", "customkey set with value: " + customKey);
      }

      if (actionType == OSNotificationAction.ActionType.ActionTaken) {
        Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
      }
      try {
        String params = null;
        // The CONNECT branch is keyed on "notificationType", and the has() check keeps getString
        // from throwing. Example: name A, block B, apartment 12 and channelName C give
        // "CONNECT=A=B=12=C". This branch also stops playing audio and clears all notifications.
        if (result.notification != null && result.notification.payload!= null && result.notification.payload.additionalData != null && data.has("notificationType") && data.getString("notificationType").equals("CONNECT")) {
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          AudioPlay.stopAudio();
          notificationManager.cancelAll();
          params = visitorPayload.notificationType+"="+visitorPayload.name+"="+visitorPayload.block+"="+visitorPayload.apartment+"="+visitorPayload.channelName;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("VISITOR_APPROVAL")) {
          // VISITOR_APPROVAL opens ApprovalActivity in a cleared task and passes title, body and
          // the raw additionalData JSON as extras. params stays null, so JavaScript receives a
          // null "url" event.
          Intent intent = new Intent(getApplicationContext(), ApprovalActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.putExtra("title", result.notification.payload.title);
          intent.putExtra("body", result.notification.payload.body);
          intent.putExtra("additionalData", result.notification.payload.additionalData.toString());
          startActivity(intent);
          notificationManager.cancelAll();
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("ALL_IS_WELL_SOCIAL")) {
          // Unlike the other deep-link branches, this one opens MY_VISITORS_SCREEN; params becomes
          // "ALL_IS_WELL_SOCIAL=<channelId>=<channelName>".
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/MY_VISITORS_SCREEN");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.channelId+"="+visitorPayload.channelName;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("STAFF_ENTRY")) {
          // Example params: employeeId 7 and badge 42 give "STAFF_ENTRY=7=42".
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.employeeId+"="+visitorPayload.employeeBadgeNumber;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("VISITOR_ENTRY")) {
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          // Only the type and a trailing "=" are sent, giving "VISITOR_ENTRY=".
          params = visitorPayload.type+"=";
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("TICKET_UPDATED")) {
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.ticket;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("NEW_TICKET_CREATED")) {
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.ticket;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("ALL_IS_WELL_INVOICE")) {
          // Example params: invoiceId 5 and number INV1 give "ALL_IS_WELL_INVOICE=5=INV1".
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.invoiceId+"="+visitorPayload.invoiceNumber;
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && (data.getString("type").equals("COURIER") || data.getString("type").equals("MASS_NOTIFICATION") || data.getString("type").equals("NOTICE_UPDATED") || data.getString("type").equals("VEHICLE_MOVEMENT") || data.getString("type").equals("FIRE_ALARM"))) {
          // Five types share this branch, and each is sent as "<type>=" with no further fields.
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"=";
        } else if (result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null && data.getString("type").equals("TEST")) {
          // TEST forwards the web URL, giving "TEST=<webUrl>=".
          final VisitorPayload visitorPayload = new VisitorPayload(result.notification.payload.additionalData);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alliswell://alliswell/"));
          Uri uri = Uri.parse("alliswell://alliswell/signup");
          intent.setData(uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          params = visitorPayload.type+"="+visitorPayload.webUrl+"=";
        }
        // This step runs even when no branch matched, in which case params is null.
        final ReactInstanceManager mReactInstanceManager = getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
          reactContext
                  .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("url", params);
        }else {
          // Copied into a final local so the anonymous listener below can capture it.
          final String finalParams = params;
          // The listener emits once the context is created and then removes itself, so later
          // context reloads do not resend the same params.
          mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext reactContext) {
              reactContext
                      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                      .emit("url", finalParams);
              mReactInstanceManager.removeReactInstanceEventListener(this);
            }
          });
        }
      } catch (JSONException e) {
        // Because getString("type") throws when the key is missing, such payloads end up here and
        // no "url" event is emitted.
        Log.i(TAG, String.valueOf(e));
      }

    }
  }
}
