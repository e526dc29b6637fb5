/*
 * Immutable holder of an album or genre row: id, name, optional artist, art URI and song count,
 * with getters for all but the artist.
 */
package com.obvevex.music.model;

/**
 * An album, or a genre (which has no artist), with its art URI and song count.
 */
public class Album {

    private final long id;
    private final String name;
    private final String artist;
    private final String albumArt;
    /**
     * The count is kept as text.
     */
    private final String songCount;

    public Album(long id, String name, String artist, String albumArt, String songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.albumArt = albumArt;
        this.songCount = songCount;
    }

    /**
     * For genres: delegates to the full constructor with a null artist.
     */
    public Album(long id, String name, String albumArt, String songCount) {
        this(id, name, null, albumArt, songCount);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getSongCount() {
        return songCount;
    }
}
