/*
 * Boots the program under Robolectric the way a device would. launch registers MediaStoreProvider
 * under the media authority, fills it from the songs file, and tells ShadowMediaPlayer each song's
 * path and duration so MusicService can prepare them; it then builds the launcher activity and
 * creates the service that MainActivity asked for. start draws the resulting screen into a PNG and
 * prints the text of every visible TextView.
 */
package com.obvevex.music;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric as a device would: the media store (the stand-in in stubs/)
 * holds the songs of stubs/mediastore/songs.tsv, the MediaPlayer knows their durations, the
 * launcher intent opens MainActivity and the service it started is created. Run it with
 * {@code mvn -B test -Dtest=AppStart}: it writes target/screens/main.png and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The host's part, then the launcher activity.
     */
    public static MainActivity launch() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The authority "media" is the one MediaStore's content URIs use, so the app's queries
        // reach this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MediaStoreProvider.fill(app.getContentResolver(), new File("stubs/mediastore/songs.tsv"));
        Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        while (songs.moveToNext()) {
            // Registers each path with the shadow player, taking the length from the DURATION
            // column.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(songs.getColumnIndex(MediaStore.Audio.Media.DATA))),
                    new ShadowMediaPlayer.MediaInfo(songs.getInt(songs.getColumnIndex(MediaStore.Audio.Media.DURATION)), 0));
        }
        songs.close();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create through resume, so the receiver is registered and the idle screen is
        // drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Under Robolectric startService only records the intent; the service is built from it and
        // created here, which sets NowPlayingState.controller.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        return main;
    }

    @Test
    public void start() throws IOException {
        MainActivity main = launch();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity shows:");
        print(screen);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown skips hidden views; groups are walked depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
