package com.obvevex.music.model;

/**
 * An artist with the art of one of their albums and their track count.
 */
public class Artist {

    private final long id;
    private final String name;
    private final String albumArt;
    private final String songCount;

    public Artist(long id, String name, String albumArt, String songCount) {
        this.id = id;
        this.name = name;
        this.albumArt = albumArt;
        this.songCount = songCount;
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
