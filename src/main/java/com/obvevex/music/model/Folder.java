package com.obvevex.music.model;

import com.obvevex.music.Song;

import java.util.ArrayList;

/**
 * The songs of one directory. The path has no trailing slash.
 */
public class Folder {

    private final String path;
    private final ArrayList<Song> songs;

    public Folder(String path, ArrayList<Song> songs) {
        this.path = path;
        this.songs = songs;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * The last path segment, as the folder row shows it.
     */
    public String getName() {
        return path.substring(path.lastIndexOf("/") + 1);
    }
}
