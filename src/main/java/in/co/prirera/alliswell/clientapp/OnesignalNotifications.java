/*
 * Intercepts incoming OneSignal pushes and picks a path from the "notificationType" in the
 * payload's additional data. VISITOR_APPROVAL calls the invite wait-time endpoint, records the
 * notification id in currentlyRunnig and registers a screen-state receiver. It then starts a
 * sendNotification task, which downloads the visitor image, shows a custom notification with
 * Approve, Reject and More actions, starts audio, and schedules a Cancel to ResponseService at
 * validTill. CONNECT shows a call-style notification with accept and reject buttons. HIDE_APPROVAL
 * clears currentlyRunnig, stops audio, broadcasts "close" and cancels every notification; any
 * other type goes straight to displayNotification. currentlyRunnig is the state these paths share:
 * the task and the receiver act only while it is non-null.
 */
package in.co.prirera.alliswell.clientapp;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.HttpService;
import in.co.prirera.alliswell.clientapp.services.ResponseService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnesignalNotifications extends NotificationExtenderService {
    public static final String TAG = OnesignalNotifications.class.getCanonicalName();
    /**
     * Notification id of the approval now in progress, or null when none is. VISITOR_APPROVAL sets
     * it and HIDE_APPROVAL clears it. onPostExecute and the screen receiver read it, so a hide
     * that arrives first stops both of them. It is static, so every instance in the process shares
     * it.
     */
    public static String currentlyRunnig=null;
    public static final String APPROVE_ID = "APPROVE";
    public static final String REJECT_ID = "REJECT";
    public static final String NOTIFICATION_CHANNEL_ID = "in.co.prirera.alliswell.clientapp";
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Runs once per received push. The string in "notificationType" decides the branch, and
     * VisitorPayload gives the typed fields. A JSONException from getString is only logged. The
     * method always returns true, which tells OneSignal not to show its own notification, so only
     * the displayNotification calls below put anything on screen.
     */
    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {

        String title = receivedResult.payload.title;
        String body = receivedResult.payload.body;
        final JSONObject additionalBody = receivedResult.payload.additionalData;
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        Log.i(TAG, "manufacture"+manufacturer );
        Log.i(TAG, "OBject"+model );

        Log.i(TAG, "OBject"+receivedResult.payload.toJSONObject().toString() );
        // A push with no additional data leaves here, and nothing is shown for it.
        if (receivedResult == null || receivedResult.payload == null || receivedResult.payload.additionalData == null) {
            return true;
        }

        try {
            // Built for every type; keys missing from the payload leave their fields null.
            final VisitorPayload visitorObject = new VisitorPayload(receivedResult.payload.additionalData);
            if(receivedResult.payload.additionalData.has("notificationType") && receivedResult.payload.additionalData.getString("notificationType").equals("VISITOR_APPROVAL")) {
                // Informs the server about this invite; the reply is only logged and a failure is
                // ignored, so the approval flow does not wait on it.
                initializeIVRCall(OnesignalNotifications.this,visitorObject.inviteId);

                Log.i(TAG, "connect no receiving");
                // Set before the download task starts, so onPostExecute finds it non-null unless a
                // HIDE_APPROVAL is processed in between.
                currentlyRunnig = receivedResult.payload.notificationID;
                // Each approval registers a fresh receiver that captures this approval's title,
                // body and data.
                registerBroadcastReceiver(title, body, additionalBody.toString(), getApplicationContext());
                // The image is fetched in doInBackground; the notification is built only in
                // onPostExecute, once the fetch has finished or failed.
                new sendNotification(OnesignalNotifications.this, visitorObject.image, title, body, additionalBody).execute();
            }else if(receivedResult.payload.additionalData.has("notificationType") && receivedResult.payload.additionalData.getString("notificationType").equals("CONNECT")){
                Intent ti = new Intent(getApplicationContext(), ResponseService.class);
                ti.setAction("AcceptCall");
                ti.putExtra("additionalBody", additionalBody.toString());
                // Both PendingIntents use request code 0, but their actions differ.
                // Intent.filterEquals therefore treats them as distinct, and each button keeps its
                // own intent. FLAG_UPDATE_CURRENT replaces the extras of an earlier intent that
                // has the same action.
                PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, ti,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Intent ti2 = new Intent(getApplicationContext(), ResponseService.class);
                ti2.setAction("RejectCall");
                ti2.putExtra("additionalBody", additionalBody.toString());
                PendingIntent pi2 = PendingIntent.getService(getApplicationContext(), 0, ti2,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // The same RemoteViews serves as both the heads-up and the expanded layout.
                final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.big_activity_layout);
                contentView.setTextViewText(R.id.visitorName,  title);
                Intent intent = new Intent(getApplicationContext(),ResponseService.class);
                intent.setAction("CallCliked");
                intent.putExtra("title", title);
                intent.putExtra("body",  body);
                PendingIntent onCallClickPendingIntent= PendingIntent.getService(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.acceptBtn, pi);
                contentView.setOnClickPendingIntent(R.id.rejectBtn, pi2);
                // Tapping the body of the layout sends CallCliked with the title and body instead
                // of answering.
                contentView.setOnClickPendingIntent(R.id.layout1, onCallClickPendingIntent);

                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = isScreenOn(OnesignalNotifications.this);
                // When the display is off, the wake locks with ACQUIRE_CAUSES_WAKEUP turn it on.
                // They are released in finally straight after acquire, and ON_AFTER_RELEASE lets
                // the screen stay on for a while after that.
                if (!isScreenOn) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                    PowerManager.WakeLock wl2 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:MyCpuLock");
                    try {
                        wl.acquire(10000);
                        wl2.acquire(10000);
                    } catch (Exception e) {
                        Log.i(TAG,"LOCK SCREEN" + e );
                    } finally {
                        wl.release();
                        wl2.release();
                    }
                }
                NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        builder.setSmallIcon(R.drawable.background_splash);
                        // On Android 8.0 and later, the settings of channel "22" decide importance
                        // and sound.
                        builder.setChannelId("22");
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setAutoCancel(true);
                        builder.setCustomHeadsUpContentView(contentView);
                        builder.setCustomBigContentView(contentView);
                        builder.setCategory(NotificationCompat.CATEGORY_CALL);
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        // Defaults and sound are cleared because AudioPlay plays the audio below;
                        // from Android 8.0 the channel's sound plays instead.
                        builder.setDefaults(0);
                        builder.setSound(null);
                        // The first entry is the delay before vibrating, then on and off durations
                        // alternate: wait 1 s, buzz 1 s, pause 1 s, buzz 1 s, pause 1 s.
                        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                        // Ongoing keeps it from being swiped away; setTimeoutAfter removes it
                        // after 60000 ms, that is 60 s.
                        builder.setOngoing(true);
                        builder.setTimeoutAfter(60000);
                        builder.setFullScreenIntent(null,true);
                        return null;
                    }
                };
                // Shows the call notification; AudioPlay.playAudio then starts sound, which
                // HIDE_APPROVAL later stops through stopAudio.
                displayNotification(overrideSettings);
                // play audio
                AudioPlay.playAudio(getApplicationContext());

            } else if(receivedResult.payload.additionalData.has("notificationType") && receivedResult.payload.additionalData.getString("notificationType").equals("HIDE_APPROVAL")) {
                Log.i(TAG, "hide notifica");
                // Cleared first, so a download still running returns early in onPostExecute and
                // the screen receiver no longer opens ApprovalActivity.
                currentlyRunnig = null;
                Context context = getApplicationContext();
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                AudioPlay.stopAudio();
                // Broadcast with action "close", carrying the push body as "message".
                Intent inten = new Intent("close");
                inten.putExtra("message", receivedResult.payload.body);
                getApplicationContext().sendBroadcast(inten);
                // cancelAll removes every notification this app has posted, not just the approval.
                manager.cancelAll();

            }else{
                // Any other notificationType is displayed through displayNotification, with an
                // extender that sets nothing on the builder.
                NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        return null;
                    }
                };
                displayNotification(overrideSettings);

            }

        }catch (JSONException e) {
            // Logged only; the method still returns true below.
            Log.e(TAG, "JSON parse exception for string: " + receivedResult.payload.additionalData);
        }
        return true;
    }

    /**
     * Draws an opaque disc and then the bitmap with SRC_IN, so only pixels inside the disc survive
     * and the rest stays transparent. Only the alpha of the paint colour matters here. The circle
     * is centred at half width and half height with radius half the width, in integer division: a
     * 120×120 image gives centre (60, 60) and radius 60. A 200×100 image gives centre (100, 50)
     * and radius 100, so the disc runs past the top and bottom edges.
     */
    public static Bitmap GetBitmapClippedCircle(Bitmap bitmap) {

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);

        // Starts from a fully transparent canvas, so the corners outside the disc stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outputBitmap;
    }

    /**
     * Sleeps for the given number of seconds on a new thread, then starts ResponseService with
     * "Cancel" and an empty inviteCode. Zero fires at once. An interrupt still sends the Cancel,
     * only sooner.
     */
    public void setTimeout(int time){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent ti = new Intent(getApplicationContext(), ResponseService.class);
                ti.setAction("Cancel");
                ti.putExtra("inviteCode", "");
                startService(ti);
            }
        };

        thread.start();
    }
    /**
     * Downloads the visitor image in doInBackground. onPostExecute then runs on the main thread,
     * builds the approval notification from the fields passed to the constructor, and schedules
     * its expiry. The execute() parameters are not used.
     */
    private class sendNotification extends  AsyncTask<String, Void, Bitmap>{
        Context ctx;
        String imageUrl,title,body;
        JSONObject additionalBody;
        public sendNotification(Context context,String image,String notifiTitle,String notifiBody,JSONObject addiBody){
            ctx =context;
            imageUrl=image;
            title=notifiTitle;
            body=notifiBody;
            additionalBody=addiBody;
        }
        @Override
        protected  Bitmap doInBackground(String... param){
            try {
                // A malformed URL or an I/O error returns null; onPostExecute then uses the
                // profile_picture mipmap instead of a photo.
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return  bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.i(TAG ,"bitmap iamges"+ result);
            // A HIDE_APPROVAL that arrived during the download has ended this approval.
            if (currentlyRunnig == null) {
                return;
            }
            // Stays null when the download failed; the check below uses result, not output.
            Bitmap output=null;
            if(result!=null){
                 output= GetBitmapClippedCircle(result);
            }
            VisitorPayload visitorObject = new VisitorPayload(additionalBody);
            Log.i(TAG ,"circle bitmap "+ visitorObject.vendor);
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            Log.e("screen on......", "" + isScreenOn);
            // Same screen wake-up as the CONNECT path, but decided by PowerManager.isScreenOn
            // instead of the isScreenOn helper.
            if (!isScreenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                PowerManager.WakeLock wl2 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:MyCpuLock");
                try {
                    wl.acquire(10000);
                    wl2.acquire(10000);
                } catch (Exception e) {
                    Log.i(TAG ,"LOCK SCREEN" + e );
                } finally {
                    wl.release();
                    wl2.release();
                }
            }

            Intent approvalIntent = new Intent(ctx, ApprovalActivity.class);
            approvalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            approvalIntent.putExtra("title", title);
            approvalIntent.putExtra("body", body);
            approvalIntent.putExtra("additionalData",  additionalBody.toString());
            PendingIntent fullScreenIntent = PendingIntent.getActivity(ctx, 0,
                    approvalIntent,0);
            Uri defaultSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.whoa);
            Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            Log.i(TAG ,"telephone manger "+"state");
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.new_activity_layout);
            RemoteViews contentView2 = new RemoteViews(getPackageName(), R.layout.big_activity_layout);
            contentView.setTextViewText(R.id.visitorName, visitorObject.name);
            // A missing vendor or vendor name shows the text "GUEST".
            if(visitorObject.vendor!=null && visitorObject.vendor.name!=null) {
                contentView.setTextViewText(R.id.vendorName, visitorObject.vendor.name);
            }else{
                contentView.setTextViewText(R.id.vendorName, "GUEST");
            }
            if(visitorObject.vendor!=null && visitorObject.vendor.logo!=null) {
                // The vendor's logo string is the name of a mipmap resource in this package;
                // getIdentifier returns 0 when no such resource exists.
                contentView.setImageViewResource(R.id.venderLogo, getResources().getIdentifier(visitorObject.vendor.logo, "mipmap", getPackageName()));
            }else{
                contentView.setViewVisibility(R.id.venderLogo,View.GONE);
            }
            // The circle-cropped photo is shown when the download worked; otherwise the
            // profile_picture mipmap is shown.
            if (result != null) {
                contentView.setImageViewBitmap(R.id.visitorImg, output);
            } else {

                contentView.setImageViewResource(R.id.visitorImg, getResources().getIdentifier("profile_picture", "mipmap", getPackageName()));

            }
            if(visitorObject.notificationType=="CONNECT"){
                Intent ti = new Intent(ctx, ResponseService.class);
                ti.setAction("AcceptCall");
                ti.putExtra("additionalBody", additionalBody.toString());
                PendingIntent pi = PendingIntent.getService(ctx, 0, ti,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Intent ti2 = new Intent(ctx, ResponseService.class);
                ti2.setAction("RejectCall");
                ti2.putExtra("additionalBody", additionalBody.toString());
                PendingIntent pi2 = PendingIntent.getService(ctx, 0, ti2,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Intent intent = new Intent(ctx, ResponseService.class);
            intent.setAction("Approve");
            intent.putExtra("inviteCode", visitorObject.inviteCode);

            // Approve, Reject and Delete all use request code 0 but different actions, so they
            // stay separate PendingIntents. Because of FLAG_UPDATE_CURRENT, the inviteCode of the
            // newest approval replaces the one in an earlier intent with the same action.
            PendingIntent pendingApprove = PendingIntent.getService(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intent2 = new Intent(ctx, ResponseService.class);
            intent2.setAction("Reject");
            intent2.putExtra("inviteCode", visitorObject.inviteCode);
            PendingIntent pendingReject = PendingIntent.getService(ctx, 0, intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intent3 = new Intent(ctx, ResponseService.class);
            intent3.setAction("Delete");
            intent3.putExtra("inviteCode", visitorObject.inviteCode);
            PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent3,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            contentView.setOnClickPendingIntent(R.id.acceptBtn, pendingApprove);
            contentView.setOnClickPendingIntent(R.id.rejectBtn, pendingReject);
            // "More" carries the full payload. It is bound to the More button, to a tap on the
            // whole layout and, below, to the delete intent, so dismissing the notification also
            // sends More.
            Intent moreIntent = new Intent(ctx, ResponseService.class);
            moreIntent.setAction("More");
            moreIntent.putExtra("title", title);
            moreIntent.putExtra("body",  body);
            moreIntent.putExtra("additionalData", additionalBody.toString());
            PendingIntent pendingMoreInfo = PendingIntent.getService(ctx,0,moreIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.moreBtn, pendingMoreInfo);
            contentView.setOnClickPendingIntent(R.id.layout1,pendingMoreInfo);
            Log.i(TAG, "screen on " + isScreenOn);
            KeyguardManager myKM = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
            Intent dismissIntent = new Intent();
            PendingIntent piDismiss = PendingIntent.getActivity(getApplicationContext(), 0, dismissIntent, 0);

            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    // The large icon is the uncropped download, and it is null when the download
                    // failed.
                    builder.setLargeIcon(result);
                    builder.setSmallIcon(R.drawable.background_splash);
                    builder.setChannelId("23");
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    // Not auto-cancelled and ongoing, so only a button, cancelAll or the 100000 ms
                    // (100 s) timeout removes it; it uses channel "23" with the alarm category.
                    builder.setAutoCancel(false);
                    builder.setCustomHeadsUpContentView(contentView);
                    builder.setCustomBigContentView(contentView);
                    builder.setCategory(NotificationCompat.CATEGORY_ALARM);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setDefaults(0);
                    builder.setSound(null);
                    builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                    builder.setOngoing(true);
                    builder.setTimeoutAfter(100000);
                    // The expanded style text is fixed and does not depend on the payload.
                    builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("VISITOR AT GATE").setSummaryText("VISITOR AT GATE").bigText("VISITOR AT GATE"));
                    builder.setDeleteIntent(pendingMoreInfo);
                    return null;
                }
            };
            displayNotification(overrideSettings);
            // Audio starts only after the notification is shown; HIDE_APPROVAL stops it.
            AudioPlay.playAudio(getApplicationContext());
            // 'Z' is a quoted literal, so no zone is read from the string; the text is parsed as
            // UTC.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Any exception here, such as a validTill in another format, falls back to a 45 s
                // timeout in the catch.
                Date date = simpleDateFormat.parse(visitorObject.validTill);
                Date current = new Date();
                // seconds left until validTill
                long diffMs = date.getTime() - current.getTime();
                // Rounded up to whole seconds, for example 45 001 ms becomes 46 s.
                int diffSec = (int) Math.ceil(diffMs / 1000.0);
                int timeout=0;
                // An expired validTill gives a negative value that becomes 0, so Cancel is sent at
                // once: 30 s past gives -30000 ms, then -30, then 0.
                if(diffSec>=0) {
                    timeout=diffSec;
                }
                setTimeout(timeout);
            } catch (Exception e) {
                setTimeout(45);
                e.printStackTrace();
            }
        }

    }
    /**
     * From API 20, counts the screen as on when any display is in a state other than STATE_OFF, so
     * a dozing display counts as on; older versions ask PowerManager.
     */
    public static boolean isScreenOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
            return false;
        } else {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }
    /**
     * Sends {"inviteId": id} through HttpService.httpCall to the invite wait-time path. The
     * response is only logged and then closed, and failures are ignored. Android's JSONObject.put
     * drops the key when the value is null, so a missing inviteId sends an empty object.
     */
    private void initializeIVRCall(Context context, String inviteId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("inviteId", inviteId);
            HttpService.httpCall(context, obj, "/invite/v2/inviteWaitTime", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                   Log.i(TAG,"resposne"+response);
                   response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Screen on/off and user-present broadcasts can only be received through a receiver registered
     * at runtime, so one is registered here. The process importance read below is only logged.
     */
    public void  registerBroadcastReceiver(final String title,final String body,final String additionalBody,Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        int importance = myProcess.importance;
        Log.i(TAG,"app is in background  "+importance);


         BroadcastReceiver mReceiver = new  BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                NotificationManager nm = (NotificationManager)getApplicationContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Any of the three events counts, including SCREEN_OFF, as long as the keyguard is
                // not restricting input.
                if (strAction.equals(Intent.ACTION_USER_PRESENT)|| strAction.equals(Intent.ACTION_SCREEN_OFF)||strAction.equals(Intent.ACTION_SCREEN_ON)) {
                    if (myKM.inKeyguardRestrictedInputMode()) {
                        Log.i(TAG,"Screen off LOCKED");
                    } else {
                        Log.i(TAG,"Screen off "+currentlyRunnig);
                        // Only while an approval is current: it clears the notifications and opens
                        // ApprovalActivity in a new, cleared task with this approval's data.
                        if(currentlyRunnig!=null){
                            nm.cancelAll();
                            Intent approvalIntent = new Intent(getApplicationContext(), ApprovalActivity.class);
                            approvalIntent.putExtra("title", title);
                            approvalIntent.putExtra("body",  body);
                            approvalIntent.putExtra("additionalData",  additionalBody);
                            approvalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(approvalIntent);
                            Log.i(TAG,"Screen off UNLOCKED");
                        }
                    }
                }
            }
        };
        // Registered on the application context, so the receiver is tied to the application
        // context rather than to this service.
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }
}
