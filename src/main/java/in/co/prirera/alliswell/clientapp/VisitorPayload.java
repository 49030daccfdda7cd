/*
 * Copies the additional data of a visitor push into package-private fields, one by one in a fixed
 * order, and reads each key only when it is present. A missing key leaves its field null. A
 * JSONException ends reading, so fields already read are kept and later ones stay null. Instances
 * are built in both onNotificationProcessing and onPostExecute from the same JSON.
 */
package in.co.prirera.alliswell.clientapp;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPayload {
    public static final String TAG = VisitorPayload.class.getSimpleName();
    /**
     * Sent to the invite wait-time endpoint when an approval arrives.
     */
    String inviteId;
    String name;
    String block;
    String apartment;
    /**
     * Filled from the "imageUrl" key and downloaded by sendNotification; a null here ends in the
     * fallback picture.
     */
    String image;
    String employeeId;
    String employeeBadgeNumber;
    String invoiceId;
    String invoiceNumber;
    String ticket;
    String channelName;
    String channelId;
    /**
     * Passed in the Approve, Reject and Delete intents to ResponseService.
     */
    String inviteCode;
    String type;
    String subType;
    /**
     * The same value that onNotificationProcessing reads straight from the raw JSON to pick its
     * branch.
     */
    String notificationType;
    String webUrl;
    String mobileNumber;
    Vendor vendor;
    String shortMessage;
    /**
     * Timestamp text in yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form, read as UTC; when it is missing or
     * fails to parse, the approval expires after 45 s instead.
     */
    String validTill;
    public VisitorPayload(JSONObject jsonObject) {
        try {
            if( jsonObject.has("inviteId")) {
                inviteId = jsonObject.getString("inviteId");
            }
            if( jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if( jsonObject.has("block")) {
                block = jsonObject.getString("block");
            }
            if( jsonObject.has("apartment")) {
                apartment = jsonObject.getString("apartment");
            }
            if( jsonObject.has("imageUrl")) {
                image = jsonObject.getString("imageUrl");
            }
            if( jsonObject.has("webUrl")) {
                webUrl = jsonObject.getString("webUrl");
            }
            if( jsonObject.has("employeeId")) {
                employeeId = jsonObject.getString("employeeId");
            }

            if( jsonObject.has("employeeBadgeNumber")) {
                employeeBadgeNumber = jsonObject.getString("employeeBadgeNumber");
            }
            if( jsonObject.has("invoiceId")) {
                invoiceId = jsonObject.getString("invoiceId");
            }
            if( jsonObject.has("invoiceNumber")) {
                invoiceNumber = jsonObject.getString("invoiceNumber");
            }
            if( jsonObject.has("ticket")) {
                ticket = jsonObject.getString("ticket");
            }
            if( jsonObject.has("channelName")) {
                channelName = jsonObject.getString("channelName");
            }
            if( jsonObject.has("channelId")) {
                channelId = jsonObject.getString("channelId");
            }
            if( jsonObject.has("inviteCode")) {
                inviteCode = jsonObject.getString("inviteCode");
            }
            if( jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }

            if( jsonObject.has("subType")) {
                subType = jsonObject.getString("subType");
            }
            if( jsonObject.has("notificationType")) {
                notificationType = jsonObject.getString("notificationType");
            }

            if( jsonObject.has("mobileNumber")) {
                mobileNumber = jsonObject.getString("mobileNumber");
            }

            // A "vendor" that is not an object is skipped, as an absent one.
            if( jsonObject.optJSONObject("vendor") != null) {
                vendor  = new Vendor(jsonObject.getJSONObject("vendor"));
            }

            if( jsonObject.has("shortMessage")) {
                shortMessage = jsonObject.getString("shortMessage");
            }           if( jsonObject.has("validTill")) {
                validTill = jsonObject.getString("validTill");
            }
        } catch (JSONException e) {
            Log.e(TAG,"VisitorPayload: json exception");
            e.printStackTrace();
        }
    }
}
