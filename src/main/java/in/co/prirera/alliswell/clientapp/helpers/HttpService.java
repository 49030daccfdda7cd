/*
 * Sends JSON POST requests to the backend for the signed-in user. httpCall adds the user id read
 * by getUserId from shared preferences and an access token read from local SQLite storage through
 * DatabaseService. It then enqueues the request on OkHttp, so the caller's Callback runs later on
 * an OkHttp worker thread. When no token is stored, or building the request throws, it returns
 * without sending and the callback is never invoked.
 */
package in.co.prirera.alliswell.clientapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
    static String TAG = HttpService.class.getSimpleName();
    private static String BASE_URL = "https://backend.example:8080";
    /**
     * Overwritten on every httpCall with the latest stored token.
     */
    private static String accessToken = null;
    private final static String TABLE_NAME = "catalystLocalStorage";
    private final static String USER_TOKEN = "@ALL_IS_WELL_APP:USER_TOKEN";

    public static void httpCall(Context context, JSONObject jsonObject, String url, Callback callback) {
        String userId = getUserId(context);

        try {
            // This replaces any respondedUserId the caller already put in the payload; a null id
            // removes the key under org.json rules.
            jsonObject.put("respondedUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        accessToken = DatabaseService.getValue(context, TABLE_NAME, USER_TOKEN);
        // An empty string counts as missing, just as null does.
        if (accessToken == null || accessToken.length() <= 0) {
            Log.i(TAG, "httpCall: access token not available, not making http call");
            return;
        }
        Log.i(TAG, "httpCall: Got the access token making the http call: " + url);
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
                    .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                    .readTimeout(1, TimeUnit.MINUTES)
                    .build();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            jsonObject.put("token", accessToken);
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // url is appended to BASE_URL, or to the system property backend.url when it is set,
            // as a path, e.g. "/updateUserResponse".
            Request request = new Request.Builder()
                    .url(System.getProperty("backend.url", BASE_URL) + url)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            e.printStackTrace();
        }
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "alliswell", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing entry yields "", which fails to parse, so the catch leads to returning "".
            String signUpResponse = prefs.getString("reduxPersist:signup", "");
            try {
                JSONObject signupDetails = new JSONObject(signUpResponse);
                if (signupDetails.has("user")) {
                    JSONObject user = signupDetails.getJSONObject("user");
                    if (user.has("userId")) {
                        Log.i(TAG, "getUserId: Returning the user id:" + user.getString("userId"));
                        return user.getString("userId");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "" means the preferences hold no parsable signup with user.userId; null comes back
            // only if prefs is null.
            return "";
        }
        return null;
    }
}
