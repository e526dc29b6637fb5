/*
 * Shows one category of the device's audio library in a RecyclerView: all songs, albums, artists,
 * genres, playlists, the now-playing queue or folders. newInstance packs a song list and a
 * category number into the arguments, and onCreate reads them back. onCreateView binds the list,
 * empty view and progress bar, then calls loadCategory, which builds the category's data (from
 * MediaStore on an AsyncTask where needed) and hands it to a show method. Each show method
 * installs a matching adapter or shows the empty view with a "No ..." title, and then hides the
 * progress bar. The update methods later swap data into the adapter already installed, and static
 * helpers query playlists and add songs to them for a host activity that must implement
 * MusicActionListener.
 */
package com.obvevex.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.music.adapter.AlbumAdapter;
import com.obvevex.music.adapter.ArtistAdapter;
import com.obvevex.music.adapter.FolderAdapter;
import com.obvevex.music.adapter.NowPlayingAdapter;
import com.obvevex.music.adapter.PlaylistAdapter;
import com.obvevex.music.adapter.SongAdapter;
import com.obvevex.music.model.Album;
import com.obvevex.music.model.Artist;
import com.obvevex.music.model.Folder;
import com.obvevex.music.model.Playlist;
import com.obvevex.music.listener.DragStartListener;
import com.obvevex.music.listener.MusicActionListener;
import com.obvevex.music.listener.SwipeDragCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link MusicActionListener}
 * interface.
 */
public class MediaListFragment extends Fragment implements DragStartListener {


    /**
     * Category numbers, which are also indexes into titleResIds; the folder category uses 6, which
     * has no named constant here.
     */
    private final int allType = 0;
    private final int albumType = 1;
    private final int artistType = 2;
    private final int genreType = 3;
    private final int playlistType = 4;
    private final int nowPlayingType = 5;
    /**
     * Static, so it is shared by every instance; onResume and setUserVisibleHint clear it after
     * refreshing the now-playing adapter.
     */
    static boolean needsRefresh = false;
    public static boolean isRefreshing = false;
    LinearLayout emptyLayout;
    TextView emptyText;
    ProgressBar progressBar;
    private int initialIndex = 1;
    private MusicActionListener listener;
    private RecyclerView recyclerView;
    /**
     * Songs passed in through the arguments; the source for the all-songs list and for
     * groupByFolder.
     */
    private ArrayList<Song> items;
    /**
     * Cleared at the start of loadAlbums and loadGenres.
     */
    private ArrayList<String> seenKeys = new ArrayList<>();
    private int type;
    /**
     * The album, artist, genre and folder lists act as caches: loadCategory rebuilds one only
     * while it is null or empty.
     */
    private ArrayList<Album> albums;
    private ArrayList<Artist> artists;
    private ArrayList<Album> genres;
    private ArrayList<Folder> folders;

    /**
     * Filled once by getPlaylistItems from the installed PlaylistAdapter and then returned as is.
     */
    private ArrayList<Playlist> playlistCache = new ArrayList<>();

    public final static String[] projection = new String[]{MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATA};

    /**
     * Created only when showDraggableSongs installs a non-empty now-playing list; onStartDrag
     * relies on it.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Indexed by category number to title the empty view, so entry 6 is the folder title.
     */
    private int[] titleResIds = new int[]{R.string.all, R.string.album, R.string.artist, R.string.genere,
            R.string.playlist, R.string.now_playing, R.string.folder};

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MediaListFragment() {
    }

