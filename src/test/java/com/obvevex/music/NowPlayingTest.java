/*
 * Tests the Now Playing tab (page 5) and the shuffle and repeat menu items, each starting from a
 * fresh launch. Most tests call play, which taps an All-tab row so that the whole library becomes
 * the queue; they then act on the tab's rows, its NowPlayingAdapter or the menu. Results are read
 * from the shared static queue NowPlayingState.nowPlaying and from MusicService.currentIndex,
 * shuffleOn and repeatOff, and current() ties the two together. Icon resource ids show the toggle
 * state: _op_100 for on and _op_70 for off.
 */
package com.obvevex.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvevex.music.adapter.NowPlayingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Now Playing tab, shuffle and repeat, from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * The All tab's order; after play(n), the queue equals this list and song n is current.
     */
    private static final List<String> ALL = Arrays.asList("Autumn Leaves Again", "Copper Sun", "Engine Song",
            "Midnight Avenue", "Slow Rain", "Wildfire");

    /**
     * Set by play or by the test itself; nowPlayingTab, menu, tap and icon all need it set first.
     */
    private SongAndCats library;

    /** Opens the library and taps that row of the All tab: the library becomes the queue and the song plays. */
    private void play(int allRow) throws IOException {
        library = Host.openLibrary(Host.launch());
        Host.row(Host.rows(library, 0), allRow).performClick();
        Host.idle();
    }

    private RecyclerView nowPlayingTab() {
        // The page is selected before its rows are fetched, so the tab has been shown and bound.
        Host.select(library, 5);
        return Host.rows(library, 5);
    }

    private static void close(RecyclerView list, int row) {
        // A row's "more" button closes that queue entry; whether a dialog follows depends on the
        // row and the queue.
        Host.row(list, row).findViewById(R.id.more).performClick();
        Host.idle();
    }

    /** The AppCompat toolbar holds the options menu that onCreateOptionsMenu filled. */
    private MenuItem menu(int id) {
        return ((Toolbar) library.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void tap(int menuId) {
        // Calls onOptionsItemSelected directly rather than clicking the toolbar, then idles so
        // playback changes settle.
        library.onOptionsItemSelected(menu(menuId));
        Host.idle();
    }

    private int icon(int menuId) {
        return shadowOf(menu(menuId).getIcon()).getCreatedFromResId();
    }

    private static List<String> queue() {
        return Host.titles(NowPlayingState.nowPlaying);
    }

    private static String current() {
        // Throws if currentIndex lies beyond the queue, so a stale index fails loudly here.
        return NowPlayingState.nowPlaying.get(MusicService.currentIndex).getTitle();
    }

    /**
     * Sorting a copy lets a shuffled queue be compared with ALL, which is already alphabetical, as
     * the same set of songs.
     */
    private static List<String> sorted(List<String> titles) {
        List<String> copy = new ArrayList<>(titles);
        Collections.sort(copy);
        return copy;
    }

    // The Now Playing tab

    @Test
    public void tapOnNowPlayingRowPlaysThatQueueEntry() throws IOException {
        play(0);
        RecyclerView list = nowPlayingTab();
        assertEquals(ALL, Host.texts(list, R.id.litem1));

        // Tapping a Now Playing row only moves the index; the queue keeps its order.
        Host.row(list, 3).performClick();
        Host.idle();

        assertEquals(3, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Rock/midnight_avenue.mp3");
        assertEquals(ALL, queue());
    }

    @Test
    public void closingTheOnlySongIsRefusedWithANotice() throws IOException {
        library = Host.openLibrary(Host.launch());
        // The "wild" filter leaves only Wildfire, so tapping it makes a one-song queue.
        library.onQueryTextChange("wild");
        Host.idle();
        Host.row(Host.rows(library, 0), 0).performClick();
        Host.idle();
        assertEquals(Arrays.asList("Wildfire"), queue());
        RecyclerView list = nowPlayingTab();

        close(list, 0);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The refusal is only a notice: the queue, the list and playback all stay as they were.
        assertEquals(library.getString(R.string.you_cant_empty_nowplaying), shadowOf(notice).getMessage().toString());
        assertEquals(Arrays.asList("Wildfire"), queue());
        assertEquals(Arrays.asList("Wildfire"), Host.texts(list, R.id.litem1));
        Host.assertPlaying("/sdcard/Music/Rock/wildfire.mp3");
    }

    @Test
    public void closingThePlayingSongAsksThenStopsPlaybackAndRemovesIt() throws IOException {
        play(1);
        RecyclerView list = nowPlayingTab();

        // Row 1 is the playing Copper Sun, so the close waits for an answer; until Yes, nothing
        // changes.
        close(list, 1);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(library.getString(R.string.this_song_is_currently_playing), shadowOf(question).getMessage().toString());
        assertEquals(ALL, queue());
        Host.assertPlaying("/sdcard/Music/Rock/copper_sun.wav");

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Yes stops the player and sets the service idle before the entry goes.
        assertEquals(MusicService.PlayState.idle, MusicService.playState);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, Host.player().getState());
        List<String> rest = Arrays.asList("Autumn Leaves Again", "Engine Song", "Midnight Avenue", "Slow Rain", "Wildfire");
        assertEquals(rest, queue());
        assertEquals(rest, Host.texts(list, R.id.litem1));
    }

    @Test
    public void closingAnotherSongRemovesItAndTheIndexFollowsThePlayingSong() throws IOException {
        play(3);
        RecyclerView list = nowPlayingTab();

        // Closing row 1, ahead of the playing index 3, needs no question and moves the index down
        // to 2, still Midnight Avenue; closing row 3 (Slow Rain), after it, leaves the index at 2.
        close(list, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Autumn Leaves Again", "Engine Song", "Midnight Avenue", "Slow Rain", "Wildfire"), queue());
        assertEquals(2, MusicService.currentIndex);

        close(list, 3);
        List<String> rest = Arrays.asList("Autumn Leaves Again", "Engine Song", "Midnight Avenue", "Wildfire");
        assertEquals(rest, queue());
        assertEquals(rest, Host.texts(list, R.id.litem1));
        assertEquals(2, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Rock/midnight_avenue.mp3");
    }

    @Test
    public void dragReordersTheQueueAndThePlayingSongStaysCurrent() throws IOException {
        play(1);
        RecyclerView list = nowPlayingTab();
        NowPlayingAdapter adapter = (NowPlayingAdapter) list.getAdapter();

        // Each move swaps neighbours: 1→2 gives Autumn, Engine, Copper, Midnight, and so on; 2→3
        // moves Copper to index 3; 0→1 then swaps Autumn and Engine, so Copper Sun ends at 3,
        // matching currentIndex.
        adapter.onItemMove(1, 2);
        adapter.onItemMove(2, 3);
        adapter.onItemMove(0, 1);
        Host.idle();

        List<String> order = Arrays.asList("Engine Song", "Autumn Leaves Again", "Midnight Avenue", "Copper Sun",
                "Slow Rain", "Wildfire");
        assertEquals(order, queue());
        assertEquals(order, Host.texts(list, R.id.litem1));
        assertEquals(3, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Rock/copper_sun.wav");
    }

    /** The Album tab makes the Now Playing page while the queue is empty; it must list the queue once shown. */
    @Test
    public void pageFirstMadeEmptyListsTheQueueWhenShown() throws IOException {
        library = Host.openLibrary(Host.launch());
        // The Night Drive album holds Midnight Avenue and Wildfire; while the album screen is in
        // front, the library is paused and stopped, so its Now Playing page stays as it was first
        // made.
        SecondActivity album = CategoryScreenTest.open(library, 1, "Night Drive");
        Host.library.pause().stop();
        Host.row((RecyclerView) album.findViewById(R.id.list), 1).performClick();
        Host.idle();
        // Restart and resume bring the library back; the page must now show the album queue.
        Host.library.restart().resume();

        RecyclerView list = nowPlayingTab();

        assertEquals(Arrays.asList("Midnight Avenue", "Wildfire"), Host.texts(list, R.id.litem1));
    }

    @Test
    public void dragAfterClosingThePlayingSongKeepsTheAllTabPlayable() throws IOException {
        play(1);
        RecyclerView list = nowPlayingTab();
        close(list, 1);
        // After Yes, the queue is the five remaining songs and current() reads Autumn Leaves
        // Again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        ((NowPlayingAdapter) list.getAdapter()).onItemMove(2, 3);
        Host.idle();
        Host.select(library, 0);
        assertEquals("Autumn Leaves Again", current());
        Host.row(Host.rows(library, 0), 4).performClick();
        Host.idle();

        Host.assertPlaying("/sdcard/Music/Jazz/slow_rain.mp3");
    }

    /** A song that started on another tab and was paused, then a drag, plain and filtered. */
    @Test
    public void dragKeepsTheSongThatPlaysCurrent() throws IOException {
        play(1);
        nowPlayingTab();
        Host.select(library, 4);
        // Advancing the main looper lets playback move on to the next queue entry, Engine Song,
        // while the Playlist tab is shown; playPause then pauses it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3370));
        NowPlayingState.controller.playPause();
        RecyclerView list = nowPlayingTab();
        assertEquals("Engine Song", current());

        ((NowPlayingAdapter) list.getAdapter()).onItemMove(4, 5);
        assertEquals("Engine Song", current());
        library.onQueryTextChange("a");
        ((NowPlayingAdapter) list.getAdapter()).onItemMove(0, 1);
        assertEquals("Engine Song", current());
    }

    /** Shuffling on the tab hands the adapter a copy of the queue, so the drag must write its order back. */
    @Test
    public void dragAfterShuffleOnTheTabWritesTheOrderIntoTheQueue() throws IOException {
        play(1);
        RecyclerView list = nowPlayingTab();
        tap(R.id.shuffle);
        List<String> order = new ArrayList<>(queue());
        assertEquals(order, Host.texts(list, R.id.litem1));
        // The target is the entry just before the playing song, or just after it when the song is
        // first: from 3 gives 2, and from 0 gives 1.
        int from = MusicService.currentIndex, to = from == 0 ? 1 : from - 1;

        ((NowPlayingAdapter) list.getAdapter()).onItemMove(from, to);
        Host.idle();

        // A one-step move equals a swap, so the expected order is built with Collections.swap.
        Collections.swap(order, from, to);
        assertEquals(order, queue());
        assertEquals(to, MusicService.currentIndex);
        assertEquals("Copper Sun", current());
    }

    // Shuffle

    @Test
    public void shuffleKeepsThePlayingSongCurrentAndOffRestoresTheOrder() throws IOException {
        play(2);
        boolean reordered = false;
        // A random shuffle can leave the order unchanged, so up to five rounds are tried; every
        // round must still turn shuffle off back to ALL with index 2.
        for (int attempt = 0; attempt < 5 && !reordered; attempt++) {
            tap(R.id.shuffle);
            assertTrue(MusicService.shuffleOn);
            assertEquals(R.drawable.ic_shuffle_op_100, icon(R.id.shuffle));
            assertEquals(ALL, sorted(queue()));
            assertEquals("Engine Song", current());
            Host.assertPlaying("/sdcard/Music/Rock/engine_song.mp3");
            reordered = !queue().equals(ALL);

            tap(R.id.shuffle);
            assertFalse(MusicService.shuffleOn);
            assertEquals(R.drawable.ic_shuffle_op_70, icon(R.id.shuffle));
            assertEquals(ALL, queue());
            assertEquals(2, MusicService.currentIndex);
        }
        assertTrue("the queue never changed order", reordered);
    }

    @Test
    public void shuffleOffKeepsTheShuffledOrderWhenTheQueueSizeChanged() throws IOException {
        play(2);
        tap(R.id.shuffle);
        // Growing the queue while shuffled makes turning shuffle off keep the shuffled order,
        // including the new song, instead of restoring the old one.
        NowPlayingState.nowPlaying.add(new Song(99, "Harbor Lights", "Mara Quinn", "/sdcard/Music/Jazz/harbor_lights.m4a",
                "4500", null, 6, "Blue Hours"));
        List<String> shuffled = queue();

        tap(R.id.shuffle);

        assertFalse(MusicService.shuffleOn);
        assertEquals(R.drawable.ic_shuffle_op_70, icon(R.id.shuffle));
        assertEquals(shuffled, queue());
        assertEquals("Engine Song", current());
    }

    @Test
    public void shuffleOnTurnsRepeatOff() throws IOException {
        play(0);
        // Repeat on shows as repeatOff false; shuffle then sets it back to true.
        tap(R.id.repeat);
        assertFalse(MusicService.repeatOff);

        tap(R.id.shuffle);

        assertTrue(MusicService.shuffleOn);
        assertTrue(MusicService.repeatOff);
        assertEquals(R.drawable.ic_repeat_op_70, icon(R.id.repeat));
    }

    // Repeat

    @Test
    public void repeatTogglesAndItsIconShowsTheState() throws IOException {
        play(0);
        assertEquals(R.drawable.ic_repeat_op_70, icon(R.id.repeat));

        tap(R.id.repeat);
        assertFalse(MusicService.repeatOff);
        assertEquals(R.drawable.ic_repeat_op_100, icon(R.id.repeat));

        tap(R.id.repeat);
        assertTrue(MusicService.repeatOff);
        assertEquals(R.drawable.ic_repeat_op_70, icon(R.id.repeat));
        assertEquals(ALL, queue());
    }

    @Test
    public void repeatWhileShuffledTurnsShuffleOffAndRestoresTheOrder() throws IOException {
        play(4);
        tap(R.id.shuffle);

        // Repeat while shuffled turns shuffle off too, and restores ALL with Slow Rain back at
        // index 4.
        tap(R.id.repeat);

        assertFalse(MusicService.repeatOff);
        assertEquals(R.drawable.ic_repeat_op_100, icon(R.id.repeat));
        assertFalse(MusicService.shuffleOn);
        assertEquals(R.drawable.ic_shuffle_op_70, icon(R.id.shuffle));
        assertEquals(ALL, queue());
        assertEquals(4, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Jazz/slow_rain.mp3");
    }
}
