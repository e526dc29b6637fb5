/*
 * Callbacks a screen implements to react to actions in the lists. PlaylistAdapter calls only
 * onPlaylistSongSelected and onPlaylistDeleted.
 */
package com.obvevex.music.listener;

import android.view.View;

import com.obvevex.music.Song;
import com.obvevex.music.model.Album;
import com.obvevex.music.model.Artist;
import com.obvevex.music.model.Folder;
import com.obvevex.music.model.Playlist;

import java.util.List;

public interface MusicActionListener{

    void onSongRemoved(Song song, boolean fromFilteredList);

    void onSongSelected(Song s, int position, int mode, List<Song> songs);

    /**
     * PlaylistAdapter passes its listType as id, along with its own live list.
     */
    void onPlaylistSongSelected(Playlist s, int id, List<Playlist> playlists);

    /**
     * playlistsLeft is counted after the removal, so it can be 0.
     */
    void onPlaylistDeleted(long id, int playlistsLeft);

    void onNowPlayingSongClick(final Song s, int position, int mode, final List<Song> songs);

    void onSongsUpdated(List<Song> songs);

    void onAlbumAction(Album a, int id);

    void onArtistAction(Artist a, int id);

    void onFolderAction(Folder f, int id);

    void onSongViewClick(View view, Song s, int position, int mode);
}
