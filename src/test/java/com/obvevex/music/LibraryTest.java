/*
 * Robolectric tests for the library screen, reached from the main screen through Host.launch and
 * Host.openLibrary, covering its seven tabs, the category lists and the intents their rows start,
 * tapping songs, search, and the way back. After a tap, most tests call Host.idle before reading
 * the static playback state in NowPlayingState and MusicService, which the library fills. The
 * category tests share assertCategory, which checks one tab's rows and the SecondActivity intent
 * that its first row starts.
 */
package com.obvevex.music;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvevex.music.model.Folder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Expected All-tab order, alphabetical by title; it is also the expected queue after any
     * All-tab row is tapped.
     */
    private static final List<String> TITLES = Arrays.asList("Autumn Leaves Again", "Copper Sun", "Engine Song",
            "Midnight Avenue", "Slow Rain", "Wildfire");

    /**
     * Shows the category tab, checks its names and counts, taps the first row and gives the
     * SecondActivity intent that the tap started.
     */
    private static Intent assertCategory(int tab, List<String> names, List<String> counts) throws Exception {
        // The tab index doubles as the "type" extra checked below, so assertCategory(1, ...)
        // expects type 1 and the first name as "title".
        SongAndCats library = Host.openLibrary(Host.launch());
        Host.select(library, tab);
        RecyclerView list = Host.rows(library, tab);
        // Category rows reuse album_name for the category's name and artist_name for its song
        // count, whatever the category.
        assertEquals(names, Host.texts(list, R.id.album_name));
        assertEquals(counts, Host.texts(list, R.id.artist_name));
        Host.row(list, 0).performClick();
        // Gives the intent the row click launched; if the click started nothing it is null and the
        // next line throws.
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tab, intent.getIntExtra("type", -1));
        assertEquals(names.get(0), intent.getStringExtra("title"));
        return intent;
    }

    /**
     * Compares by the resource id the drawable was inflated from, because drawable instances from
     * separate inflations are not equal.
     */
    private static int background(View row) {
        Drawable drawable = row.getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theLibraryHasSevenTitledTabsAndNamesEachEmptyCategory() throws Exception {
        MainActivity main = Host.launch();
        // Deleting every audio row before the library opens is what leaves all seven tabs empty.
        main.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        main.findViewById(R.id.open_library).performClick();
        // The activity is built from the exact intent the button started, so it sees the emptied
        // media store.
        final SongAndCats library = Robolectric.buildActivity(SongAndCats.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The pager may still have no adapter right after setup, and reading page titles before it
        // is set would fail.
        Host.waitFor(() -> Host.pager(library).getAdapter() != null);
        List<String> titles = new ArrayList<>();
        // Each empty text is "No " plus that page's title, so page 1 must read "No Album".
        for (int i = 0; i < 7; i++) {
            titles.add(Host.pager(library).getAdapter().getPageTitle(i).toString());
            Host.select(library, i);
            assertEquals(View.VISIBLE, Host.tab(library, i).emptyLayout.getVisibility());
            assertEquals("No " + titles.get(i), Host.tab(library, i).emptyText.getText().toString());
        }
        assertEquals(Arrays.asList("All", "Album", "Artist", "Genre", "Playlist", "Now Playing", "Folder"), titles);
    }

    @Test
    public void theAllTabListsMp3WavAndOggSongsByTitleOnStripedRows() throws Exception {
        RecyclerView list = Host.rows(Host.openLibrary(Host.launch()), 0);
        assertEquals(TITLES, Host.texts(list, R.id.litem1));
        assertEquals("Mara Quinn", Host.texts(list, R.id.litem2).get(0));
        // Rows are striped: row 0 uses finallight2 and row 1 uses finallight12.
        assertEquals(R.drawable.finallight2, background(Host.row(list, 0)));
        assertEquals(R.drawable.finallight12, background(Host.row(list, 1)));
    }

    @Test
    public void theAlbumTabShowsOneRowPerAlbumWithItsSongCountAndOpensIt() throws Exception {
        Intent intent = assertCategory(1, Arrays.asList("Blue Hours", "Night Drive", "Open Road"),
                Arrays.asList("3 songs", "2 songs", "2 songs"));
        // The id extra for "Blue Hours" is 2 in the media-store fixture.
        assertEquals(2, intent.getIntExtra("id", -1));
    }

    @Test
    public void theArtistTabSortsArtistsAndCountsTheirMp3Tracks() throws Exception {
        Intent intent = assertCategory(2, Arrays.asList("Cobalt Sky", "Mara Quinn", "The Lanterns"),
                Arrays.asList("1 song", "1 song", "2 songs"));
        assertEquals(3, intent.getIntExtra("id", -1));
    }

    @Test
    public void theGenreTabCountsItsSongsAndOpensIt() throws Exception {
        Intent intent = assertCategory(3, Arrays.asList("Blues", "Jazz", "Rock"),
                Arrays.asList("1 song", "2 songs", "2 songs"));
        assertEquals(3, intent.getIntExtra("id", -1));
    }

    @Test
    public void theFolderTabGroupsSongsByParentFolderAndOpensIt() throws Exception {
        Intent intent = assertCategory(6, Arrays.asList("Jazz", "Rock"), Arrays.asList("2 songs", "4 songs"));
        // The Folder tab sends its songs as the serializable "arr" extra rather than an id; the
        // Jazz folder holds two of them.
        assertEquals(Arrays.asList("Autumn Leaves Again", "Slow Rain"), Host.titles((ArrayList<Song>) intent.getSerializableExtra("arr")));
    }

    @Test
    public void tappingASongQueuesTheLibraryPlaysItAndHighlightsItsRow() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        // Row 3 is Midnight Avenue, so the whole All list becomes the queue with index 3, and
        // playingFrom is 0, the All tab's index.
        Host.row(Host.rows(library, 0), 3).performClick();
        Host.idle();
        assertEquals(TITLES, Host.titles(NowPlayingState.nowPlaying));
        assertEquals(3, MusicService.currentIndex);
        assertEquals(0, NowPlayingState.playingFrom);
        Host.assertPlaying("/sdcard/Music/Rock/midnight_avenue.mp3");
        // The playing row's background switches to finallight1.
        assertEquals(R.drawable.finallight1, background(Host.row(Host.rows(library, 0), 3)));
    }

    @Test
    public void searchFiltersTheTabIgnoringCaseAndChangingTabsBringsTheListBack() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        // The SearchView lives in the toolbar menu's searchiii item; setQuery with submit false
        // still filters, and "RAIN" matches "Slow Rain" regardless of case.
        SearchView search = (SearchView) MenuItemCompat.getActionView(((Toolbar) library.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchiii));
        search.setIconified(false);
        search.setQuery("RAIN", false);
        assertEquals(Arrays.asList("Slow Rain"), Host.texts(Host.rows(library, 0), R.id.litem1));
        Host.select(library, 1);
        // Changing tabs clears the query, and returning to tab 0 shows every title again.
        assertEquals("", search.getQuery().toString());
        Host.select(library, 0);
        assertEquals(TITLES, Host.texts(Host.rows(library, 0), R.id.litem1));
    }

    @Test
    public void aSongTappedInASearchResultPlaysAlone() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        // Calling onQueryTextChange directly filters without the SearchView; a tap then queues
        // only the filtered result, and playingFrom is 7, outside the tab indexes 0 to 6.
        library.onQueryTextChange("rain");
        Host.row(Host.rows(library, 0), 0).performClick();
        Host.idle();
        assertEquals(1, NowPlayingState.nowPlaying.size());
        assertEquals(7, NowPlayingState.playingFrom);
        Host.assertPlaying("/sdcard/Music/Jazz/slow_rain.mp3");
        assertEquals("/sdcard/Music/Jazz/slow_rain.mp3", MusicService.currentUri.toString());
    }

    @Test
    public void backAndTheToolbarArrowOpenTheMainScreen() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        library.onBackPressed();
        Intent back = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back opens the main screen with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, back.getAction());
        Toolbar toolbar = (Toolbar) library.findViewById(R.id.toolbar);
        // The navigation arrow is reached by clicking every ImageButton child of the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}
