package in.co.prirera.alliswell.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startCreatesTheApprovalAndConnectChannels() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Visitor Approval", manager.getNotificationChannel("23").getName());
        assertEquals("Connet", manager.getNotificationChannel("22").getName());
        assertTrue(app.getReactNativeHost().getReactInstanceManager() != null);
    }
}
