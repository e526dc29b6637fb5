/*
 * Shows a list of songs in a RecyclerView, highlighting the row whose song id matches the queue
 * entry at MusicService.currentIndex while the player is in the play state. onBindViewHolder fills
 * the title, artist and art, styles the row through updateRowStyle and wires two clicks: the row
 * reports the song, its bind-time position, the mode and the whole list to onSongSelected, and the
 * overflow button reports to onSongViewClick. mode also decides whether that button is shown, and
 * colours follow NowPlayingState.theme as read once in the constructor.
 */
package com.obvevex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevex.music.MusicService;
import com.obvevex.music.NowPlayingState;
import com.obvevex.music.R;
import com.obvevex.music.Song;
import com.obvevex.music.listener.MusicActionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter {

    private MusicActionListener listener;
    private Context context;
    private List<Song> songs;
    /**
     * Sent unchanged to both listener callbacks.
     */
    private int mode;
    /**
     * Highlight icon and colour picked from the theme at construction: 1 gives pink, 0 or anything
     * else blue.
     */
    int iconRes;
    int color;

    /**
     * Stores the caller's list without copying; setSongs replaces it with a copy.
     */
    public SongAdapter(Context context, ArrayList<Song> s, MusicActionListener listener, int mode) {
        this.songs = s;
        this.listener = listener;
        this.context = context;
        this.mode = mode;

        if (NowPlayingState.theme == 0) {
            iconRes = R.drawable.ic_more_vert_blue_24dp;
            color = context.getResources().getColor(R.color.blue);
        } else if (NowPlayingState.theme == 1) {
            iconRes = R.drawable.ic_more_vert_pink_24dp;
            color = context.getResources().getColor(R.color.pink);
        } else {
            iconRes = R.drawable.ic_more_vert_blue_24dp;
            color = context.getResources().getColor(R.color.blue);
        }
    }

    // highlights the row of the song that is currently playing
    private void updateRowStyle(SongViewHolder holder, int position) {
        // The match is by id and also needs the play state, so a paused song is drawn like any
        // other row; the size check keeps get from reading past the end of the queue.
        if (NowPlayingState.nowPlaying.size() > MusicService.currentIndex && NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId() == holder.song.getId() && MusicService.playState == MusicService.PlayState.play) {
            holder.rootView.setBackgroundResource(R.drawable.finallight1);
            holder.titleText.setTextColor(color);
            holder.artistText.setTextColor(color);
            holder.moreButton.setImageResource(iconRes);
        } else if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
            holder.titleText.setTextColor(Color.WHITE);
            holder.artistText.setTextColor(Color.WHITE);
            holder.moreButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
            holder.titleText.setTextColor(Color.WHITE);
            holder.artistText.setTextColor(Color.WHITE);
            holder.moreButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
        }
    }

    public SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new SongViewHolder(view);
    }

    public void bindViewHolder(final SongViewHolder holder, final int position) {
        holder.song = songs.get(position);
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        // Runs on every bind, so one debug line is logged for each row shown.
        Log.d("MyItemRecyclerAdapter", "Tilte : " + songs.get(position).getTitle() + " Artist : " + songs.get(position).getArtist());
        Picasso.with(context).load(holder.song.getAlbumArt()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        // Styling comes after holder.song is set, since updateRowStyle compares that song's id.
        updateRowStyle(holder, position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the value captured at this bind, not looked up at tap time.
                    listener.onSongSelected(holder.song, position, mode, songs);
                }
            }
        });
        // Only mode 0 shows the overflow button; other modes hide it with GONE so it takes no
        // space.
        if (mode == 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, and passes the tapped view
        // along with the song, position and mode.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SongAdapter.this.listener != null) {
                    SongAdapter.this.listener.onSongViewClick(view, holder.song, position, SongAdapter.this.mode);
                }
            }
        });
    }

    /**
     * Replaces the list with a copy and redraws every row.
     */
    public void setSongs(List<Song> songs) {
        this.songs = new ArrayList<>();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds SongViewHolder instances.
        bindViewHolder((SongViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public Song song;
        TextView titleText;
        TextView artistText;
        ImageView moreButton;
        ImageView albumArt;
        RelativeLayout container;

        /**
         * Views are found once per holder; song is the item bound last, read by both click
         * handlers and by updateRowStyle.
         */
        public SongViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.litem1);
            artistText = itemView.findViewById(R.id.litem2);
            moreButton = itemView.findViewById(R.id.more);
            albumArt = itemView.findViewById(R.id.album_art);
            container = itemView.findViewById(R.id.songListLayout1);
        }
    }
}
