/*
 * Tests three helpers without any screen: HttpService.httpCall adding the stored sign-in to a
 * request, AudioPlay sharing one player across repeated play and stop, and
 * AudioPlay.isSilentModeOn reading the ringer mode.
 */
package in.co.prirera.alliswell.clientapp;

import static in.co.prirera.alliswell.clientapp.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;

import in.co.prirera.alliswell.clientapp.helpers.AudioPlay;
import in.co.prirera.alliswell.clientapp.helpers.HttpService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void httpCallSendsTheStoredTokenAndUserIdAndNothingWithoutAToken() throws Exception {
        MockWebServer server = backend();
        Callback ignored = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        };
        // No token is stored yet, and this call must send nothing at all; the request count of 1
        // below proves it.
        HttpService.httpCall(app(), new JSONObject(), "/path", ignored);
        signIn();
        // The caller's respondedUserId "other" is replaced by the stored u7, and the token tok1 is
        // added to the body.
        HttpService.httpCall(app(), new JSONObject().put("respondedUserId", "other"), "/path", ignored);
        JSONObject sent = posted(server, "/path");
        assertEquals("tok1", sent.getString("token"));
        assertEquals("u7", sent.getString("respondedUserId"));
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void ringLoopsOnceAndTheNextRingReleasesTheStoppedPlayer() {
        AudioPlay.stopAudio();
        allowRing();
        AudioPlay.playAudio(app());
        MediaPlayer player = AudioPlay.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Playing again while playing keeps the same MediaPlayer rather than creating another.
        AudioPlay.playAudio(app());
        assertSame(player, AudioPlay.mediaPlayer);
        AudioPlay.stopAudio();
        assertFalse(player.isPlaying());
        // Playing after a stop releases the stopped player, which Robolectric reports as state
        // END, instead of restarting it.
        AudioPlay.playAudio(app());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Stopping at the end leaves no ring running into later tests, since the player is static.
        AudioPlay.stopAudio();
    }

    @Test
    public void silentAndVibrateModesCountAsSilent() {
        AudioManager audioManager = app().getSystemService(AudioManager.class);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(AudioPlay.isSilentModeOn(app()));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate counts as silent too; of the three modes set here, only RINGER_MODE_NORMAL gives
        // false.
        assertTrue(AudioPlay.isSilentModeOn(app()));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(AudioPlay.isSilentModeOn(app()));
    }
}
