/*
 * Lists the songs of one library category and hands taps, swipes and drags on them back to the
 * shared player state. onCreate reads the title, type and id extras, takes a folder's songs from
 * the intent or queries the media store through loadSongs, and gives them to SongListAdapter
 * together with an ItemTouchHelper. The adapter calls back through SongEventListener and
 * DragStartListener: a tapped song replaces NowPlayingState.nowPlaying and restarts MusicService,
 * and a dismissed playlist song is deleted from that playlist. The field id ties the query and the
 * deletion to the same category.
 */
package com.obvevex.music;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.obvevex.music.adapter.SongListAdapter;
import com.obvevex.music.listener.DragStartListener;
import com.obvevex.music.listener.SongEventListener;
import com.obvevex.music.listener.SwipeDragCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one album (type 1), artist (2), genre (3), playlist (4) or folder (6). Playlist
 * songs can be reordered by their handle and swiped out of the playlist.
 */
public class SecondActivity extends AppCompatActivity implements SongEventListener, DragStartListener {

    private ItemTouchHelper touchHelper;
    /**
     * The category's id from the "id" extra, -1 when absent; for an album or artist it is bound in
     * the selection, for a genre or playlist it is built into the members URI.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("title"));
        int type = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", -1);
        // A folder brings its songs along; every other category is read from the media store.
        ArrayList<Song> songs = type == 6 ? (ArrayList<Song>) getIntent().getSerializableExtra("arr") : loadSongs(type);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SongListAdapter adapter = new SongListAdapter(this, songs, this, this, type);
        recyclerView.setAdapter(adapter);
        // Only a playlist (type 4) passes true.
        touchHelper = new ItemTouchHelper(new SwipeDragCallback(adapter, type == 4));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Album and artist songs come from the whole audio table, filtered by ALBUM_ID or ARTIST_ID
     * and sorted by title; genre and playlist songs come from that id's members table, a
     * playlist's in its PLAY_ORDER.
     */
    private ArrayList<Song> loadSongs(int type) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String idColumn = MediaStore.Audio.Media._ID;
        String selection = null;
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        if (type == 1) {
            selection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
        } else if (type == 2) {
            selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
        } else if (type == 3) {
            uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
            idColumn = MediaStore.Audio.Genres.Members.AUDIO_ID;
        } else {
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            idColumn = MediaStore.Audio.Playlists.Members.AUDIO_ID;
            sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        }
        // Member URIs already carry the id, so only albums and artists bind it: album 12 gives the
        // single argument "12".
        String[] selectionArgs = selection == null ? null : new String[]{String.valueOf(id)};
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                // For members idColumn is AUDIO_ID, so the song id is the track's own id, which
                // onSongDismissed matches; the index is the position in this list, 0 for the first
                // row.
                songs.add(new Song(cursor.getLong(cursor.getColumnIndex(idColumn)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        albumArtUri.toString(), songs.size(),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
            }
            cursor.close();
        }
        return songs;
    }

    @Override
    public void onListEmpty() {
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    /**
     * Plays this list from the tapped song.
     */
    @Override
    public void onSongSelected(Song song, int position, int mode, List<Song> songs) {
        // Clearing and refilling keeps the same list object that MusicService reads.
        NowPlayingState.nowPlaying.clear();
        NowPlayingState.nowPlaying.addAll(songs);
        NowPlayingState.playingFrom = mode;
        MusicService.currentIndex = position;
        // Set before resetPlayer, which starts playback only in the play state.
        MusicService.playState = MusicService.PlayState.play;
        NowPlayingState.controller.resetPlayer();
        // The broadcast lets a resumed MainActivity redraw.
        NowPlayingState.controller.updateViews();
    }

    /**
     * A playlist song whose undo window closed leaves the playlist.
     */
    @Override
    public void onSongDismissed(Song song) {
        // Deletes every member row of this playlist with that track id, then flags
        // playlistsChanged for other screens.
        getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(song.getId())});
        NowPlayingState.playlistsChanged = true;
    }

    @Override
    public void onSongClick(View view, Song song, int position) {
        SongAndCats.showSongMenu(this, view, song);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
}
