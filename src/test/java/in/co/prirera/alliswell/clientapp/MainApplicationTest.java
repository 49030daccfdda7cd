/*
 * Tests the application's start-up and what tapping a pushed notification does. It covers the
 * notification channels created at start and the deep link or activity each notification type
 * opens. It also checks the url events sent to JavaScript: at once when the React app is running,
 * or once when it starts later. open() clears earlier notifications, pushes one, taps it and
 * returns the activity intent that the tap started.
 */
package in.co.prirera.alliswell.clientapp;

import static in.co.prirera.alliswell.clientapp.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.ConnectReceiver;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Before
    public void setUp() {
        AudioPlay.stopAudio();
        allowRing();
    }

    /** Pushes a notification, taps it and returns the activity that the app started. */
    private static Intent open(String title, String body, String additionalData) throws Exception {
        // Cancelling first makes the new notification the only one, so get(0) is it.
        app().getSystemService(NotificationManager.class).cancelAll();
        push(title, body, "n1", additionalData);
        tap(notifications().get(0));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void startCreatesTheApprovalAndConnectChannels() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The channels exist without any push, so they come from application start-up, which
        // Robolectric runs before each test.
        assertEquals("Visitor Approval", manager.getNotificationChannel("23").getName());
        assertEquals("Connet", manager.getNotificationChannel("22").getName());
    }

    @Test
    public void openingRoutesTheAppAndTellsTheRunningJavaScriptAtOnce() throws Exception {
        openApp();
        Intent connect = open("Ravi", "Call from the gate", "{notificationType:'CONNECT',name:'Ravi',block:'B',apartment:'101',channelName:'c1'}");
        // A CONNECT tap opens the signup deep link, which resolves to MainActivity; the tap also
        // stops the ring and removes the notification.
        assertEquals("alliswell://alliswell/signup", connect.getDataString());
        assertTrue(launch(connect) instanceof MainActivity);
        assertFalse(AudioPlay.isplayingAudio);
        assertTrue(notifications().isEmpty());

        // A VISITOR_APPROVAL tap starts ApprovalActivity directly, passing title, body and
        // additionalData on unchanged.
        Intent approval = open("Visitor", "At the gate", "{type:'VISITOR_APPROVAL',inviteCode:'IC9'}");
        assertEquals(ApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals("Visitor", approval.getStringExtra("title"));
        assertEquals("At the gate", approval.getStringExtra("body"));
        assertEquals("IC9", new JSONObject(approval.getStringExtra("additionalData")).getString("inviteCode"));

        Intent social = open("Social", "New post", "{type:'ALL_IS_WELL_SOCIAL',channelId:'7',channelName:'c1'}");
        assertEquals("alliswell://alliswell/MY_VISITORS_SCREEN", social.getDataString());
        assertTrue(launch(social) instanceof MainActivity);
        assertTrue(launch(open("Ticket", "Updated", "{type:'TICKET_UPDATED',ticket:'T1'}")) instanceof MainActivity);
        open("Test", "Open the page", "{type:'TEST',webUrl:'https://example.org/a'}");
        // Events arrive in tap order. Each joins the type (or notificationType) and its fields
        // with "=", for example CONNECT=name=block=apartment=channelName, or TEST=webUrl= with an
        // empty last field. The approval tap sends null.
        assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit[url, CONNECT=Ravi=B=101=c1]",
                "RCTDeviceEventEmitter.emit[url, null]",
                "RCTDeviceEventEmitter.emit[url, ALL_IS_WELL_SOCIAL=7=c1]",
                "RCTDeviceEventEmitter.emit[url, TICKET_UPDATED=T1]",
                "RCTDeviceEventEmitter.emit[url, TEST=https://example.org/a=]"), toJavaScript());
    }

    @Test
    public void openingBeforeJavaScriptStartsTellsItOnceWhenItStarts() throws Exception {
        // No React context exists yet, so the tap tells JavaScript nothing at first. The event
        // must be sent exactly once when the app is opened.
        Intent link = open("Test", "Open the page", "{type:'TEST',webUrl:'https://example.org/a'}");
        assertTrue(toJavaScript().isEmpty());
        assertTrue(launch(link) instanceof MainActivity);
        openApp();
        assertEquals(Collections.singletonList("RCTDeviceEventEmitter.emit[url, TEST=https://example.org/a=]"), toJavaScript());
    }

    @Test
    public void javaScriptSilencesAnAlertThroughConnectReceiver() throws Exception {
        // A CONNECT push rings at once. The ConnectReceiver native module lets JavaScript stop the
        // ring and clear the notification without a tap.
        push("Ravi", "Call from the gate", "n2", "{notificationType:'CONNECT'}");
        assertTrue(AudioPlay.isplayingAudio);
        ((ConnectReceiver) openApp().getNativeModule("ConnectReceiver")).offAudio();
        assertFalse(AudioPlay.isplayingAudio);
        assertTrue(notifications().isEmpty());
    }
}
