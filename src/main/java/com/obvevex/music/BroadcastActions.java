package com.obvevex.music;

/**
 * Actions of the local broadcasts between the service and the screens.
 */
public class BroadcastActions {

    /**
     * Sent by MusicService whenever the playing song or the play state changes.
     */
    public static final String UPDATE_ACTION = "com.obvevex.music.UPDATE_ACTION";
}
