/*
 * Reads a vendor JSON object into three package-private fields, setting each only when its key is
 * present. An absent key leaves null, or false for deliverAtGateEnabled. A JSONException stops
 * reading, and the fields set so far are kept.
 */
package in.co.prirera.alliswell.clientapp;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Vendor {
    public  static final String TAG = Vendor.class.getSimpleName();
    boolean deliverAtGateEnabled;
    /**
     * Name of a mipmap resource, looked up with getIdentifier when the approval notification is
     * built.
     */
    String logo;
    String name;
    public Vendor(JSONObject vendorObject) {
        try {
            if( vendorObject.has("logo")) {
                logo = vendorObject.getString("logo");
            }
            if( vendorObject.has("name")) {
                name = vendorObject.getString("name");
            }
            if(vendorObject.has("deliverAtGateEnabled")) {
                deliverAtGateEnabled = vendorObject.getBoolean("deliverAtGateEnabled");
            }

        } catch (JSONException e) {
            Log.e(TAG,"Vendor: json exception");
            e.printStackTrace();
        }
    }
}
