/*
 * Callbacks SongListAdapter uses for an empty list, row selection, a finished swipe removal and
 * the row button.
 */
package com.obvevex.music.listener;

import android.view.View;

import com.obvevex.music.Song;

import java.util.List;

public interface SongEventListener{

    void onListEmpty();
    void onSongSelected(Song s, int position, int mode, List<Song> songs);
    void onSongDismissed(Song s);
    void onSongClick(View v, Song s, int position);
}
