/*
 * Holds one track's media store fields, set once in the constructor; Serializable so that a
 * folder's song list can travel as an Intent extra.
 */
package com.obvevex.music;

import java.io.Serializable;

/**
 * One track of the media store. Serializable, because lists of songs travel in Bundles.
 */
public class Song implements Serializable {

    private final long id;
    private final String title;
    private final String artist;
    private final String path;
    /**
     * Kept as the media store's text, not as a number.
     */
    private final String duration;
    private final String albumArt;
    /**
     * The song's position in the list it was loaded into; SecondActivity.loadSongs passes the
     * list's size just before adding it.
     */
    private final int index;
    private final String albumName;

    public Song(long id, String title, String artist, String path, String duration, String albumArt, int index, String albumName) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.albumArt = albumArt;
        this.index = index;
        this.albumName = albumName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumArt() {
        return albumArt;
    }
}