    /**
     * The song list goes in under the "column-count" key and the category under "type"; onCreate
     * reads the same two keys, so they must stay in step. An ArrayList is Serializable, which
     * putSerializable needs.
     */
    public static MediaListFragment newInstance(ArrayList<Song> songs, int type) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putSerializable("column-count", songs);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a song only if it is not already a member of the playlist. The first query looks for a
     * member row with this audio id. When there is none, a count(*) query gives the member count,
     * which becomes the new play order. A duplicate only shows the not_added toast. A successful
     * insert also sets NowPlayingState.added.
     */
    public static void addSongToPlaylist(Context ctx, long songId, int playlistId) {
        String[] cols = new String[]{
                "count(*)"
        };

        ContentResolver resolver = ctx.getContentResolver();
        // Member rows of one playlist on the external volume; the lookup, count and insert below
        // all use this URI.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cur = resolver.query(uri, new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        }, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{
                String.valueOf(songId)
        }, null);


        // A null lookup cursor counts as "not a member", just like an empty one.
        if (cur == null || cur.getCount() == 0) {

            // count(*) gives a single row with a single column, which is why moveToFirst and
            // getInt(0) are enough.
            Cursor c = resolver.query(uri, cols, null, null, null);

            c.moveToFirst();
            final int base = c.getInt(0);
            c.close();

            ContentValues values = new ContentValues();
            // The play order is the member count, the next position. For example, a playlist with
            // 3 members gives the song play order 3.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            Uri inserted = resolver.insert(uri, values);

            Log.d("ItemFragment", "Added Playlist Item: " + inserted + " for AUDIO_ID " + songId + " and PLAYLIST_ID = " + playlistId);
            Toast.makeText(ctx, R.string.added_successfully, Toast.LENGTH_SHORT).show();
            assert !NowPlayingState.added;
            NowPlayingState.added = true;

        } else {
            Toast.makeText(ctx, R.string.not_added, Toast.LENGTH_SHORT).show();
        }
        // The lookup cursor is closed on both branches, after the insert or the toast.
        if (cur != null) cur.close();
    }


    /**
     * Builds a fresh SongAdapter on each call. A non-empty list hides the empty view; an empty one
     * hides the list and titles the empty view by category. Nothing in the list or empty views
     * changes until onCreateView has set recyclerView.
     */
    private void showSongs(ArrayList<Song> songs, int type) {

        if (recyclerView != null) {
            if (songs.size() > 0) {

                SongAdapter adapter = new SongAdapter(ExampleApplication.getInstance(), songs, listener, type);
                recyclerView.setAdapter(adapter);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.VISIBLE);
                // type must be between 0 and 6 here, or the title lookup goes out of range.
                emptyText.setText("No " + getString(titleResIds[type]));

            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Linear search by exact path. It returns the first matching index, or -1 when no folder has
     * that path.
     */
    private int indexOfFolder(ArrayList<Folder> folders, String name) {
        int index = -1;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getPath().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Like showSongs, but uses NowPlayingAdapter, which gets this fragment as its
     * DragStartListener so that its rows can call onStartDrag. A new ItemTouchHelper with a
     * SwipeDragCallback over the adapter is attached each time a non-empty list is shown, and it
     * is kept in touchHelper.
     */
    private void showDraggableSongs(ArrayList<Song> songs, int type) {

        if (recyclerView != null) {

            if (songs.size() > 0) {


                NowPlayingAdapter adapter = new NowPlayingAdapter(ExampleApplication.getInstance(),getActivity(), songs, listener,this, type);
                recyclerView.setAdapter(adapter);
                ItemTouchHelper.Callback callback =
                        new SwipeDragCallback(adapter,false);
                touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(recyclerView);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(titleResIds[type]));
            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Installs a PlaylistAdapter, which, unlike the song and artist adapters, also gets the
     * activity.
     */
    private void showPlaylists(ArrayList<Playlist> playlists, int type) {

        if (recyclerView != null) {
            if (playlists.size() > 0) {
                recyclerView.setAdapter(new PlaylistAdapter(ExampleApplication.getInstance(),getActivity(), playlists, listener, type));
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(titleResIds[type]));
            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Installs an ArtistAdapter for a non-empty list, or shows the titled empty view.
     */
    private void showArtists(ArrayList<Artist> artists, int type) {

        if (recyclerView != null) {

            if (artists.size() > 0) {
                recyclerView.setAdapter(new ArtistAdapter(ExampleApplication.getInstance(), artists, listener, type));
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(titleResIds[type]));
            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Groups songs by the directory part of their path and keeps folders in order of first
     * appearance. For example, "/sdcard/Music/a.mp3" and "/sdcard/Music/b.mp3" end up in one
     * folder "/sdcard/Music", and a later "/sdcard/Rock/c.mp3" starts a second folder. Each path
     * must contain a '/', since the cut is made at the last one.
     */
    private ArrayList<Folder> groupByFolder(ArrayList<Song> songs) {

        ArrayList<Folder> folders = new ArrayList<>();

        // Null or empty input gives an empty list, so showFolders shows the empty view.
        if (songs == null || songs.size() == 0) {
            return folders;
        }
        String currentPath = "";
        for (int i = 0; i < songs.size(); i++) {

            String currentFile = songs.get(i).getPath();
            int index = currentFile.lastIndexOf("/");
            currentPath = currentFile.substring(0, index);

            // Each lookup scans every folder found so far, so the cost grows with songs times
            // folders.
            int folderIndex = indexOfFolder(folders, currentPath);
            if (folderIndex == -1) {
                ArrayList<Song> folderSongs = new ArrayList<>();
                folderSongs.add(songs.get(i));
                Folder f = new Folder(currentPath, folderSongs);
                folders.add(f);
            } else {
                // Appends to the song list held by the matching Folder, so songs keep their input
                // order within each folder.
                folders.get(folderIndex).getSongs().add(songs.get(i));
            }
        }

        return folders;
    }

    /**
     * Installs a FolderAdapter for a non-empty list, or shows the titled empty view.
     */
    private void showFolders(ArrayList<Folder> folders, int type) {

        if (recyclerView != null) {
            if (folders.size() > 0) {
                recyclerView.setAdapter(new FolderAdapter(ExampleApplication.getInstance(), folders, listener, type));
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(titleResIds[type]));
            }
        }
        progressBar.setVisibility(View.GONE);
    }


    Comparator<Album> albumComparator = new Comparator<Album>() {

        public int compareNames(Album s1, Album s2) {
            return s1.getName().equalsIgnoreCase(s2.getName()) ? 0 : 1;
        }

        @Override
        public int compare(Album lhs, Album rhs) {
            return compareNames(lhs, rhs);
        }
    };

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    /**
     * Dispatches on the category number. Albums, artists, genres, folders and playlists are built
     * in an AsyncTask's doInBackground, off the main thread, and shown in onPostExecute on the
     * main thread. The now-playing queue and all songs are shown at once on the calling thread. An
     * empty library leaves a cached list empty, so it is queried again on every call.
     */
    public void loadCategory(final int type) {
        switch (type) {
            case albumType:

                AsyncTask<Void, Void, Void> albumTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Reuses albums from an earlier call; only a null or empty field triggers
                        // the MediaStore queries.
                        if (albums == null || albums.size() == 0) {
                            albums = loadAlbums();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // onPostExecute may run after the fragment has left its activity; isAdded
                        // guards getString and the views that the show methods use.
                        if (isAdded())
                            showAlbums(albums, albumType);
                    }
                };
                albumTask.execute();

                break;

            // folders
            case 6:

                AsyncTask<Void, Void, ArrayList<Folder>> folderTask = new AsyncTask<Void, Void, ArrayList<Folder>>() {
                    @Override
                    protected ArrayList<Folder> doInBackground(Void... params) {

                        // Folders come from the argument songs rather than MediaStore, so they are
                        // only as complete as the list given to newInstance.
                        if (folders == null || folders.size() == 0) {
                            folders = groupByFolder(items);
                        }

                        return folders;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Folder> folders) {
                        super.onPostExecute(folders);
                        // This folders is the task's result, which is the same list that
                        // doInBackground stored in the field.
                        if (isAdded())
                            showFolders(folders, 6);
                    }
                };
                folderTask.execute();

                break;

            case artistType:

                AsyncTask<Void, Void, Void> artistTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Reloads artists only while the cache is null or empty, since loadArtists
                        // runs one extra query per artist.
                        if (artists == null || artists.size() == 0) {
                            artists = loadArtists();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (isAdded())
                            showArtists(artists, artistType);
                    }
                };
                artistTask.execute();

                break;

            case genreType:

                AsyncTask<Void, Void, Void> genreTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Genres are held as Album objects, which is why they are shown through
                        // showAlbums with genreType.
                        if (genres == null || genres.size() == 0) {
                            genres = loadGenres();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (isAdded())
                            showAlbums(genres, genreType);
                    }
                };
                genreTask.execute();

                break;

            case playlistType:

                AsyncTask<Void, Void, ArrayList<Playlist>> playlistTask = new AsyncTask<Void, Void, ArrayList<Playlist>>() {
                    @Override
                    protected ArrayList<Playlist> doInBackground(Void... params) {
                        // Playlists are not cached: each call queries MediaStore again, so new
                        // playlists appear.
                        return loadPlaylists();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Playlist> playlists) {
                        super.onPostExecute(playlists);
                        if (isAdded())
                            showPlaylists(playlists, playlistType);
                    }
                };
                playlistTask.execute();

                break;

            case nowPlayingType:

                // Shows the shared NowPlayingState.nowPlaying list directly, with drag support.
                showDraggableSongs(NowPlayingState.nowPlaying, nowPlayingType);

                break;

            case allType:

                // Shows the argument songs as they are, with no query.
                showSongs(items, allType);

                break;

        }

    }

    /**
     * touchHelper exists only after showDraggableSongs has shown a non-empty list, so drags come
     * from NowPlayingAdapter rows.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }


    /**
     * Lists playlist names in a single-choice dialog with the first row checked. loadPlaylists
     * runs on the calling thread, with one member query per playlist. The names list is built in
     * the same order as playlists, so the clicked position indexes both. Picking a row dismisses
     * the dialog and adds the song; the positive button hands over to
     * SongAndCats.showPlaylistDialog instead.
     */
    public static void showPlaylistDialog(final Activity activity, final Song song) {
        final ArrayList<Playlist> playlists = loadPlaylists();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < playlists.size(); i++) {
            list.add(playlists.get(i).getName());
        }
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                .setTitle(R.string.choose_one)
                .setSingleChoiceItems(new ArrayAdapter<>(activity, R.layout.textview, R.id.tv, list), 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Log.d(TAG, "selected position : " + which);

                                addSongToPlaylist(activity, song.getId(), (int) playlists.get(which).getId());

                            }
                        })
                .setPositiveButton(R.string.create_playlist, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SongAndCats.showPlaylistDialog(activity, song);
                    }
                })
                .show();

    }

    /**
     * Swaps songs into the installed adapter. If that adapter is not a SongAdapter, the cast
     * throws, the exception is printed and nothing changes. With no adapter the songs are not
     * stored anywhere.
     */
    public void updateSongs(ArrayList<Song> songs) {


        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {


                try {
                    SongAdapter adapter = (SongAdapter) recyclerView.getAdapter();
                    adapter.setSongs(songs);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }


    /**
     * Exact, case-sensitive name match; loadPlaylists uses it to keep only the first playlist with
     * a given name.
     */
    static boolean containsPlaylist(ArrayList<Playlist> playlists, String name) {
        for (Playlist a : playlists) {
            if (a.getName().equals(name))
                return true;
        }
        return false;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    /**
     * Same as updateSongs, but for the now-playing NowPlayingAdapter.
     */
    public void updateDraggableSongs(ArrayList<Song> songs) {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {

                try {
                    NowPlayingAdapter adapter = (NowPlayingAdapter) recyclerView.getAdapter();
                    adapter.setSongs(songs);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    }

    /**
     * Serves both albums and genres, picked by type. filtered must not be null, since its size is
     * logged first.
     */
    public void showAlbums(ArrayList<Album> filtered, int type) {
        Log.d(TAG, "filtered songs list : " + filtered.size());
        if (recyclerView != null) {
            if (filtered.size() > 0) {
                recyclerView.setAdapter(new AlbumAdapter(ExampleApplication.getInstance(), filtered, listener, type));
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(titleResIds[type]));
            }
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Exact, case-sensitive name match; loadAlbums and loadGenres use it to keep the first row for
     * each name.
     */
    boolean containsAlbum(ArrayList<Album> filtered, String displayName) {
        for (Album a : filtered) {
            if (a.getName().equals(displayName))
                return true;
        }
        return false;
    }

    public ArrayList<Album> getGenres() {
        return genres;
    }

    /**
     * Swaps albums into the installed AlbumAdapter. Any other adapter type makes the cast throw;
     * the exception is printed and nothing changes.
     */
    public void updateAlbums(ArrayList<Album> albums) {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {
                try {
                    AlbumAdapter adapter = (AlbumAdapter) recyclerView.getAdapter();
                    adapter.setItems(albums);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Exact, case-sensitive name match; loadArtists uses it to skip artists with a repeated name.
     */
    boolean containsArtist(ArrayList<Artist> filtered, String displayName) {
        for (Artist a : filtered) {
            if (a.getName().equals(displayName))
                return true;
        }
        return false;
    }

    /**
     * Copies the PlaylistAdapter's playlists into the cache only while the cache is empty. After
     * that it returns the same cached list object on every call, even if the adapter's data
     * changes.
     */
    public ArrayList<Playlist> getPlaylistItems() {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null &&
                    playlistCache.size() == 0 && recyclerView.getAdapter() instanceof PlaylistAdapter) {
                playlistCache.addAll(((PlaylistAdapter) recyclerView.getAdapter()).getPlaylists());
            }


        }

        return playlistCache;
    }

    /**
     * Swaps artists into the installed ArtistAdapter. A different adapter type is printed and
     * ignored.
     */
    public void updateArtists(ArrayList<Artist> artists) {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {
                try {
                    ArtistAdapter adapter = (ArtistAdapter) recyclerView.getAdapter();
                    adapter.setItems(artists);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Holds the cached folder list, or null before the folder category has loaded.
     */
    public ArrayList<Folder> getFolders() {

        return folders;
    }


    /**
     * Swaps playlists into the installed PlaylistAdapter. A different adapter type is printed and
     * ignored.
     */
    public void updatePlaylists(ArrayList<Playlist> playlists) {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {
                try {
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    adapter.setPlaylists(playlists);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Rebinds the current adapter's rows from the data it already holds; nothing is reloaded.
     */
    public void refresh() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps folders into the installed FolderAdapter. A different adapter type is printed and
     * ignored.
     */
    public void updateFolders(ArrayList<Folder> filtered) {

        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null) {
                try {
                    FolderAdapter adapter = (FolderAdapter) recyclerView.getAdapter();
                    adapter.setItems(filtered);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Reads the albums table sorted by album name, ascending. For each row it builds an art URI
     * from the row id and keeps only the first row for each album name. The song count is kept as
     * the string the cursor returns.
     */
    public ArrayList<Album> loadAlbums() {
        seenKeys.clear();

        ArrayList<Album> albumList = new ArrayList<>();
        ContentResolver contentResolver = ExampleApplication.getInstance().getContentResolver();

        String[] projection = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // A null cursor skips the loop and gives an empty list.
        Cursor cur = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Audio.Media.ALBUM + " ASC");

        if (cur != null) {
            if (cur.moveToFirst()) {

                // Retrieve column indices for the needed audio attributes
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumArtColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                int songCountColumn = cur.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                do {

                    long id = cur.getLong(idColumn);
                    String album = cur.getString(albumColumn);
                    String artist = cur.getString(artistColumn);
                    String albumArt = cur.getString(albumArtColumn);
                    String noOfSongs = cur.getString(songCountColumn);

                    Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
                    String albumArtUri = uri.toString();

                    // On an empty list containsAlbum is false anyway, so both branches add;
                    // together they keep the first row per name.
                    if (albumList.size() == 0) {
                        albumList.add(new Album(id, album, artist, albumArtUri, noOfSongs));
                    } else if (!containsAlbum(albumList, album)) {
                        albumList.add(new Album(id, album, artist, albumArtUri, noOfSongs));
                    }


                } while (cur.moveToNext());

            }
            // Closed whether or not the cursor had rows.
            cur.close();
        }

        return albumList;
    }


    /**
     * Reads the artists table, then runs one query on the media table for each artist to find art
     * and a track count. The art comes from the album of the first matching file. The count is the
     * number of matching files, not the table's track column. Artists with no match get null art
     * and count. The result is re-sorted by name at the end.
     */
    public ArrayList<Artist> loadArtists() {

        ArrayList<Artist> artistList = new ArrayList<>();
        ContentResolver contentResolver = ExampleApplication.getInstance().getContentResolver();

        String[] projection = {MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.ARTIST_KEY,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };


        Cursor cur = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Artists.ARTIST + " ASC");

        if (cur != null) {
            if (cur.moveToFirst()) {

                // Retrieve column indices for the needed audio attributes
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Artists._ID);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int artistKeyColumn = cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
                int numberOfAlbumsColumn = cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int numberOfTracksColumn = cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

                do {

                    long id = cur.getLong(idColumn);
                    String artist = cur.getString(artistColumn);
                    String artistKey = cur.getString(artistKeyColumn);
                    String noOfAlbums = cur.getString(numberOfAlbumsColumn);
                    cur.getString(numberOfTracksColumn);
                    String noOfTracks = null;
                    String artistArt = null;

                    // Only rows flagged as music are counted.
                    String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

                    // A positive id adds filters on the artist id and on paths ending in ".mp3";
                    // the query's two arguments fill these placeholders.
                    if (id > 0)
                        selection += " and " + MediaStore.Audio.Media.ARTIST_ID + " = ? and " + MediaStore.Audio.Media.DATA + " LIKE ?";

                    Log.d("itemFragment", "id is " + id);

                    Cursor c = ExampleApplication.getInstance().getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            , new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA}, selection, new String[]{String.valueOf(id), "%.mp3"}, null);


                    // Only the first matching row's album id is used for art, while c.getCount()
                    // counts every matching row.
                    if (c != null && c.moveToFirst()) {
                        long albumID = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
                        artistArt = albumArtUri.toString();
                        noOfTracks = String.valueOf(c.getCount());
                    }
                    if (c != null) c.close();

                    // Keeps the first artist for each name, as loadAlbums does for albums.
                    if (artistList.size() == 0) {
                        artistList.add(new Artist(id, artist, artistArt, noOfTracks));
                    } else if (!containsArtist(artistList, artist)) {
                        artistList.add(new Artist(id, artist, artistArt, noOfTracks));
                    }

                } while (cur.moveToNext());

            }
            cur.close();
        }

        // String.compareTo is case-sensitive and works on char codes, so "Zed" sorts before "abba"
        // because capitals have lower codes.
        Collections.sort(artistList, new Comparator<Artist>() {


            public int compareArtists(final Artist object1, final Artist object2) {
                return object1.getName().compareTo(object2.getName());
            }


            @Override
            public int compare(Artist lhs, Artist rhs) {
                return compareArtists(lhs, rhs);
            }

        });

        return artistList;
    }


    /**
     * Reads the genres table sorted by name. For each genre it queries the genre's members whose
     * path ends in .mp3, .wmv or .ogg. The first member's album gives the art URI, and the member
     * count becomes the song count. Genres with no such member get null art and count. Only the
     * first genre for each name is kept.
     */
    public ArrayList<Album> loadGenres() {
        seenKeys.clear();

        ArrayList<Album> genreList = new ArrayList<>();
        ContentResolver contentResolver = ExampleApplication.getInstance().getContentResolver();

        String[] projection = {MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME
        };


        Cursor cur = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Genres.NAME + " ASC");

        if (cur != null) {
            if (cur.moveToFirst()) {

                // Retrieve column indices for the needed audio attributes
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Genres._ID);
                int genreColumn = cur.getColumnIndex(MediaStore.Audio.Genres.NAME);

                do {

                    long id = cur.getLong(idColumn);
                    String genre = cur.getString(genreColumn);
                    String genreArt = null;
                    // The three LIKE tests are joined by "or", so a member whose path ends in any
                    // one of the three extensions matches.
                    String selection = MediaStore.Audio.Media.DATA + " LIKE ? or " + MediaStore.Audio.Media.DATA + " LIKE ? or " + MediaStore.Audio.Media.DATA + " LIKE ? ";

                    // Member rows for this genre id on the external volume.
                    Cursor c = contentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", id), new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATA
                    }, selection, new String[]{"%.mp3", "%.wmv", "%.ogg"}, null);

                    String songsCount = null;
                    if (c != null && c.moveToFirst()) {
                        long albumID = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
                        genreArt = albumArtUri.toString();
                        songsCount = String.valueOf(c.getCount());
                    }
                    if (c != null) c.close();

                    // Genres use the four-argument Album constructor, which takes no artist.
                    if (genreList.size() == 0) {
                        genreList.add(new Album(id, genre, genreArt, songsCount));
                    } else if (!containsAlbum(genreList, genre)) {
                        genreList.add(new Album(id, genre, genreArt, songsCount));
                    }

                } while (cur.moveToNext());

            }
            // The genre cursor is closed whether or not it had rows.
            cur.close();
        }

        return genreList;
    }


    /**
     * Static, so showPlaylistDialog can call it without a fragment. It runs on the caller's
     * thread, with one member query per playlist. It follows the same pattern as loadGenres: the
     * first matching member's album gives art, the matching member count gives songsCount, and
     * only the first playlist for each name is kept.
     */
    public static ArrayList<Playlist> loadPlaylists() {

        ArrayList<Playlist> playlistList = new ArrayList<>();
        ContentResolver contentResolver = ExampleApplication.getInstance().getContentResolver();

        String[] projection = {MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME
        };


        Cursor cur = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Audio.Playlists.NAME + " ASC");

        if (cur != null) {
            if (cur.moveToFirst()) {

                // Retrieve column indices for the needed audio attributes
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Playlists._ID);
                int playlistColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.NAME);

                do {

                    long id = cur.getLong(idColumn);
                    String playlist = cur.getString(playlistColumn);
                    String playListArt = null;

                    // Matches members whose path ends in any of the three extensions, through the
                    // placeholders filled below.
                    String selection = MediaStore.Audio.Playlists.Members.DATA + " LIKE ? or " + MediaStore.Audio.Playlists.Members.DATA + " LIKE ? or " + MediaStore.Audio.Playlists.Members.DATA + " LIKE ?";
                    String[] proj = new String[]{
                            MediaStore.Audio.Playlists.Members.ALBUM_ID,
                            MediaStore.Audio.Playlists.Members.DATA
                    };

                    Cursor c = contentResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), proj, selection, new String[]{"%.mp3", "%.wmv", "%.ogg"}, null);
                    Log.d(TAG, "cursor count : " + c.getCount());
                    String songsCount = null;
                    if (c != null && c.moveToFirst()) {

                        // A failure while reading the first member is logged, and art and count
                        // stay null for this playlist.
                        try {
                            long albumID = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
                            playListArt = albumArtUri.toString();
                            songsCount = String.valueOf(c.getCount());

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }

                    }
                    if (c != null) c.close();

                    // Keeps the first playlist for each name, so playlists that share a name show
                    // once.
                    if (playlistList.size() == 0) {
                        playlistList.add(new Playlist(id, playlist, playListArt, songsCount));
                    } else if (!containsPlaylist(playlistList, playlist)) {
                        playlistList.add(new Playlist(id, playlist, playListArt, songsCount));
                    }

                } while (cur.moveToNext());

            }
            cur.close();
        }

        return playlistList;
    }

    /**
     * Uses the Activity overload. A host that does not implement MusicActionListener makes the
     * fragment fail at attach time with a RuntimeException.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        if (context instanceof MusicActionListener) {
            listener = (MusicActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MusicActionListener");
        }
    }

    /**
     * Log tag, also used by the static methods.
     */
    private static final String TAG = "ItemFragment";

    /**
     * Reads back what newInstance stored. Without arguments, items stays null and type stays 0,
     * the all-songs category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            items = (ArrayList<Song>) getArguments().getSerializable("column-count");
            type = getArguments().getInt("type");
        }

    }

    /**
     * Finds the list, empty layout, empty text and progress bar before loadCategory runs, since
     * every show method touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        recyclerView = view.findViewById(R.id.list);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.text_empty_view);
        progressBar = view.findViewById(R.id.progress_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Marks the list size as independent of adapter contents, which lets RecyclerView skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
        // Runs last, so that the views found above exist when a show method is reached.
        loadCategory(type);
        return view;
    }

    /**
     * Drops the activity listener; adapters built earlier still hold the reference they were
     * given.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
    }

    /**
     * For the now-playing page only: rebinds rows so that changes made to the shared queue while
     * paused show up, then clears needsRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (type == nowPlayingType) {

            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
                needsRefresh = false;
            }

        }
    }

    /**
     * May run before onCreateView, so both recyclerView and its adapter are checked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "isVisibleToUser : " + isVisibleToUser + " TYPE : " + type);
        if (isVisibleToUser && type == nowPlayingType) {


            if (recyclerView != null && recyclerView.getAdapter() != null) {

                // On the now-playing page any installed adapter comes from showDraggableSongs,
                // which is a NowPlayingAdapter.
                NowPlayingAdapter adapter = (NowPlayingAdapter) recyclerView.getAdapter();
                // ArrayList.hashCode is computed from the elements in order. Equal hashes lead to
                // a plain rebind; otherwise the adapter gets the shared queue list.
                if (NowPlayingState.nowPlaying.hashCode() == adapter.getSongs().hashCode()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setSongs(NowPlayingState.nowPlaying);
                }
                needsRefresh = false;
            } else if (recyclerView != null) {
                // A page first shown empty has no adapter yet: it shows the queue as loadCategory does.
                showDraggableSongs(NowPlayingState.nowPlaying, type);
            }
        }


    }


}
