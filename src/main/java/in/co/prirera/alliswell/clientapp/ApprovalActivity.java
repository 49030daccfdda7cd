/*
 * Shows a full-screen visitor approval prompt over the lock screen and plays a ringtone unless
 * silent mode is on. onCreate reads the title, body and JSON "additionalData" extras into a
 * VisitorPayload and starts a background image download; views and buttons are bound only when
 * that download completes. It also registers a receiver for screen-off and "close" broadcasts,
 * starts a finish timer from the visitor's validTill, and posts the invite code to the wait-time
 * endpoint. Each response button posts the invite code and a response string to
 * /updateUserResponse, and the screen closes when the server answers or the call fails.
 */
package in.co.prirera.alliswell.clientapp;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.HttpService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends AppCompatActivity {
    private final static String TAG = ApprovalActivity.class.getSimpleName();

    private TextView notificationHeaderTitle;
    private TextView userNameTitle;
    private View userNameTitleTop;
    private TextView userMobileNumberitle;
    private TextView vendorText;
    private ImageView image,vendorImage;
    private Button acceptBtn;
    private Button rejectBtn;
    private Button intercomBtn;
    private Button closeBtn;
    private Button deliverAtGateBtn;
    private ImageView callBtn;
    /**
     * Parsed form of the "additionalData" extra; visitor is built from it, and a null visitor
     * after onCreate means the screen closed before registering receivers.
     */
    private JSONObject additionalData;
    private String title;
    private String body;
    private VisitorPayload visitor;
    private AlertDialog alert;
    public Boolean currentlyRunning;
    /**
     * Copied from visitor.image in onCreate and read later by LoadVisitorImage, so it must be set
     * before the task executes.
     */
    private String imageLink;
    /**
     * Set in onPostExecute just before initView; it stays null when the download or decode fails,
     * and initView then leaves the layout's default image.
     */
    private Bitmap imageBit;

    /**
     * One receiver instance is registered under two filters in onCreate, and the single
     * unregisterReceiver call in onDestroy removes both.
     */
    BroadcastReceiver myBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("[BroadcastReceiver]", "MyReceiver");

            // Screen-on is not among the registered filters, so this branch only logs if it is
            // ever reached.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG + "[BroadcastReceiver]", "Screen ON");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG+"[BroadcastReceiver]", "Screen OFF. Turning off the audio");
                AudioPlay.stopAudio();
            }

            // Listen to the "close" event
            if(intent.getAction().equals("close")) {
                // Stop the audio
                AudioPlay.stopAudio();
                // The "message" extra of the close broadcast becomes the dialog text.
                String message = intent.getStringExtra("message");
                Log.i(TAG, "onReceive: Closing the app on \'close\' event");
                showConfirmationDialog(message);
                // The dialog is kept in alert so onDestroy can cancel it once this finish tears
                // the activity down.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are applied before super.onCreate and
        // setContentView, because requestWindowFeature must run before content is set.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Window window = this.getWindow();

        // Create a no title bar activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Show the activity over the lock screen and wake the screen
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 26 the keyguard manager is asked to dismiss the lock screen; older versions
        // rely on the window flag alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        // body is the header text unless the payload supplies a non-empty shortMessage.
        body = intent.getStringExtra("body");
        // Check if the silent mode is off, if so then play the audio
        if(AudioPlay.isSilentModeOn(this)) {
            Log.i(TAG, "onNotificationProcessing: Silent mode ON, not playing the ringtone");
        } else {
            // Play the audio
            AudioPlay.playAudio(this);
            Log.i(TAG, "onNotificationProcessing: Silent mode OFF, playing the audio");
        }
        try {
            // Both JSON errors and null pointers are caught here, so any failure while building
            // the payload ends the screen through the same path.
            additionalData = new JSONObject(intent.getStringExtra("additionalData"));
            visitor = new VisitorPayload(additionalData);
            imageLink=visitor.image;
            // The image download starts before any view is bound; buttons only receive listeners
            // once onPostExecute calls initView.
            new LoadVisitorImage().execute();

        } catch(JSONException | NullPointerException e){
            AudioPlay.stopAudio();
            Log.e(TAG,"Error parsing the string: " + intent.getStringExtra("additionalData"));
            // Missing or unreadable data leaves no visitor to show or answer, so the screen closes.
            finish();
            return;
        }

        if(visitor.shortMessage != null && !visitor.shortMessage.isEmpty()) {
            body = visitor.shortMessage;
        }

        // Set the close listener
        registerReceiver(myBroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(myBroadcast, new IntentFilter("close"));

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = outputFormat.parse(visitor.validTill);
            Date now = new Date();
            // The parsed instant minus the current time gives the milliseconds left. The 'Z' is
            // matched as a literal, and the string is read as UTC.
            long diff = parsed.getTime() - now.getTime();
            // Rounded up to whole seconds, for example 45,100 ms gives 46.
            double remainSec = Math.ceil(diff / 1000.0); // Remaining seconds for expiry
            // A validTill already in the past clamps to zero: 3,000 ms ago gives diff -3000,
            // remainSec -3, so the timer finishes the screen at once.
            int remainingSecInt = 0;
            if(remainSec >= 0) {
                remainingSecInt = (int) remainSec;
            }
            setTimeout(remainingSecInt);
        }
        catch (Exception e){
            // Default to 45 seconds
            Log.i(TAG, "onCreate: Error occurred while computing time out. Defaulting to 45 seconds");
            // Any failure, including a null or differently formatted validTill, falls back to a
            // 45-second timer.
            setTimeout(45);
            e.printStackTrace();
        }
        // The wait-time reply is only logged and closed; a network failure closes the screen
        // through showError.
        initializeIVRCall(visitor.inviteCode);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels every notification this app has posted, each time the activity becomes visible.
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    NotificationManager notificationManager;

    /**
     * Set a timeout for this activity
     *
     * @param seconds number of seconds
     */
    private void setTimeout(int seconds) {
        // A plain thread sleeps and then finishes the activity from off the UI thread. An
        // interrupt ends the sleep early and still falls through to finish. For example, 45
        // seconds sleeps 45,000 ms.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(seconds * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Audio is stopped only if it is still playing, since a button or the close event
                // may already have stopped it.
                if(AudioPlay.isplayingAudio) {
                    AudioPlay.stopAudio();
                }
                ApprovalActivity.this.finish();
                Log.i(TAG, "Timed out. Stopping the audio play");
            }
        };
        thread.start();
    }

    private void initializeIVRCall(final String inviteCode){
        try {
            JSONObject postData = new JSONObject();
            postData.put("inviteId", inviteCode);
            Log.i("invite id", inviteCode);
            HttpService.httpCall(this, postData, "/invite/v2/inviteWaitTime", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        showError();
                    } catch (Exception ioex) {
                        ioex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    Log.i(TAG," response from server " + response + " " + call);
                    // The response is closed without reading the body, releasing the connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onPostExecute on the UI thread after the image task, so visitor is already
     * non-null here; it binds text, vendor branding and every button listener.
     */
    private void initView() {
        notificationHeaderTitle = findViewById(R.id.notificationHeaderTitle);
        userNameTitle = findViewById(R.id.userNameTitle);
        userNameTitleTop=findViewById(R.id.userNameTitleTop);
        userMobileNumberitle = findViewById(R.id.userMobileNumberTitle);
        vendorText = findViewById(R.id.vendorText);
        vendorImage = findViewById(R.id.venderLogo);
        image = findViewById(R.id.image);
        acceptBtn = findViewById(R.id.acceptBtn);
        rejectBtn = findViewById(R.id.rejectBtn);
        closeBtn=findViewById(R.id.closeBtn);
        deliverAtGateBtn = findViewById(R.id.deliverAtGateBtn);
        deliverAtGateBtn.setVisibility(View.GONE);
        intercomBtn = findViewById(R.id.intercomBtn);
        callBtn=findViewById(R.id.callButton);


        notificationHeaderTitle.setText(body);
        userNameTitle.setText(visitor.name);

        // A vendor name shows the vendor label and hides the top name view; otherwise the top name
        // view is shown and the label hidden.
        if(visitor != null && visitor.vendor != null && visitor.vendor.name != null) {
            vendorText.setText("Vendor: " + visitor.vendor.name);
            vendorText.setVisibility(View.VISIBLE);
            userNameTitleTop.setVisibility(View.GONE);
        } else {
            vendorText.setVisibility(View.GONE);
            userNameTitleTop.setVisibility(View.VISIBLE);
        }

        if(visitor != null && visitor.vendor != null && visitor.vendor.deliverAtGateEnabled){
            deliverAtGateBtn.setVisibility(View.VISIBLE);
        }

        if(visitor != null && visitor.vendor != null && visitor.vendor.logo != null){
            // Try to find the resource. If found, then assign it
            try {
                // The logo string is looked up by name among mipmap resources; getIdentifier
                // returns 0 when nothing matches, so the imageId > 0 check leaves the default
                // image.
                int imageId = getResources().getIdentifier(visitor.vendor.logo, "mipmap", getPackageName());
                if (imageId > 0) {
                    vendorImage.setImageResource(imageId);
                }
            } catch (Exception e){
                e.printStackTrace(); // Don't do anything here
            }
        }
        else if(visitor != null && visitor.type!=null && "Guest".equals(visitor.type)){
            // Try to find the resource. If found, then assign it
            try {
                // Guests without a vendor logo get the "profile_picture" mipmap, if such a
                // resource exists.
                int imageId = getResources().getIdentifier("profile_picture", "mipmap", getPackageName());
                if (imageId > 0) {
                    vendorImage.setImageResource(imageId);
                }
            } catch (Exception e){
                e.printStackTrace(); // Don't do anything here
            }
        }
        if(imageBit!=null){
            image.setImageBitmap(imageBit);
        }

        userMobileNumberitle.setText(visitor.mobileNumber);

        // The four response buttons differ only in the string sent: APPROVED, REJECTED, CALL_ME or
        // DELIVER_AT_GATE.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserResponse("APPROVED");
            }
        });

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserResponse("REJECTED");
            }
        });

        intercomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserResponse("CALL_ME");
            }
        });

        deliverAtGateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserResponse("DELIVER_AT_GATE");
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: Stop button clicked. Stopping the audio");
                AudioPlay.stopAudio();
                finish();
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the visitor's number filled in rather than
                // placing the call directly.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+visitor.mobileNumber));
                startActivity(intent);
            }
        });
    }
    /**
     * Downloads and decodes synchronously on the calling thread; an IOException is logged and null
     * returned, and decodeStream also yields null for data it cannot decode.
     */
    Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting bitmap", e);
        }
        return bm;
    }

    public void updateUserResponse(String userResponse) {
        // Stop the audio
        Log.i(TAG, "updateUserResponse: Stopping the audio");
        // Audio stops before the request is sent, so ringing ends as soon as a button is tapped,
        // whatever the network result.
        AudioPlay.stopAudio();
        try {
            JSONObject postData = new JSONObject();
            // The server matches the reply to the invite by inviteCode, the same code sent to the
            // wait-time endpoint.
            postData.put("inviteCode", visitor.inviteCode);
            postData.put("userResponse", userResponse);

            // Post the data and get the callback
            HttpService.httpCall(this, postData, "/updateUserResponse", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        showError();
                    } catch (Exception ioex) {
                        ioex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Runs on OkHttp's callback thread; the body is read once as a string, and
                    // finish follows whatever that body contains.
                    String res = response.body().string();
                    showSuccess(res);
                    finish();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception");
            e.printStackTrace();
        }
    }
    private void openApp() {
        // Opens the main app's visitors screen through its deep-link scheme.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alliswell://alliswell/MY_VISITORS_SCREEN"));
        startActivity(viewIntent);
    }
    /**
     * Every request failure simply closes the screen.
     */
    private void showError() {
        // Close the activity
        finish();
    }

    private void showSuccess(String response) {

        try {
            // getString throws when "message" is absent, and the catch below only prints the
            // trace.
            JSONObject jsonRes = new JSONObject(response);
            String message = jsonRes.getString("message");
            if(jsonRes.has("success") && jsonRes.getBoolean("success")) {
                // Do nothing
            } else {
            }
        } catch (Exception e){
            // Do nothing here
            e.printStackTrace();
        }
    }
    /**
     * Takes no parameters in practice; doInBackground reads the imageLink field, and onPostExecute
     * hands the result to the UI thread.
     */
    private class LoadVisitorImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;

            try {
                // Any malformed link or I/O failure leaves bitmap null, which onPostExecute treats
                // as no image.
                URL url = new URL(imageLink);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap!=null) {
                // The downloaded bitmap passes through
                // OnesignalNotifications.GetBitmapClippedCircle before initView displays it.
                imageBit = OnesignalNotifications.GetBitmapClippedCircle(bitmap);
            }
            // initView runs whether or not an image arrived, so the screen stays unbound until
            // this task finishes or fails.
            initView();

        }
    }
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: On pause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: on stop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: on destroy approval activity");
        super.onDestroy();
        // Dismisses the confirmation dialog so it does not outlive the activity that owns it.
        if(alert != null) {
            alert.cancel();
        }
        // The receivers are registered only once the visitor was read.
        if(visitor != null) {
            unregisterReceiver(myBroadcast);
        }
    }

    private void showConfirmationDialog(String message){
        // The dialog's OK button also calls finish, which is harmless when the activity is already
        // finishing.
        alert = new AlertDialog.Builder(this)
                .setTitle("Visitor Approval")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
