/*
 * Tests playback as seen from the main screen: the launcher entry, the play and pause button, the
 * song text, and what happens when a song ends. finishSong advances the main looper past a song's
 * end, so the service's move to the next entry, or its stop, can be checked without real audio.
 */
package com.obvevex.music;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String SLOW_RAIN = "/sdcard/Music/Jazz/slow_rain.mp3";
    private static final String WILDFIRE = "/sdcard/Music/Rock/wildfire.mp3";

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void finishSong(int durationMs) {
        // Idling 50 ms beyond the given length puts the completion inside the window;
        // finishSong(3980) idles for 4030 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs + 50));
    }

    @Test
    public void launcherStartsTheServiceShowsNothingPlayingAndOpensTheLibrary() throws Exception {
        MainActivity main = Host.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertTrue(MusicService.serviceRunning);
        assertEquals("Nothing is playing", text(main, R.id.song_text));
        main.findViewById(R.id.open_library).performClick();
        assertEquals(SongAndCats.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playPausePausesAndResumesTheTappedSong() throws Exception {
        MainActivity main = Host.launch();
        Host.row(Host.rows(Host.openLibrary(main), 0), 4).performClick();
        Host.idle();
        Host.assertPlaying(SLOW_RAIN);
        // The song text shows the title and then the artist on a second line.
        assertEquals("Slow Rain\nMara Quinn", text(main, R.id.song_text));
        main.findViewById(R.id.play_pause).performClick();
        Host.idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, Host.player().getState());
        // The button label names the action it offers, so it reads "Play" while paused.
        assertEquals("Play", text(main, R.id.play_pause));
        main.findViewById(R.id.play_pause).performClick();
        Host.idle();
        Host.assertPlaying(SLOW_RAIN);
        assertEquals("Pause", text(main, R.id.play_pause));
    }

    @Test
    public void theNextSongPlaysWhenOneEndsAndTheAllTabHighlightsIt() throws Exception {
        SongAndCats library = Host.openLibrary(Host.launch());
        Host.row(Host.rows(library, 0), 4).performClick();
        Host.idle();
        // Slow Rain ends and Wildfire, the next queue entry, plays; the blue title colour moves
        // from All row 4 to row 5.
        finishSong(3980);
        Host.assertPlaying(WILDFIRE);
        int blue = library.getResources().getColor(R.color.blue);
        assertEquals(blue, ((TextView) Host.row(Host.rows(library, 0), 5).findViewById(R.id.litem1)).getCurrentTextColor());
        assertTrue(blue != ((TextView) Host.row(Host.rows(library, 0), 4).findViewById(R.id.litem1)).getCurrentTextColor());
    }

    @Test
    public void theEndOfTheQueueStopsWithRepeatOffAndStartsOverWithRepeatOn() throws Exception {
        MainActivity main = Host.launch();
        Host.row(Host.rows(Host.openLibrary(main), 0), 5).performClick();
        Host.idle();
        // Wildfire is the queue's last entry, so with repeat off the service goes idle and the
        // text resets.
        finishSong(4210);
        assertEquals(MusicService.PlayState.idle, MusicService.playState);
        assertTrue(Host.player().getState() != ShadowMediaPlayer.State.STARTED);
        assertEquals("Nothing is playing", text(main, R.id.song_text));

        // Repeat is turned on through the static flag; the button restarts Wildfire, and its end
        // wraps the index to 0, the .ogg song.
        MusicService.repeatOff = false;
        main.findViewById(R.id.play_pause).performClick();
        Host.assertPlaying(WILDFIRE);
        finishSong(4210);
        assertEquals(0, MusicService.currentIndex);
        Host.assertPlaying("/sdcard/Music/Jazz/autumn_leaves_again.ogg");
    }
}
