/*
 * Tests the approval screen shown for a visitor on a locked phone. Each case launches
 * ApprovalActivity with a push's title, body and additionalData and waits until it is ready. It
 * then checks the texts, visibilities and images shown, the answers posted to /updateUserResponse,
 * the ring, and the ways the screen closes. Every test gets a fresh backend, a signed-in user, an
 * allowed ring and a locked keyguard, and the backend is shut down afterwards.
 */
package in.co.prirera.alliswell.clientapp;

import static in.co.prirera.alliswell.clientapp.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        signIn();
        allowRing();
        // Locking the keyguard before any launch puts every screen in the locked-phone state.
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the screen as the app does, and waits until its visitor image has loaded. */
    private ApprovalActivity start(String additionalData) throws Exception {
        Intent intent = new Intent(app(), ApprovalActivity.class).putExtra("title", "Visitor")
                .putExtra("body", "Ravi is at the gate").putExtra("additionalData", additionalData);
        ApprovalActivity activity = (ApprovalActivity) launch(intent);
        // A click listener on the accept button is the readiness signal. idleUntil runs the main
        // looper so the load's callbacks can attach it, failing after 10 s.
        idleUntil(() -> activity.findViewById(R.id.acceptBtn).hasOnClickListeners());
        return activity;
    }

    private String text(ApprovalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(ApprovalActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int drawnFrom(ApprovalActivity activity, int id) {
        // getCreatedFromResId gives the drawable's resource id, or -1 when it was not built from a
        // resource, as with a bitmap downloaded from the backend.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String press(ApprovalActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Every answer must carry the invite code from additionalData. The first
        // /updateUserResponse request after the click is the one read, so presses are checked in
        // the order they happen.
        JSONObject answer = posted(server, "/updateUserResponse");
        assertEquals("IC9", answer.getString("inviteCode"));
        return answer.getString("userResponse");
    }

    @Test
    public void screenShowsTheVendorsVisitorAndAcceptAnswers() throws Exception {
        // additionalData is lenient JSON with single quotes and unquoted keys, which org.json
        // accepts. With a vendor, the header shows shortMessage instead of the body and the vendor
        // line reads "Vendor: " plus its name. The top name is hidden, and deliverAtGateEnabled
        // shows its button. The logo is found by resource name, while the visitor image comes from
        // imageUrl, so it has no resource id (-1).
        ApprovalActivity activity = start("{inviteCode:'IC9',name:'Ravi',mobileNumber:'9876543210',shortMessage:'Parcel at the gate',"
                + "vendor:{name:'Swiggy',logo:'profile_picture',deliverAtGateEnabled:true},imageUrl:'" + server.url("/visitor.png") + "'}");
        // Opening the screen reports the invite's wait time, sending inviteCode as inviteId.
        assertEquals("IC9", posted(server, "/invite/v2/inviteWaitTime").getString("inviteId"));
        assertTrue(AudioPlay.isplayingAudio);
        assertEquals("Parcel at the gate", text(activity, R.id.notificationHeaderTitle));
        assertEquals("Ravi", text(activity, R.id.userNameTitle));
        assertEquals("9876543210", text(activity, R.id.userMobileNumberTitle));
        assertEquals("Vendor: Swiggy", text(activity, R.id.vendorText));
        assertEquals(View.GONE, visibility(activity, R.id.userNameTitleTop));
        assertEquals(View.VISIBLE, visibility(activity, R.id.deliverAtGateBtn));
        assertEquals(R.mipmap.profile_picture, drawnFrom(activity, R.id.venderLogo));
        assertEquals(-1, drawnFrom(activity, R.id.image));

        // Accept stops the ring, and the activity then finishes; idleUntil waits for that instead
        // of asserting at once.
        assertEquals("DELIVER_AT_GATE", press(activity, R.id.deliverAtGateBtn));
        assertEquals("APPROVED", press(activity, R.id.acceptBtn));
        assertFalse(AudioPlay.isplayingAudio);
        idleUntil(activity::isFinishing);
    }

    @Test
    public void guestScreenButtonsAnswerDialAndClose() throws Exception {
        // A Guest invite without vendor or imageUrl: the header falls back to the body, the top
        // name shows, and the vendor text and deliver-at-gate button are hidden. Both images use
        // the profile_picture default.
        ApprovalActivity activity = start("{inviteCode:'IC9',type:'Guest',name:'Ravi',mobileNumber:'9876543210'}");
        assertEquals("Ravi is at the gate", text(activity, R.id.notificationHeaderTitle));
        assertEquals(View.VISIBLE, visibility(activity, R.id.userNameTitleTop));
        assertEquals(View.GONE, visibility(activity, R.id.vendorText));
        assertEquals(View.GONE, visibility(activity, R.id.deliverAtGateBtn));
        assertEquals(R.mipmap.profile_picture, drawnFrom(activity, R.id.venderLogo));
        assertEquals(R.mipmap.profile_picture, drawnFrom(activity, R.id.image));

        assertEquals("REJECTED", press(activity, R.id.rejectBtn));
        assertEquals("CALL_ME", press(activity, R.id.intercomBtn));
        // The call button opens the dialler with mobileNumber as a tel: URI; the test reads that
        // intent from the started-activity queue.
        activity.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void closeButtonBroadcastExpiryOrUnreadableDataCloseTheScreen() throws Exception {
        // Each way of closing uses a fresh screen: the close button, a "close" broadcast, a past
        // validTill, and missing or non-JSON additionalData. Ring state is static, so each check
        // follows a new start.
        ApprovalActivity closed = start("{inviteCode:'IC9'}");
        assertTrue(AudioPlay.isplayingAudio);
        closed.findViewById(R.id.closeBtn).performClick();
        assertFalse(AudioPlay.isplayingAudio);
        assertTrue(closed.isFinishing());

        ApprovalActivity activity = start("{inviteCode:'IC9'}");
        assertTrue(AudioPlay.isplayingAudio);
        // The broadcast is delivered on the main looper, hence the idle. Its message then appears
        // in a "Visitor Approval" AppCompat alert while the activity finishes.
        app().sendBroadcast(new Intent("close").putExtra("message", "Approved by another resident"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioPlay.isplayingAudio);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Visitor Approval", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Approved by another resident", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(activity.isFinishing());

        ApprovalActivity expired = start("{inviteCode:'IC9',validTill:'2000-01-01T00:00:00.000Z'}");
        // With validTill already past, the screen ends without any tap, so the test waits for
        // finishing.
        idleUntil(expired::isFinishing);

        // Null or unparseable additionalData makes the screen finish during setup without ringing.
        // Each screen is destroyed before the next case.
        for (String unreadable : new String[]{null, "not json"}) {
            Intent intent = new Intent(app(), ApprovalActivity.class).putExtra("additionalData", unreadable);
            ActivityController<ApprovalActivity> screen = Robolectric.buildActivity(ApprovalActivity.class, intent).setup();
            assertTrue(screen.get().isFinishing());
            assertFalse(AudioPlay.isplayingAudio);
            screen.destroy();
        }
    }
}
