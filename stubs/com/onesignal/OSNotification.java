// Stand-in for OneSignal's OSNotification: a shown or opened push.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * OneSignal's version also writes fields beyond the payload.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("payload", payload.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
