package com.obvevex.music.model;

/**
 * A playlist of the media store with the art of its first song and its song count.
 */
public class Playlist {

    private final long id;
    private final String name;
    private final String albumArtPath;
    private final String songCount;

    public Playlist(long id, String name, String albumArtPath, String songCount) {
        this.id = id;
        this.name = name;
        this.albumArtPath = albumArtPath;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public String getSongCount() {
        return songCount;
    }
}
