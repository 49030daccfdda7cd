/*
 * Handles notification button actions in the background. IntentService runs onHandleIntent on a
 * worker thread for each incoming Intent, one at a time, and it branches on the action string.
 * Approve and Reject stop the alert audio and post the user's answer for the invite code through
 * HttpService. More opens ApprovalActivity with the notification's text, and Cancel clears
 * notifications and audio. After Approve or Reject, notifications are cleared only when the server
 * answers.
 */
package in.co.prirera.alliswell.clientapp.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.co.prirera.alliswell.clientapp.ApprovalActivity;
import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.HttpService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseService extends IntentService {
    public static final String TAG = ResponseService.class.getCanonicalName();
    /**
     * Assigned in each onHandleIntent before updateUserResponse, because the HTTP callback later
     * uses it on another thread.
     */
    NotificationManager notificationManager;

    public ResponseService() {
        super("ResponseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String respondedUserId = HttpService.getUserId(getApplicationContext());
        String inviteCode = intent.getStringExtra("inviteCode");
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "services "+ intent.getAction());
        if("Approve".equals(intent.getAction())) {
            updateUserResponse(getApplicationContext(), inviteCode, "APPROVED", respondedUserId);
        } else if("Reject".equals(intent.getAction())) {
            updateUserResponse(getApplicationContext(), inviteCode, "REJECTED", respondedUserId);
        } else if("More".equals(intent.getAction())) {
            Intent approvalIntent = new Intent(getApplicationContext(), ApprovalActivity.class);
            approvalIntent.putExtra("title",intent.getStringExtra("title"));
            approvalIntent.putExtra("body",intent.getStringExtra("body"));
            approvalIntent.putExtra("additionalData",intent.getStringExtra("additionalData"));
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK replaces
            // any existing task of that activity with the new one.
            approvalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(approvalIntent);
        } else if("Cancel".equals(intent.getAction())) {
            notificationManager.cancelAll();
            AudioPlay.stopAudio();
        } else if("AcceptCall".equals(intent.getAction())) {
            // nothing to do here
        } else {
            // unknown action, nothing to do
        }
    }

    private void updateUserResponse(Context context, String inviteCode, String userResponse, String respondedUserId) {
        // Audio stops before the request is built, so it stops even when no token is stored and
        // nothing is sent.
        AudioPlay.stopAudio();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inviteCode", inviteCode);
            jsonObject.put("userResponse", userResponse);
            jsonObject.put("respondedUserId", respondedUserId);

            HttpService.httpCall(context, jsonObject,"/updateUserResponse",new Callback() {
                // A network failure does nothing, so the notifications stay in place.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any server reply, including error statuses, reaches here; the body is read
                    // in full and logged before all notifications are cancelled.
                    String responseString = response.body().string();
                    Log.i(TAG, "response body" + responseString);
                    notificationManager.cancelAll();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception");
            e.printStackTrace();
        }
    }
}
