// Stand-in for OneSignal's OSNotificationPayload: what a push carries.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSignal's payload carries many more fields than these four.
 */
public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("notificationID", notificationID);
            json.put("title", title);
            json.put("body", body);
            json.put("additionalData", additionalData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
