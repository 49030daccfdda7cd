/*
 * Plays a raw audio resource in a loop as an alert and stops it on request, using static state
 * shared across the process. playAudio checks two flags before creating a new looping MediaPlayer.
 * stopAudio clears the playing flag so that the next playAudio can start again. isSilentModeOn
 * turns the ringer mode into a yes or no answer.
 */
package in.co.prirera.alliswell.clientapp.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import in.co.prirera.alliswell.clientapp.R;

public class AudioPlay {
    /**
     * Holds the last player created; stopAudio stops it but leaves it allocated until the next
     * playAudio releases it.
     */
    public static MediaPlayer mediaPlayer;
    public static final String TAG = AudioPlay.class.getSimpleName();
    /**
     * Set just before start and cleared only by stopAudio, so a second playAudio between the two
     * is ignored.
     */
    public static boolean isplayingAudio = false;
    public static boolean canPlayAudio = true;

    public static void playAudio(Context context) {
        //not playing audio if it is disabled
        if(!canPlayAudio) {
            Log.i(TAG, "playAudio: canPlayAudio is disabled, Not playing audio");
            return;
        }

        //if audio is already playing not starting it again
        if(isplayingAudio) {
            Log.i(TAG, "playAudio: audio is already playing not starting it again");
            return;
        }

        // raw audio resource of the app
        Uri audioUri = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.ioe);

        Log.i(TAG, "playAudio: Initiatialized media player");
        // The player of an earlier alert is stopped by now; release it before replacing it.
        if(mediaPlayer != null) {
            mediaPlayer.release();
        }
        // create prepares the player synchronously and returns null on failure; then nothing plays
        // and isplayingAudio stays false.
        mediaPlayer = MediaPlayer.create(context, audioUri);

        if(mediaPlayer !=null){
            // Looping keeps the alert sounding until stopAudio is called.
            mediaPlayer.setLooping(true);
            if(!mediaPlayer.isPlaying()){
                Log.i(TAG, "playAudio: audio is not playing, starting the audio");
                isplayingAudio = true;
                mediaPlayer.start();
            } else {
                Log.i(TAG, "playAudio: audio is playing, not starting the audio");
            }
        }
    }

    public static void stopAudio(){
        Log.i(TAG, "stopAudio: Stopping the audio");
        isplayingAudio = false;
        if(mediaPlayer != null){
            Log.i(TAG, "stopAudio: Stop the audio");
            mediaPlayer.stop();
        }
    }

    public static boolean isSilentModeOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        switch (ringermode) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i(TAG, "Silent mode");
                return true;

            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i(TAG, "Vibrate mode");
                return true;

            case AudioManager.RINGER_MODE_NORMAL:
                Log.i(TAG, "Normal mode");
                return false;
        }

        // Any ringer mode other than the three handled ones counts as not silent.
        return false;
    }
}
