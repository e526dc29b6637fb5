package com.obvevex.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Plays NowPlayingState.nowPlaying at currentIndex. While it runs it is NowPlayingState.controller.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public enum PlayState {idle, play, pause}

    public static int currentIndex = 0;
    public static Uri currentUri;
    public static PlayState playState = PlayState.idle;
    public static boolean shuffleOn = false;
    public static boolean repeatOff = true;
    public static boolean serviceRunning = false;

    private final String logTag = "MusicService";
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        NowPlayingState.controller = this;
        serviceRunning = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        player.release();
        NowPlayingState.controller = null;
        serviceRunning = false;
        super.onDestroy();
    }

    /**
     * Resets the player and, when the state is play, plays the song at currentIndex.
     */
    public void resetPlayer() {
        player.reset();
        if (playState == PlayState.play && prepareCurrent()) {
            player.start();
        }
    }

    /**
     * Loads the song at currentIndex without starting it. False when there is none or it fails.
     */
    public boolean prepareCurrent() {
        if (currentIndex < 0 || currentIndex >= NowPlayingState.nowPlaying.size()) {
            return false;
        }
        try {
            player.reset();
            String path = NowPlayingState.nowPlaying.get(currentIndex).getPath();
            player.setDataSource(path);
            player.prepare();
            currentUri = Uri.parse(path);
            return true;
        } catch (Exception e) {
            Log.e(logTag, "cannot play " + currentIndex + ": " + e);
            return false;
        }
    }

    public void stopPlayback() {
        player.stop();
        playState = PlayState.idle;
        updateViews();
    }

    /**
     * Pauses while playing; otherwise resumes the paused song or starts the current one.
     */
    public void playPause() {
        if (playState == PlayState.play) {
            player.pause();
            playState = PlayState.pause;
        } else if (playState == PlayState.pause) {
            player.start();
            playState = PlayState.play;
        } else if (prepareCurrent()) {
            player.start();
            playState = PlayState.play;
        }
        updateViews();
    }

    /**
     * Plays the next song of the queue; after the last one it starts over only with repeat on.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (currentIndex + 1 < NowPlayingState.nowPlaying.size()) {
            currentIndex++;
        } else if (!repeatOff) {
            currentIndex = 0;
        } else {
            playState = PlayState.idle;
        }
        resetPlayer();
        updateViews();
    }

    /**
     * Tells the screens that listen that the playing song or state changed.
     */
    public void updateViews() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BroadcastActions.UPDATE_ACTION));
    }
}
