package com.obvevex.music;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The playback state that the screens and the service share.
 */
public class NowPlayingState {

    /**
     * The queue that MusicService plays, by MusicService.currentIndex.
     */
    public static ArrayList<Song> nowPlaying = new ArrayList<>();
    /**
     * The queue's order before shuffling, null when none is saved.
     */
    public static ArrayList<Song> unshuffledSongs;
    public static ArrayList<Song> queue = new ArrayList<>();
    /**
     * The tab the queue was built from, -1 while nothing has played (7: a search result).
     */
    public static int playingFrom = -1;
    public static boolean playlistsChanged = false;
    public static boolean added = false;
    /**
     * 0 blue, 1 pink.
     */
    public static int theme = 0;
    public static Activity activity;
    public static boolean songAndCatsOpened = false;
    public static boolean activityVisible = false;
    /**
     * The running MusicService, null while it is not running.
     */
    public static MusicService controller;
}
