/*
 * Starts MusicService, then mirrors its static state on screen: the current song's title and
 * artist, and a play or pause label. While resumed it listens for the local UPDATE_ACTION
 * broadcast and redraws from MusicService.playState, MusicService.currentIndex and
 * NowPlayingState.nowPlaying. The play button drives the service through
 * NowPlayingState.controller, and the library button opens SongAndCats.
 */
package com.obvevex.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The player's home screen: starts MusicService, shows what plays, plays and pauses, and opens
 * the library.
 */
public class MainActivity extends AppCompatActivity {

    private TextView songText;
    private Button playButton;

    /**
     * The broadcast carries no extras; it only signals that showSong should read the shared static
     * state again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSong();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, MusicService.class));
        songText = findViewById(R.id.song_text);
        playButton = findViewById(R.id.play_pause);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startService only schedules the service, so controller stays null until
                // MusicService.onCreate runs; a tap before then does nothing.
                if (NowPlayingState.controller != null) {
                    NowPlayingState.controller.playPause();
                }
            }
        });
        findViewById(R.id.open_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SongAndCats.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(BroadcastActions.UPDATE_ACTION));
        // Redraws once on resume, since broadcasts sent while paused were not received.
        showSong();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void showSong() {
        // The size check keeps get from throwing: with three queued songs and currentIndex 3 it
        // shows the nothing-playing text instead.
        if (MusicService.playState != MusicService.PlayState.idle && NowPlayingState.nowPlaying.size() > MusicService.currentIndex) {
            Song song = NowPlayingState.nowPlaying.get(MusicService.currentIndex);
            songText.setText(song.getTitle() + "\n" + song.getArtist());
        } else {
            songText.setText(R.string.nothing_playing);
        }
        // Both pause and idle show the play label; only the play state shows pause.
        playButton.setText(MusicService.playState == MusicService.PlayState.play ? R.string.pause : R.string.play);
    }
}
