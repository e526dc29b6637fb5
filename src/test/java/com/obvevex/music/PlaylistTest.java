/*
 * Tests playlists end to end: the Playlist tab (page 4), the song popup items "Add to playlist",
 * "Add to now playing" and "Create playlist", and deletion with a confirmation. Fixtures come from
 * Host.playlist, and outcomes are read straight from the media store through playlists(), so the
 * stored state is checked apart from what the tab shows. Each entry reads as the name followed by
 * its member ids in play order.
 */
package com.obvevex.music;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Media-store ids of Wildfire and Autumn Leaves Again, as they appear in strings like "Road
     * Trip 1 3".
     */
    private static final long WILDFIRE = 1, AUTUMN = 3;

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The media store's playlists, each as its name and its songs' ids.
     */
    private static List<String> playlists() {
        List<String> playlists = new ArrayList<>();
        // Playlists are read by name order, and column 0 is taken as the playlist id for the
        // members URI.
        Cursor cursor = resolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, "name");
        while (cursor.moveToNext()) {
            String playlist = cursor.getString(cursor.getColumnIndex("name"));
            Cursor members = resolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(0)), null, null, null, "play_order");
            while (members.moveToNext()) playlist += " " + members.getLong(members.getColumnIndex("audio_id"));
            members.close();
            playlists.add(playlist);
        }
        cursor.close();
        return playlists;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void songMenu(SongAndCats library, int row, String item) {
        // The "more" button opens a popup, and the item is chosen by its text.
        Host.row(Host.rows(library, 0), row).findViewById(R.id.more).performClick();
        Host.clickPopupItem(item);
    }

    @Test
    public void thePlaylistTabCountsSongsOpensAPlaylistAndDeletesOnlyAfterAsking() throws Exception {
        MainActivity main = Host.launch();
        Host.playlist("Road Trip", WILDFIRE, AUTUMN);
        Host.playlist("Empty");
        final SongAndCats library = Host.openLibrary(main);
        Host.select(library, 4);
        RecyclerView list = Host.rows(library, 4);
        assertEquals(Arrays.asList("Empty", "Road Trip"), Host.texts(list, R.id.album_name));
        // An empty playlist reads "no song" rather than "0 songs".
        assertEquals(Arrays.asList("no song", "2 songs"), Host.texts(list, R.id.artist_name));
        Host.row(list, 1).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Road Trip", intent.getStringExtra("title"));

        Host.row(list, 0).findViewById(R.id.delete).performClick();
        // Tapping delete only asks; both playlists are still stored before the answer.
        assertEquals(2, playlists().size());
        confirm();
        assertEquals(Arrays.asList("Road Trip 1 3"), playlists());
        assertEquals(Arrays.asList("Road Trip"), Host.texts(list, R.id.album_name));
        // Two dialogs for one row: the second Yes finds the playlist gone.
        Host.row(list, 0).findViewById(R.id.delete).performClick();
        Host.row(list, 0).findViewById(R.id.delete).performClick();
        confirm();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Host.tab(library, 4).emptyLayout.getVisibility() == View.VISIBLE);
        assertTrue(playlists().isEmpty());
        assertEquals("No Playlist", Host.tab(library, 4).emptyText.getText().toString());
    }

    @Test
    public void addToPlaylistAddsTheSongOnceAndRefusesItThere() throws Exception {
        MainActivity main = Host.launch();
        Host.playlist("Road Trip", WILDFIRE);
        SongAndCats library = Host.openLibrary(main);
        songMenu(library, 0, "Add to playlist");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Road Trip 1 3"), playlists());
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        songMenu(library, 0, "Add to playlist");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Road Trip 1 3"), playlists());
        // The same song is refused with the not_added toast, and the store stays unchanged.
        assertEquals(library.getString(R.string.not_added), ShadowToast.getTextOfLatestToast());
        // Songs added later go last, whatever their ids.
        for (int row : new int[]{2, 3}) {
            songMenu(library, row, "Add to playlist");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }
        // Rows 2 and 3 add ids 7 and 2, which are stored in that order.
        assertEquals(Arrays.asList("Road Trip 1 3 7 2"), playlists());
    }

    @Test
    public void addToNowPlayingQueuesTheSongOnceAndRefusesASongAlreadyQueued() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        songMenu(library, 0, "Add to now playing");
        // The second add of the same song is refused, so the queue holds only song 3 from row 0.
        songMenu(library, 0, "Add to now playing");
        assertEquals(1, NowPlayingState.nowPlaying.size());
        assertEquals(AUTUMN, NowPlayingState.nowPlaying.get(0).getId());
        assertEquals(library.getString(R.string.not_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createPlaylistMakesANamedPlaylistHoldingTheSongAndTheTabReloadsOnResume() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        songMenu(library, 0, "Create playlist");
        // The name is entered with spaces around it and is stored trimmed, as "Evening".
        Host.find(EditText.class, ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(" Evening ");
        confirm();
        assertEquals(Arrays.asList("Evening 3"), playlists());
        // Pausing and resuming the library reloads the Playlist tab, which then shows the new
        // playlist's single song.
        Host.library.pause().resume();
        Host.waitFor(() -> Host.rows(library, 4) != null);
        assertEquals(Arrays.asList("1 song"), Host.texts(Host.rows(library, 4), R.id.artist_name));
    }
}
