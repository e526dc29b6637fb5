/*
 * Tests SecondActivity as the library opens it. Each test starts the program through Host,
 * optionally inserts a playlist of chosen song ids, and opens a category with open, which selects
 * a tab, clicks the row of that name and builds SecondActivity from the intent the click recorded.
 * Checks read the row texts, the playlist's members back from the media store, and
 * NowPlayingState. Gestures are real MotionEvents sent to the RecyclerView, and the main looper's
 * clock is moved so delayed work such as the snackbar's timeout runs.
 */
package com.obvevex.music;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SecondActivity as the library's rows open it: its songs, playlist reordering and removal, the song menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

    @Test
    public void categoryRowsOpenTheirSongsTitledWithTheirName() throws Exception {
        SongAndCats library = library("Road Trip", WILDFIRE, SLOW_RAIN);
        // Each case: the tab, which is also SecondActivity's type, the row's name, then the titles
        // expected in order.
        String[][] cases = {
                {"1", "Night Drive", "Midnight Avenue", "Wildfire"},
                {"2", "Cobalt Sky", "Copper Sun", "Engine Song"},
                {"3", "Jazz", "Autumn Leaves Again", "Harbor Lights", "Slow Rain"},
                {"4", "Road Trip", "Wildfire", "Slow Rain"},
                {"6", "Rock", "Copper Sun", "Engine Song", "Midnight Avenue", "Wildfire"}};
        for (String[] c : cases) {
            SecondActivity screen = open(library, Integer.parseInt(c[0]), c[1]);
            assertEquals(c[1], ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
            // The case's name is the failure message.
            assertEquals(c[1], Arrays.asList(c).subList(2, c.length), titles(screen));
        }
    }

    @Test
    public void tappedSongPlaysTheListFromThere() throws Exception {
        SecondActivity album = open(Host.openLibrary(Host.launch()), 1, "Blue Hours");
        // Row 2 of Blue Hours is its third song.
        Host.row(list(album), 2).performClick();
        Host.idle();
        assertEquals(Arrays.asList("Autumn Leaves Again", "Harbor Lights", "Slow Rain"), Host.titles(NowPlayingState.nowPlaying));
        // The whole album is queued and play starts at the tapped position.
        assertEquals(2, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Jazz/slow_rain.mp3");
    }

    @Test
    public void emptyPlaylistSaysSo() throws Exception {
        // No ids, so the playlist has no members.
        SecondActivity playlist = open(library("Empty"), 4, "Empty");
        assertEquals(0, list(playlist).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void swipedPlaylistSongLeavesOnceSnackbarClosesAndUndoKeepsIt() throws Exception {
        SecondActivity playlist = open(library("Mix", WILDFIRE, SLOW_RAIN, COPPER_SUN), 4, "Mix");
        // From x 10, 450 px to the right, across row 0 (Wildfire).
        slide(list(playlist), 0, 10, 450, 0); // through the ItemTouchHelper: onSwiped shows the snackbar
        assertTrue(find(list(playlist).getRootView(), "undo").performClick());
        // Undo came before the timeout, so after another second nothing is deleted and
        // playlistsChanged stays false.
        later(1);
        assertEquals(Arrays.asList("Wildfire", "Slow Rain", "Copper Sun"), members());
        assertFalse(NowPlayingState.playlistsChanged);

        // Now row 1, Slow Rain, with no undo.
        slide(list(playlist), 1, 10, 450, 0);
        later(4); // the snackbar's LENGTH_LONG passes
        assertEquals(Arrays.asList("Wildfire", "Copper Sun"), members());
        // The row leaves both the media store and the shown list.
        assertEquals(Arrays.asList("Wildfire", "Copper Sun"), titles(playlist));
        assertTrue(NowPlayingState.playlistsChanged);
    }

    @Test
    public void dragHandleReordersPlaylistSongs() throws Exception {
        SecondActivity playlist = open(library("Mix", WILDFIRE, SLOW_RAIN, COPPER_SUN), 4, "Mix");
        View row = Host.row(list(playlist), 0), handle = row.findViewById(R.id.more);
        // ACTION_DOWN on the handle starts the drag; 1.5 rows down passes the second song
        slide(list(playlist), 0, handle.getLeft() + handle.getWidth() / 2f, 0, row.getHeight() * 1.5f);
        // Only the shown order is checked here, not the play order in the media store.
        assertEquals(Arrays.asList("Slow Rain", "Wildfire", "Copper Sun"), titles(playlist));
    }

    @Test
    public void overflowButtonMenuAddsThatSongToNowPlaying() throws Exception {
        SecondActivity album = open(Host.openLibrary(Host.launch()), 1, "Blue Hours");
        // The more view is the overflow button of row 1, Harbor Lights.
        Host.row(list(album), 1).findViewById(R.id.more).performClick();
        Host.clickPopupItem("Add to now playing");
        // launch emptied the queue, so the added song is its only entry.
        assertEquals(Arrays.asList("Harbor Lights"), Host.titles(NowPlayingState.nowPlaying));
    }

    /**
     * Audio ids, numbered from 1 in the order of the songs file.
     */
    private static final long WILDFIRE = 1, SLOW_RAIN = 4, COPPER_SUN = 5;
    /**
     * Set by library and read by members, so members means the playlist of the latest library
     * call.
     */
    private static long playlistId;

    /** Launches the program, adds a playlist of those songs to the media store, opens the library. */
    private static SongAndCats library(String playlist, long... songIds) throws Exception {
        MainActivity main = Host.launch();
        playlistId = Host.playlist(playlist, songIds);
        return Host.openLibrary(main);
    }

    /** Taps the tab's row named so and builds the SecondActivity it starts. */
    static SecondActivity open(SongAndCats library, int tab, String name) {
        Host.select(library, tab);
        RecyclerView rows = Host.rows(library, tab);
        // -1 when no row has that name, which fails the assertion below.
        int position = Host.texts(rows, R.id.album_name).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        Host.row(rows, position).performClick();
        // The click only records the intent; building the activity from it hands SecondActivity
        // the extras it reads.
        SecondActivity screen = Robolectric.buildActivity(SecondActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
        Host.idle();
        return screen;
    }

    private static RecyclerView list(SecondActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.list);
    }

    private static List<String> titles(SecondActivity screen) {
        return Host.texts(list(screen), R.id.litem1);
    }

    /** The playlist's member titles in play order, from the media store. */
    private static List<String> members() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{"title"}, null, null, "play_order");
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        return titles;
    }

    /** A finger down at x on the row's middle, moved by (dx, dy) in ten steps, lifted; then 1 s passes. */
    private static void slide(RecyclerView list, int position, float x, float dx, float dy) {
        View row = Host.row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            // Every event carries the DOWN time t as its down time.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, action, x + dx * f, y + dy * f, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets tasks posted during the gesture run before the caller checks.
        later(1);
    }

    private static void later(int seconds) {
        // Moves the main looper's clock forward, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The view, under the given one, showing that text (ignoring case), or null. */
    private static View find(View view, String text) {
        // Case is ignored so "undo" matches the snackbar's action whatever case it shows.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
