/*
 * Shows the device's music library in seven swipeable tabs: all songs, albums, artists, genres,
 * playlists, the play queue and folders. The audio files come from MediaStore and are loaded on a
 * background task before the tabs are built. Taps in the tabs arrive through the
 * MusicActionListener callbacks, which rewrite the shared queue in NowPlayingState and the index
 * and flags in MusicService, then ask NowPlayingState.controller to reset and redraw. The
 * action-bar search filters the visible tab by name and remembers which tabs it filtered, so that
 * switching tabs can restore the full list. Shuffle keeps an unshuffled copy of the queue to
 * restore later, and toggling shuffle or repeat turns the other one off. Static helpers create
 * MediaStore playlists and add songs to them, and a local broadcast receiver refreshes the visible
 * song list while the activity is resumed.
 */
package com.obvevex.music;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvevex.music.listener.MusicActionListener;
import com.obvevex.music.model.Album;
import com.obvevex.music.model.Artist;
import com.obvevex.music.model.Folder;
import com.obvevex.music.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SongAndCats extends AppCompatActivity implements SearchView.OnQueryTextListener, MusicActionListener {

    /**
     * Every accepted audio file, sorted by title. It is passed to tabs 0 to 4 and 6, and a song
     * tap copies it into the queue. It is filled on a background thread before the pager adapter
     * exists.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Set in onCreate and used by onPlaylistDeleted to reach the content resolver.
     */
    Context activityContext;
    /**
     * Stays null until onCreateOptionsMenu runs, so any code that runs before the menu exists must
     * check it.
     */
    private  SearchView searchView;
    /**
     * Stays null until the menu is created. updateShuffleIcon and updateRepeatIcon dereference it
     * without a check, so onResume guards their calls.
     */
    private   Menu optionsMenu;
    private  ViewPager viewPager;
    private   TabLayout tabLayout;

    private PlaybackReceiver receiver;
    private SongPagerAdapter pagerAdapter;
    /**
     * The latest search text, stored on every change. playFromTab treats a non-empty value as an
     * active filter.
     */
    private String query = "";
    private String logTag;
    /**
     * Positions of tabs that received a filter since their last reset. onQueryTextChange adds each
     * position at most once.
     */
    ArrayList<Integer> filteredTabs = new ArrayList<>();
    private SharedPreferences preferences;

    /**
     * Case-insensitive substring match on the folder name that builds a new list and leaves the
     * input unchanged. An empty query keeps every folder, because every string contains "".
     */
    private ArrayList<Folder> filterFolders(ArrayList<Folder> list, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Folder> filteredModelList = new ArrayList<>();
        for (Folder model : list) {
            final String text = model.getName().toLowerCase() ;
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Same matching as filterFolders, but on the song title. For example, the query "LOVE" keeps
     * "Lovely Day" because both sides are lower-cased before contains is called.
     */
    private ArrayList<Song> filterSongs(List<Song> list, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Song> filteredModelList = new ArrayList<>();
        for (Song model : list) {
            final String text = model.getTitle().toLowerCase() ;
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Reads from the queue by MusicService.currentIndex. Any exception, such as an
     * index out of range, is printed and leaves currentUri unchanged.
     */
    private void updateCurrentUri() {
        try {
            MusicService.currentUri = Uri.parse(NowPlayingState.nowPlaying.get(MusicService.currentIndex).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of the song the queue index points at. It picks that index, or reduces the
     * queue to one song, then resets the player, updates the URI and redraws. The tab at
     * needPosition is refreshed afterwards so it can show the new current song.
     */
    private void playFromTab(final int needPosition, final int songIndex, final Song song, final int listSize) {
        // A filter counts as active only when the tapped list is shorter than the full library,
        // the query is non-empty and the pager is not on the queue tab. For example, 3 results out
        // of 120 songs with query "lo" on tab 0 put only the tapped song in the queue, and 120 of
        // 120 does not.
        if (listSize < songs.size() && query != null && !query.equals("") && viewPager.getCurrentItem() != 5) {
            // a search filter is active: play only the chosen song, not the whole list
            Log.d(logTag, "entered to play from search filter");
            NowPlayingState.nowPlaying.clear();
            NowPlayingState.nowPlaying.add(song);
            MusicService.currentIndex = 0;
            NowPlayingState.playingFrom = 7;
        } else {
            // Otherwise the caller's index is used as the queue position, so the caller must
            // already have made the queue match the list it passes.
            MusicService.currentIndex = songIndex;
        }
        MusicService.playState = MusicService.PlayState.play;
        // The player is reset before updateCurrentUri runs, and updateViews runs after it, so the
        // controller redraws from the new index and URI.
        NowPlayingState.controller.resetPlayer();
        updateCurrentUri();
        NowPlayingState.controller.updateViews();
        // getFragment can return null for a page that has not been created yet, which is why the
        // refresh is guarded.
        final MediaListFragment fragment = (MediaListFragment) ((TabFragmentAdapter) viewPager.getAdapter()).getFragment(needPosition);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Asks for a playlist name in a dialog and, on the positive button, creates the playlist with
     * the song as its first member. The negative button only closes the dialog.
     */
    public static void showPlaylistDialog(final Context context, final Song song) {

        final EditText input = new EditText(context);
        input.setTextColor(Color.WHITE);
        new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                .setTitle(R.string.create_playlist)
                .setView(input)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Surrounding whitespace is trimmed, and the result, even when empty, is
                        // passed on to createPlaylist.
                        String name = input.getText().toString().trim();

                        createPlaylist(context, name, song);

                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Adds one song to a MediaStore playlist unless it is already a member, and shows a toast for
     * either outcome. The duplicate test is one query filtered by AUDIO_ID. A second query counts
     * the current members to place the new song at the end.
     */
    private static void addSongToPlaylist(final Context context, final Song song, final int playlistId) {

        final String[] projection = new String[]{
                "count(*)"
        };
        final ContentResolver resolver = context.getContentResolver();
        // MediaStore audio ids are longs here, and the member row stores this int-narrowed value.
        int audioId = (int) song.getId();
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // Returns the member rows for this audio id in the playlist. Any row means the song is
        // already there.
        final Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(audioId)}, null);

        if (cursor != null && cursor.getCount() != 0) { // check if the song is already added
            cursor.close();
            Toast.makeText(context, R.string.not_added, Toast.LENGTH_SHORT).show();
        } else {
            if (cursor != null) cursor.close();
            // The count(*) projection returns one row with one column. For example, a playlist
            // with 3 members gives base 3, so the new song gets play order 3, after orders 0 to 2.
            final Cursor c = resolver.query(uri, projection, null, null, null);
            assert c != null;
            c.moveToFirst();
            final int base = c.getInt(0);
            c.close();
            final ContentValues values = new ContentValues();
            // The play order is the current member count, so the song goes after the others.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            resolver.insert(uri, values);
            // When the current queue was started from the playlists tab, the song is also appended
            // to the live queue so that it plays in this session.
            if (NowPlayingState.playingFrom == 4) { // for playlist play
                NowPlayingState.nowPlaying.add(song);
            }
            Toast.makeText(context, R.string.added_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filters only the page the pager currently shows, choosing the filter and update method by
     * tab position. The song tab filters the full library, the queue tab filters the live queue,
     * and the other tabs filter the items their fragment already holds.
     */
    private void filterCurrentTab(String query) {
        MediaListFragment fragment = (MediaListFragment) ((TabFragmentAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            switch (viewPager.getCurrentItem()) {

                case 0:
                    fragment.updateSongs(filterSongs(songs, query));
                    break;
                case 1:
                    fragment.updateAlbums(filterAlbums(fragment.getAlbums(), query));
                    break;
                case 2:
                    fragment.updateArtists(filterArtists(fragment.getArtists(), query));
                    break;
                case 3:
                    // Genres are held as Album items, so the album filter and update method serve
                    // this tab too.
                    fragment.updateAlbums(filterAlbums(fragment.getGenres(), query));
                    break;
                case 4:
                    fragment.updatePlaylists(filterPlaylists(fragment.getPlaylistItems(), query));
                    break;
                case 5:
                    // Filters the live queue into a new list. The queue itself is not changed
                    // here.
                    fragment.updateDraggableSongs(filterSongs(NowPlayingState.nowPlaying, query));
                    break;
                case 6:
                    fragment.updateFolders(filterFolders(fragment.getFolders(), query));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout. Normal, large and xlarge count as not small, and
     * any other value, including small and undefined, counts as small.
     */
    private boolean isSmallScreen(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Matches by id rather than equals, so two Song objects for the same file count as one.
     */
    private static boolean containsSong(ArrayList<Song> list, long songId) {
        for (Song song : list) {
            if (song.getId() == songId) return true;
        }
        return false;
    }

    /**
     * Same case-insensitive name match as the other filters, applied to albums and to genres.
     */
    private ArrayList<Album> filterAlbums(List<Album> list, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Album> filteredModelList = new ArrayList<>();
        for (Album model : list) {
            final String text = model.getName().toLowerCase() ;
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Rebuilds the songs list from external MediaStore audio, sorted by title. Only rows whose
     * path ends in mp3, wav or ogg are kept. It runs off the main thread and must finish before
     * the pager adapter reads the songs list.
     */
    private void loadSongs() {
        songs.clear();
        Context context = getApplicationContext();
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrderSong = android.provider.MediaStore.Audio.Media.TITLE + " ASC";
        // A null projection returns every column, which is why column indexes are looked up by
        // name below.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, sortOrderSong);

        // A null cursor or an empty result leaves songs empty, and the tabs are then built with no
        // songs.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int idColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ARTIST);
            int songUri = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);

            int durationColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.DURATION);

            // Counts only accepted rows, so each song's index equals its position in songs.
            int index = 0;
            // add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String data = musicCursor.getString(songUri);
                String duration = musicCursor.getString(durationColumn);
                // The album columns are looked up again for every row, which gives the same result
                // as caching them once.
                String albumName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                long albumIds = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumIds);
                // The text after the last dot. For "Music/a.b.MP3" this is "MP3", which passes the
                // case-insensitive check. A path with no dot yields the whole path, because
                // lastIndexOf returns -1.
                String fileType = data.substring(data.lastIndexOf(".") + 1);


                if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("ogg")) {
                    songs.add(new Song(thisId, thisTitle, thisArtist, data, duration
                            , albumArtUri.toString(), index, albumName));
                    index++;
                }
            }
            while (musicCursor.moveToNext());

        }
        // The cursor is closed whether or not it had rows.
        if (musicCursor != null) musicCursor.close();
    }


    /**
     * Inserts a new playlist row, reads back its _id through the URI the insert returned, and adds
     * the song as the first member. Any exception in these steps is logged and reported with a
     * toast instead of being thrown. The playlistsChanged flag is set on both paths.
     */
    private static void createPlaylist(final Context context, final String name, final Song song) {
        final ContentResolver resolver = context.getContentResolver();
        try {
            final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // The insert returns the URI of the new row, which is queried once to get its numeric
            // id.
            final Uri newPlaylistUri = resolver.insert(uri, values);
            assert newPlaylistUri != null;
            final Cursor cursor = resolver.query(newPlaylistUri, new String[]{MediaStore.Audio.Playlists._ID}, null, null, null);
            assert cursor != null;
            cursor.moveToFirst();
            long id = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Audio.Playlists._ID));
            cursor.close();
            // id is the id of the new playlist
            addSongToPlaylist(context, song, (int) (id));
            Log.d("MainActivity", "newPlaylistUri:" + newPlaylistUri + " id : " + id);
            // the playlists tab needs reloading
            if (!NowPlayingState.playlistsChanged)
                NowPlayingState.playlistsChanged = true;

            Toast.makeText(context, R.string.playlist_created_successfully, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("SongsAndCats", e.getMessage());
            Toast.makeText(context, "Couldn't create playlist", Toast.LENGTH_SHORT).show();
        }
        // Runs after the try block as well, so the playlists tab is reloaded on the next onResume
        // even when creation failed.
        if (!NowPlayingState.playlistsChanged)
            NowPlayingState.playlistsChanged = true;
    }

    /**
     * Same case-insensitive name match, applied to artists.
     */
    private ArrayList<Artist> filterArtists(List<Artist> list, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Artist> filteredModelList = new ArrayList<>();
        for (Artist model : list) {
            final String text = model.getName().toLowerCase() ;
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Shows the fully opaque shuffle icon when shuffle is on and the dimmer one when it is off.
     * optionsMenu must not be null.
     */
    private void updateShuffleIcon() {
        if (MusicService.shuffleOn) {
            optionsMenu.findItem(R.id.shuffle).setIcon(R.drawable.ic_shuffle_op_100);
        } else {
            optionsMenu.findItem(R.id.shuffle).setIcon(R.drawable.ic_shuffle_op_70);
        }
    }

    /**
     * Same case-insensitive name match, applied to playlists.
     */
    private ArrayList<Playlist> filterPlaylists(List<Playlist> list, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Playlist> filteredModelList = new ArrayList<>();
        for (Playlist model : list) {
            final String text = model.getName().toLowerCase() ;
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Shows the dimmer repeat icon when repeat is off and the fully opaque one when it is on.
     * optionsMenu must not be null.
     */
    private void updateRepeatIcon() {
        if (MusicService.repeatOff) {
            optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_repeat_op_70);
        } else {
            optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_repeat_op_100);
        }
    }

    /**
     * Flips the shuffle flag. Turning shuffle on snapshots the queue order, shuffles it and moves
     * the index to follow the current song. Turning it off restores the snapshot only if the queue
     * length has not changed. Either way, repeat is turned off.
     */
    private void toggleShuffle() {
        MusicService.shuffleOn = !MusicService.shuffleOn;
        if (MusicService.shuffleOn) {
            if (NowPlayingState.nowPlaying.size() > 0) {
                // The snapshot is taken only when none exists, so shuffling again keeps the order
                // from before the first shuffle.
                if (NowPlayingState.unshuffledSongs == null || NowPlayingState.unshuffledSongs.size() == 0) {
                    NowPlayingState.unshuffledSongs = new ArrayList<>();
                    NowPlayingState.unshuffledSongs.addAll(NowPlayingState.nowPlaying);
                }
                // The current song object is kept so its new position can be found after the
                // shuffle.
                Song song = NowPlayingState.nowPlaying.get(MusicService.currentIndex);
                long seed = System.nanoTime();
                // A Random seeded with the current nanosecond clock, so each shuffle gives a
                // different order.
                Collections.shuffle(NowPlayingState.nowPlaying, new Random(seed));
                // indexOf uses Song equality to find where the current song landed. For example, a
                // song at index 2 that moves to index 7 sets currentIndex to 7.
                MusicService.currentIndex = NowPlayingState.nowPlaying.indexOf(song);
                // When nothing is playing, the player is reset and prepared on the song at the new
                // index. Playback that is already running continues and only its index changes.
                if (MusicService.playState.equals(MusicService.PlayState.idle) || MusicService.playState.equals(MusicService.PlayState.pause)) {
                    NowPlayingState.controller.resetPlayer();
                    NowPlayingState.controller.prepareCurrent();
                    NowPlayingState.controller.updateViews();
                }
            }
        } else {

            if (NowPlayingState.unshuffledSongs != null && NowPlayingState.unshuffledSongs.size() > 0) {
                // A length mismatch means songs were added or removed while shuffled, so the
                // snapshot no longer describes the queue.
                if (NowPlayingState.unshuffledSongs.size() == NowPlayingState.nowPlaying.size()) {
                    long currentSongId = NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId();
                    NowPlayingState.nowPlaying.clear();
                    NowPlayingState.nowPlaying.addAll(NowPlayingState.unshuffledSongs);
                    NowPlayingState.unshuffledSongs.clear();
                    NowPlayingState.unshuffledSongs = null;
                    // The current song is found again by id in the restored order. If it is not
                    // found, the index keeps its shuffled value.
                    for (int i = 0; i < NowPlayingState.nowPlaying.size(); i++) {
                        if (NowPlayingState.nowPlaying.get(i).getId() == currentSongId) {
                            MusicService.currentIndex = i;
                            break;
                        }
                    }
                } else {

                    // The stale snapshot is discarded, and the queue keeps its shuffled order.
                    NowPlayingState.unshuffledSongs.clear();
                    NowPlayingState.unshuffledSongs = null;
                }
            }

        }
        // Shuffle and repeat are kept mutually exclusive: any shuffle toggle turns repeat off and
        // dims its icon.
        if (!MusicService.repeatOff) {
            optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_repeat_op_70);
            MusicService.repeatOff = !MusicService.repeatOff;
        }

    }

    /**
     * Connects the SearchView to the activity's searchable configuration when the SearchManager
     * service is available. Query callbacks are attached in either case.
     */
    private void setupSearch() {
        SearchManager searchManager =  (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            final SearchableInfo searchableInfo =  searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Deletes the playlist row whose _id equals playlistId from MediaStore, using a selection
     * built by string concatenation.
     */
    @Override
    public void onPlaylistDeleted(final long playlistId, final int playlistsLeft) {

        Log.v("made it to add", "" + playlistId);
        final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        activityContext.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members._ID + " = " + playlistId, null);
        // The playlists tab (4) is reloaded here only when playlistsLeft is 0.
        if (playlistsLeft == 0) {
            final MediaListFragment fragment = (MediaListFragment) ((TabFragmentAdapter) viewPager.getAdapter()).getFragment(4);
            if (fragment != null)
                fragment.loadCategory(4);
        }

    }

    @Override
    public void onSongViewClick(View view, final Song song, final int songPosition, final int mode) {
        Log.d(logTag, "TYPE is " + mode);
        showSongMenu(this, view, song);
    }

    /**
     * The song menu, which SecondActivity opens too.
     */
    static void showSongMenu(final Activity activity, View view, final Song song) {
        // Builds the song popup. Adding to a playlist uses MediaListFragment's dialog, creating a
        // playlist uses this class's dialog, and adding to the queue skips songs whose id is
        // already queued.
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean performedAction = true;

                switch (item.getItemId()) {
                    case R.id.add_to_playlist:
                        MediaListFragment.showPlaylistDialog(activity, song);
                        break;
                    case R.id.add_to_now_playing:

                        if (!containsSong(NowPlayingState.nowPlaying, song.getId())) {
                            NowPlayingState.nowPlaying.add(song);
                            Toast.makeText(activity, R.string.added_successfully, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.not_added, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.create_playlist:
                        showPlaylistDialog(activity, song);
                        break;
                    default:
                        // Unknown item ids return false, so other listeners can still handle the
                        // click.
                        performedAction = false;
                }
                return performedAction;
            }
        });
        popup.show();
    }

    @Override
    public void onSongSelected(Song song, int fragmentSongPosition, int tabPosition, List<Song> songs) {


        Log.d(logTag, "onListFragmentInteraction " + tabPosition + " CURRENTLY_PLAYING_FROM " + NowPlayingState.playingFrom);
        // Saves the tab the play started from, -1 under "id", and the song's audio id.
        preferences.edit().putInt(getString(R.string.currently_playing_from), tabPosition).putInt("id", -1)
                .putLong("audio_id", song.getId()).apply();


        // The queue counts as already holding the library only when it was started from tab 0, its
        // length matches, and the ids at the current index agree. For example, after a shuffle the
        // ids at the index usually differ, so the queue is rebuilt in library order.
        if ((NowPlayingState.playingFrom != 0) || !(NowPlayingState.nowPlaying.size() == this.songs.size() && NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId() == this.songs.get(MusicService.currentIndex).getId())) {
            NowPlayingState.nowPlaying.clear();
            NowPlayingState.nowPlaying.addAll(this.songs);
            NowPlayingState.playingFrom = 0;
        }

        // The size of the tapped list lets playFromTab tell a filtered list from the full library.
        playFromTab(tabPosition, fragmentSongPosition, song
                , songs.size());


        Log.d(logTag, "onListFragmentInteraction " + tabPosition + " CURRENTLY_PLAYING_FROM " + NowPlayingState.playingFrom);
    }

    @Override
    public void onSongRemoved(final Song song, boolean fromFilteredList) {
        Song currentPlayingSong = null;
        if (NowPlayingState.nowPlaying != null && NowPlayingState.nowPlaying.size() > 0 && NowPlayingState.nowPlaying.contains(song)) {
            // The current song is read only when the index is in range, so a stale index leaves it
            // null.
            if (NowPlayingState.nowPlaying.size() > MusicService.currentIndex)
                currentPlayingSong = NowPlayingState.nowPlaying.get(MusicService.currentIndex);
            MediaListFragment.needsRefresh = true;
            // Removal goes by Song equality and drops only the first match.
            NowPlayingState.nowPlaying.remove(song);


        }
        if (fromFilteredList) {

            // Clearing the search text with submit set to false shows the unfiltered list again.
            searchView.setQuery("", false);
            if (currentPlayingSong != null) {
                // If the previously current song is gone from the queue, indexOf gives -1 and the
                // index falls back to 0. For example, removing the current song at index 4 sets
                // the index to 0.
                MusicService.currentIndex = NowPlayingState.nowPlaying.indexOf(currentPlayingSong) == -1 ? 0 : NowPlayingState.nowPlaying.indexOf(currentPlayingSong);
            }
        }

    }

    @Override
    public void onAlbumAction(final Album album, int albumDialogType) {
        startActivity(
                new Intent(SongAndCats.this, SecondActivity.class)
                        .putExtra("id", (int) (album.getId()))
                        .putExtra("type", albumDialogType)
                        .putExtra("title", album.getName()));
    }

    @Override
    public void onArtistAction(final Artist artist, int artistDialogType) {
        startActivity(
                new Intent(SongAndCats.this, SecondActivity.class)
                        .putExtra("id", (int) (artist.getId()))
                        .putExtra("type", artistDialogType)
                        .putExtra("title", artist.getName()));
    }

    @Override
    public void onFolderAction(final Folder folder, int folderType) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("arr", folder.getSongs());
        bundle.putInt("type", folderType);
        bundle.putString("title", folder.getName());
        startActivity(
                new Intent(SongAndCats.this, SecondActivity.class).putExtras(bundle));
    }

    @Override
    public void onPlaylistSongSelected(Playlist playlist, int i, List<Playlist> playLists) {
        startActivity(
                new Intent(SongAndCats.this, SecondActivity.class)
                        .putExtra("id", (int) (playlist.getId()))
                        .putExtra("type", i)
                        .putExtra("title", playlist.getName()));

    }

    @Override
    public void onSongsUpdated(List<Song> songs) {
        // A drag reorders the adapter's list. When that list is a copy of the whole queue, the
        // new order is written into the queue, so playback follows it.
        if (songs != NowPlayingState.nowPlaying && songs.size() == NowPlayingState.nowPlaying.size()) {
            // songs is a different object from the queue here. If they were the same object, clear
            // would empty the source before addAll and leave the queue empty.
            NowPlayingState.nowPlaying.clear();
            NowPlayingState.nowPlaying.addAll(songs);
        }
    }

    @Override
    public void onNowPlayingSongClick(Song song, int fragmentSongPosition, int tabPosition, List<Song> songs) {
        NowPlayingState.playingFrom = 5;
        // After a drag, the fragment's position can differ from the queue position, so the song's
        // index in the queue is used when it is found there.
        playFromTab(tabPosition, NowPlayingState.nowPlaying.contains(song) ? NowPlayingState.nowPlaying.indexOf(song) : fragmentSongPosition, song, songs.size()); //dragged hence list by services not updated
        MediaListFragment.needsRefresh = true;
        Log.d(logTag, "onListFragmentInteraction " + tabPosition + " CURRENTLY_PLAYING_FROM " + NowPlayingState.playingFrom);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_and_cats);
        Log.d("debug", "on create of SongAndCat");
        activityContext = this;
        preferences = getSharedPreferences(getString(R.string.shared_pref),
                Context.MODE_PRIVATE);

        // Adding Toolbar to the activity
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        // Adding tabs to the activity

        logTag = getClass().getName();
        viewPager = findViewById(R.id.container);
        // Keeps up to four pages on each side of the current one alive, so most tabs keep their
        // fragments and their filter state when swiped away.
        viewPager.setOffscreenPageLimit(4);

        tabLayout = findViewById(R.id.tabs);
        // loads the songs in background
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {

                // The MediaStore query and the songs list fill run on the background thread of the
                // AsyncTask.
                loadSongs();
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                super.onPostExecute(data);
                // Created on the main thread after loading, so every tab fragment receives the
                // fully filled songs list.
                pagerAdapter = new SongPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);


            }
        }.execute();


        // Setting the orientation for small screens
        if (isSmallScreen(getApplicationContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Publishes this activity and an opened flag through the shared NowPlayingState holder.
        NowPlayingState.activity = this;
        NowPlayingState.songAndCatsOpened = true;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(logTag, "position " + position + " Need " + NowPlayingState.playlistsChanged);

                // Switching tabs while the search box is open clears its text and focus, so a
                // query typed on one tab does not stay in the box after the switch.
                if (searchView != null && !searchView.isIconified()) {
                    Log.d(logTag, "Search Cleared");
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    // If the newly shown tab had been filtered, it is reset with an empty query,
                    // which matches everything, and it is taken out of the tracking list.
                    if (filteredTabs.contains(position)) {
                        filterCurrentTab("");
                        // The cast makes remove work by value. remove(int) would remove the
                        // element at that index instead.
                        filteredTabs.remove((Integer) position);
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }


    /**
     * Inflates the menu, and adds items to the action bar if it is present.
     *
     * @param menu Menu to inflate.
     * @return Returns true if the menu inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // optionsMenu must be assigned before the icon updaters run, because both dereference it.
        optionsMenu = menu;
        updateShuffleIcon();
        updateRepeatIcon();
        MenuItem searchItem =  menu.findItem(R.id.searchiii);
        // searchView becomes non-null here, and the code that checks it for null depends on this
        // point.
        searchView  = (SearchView)    MenuItemCompat.getActionView(searchItem);
        setupSearch();
        return true;
    }



    /**
     * Handles the shuffle and repeat toggles of the action bar.
     *
     * @param item MenuItem to decide on.
     * @return Returns true if something on the action bar (a MenuItem) was selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles item selection.
        switch (item.getItemId()) {

            case R.id.shuffle:
                // The icon is chosen from the state before the toggle. For example, shuffle off
                // shows the opaque icon because it is about to turn on.
                if (!MusicService.shuffleOn) {
                    item.setIcon(R.drawable.ic_shuffle_op_100);
                } else {
                    item.setIcon(R.drawable.ic_shuffle_op_70);
                }
                toggleShuffle();
                // The queue tab is redrawn from the reordered queue only when it is the visible
                // page.
                if (viewPager.getCurrentItem() == 5) {
                    MediaListFragment fragment = (MediaListFragment) pagerAdapter.getFragment(5);
                    if (fragment != null)
                        fragment.updateDraggableSongs(NowPlayingState.nowPlaying);
                }
                return true;


            case R.id.repeat:
                // Flips repeat and its icon. If shuffle is on, it turns shuffle off and restores
                // the saved order using the same rules as toggleShuffle, then updates the shuffle
                // icon.
                if (MusicService.repeatOff) {
                    item.setIcon(R.drawable.ic_repeat_op_100);
                } else {
                    item.setIcon(R.drawable.ic_repeat_op_70);
                }
                MusicService.repeatOff = !MusicService.repeatOff;
                if (MusicService.shuffleOn) {
                    MusicService.shuffleOn = !MusicService.shuffleOn;
                    if (NowPlayingState.unshuffledSongs != null && NowPlayingState.unshuffledSongs.size() > 0) {
                        if (NowPlayingState.unshuffledSongs.size() == NowPlayingState.nowPlaying.size()) {
                            long currentSongId = NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId();
                            NowPlayingState.nowPlaying.clear();
                            NowPlayingState.nowPlaying.addAll(NowPlayingState.unshuffledSongs);
                            NowPlayingState.unshuffledSongs.clear();
                            NowPlayingState.unshuffledSongs = null;
                            for (int i = 0; i < NowPlayingState.nowPlaying.size(); i++) {
                                if (NowPlayingState.nowPlaying.get(i).getId() == currentSongId) {
                                    MusicService.currentIndex = i;
                                    break;
                                }
                            }
                        } else {

                            NowPlayingState.unshuffledSongs.clear();
                            NowPlayingState.unshuffledSongs = null;
                        }
                        // The queue tab is redrawn only when a non-empty snapshot existed, so
                        // turning off shuffle with no snapshot leaves the tab as it is.
                        if (viewPager.getCurrentItem() == 5) {
                            MediaListFragment fragment = (MediaListFragment) pagerAdapter.getFragment(5);
                            if (fragment != null)
                                fragment.updateDraggableSongs(NowPlayingState.nowPlaying);
                        }
                    }
                    updateShuffleIcon();
                }
                return true;


            default:
                break;


        }

        // Other items, such as the search item, go to the default handling.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        // The receiver is registered in onResume and unregistered here, so broadcasts reach this
        // activity only while it is in the foreground.
        super.onPause();
        if (null != receiver) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onQueryTextChange(final String s) {

        // Marks the current tab as filtered, stores the text for playFromTab, and filters the
        // visible page on every keystroke. Returning false leaves the SearchView's default
        // handling active.
        final int currentItem = viewPager.getCurrentItem();
        if (!filteredTabs.contains(currentItem)) {
            filteredTabs.add(currentItem);
        }
        query = s;
        filterCurrentTab(s);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        // Submitting does nothing extra, because filtering already happens as the text changes.
        return false;
    }

    @Override
    protected void onResume() {
        // Registers the playback receiver and redraws the controller if the service is running. It
        // refreshes the song tab and reloads playlists if they changed while away. The icons are
        // updated only once the menu exists.
        super.onResume();
        Log.d("SongsAndCats", "OnResume");
        // One receiver instance is created once and reused for every register and unregister pair.
        if (receiver == null)
            receiver = new PlaybackReceiver();
        final IntentFilter intentFilter = new IntentFilter(BroadcastActions.UPDATE_ACTION);
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(receiver, intentFilter);
        NowPlayingState.activityVisible = true;
        if (MusicService.serviceRunning)
            NowPlayingState.controller.updateViews();
        final TabFragmentAdapter tabAdapter = (TabFragmentAdapter) viewPager.getAdapter();


        // The adapter is null while songs are still loading, so the tab refreshes are skipped
        // then.
        if (tabAdapter != null) {
            final MediaListFragment fragment = (MediaListFragment) tabAdapter.getFragment(0);
            if (fragment != null)
                fragment.refresh();
        }
        // Reloads the playlists tab after a playlist was created elsewhere.
        if (NowPlayingState.playlistsChanged && tabAdapter != null) {
            final MediaListFragment fragment = (MediaListFragment) tabAdapter.getFragment(4);
            if (fragment != null)
                fragment.loadCategory(4);
        }
        if (optionsMenu != null) {
            updateShuffleIcon();
            updateRepeatIcon();
        }
    }

    /**
     * Handles the local playback-update broadcast and refreshes the visible page when it shows
     * songs.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        // BroadCast Receiver, Receive data and change the views
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.UPDATE_ACTION)) {

                Log.d(logTag, "BroadCast Received");
                // Despite its name, this holds the visible tab position, not the playback source.
                int playingFrom = viewPager.getCurrentItem();
                // only the all songs tab and the now playing tab are refreshed, once the songs
                // have loaded and the pages exist
                if ((playingFrom == 0 || playingFrom == 5) && viewPager.getAdapter() != null) {


                    Log.d(logTag, "Flaying from : " + playingFrom);
                    MediaListFragment fragment = (MediaListFragment) ((TabFragmentAdapter) viewPager.getAdapter()).getFragment(playingFrom);
                    if (fragment != null)
                        fragment.refresh();
                }
            }
        }
    }

    /**
     * Builds the seven tab fragments and their titles.
     */
    public class SongPagerAdapter extends TabFragmentAdapter {

        FragmentManager fragmentManager;

        public SongPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {

            // Seven tabs: positions 0 to 6 in the same order as the titles below.
            return 7;
        }

        @Override
        public Fragment getItem(final int needPosition) {
            // Every tab except the queue is built from the full library, with its position as the
            // category, so each fragment derives its own view from the same list.
            MediaListFragment fragment = null;
            switch (needPosition) {
                case 0:
                    fragment = MediaListFragment.newInstance(songs, 0);
                    break;

                case 1:
                    fragment = MediaListFragment.newInstance(songs, 1);
                    break;
                case 2:
                    fragment = MediaListFragment.newInstance(songs, 2);
                    break;

                case 3:
                    fragment = MediaListFragment.newInstance(songs, 3);
                    break;
                case 4:
                    fragment = MediaListFragment.newInstance(songs, 4);
                    break;
                case 5:
                    // The queue tab receives the live queue list rather than a copy.
                    fragment = MediaListFragment.newInstance(NowPlayingState.nowPlaying, 5);
                    break;
                case 6:
                    fragment = MediaListFragment.newInstance(songs, 6);
                    break;
                default:
                    break;

            }


            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int needPosition) {
            // Maps each tab position to its title string. Positions outside 0 to 6 get null,
            // though getCount never asks for them.
            String title = null;
            switch (needPosition) {
                case 0:
                    title = getString(R.string.all);
                    break;
                case 1:
                    title = getString(R.string.album);
                    break;
                case 2:
                    title = getString(R.string.artist);
                    break;
                case 3:
                    title = getString(R.string.genere);
                    break;
                case 4:
                    title = getString(R.string.playlist);
                    break;
                case 5:
                    title = getString(R.string.now_playing);
                    break;
                case 6:
                    title = getString(R.string.folder);
                    break;
                default:
                    break;

            }
            return title;
        }
    }
}
