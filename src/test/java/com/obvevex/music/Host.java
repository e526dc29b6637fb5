package com.obvevex.music;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the shared state reset, the program started as AppStart does, the library
 * opened from MainActivity, and waiting for the background loads.
 */
class Host {

    /**
     * The library that openLibrary started, to pause and resume it.
     */
    static ActivityController<SongAndCats> library;

    static void reset() {
        NowPlayingState.nowPlaying.clear();
        NowPlayingState.unshuffledSongs = null;
        NowPlayingState.queue.clear();
        NowPlayingState.playingFrom = -1;
        NowPlayingState.playlistsChanged = false;
        NowPlayingState.added = false;
        MusicService.currentIndex = 0;
        MusicService.playState = MusicService.PlayState.idle;
        MusicService.shuffleOn = false;
        MusicService.repeatOff = true;
        MediaListFragment.needsRefresh = false;
        NowPlayingState.controller = null;
        MusicService.serviceRunning = false;
    }

    static MainActivity launch() throws IOException {
        reset();
        return AppStart.launch();
    }

    /**
     * Runs the main looper until the condition holds, while AsyncTasks work on their threads.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Opens the library from MainActivity's button, with the All tab loaded.
     */
    static SongAndCats openLibrary(MainActivity main) {
        main.findViewById(R.id.open_library).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Host.library = Robolectric.buildActivity(SongAndCats.class, intent).setup();
        waitFor(() -> rows(Host.library.get(), 0) != null);
        return Host.library.get();
    }

    static ViewPager pager(SongAndCats library) {
        return (ViewPager) library.findViewById(R.id.container);
    }

    static MediaListFragment tab(SongAndCats library, int position) {
        return (MediaListFragment) ((TabFragmentAdapter) pager(library).getAdapter()).getFragment(position);
    }

    /**
     * Shows the tab and waits for its list (or its empty view).
     */
    static void select(final SongAndCats library, final int position) {
        pager(library).setCurrentItem(position, false);
        waitFor(() -> tab(library, position) != null && tab(library, position).progressBar.getVisibility() == View.GONE);
        idle();
    }

    /**
     * The tab's list, null until it has an adapter.
     */
    static RecyclerView rows(SongAndCats library, int position) {
        MediaListFragment fragment = tab(library, position);
        if (fragment == null || fragment.getView() == null) return null;
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        return list.getAdapter() == null ? null : list;
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text of one view of each row, e.g. R.id.litem1 for the titles.
     */
    static List<String> texts(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /**
     * Adds a playlist of those songs (ids in the order of stubs/mediastore/songs.tsv, from 1) to
     * the media store.
     */
    static long playlist(String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < songIds.length; i++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), values);
        }
        return id;
    }

    /**
     * Clicks the item of that title in the menu that popped up last.
     */
    static void clickPopupItem(String title) {
        idle();
        ListView items = find(ListView.class, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * The first view of that type in the tree.
     */
    static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    static ShadowMediaPlayer player() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(NowPlayingState.controller, "player"));
    }

    static void assertPlaying(String path) {
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(DataSource.toDataSource(path), player().getDataSource());
    }
}
