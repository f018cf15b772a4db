/*
 * Plays a local audio file as an alarm through one MediaPlayer held by each instance. SetAlarm
 * loads the file and prepares it asynchronously, Alarm starts playback, and Release stops and
 * frees the player; any exception in these steps is printed and then ignored.
 */
package com.lvrenyang.nzutils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class NZAlarmUtils {
    private MediaPlayer mMediaPlayer;

    public NZAlarmUtils()
    {
        mMediaPlayer = new MediaPlayer();
    }

    public void SetAlarm(Context context, String path)
    {
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(context, Uri.fromFile(new File(path)));
            // prepareAsync returns before the player is ready and no completion listener is set,
            // so calling Alarm too soon may not play.
            mMediaPlayer.prepareAsync();
        }
        catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    public void Release()
    {
        try {
            mMediaPlayer.stop();
            // After release the player can't be used again and the field is never replaced, so
            // this instance can no longer play.
            mMediaPlayer.release();
        }
        catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    public void Alarm()
    {
        try {
            mMediaPlayer.start();
        }
        catch (Throwable tr){
            tr.printStackTrace();
        }
    }
}
