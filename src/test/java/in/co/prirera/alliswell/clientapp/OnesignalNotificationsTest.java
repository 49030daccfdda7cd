/*
 * Tests how pushes are handled as they arrive. A visitor approval reports its wait time and shows
 * an expanded notification on channel 23 whose buttons answer, or open the approval screen, which
 * unlocking also opens. A CONNECT push shows a ringing call notification on channel 22, and a
 * HIDE_APPROVAL push ends a pending approval. Any other type is a plain notification. Each test
 * gets a fresh local backend with the ring allowed; only the first signs in, so the others run
 * without a token.
 */
package in.co.prirera.alliswell.clientapp;

import static in.co.prirera.alliswell.clientapp.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnesignalNotificationsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        allowRing();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String approval() {
        // imageUrl points at the local backend's /visitor.png; the tests idle until the
        // notification appears rather than reading it at once.
        return "{notificationType:'VISITOR_APPROVAL',type:'VISITOR_APPROVAL',inviteId:'I1',inviteCode:'IC9',name:'Ravi',"
                + "vendor:{name:'Swiggy'},imageUrl:'" + server.url("/visitor.png") + "'}";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorApprovalPushShowsTheApprovalWhoseButtonsAnswer() throws Exception {
        signIn();
        push("Visitor", "Ravi is at the gate", "n1", approval());
        // The wait-time request is sent while the push is handled, with inviteId from
        // additionalData and the stored token.
        JSONObject waitTime = posted(server, "/invite/v2/inviteWaitTime");
        assertEquals("I1", waitTime.getString("inviteId"));
        assertEquals("tok1", waitTime.getString("token"));
        idleUntil(() -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals("23", notification.getChannelId());
        // bigContentView holds the custom expanded layout.
        View view = show(notification.bigContentView);
        assertEquals("Ravi", text(view, R.id.visitorName));
        assertEquals("Swiggy", text(view, R.id.vendorName));
        assertTrue(AudioPlay.isplayingAudio);

        // Each click starts a service, which runStartedServices then runs. Accept posts APPROVED
        // with the stored user id and stops the ring, and the notification goes away later on the
        // main looper.
        view.findViewById(R.id.acceptBtn).performClick();
        runStartedServices();
        JSONObject approved = posted(server, "/updateUserResponse");
        assertEquals("IC9", approved.getString("inviteCode"));
        assertEquals("APPROVED", approved.getString("userResponse"));
        assertEquals("u7", approved.getString("respondedUserId"));
        assertFalse(AudioPlay.isplayingAudio);
        idleUntil(() -> notifications().isEmpty());

        // The inflated view stays usable after the notification is gone, so reject still works; it
        // posts REJECTED for the same invite code.
        view.findViewById(R.id.rejectBtn).performClick();
        runStartedServices();
        JSONObject rejected = posted(server, "/updateUserResponse");
        assertEquals("IC9", rejected.getString("inviteCode"));
        assertEquals("REJECTED", rejected.getString("userResponse"));

        // More starts ApprovalActivity from the service, passing the push's body and
        // additionalData on.
        view.findViewById(R.id.moreBtn).performClick();
        runStartedServices();
        Intent more = shadowOf(app()).getNextStartedActivity();
        assertEquals(ApprovalActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Ravi is at the gate", more.getStringExtra("body"));
        assertEquals("IC9", new JSONObject(more.getStringExtra("additionalData")).getString("inviteCode"));
        // While an approval is pending, the user-present broadcast also starts the approval screen
        // with the same push.
        Intent unlocked = unlock();
        assertEquals(ApprovalActivity.class.getName(), unlocked.getComponent().getClassName());
        assertEquals("Ravi is at the gate", unlocked.getStringExtra("body"));
    }

    @Test
    public void approvalWithoutTokenSendsNothingAndItsTimeOutCancelsIt() throws Exception {
        // Without signIn nothing is posted, not even the wait time, as the request count of 0
        // shows. A vendor-less approval shows GUEST, and a past validTill leads to a started
        // Cancel service that removes the notification and stops the ring.
        push("Visitor", "At the gate", "n1", "{notificationType:'VISITOR_APPROVAL',inviteCode:'IC9',validTill:'2000-01-01T00:00:00.000Z'}");
        idleUntil(() -> !notifications().isEmpty());
        assertEquals("GUEST", text(show(notifications().get(0).bigContentView), R.id.vendorName));
        // The Cancel start is scheduled rather than immediate, so the test idles until it is
        // queued. peek leaves it there for runStartedServices.
        idleUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals("Cancel", shadowOf(app()).peekNextStartedService().getAction());
        runStartedServices();
        assertTrue(notifications().isEmpty());
        assertFalse(AudioPlay.isplayingAudio);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void connectPushShowsACallNotificationThatRingsAndAnswers() throws Exception {
        // A CONNECT push is posted before push() returns, with nothing to wait for, in the call
        // category.
        push("Ravi", "Call from the gate", "n2", "{notificationType:'CONNECT'}");
        Notification notification = notifications().get(0);
        assertEquals("22", notification.getChannelId());
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        View view = show(notification.bigContentView);
        assertEquals("Ravi", text(view, R.id.visitorName));
        assertTrue(AudioPlay.isplayingAudio);
        // All three clicks happen before any service runs, so the queue holds AcceptCall,
        // RejectCall and CallCliked in click order. The accept intent carries additionalData as
        // additionalBody.
        for (int id : new int[]{R.id.acceptBtn, R.id.rejectBtn, R.id.layout1}) {
            view.findViewById(id).performClick();
        }
        Intent accept = shadowOf(app()).getNextStartedService();
        assertEquals("AcceptCall", accept.getAction());
        assertEquals("CONNECT", new JSONObject(accept.getStringExtra("additionalBody")).getString("notificationType"));
        assertEquals("RejectCall", shadowOf(app()).getNextStartedService().getAction());
        assertEquals("CallCliked", shadowOf(app()).getNextStartedService().getAction());
    }

    private Intent unlock() {
        // ACTION_USER_PRESENT is the broadcast for the user unlocking the device. Idling delivers
        // it on the main looper, and the result is null when nothing was started.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void hidePushEndsTheApproval() throws Exception {
        push("Visitor", "At the gate", "n1", approval());
        idleUntil(() -> !notifications().isEmpty());
        // HIDE_APPROVAL clears currentlyRunnig, stops the ring and broadcasts "close" with the
        // push body as message. After that, unlocking starts nothing.
        push("Visitor", "Approved by another resident", "n3", "{notificationType:'HIDE_APPROVAL'}");
        assertNull(OnesignalNotifications.currentlyRunnig);
        assertFalse(AudioPlay.isplayingAudio);
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        Intent close = broadcasts.get(broadcasts.size() - 1);
        assertEquals("close", close.getAction());
        assertEquals("Approved by another resident", close.getStringExtra("message"));
        assertNull(unlock());

        push("Visitor", "At the gate", "n5", approval());
        // Here the hide arrives before the visitor image has finished downloading.
        push("Visitor", "Approved by another resident", "n6", "{notificationType:'HIDE_APPROVAL'}");
        // AsyncTask's serial executor runs tasks one at a time in order. Once this empty task is
        // done, every earlier one there has finished, and idling then runs what they posted. The
        // late result must not bring back the notification or the ring.
        FutureTask<Void> downloaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded);
        downloaded.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertFalse(AudioPlay.isplayingAudio);
    }

    @Test
    public void otherPushIsShownPlain() {
        // A type with no special handling is posted with the push's title and text and no custom
        // expanded view.
        push("Ticket", "Your ticket was updated", "n4", "{notificationType:'TICKET',type:'TICKET_UPDATED'}");
        Notification notification = notifications().get(0);
        assertEquals("Ticket", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your ticket was updated", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.bigContentView);
    }
}
