/*
 * Drives the reorderable now-playing list: each row shows a song and is highlighted when it
 * matches, by id, the entry at MusicService.currentIndex in NowPlayingState.nowPlaying while the
 * player is in the play state. It reads and writes shared static state, namely
 * NowPlayingState.nowPlaying, queue and controller and MusicService.currentIndex, so that removing
 * or dragging rows keeps currentIndex on the playing song. Row taps and removals are reported
 * through MusicActionListener, drag steps arrive through onItemMove, and the view holder recolours
 * itself when a drag picks it up or drops it.
 */
package com.obvevex.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import com.obvevex.music.listener.DragStartListener;
import com.obvevex.music.listener.ItemTouchAdapter;
import com.obvevex.music.listener.MusicActionListener;
import com.obvevex.music.listener.TouchableViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NowPlayingAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private final MusicActionListener listener;
    private final DragStartListener dragListener;
    /**
     * Close icon and text colour for the highlighted row, chosen from the theme in the
     * constructor: theme 1 picks pink, 0 or any other value blue.
     */
    int iconRes;
    int color;
    /**
     * Tracks the song at MusicService.currentIndex, from the constructor, each highlighted bind and
     * each drag. onItemMove uses it to find currentIndex again after a swap.
     */
    private Song playingSong = null;
    private Context context;
    /**
     * Builds the alert dialogs, while context loads colours and images.
     */
    private Context dialogContext;

    private List<Song> songs;
    /**
     * Passed back unchanged with every row tap so the listener can tell which list the tap came
     * from.
     */
    private int sourceType;

    public NowPlayingAdapter(Context context, Context dialogContext, ArrayList<Song> s, MusicActionListener listener,
                             DragStartListener dragListener, int sourceType) {
        // Keeps the caller's list itself; getSongs hands out that same list.
        this.songs = s;
        this.listener = listener;
        this.context = context;
        this.dialogContext = dialogContext;
        this.dragListener = dragListener;
        this.sourceType = sourceType;
        // Reads the entry only when the queue is longer than currentIndex; with a queue of 3 and
        // an index of 3, playingSong stays null.
        if (NowPlayingState.nowPlaying.size() > MusicService.currentIndex) {
            playingSong = NowPlayingState.nowPlaying.get(MusicService.currentIndex);
        }

        if (NowPlayingState.theme == 0) {
            iconRes = R.drawable.ic_close_blue_24dp;
            color = context.getResources().getColor(R.color.blue);
        } else if (NowPlayingState.theme == 1) {
            iconRes = R.drawable.ic_close_pink_24dp;
            color = context.getResources().getColor(R.color.pink);
        } else {
            iconRes = R.drawable.ic_close_blue_24dp;
            color = context.getResources().getColor(R.color.blue);
        }
    }

    public NowPlayingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.now_playing_recycler_item, parent, false);
        return new NowPlayingViewHolder(view);
    }

    /**
     * Returns the adapter's own list, the one that removals and drags change.
     */
    public List<Song> getSongs() {
        return songs;
    }

    /**
     * Swipe dismissal does nothing; this adapter removes rows only from the close button's
     * handler.
     */
    @Override
    public void onItemDismiss(int position, RecyclerView.ViewHolder holder) {
    }

    public void bindViewHolder(final NowPlayingViewHolder holder, final int position) {
        holder.song = songs.get(position);
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        Picasso.with(context).load(holder.song.getAlbumArt()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        // highlight the row of the song that is currently playing
        if (MusicService.currentIndex != -1 && NowPlayingState.nowPlaying.size() > MusicService.currentIndex && NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId() == holder.song.getId() && MusicService.playState == MusicService.PlayState.play) {
            // Matching is by id, and a paused player leaves every row in the plain alternating
            // style.
            this.playingSong = holder.song;
            holder.rootView.setBackgroundResource(R.drawable.finallight1);
            holder.titleText.setTextColor(color);
            holder.artistText.setTextColor(color);
            holder.moreButton.setImageResource(iconRes);
        } else if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
            holder.titleText.setTextColor(Color.WHITE);
            holder.artistText.setTextColor(Color.WHITE);
            holder.moreButton.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
            holder.titleText.setTextColor(Color.WHITE);
            holder.artistText.setTextColor(Color.WHITE);
            holder.moreButton.setImageResource(R.drawable.ic_close_white_24dp);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the song up again at click time, since removals and drags may have shifted
                // it after this row was bound; -1 means it is gone and the tap does nothing.
                int index = NowPlayingAdapter.this.songs.indexOf(holder.song);
                if (index != -1) {
                    // The last remaining song is never removed: the dialog explains, currentIndex
                    // is set to 0 and the list is left as it is.
                    if (NowPlayingAdapter.this.songs.size() == 1) {
                        final AlertDialog.Builder emptyloop;
                        emptyloop = new AlertDialog.Builder(NowPlayingAdapter.this.dialogContext, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                                .setMessage(R.string.you_cant_empty_nowplaying)
                                .setPositiveButton(android.R.string.ok, null);
                        emptyloop.show();
                        MusicService.currentIndex = 0;
                        return;
                    } else if (MusicService.currentIndex != -1 && holder.song.getId() == NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId()) {
                        AlertDialog.Builder deleteCurrentSong = new AlertDialog.Builder(NowPlayingAdapter.this.dialogContext, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                                .setMessage(R.string.this_song_is_currently_playing)
                                .setNegativeButton(R.string.no, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (NowPlayingAdapter.this.listener != null) {
                                            if (NowPlayingState.queue != null && NowPlayingState.queue.size() > 0) {
                                                //current song was deleted, delete its entry in queue
                                                long id = NowPlayingAdapter.this.songs.get(index).getId();
                                                int position = -1;
                                                // Walks the queue, compares its ids, and removes
                                                // the queue entry at the first index that matches.
                                                for (int count = 0; count < NowPlayingState.queue.size(); count++) {
                                                    if (NowPlayingState.queue.get(count).getId() == id) {
                                                        position = count;
                                                        break;
                                                    }
                                                }

                                                //finally remove item at the found position
                                                if (position != -1)
                                                    NowPlayingState.queue.remove(position);
                                            }
                                            NowPlayingState.controller.stopPlayback();
                                            NowPlayingState.controller.resetPlayer();
                                            MusicService.currentIndex = 0;
                                            // The index found when the button was tapped is the
                                            // one removed here, even though yes is pressed later.
                                            NowPlayingAdapter.this.songs.remove(index);
                                            NowPlayingAdapter.this.notifyItemRemoved(index);
                                            NowPlayingAdapter.this.listener.onSongRemoved(holder.song, false);
                                        }
                                    }
                                });
                        deleteCurrentSong.show();
                    } else if (NowPlayingAdapter.this.songs.size() != NowPlayingState.nowPlaying.size()) {
                        NowPlayingAdapter.this.songs.remove(index);
                        NowPlayingAdapter.this.notifyItemRemoved(index);
                        NowPlayingAdapter.this.listener.onSongRemoved(holder.song, true);
                    } else if (NowPlayingAdapter.this.listener != null) {
                        // Removal goes ahead only when currentIndex lies inside this list, which
                        // in this branch matches the queue in size.
                        if (MusicService.currentIndex != -1 && NowPlayingAdapter.this.songs.size() > MusicService.currentIndex) {
                            /*
                            delete entry from queue
                            */
                            if (NowPlayingState.queue != null && NowPlayingState.queue.size() > 0) {
                                // The same first-match removal by id as in the confirm dialog, so
                                // a song listed twice in the queue keeps its other copy.
                                long id = NowPlayingAdapter.this.songs.get(index).getId();
                                int position = -1;
                                for (int count = 0; count < NowPlayingState.queue.size(); count++) {
                                    if (NowPlayingState.queue.get(count).getId() == id) {
                                        position = count;
                                        break;
                                    }
                                }

                                //finally remove item at the found position
                                if (position != -1)
                                    NowPlayingState.queue.remove(position);
                            }

                            // The playing song is captured before removal so its new index can be
                            // found: with songs [A, B, C, D] and currentIndex 2 (C), removing A
                            // leaves [B, C, D] and currentIndex becomes 1, while removing D keeps
                            // it at 2.
                            Song currentSong = NowPlayingAdapter.this.songs.get(MusicService.currentIndex);
                            NowPlayingAdapter.this.songs.remove(index);
                            NowPlayingAdapter.this.notifyItemRemoved(index);
                            MusicService.currentIndex = NowPlayingAdapter.this.songs.indexOf(currentSong);
                            NowPlayingAdapter.this.listener.onSongRemoved(holder.song, false);
                        }
                    }
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The index is looked up at tap time rather than taken from bind time, so it
                    // stays correct after drags and removals.
                    int currentPlayingIndex = songs.indexOf(holder.song);
                    listener.onNowPlayingSongClick(holder.song, currentPlayingIndex, sourceType, songs);
                }
            }
        });
    }

    /**
     * Copies the given list and redraws all rows; getSongs then returns the copy.
     */
    public void setSongs(List<Song> songs) {
        this.songs = new ArrayList<>();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each drag step swaps the two rows, and notifyItemMoved keeps the move animated. The
        // listener receives this adapter's own list. The playing song is read from the queue
        // first, since a row bound while paused leaves playingSong behind.
        if (MusicService.currentIndex >= 0 && MusicService.currentIndex < NowPlayingState.nowPlaying.size()) {
            playingSong = NowPlayingState.nowPlaying.get(MusicService.currentIndex);
        }
        // With nowPlaying [A, B, C] and currentIndex 1, playingSong becomes B; if nowPlaying reads
        // [B, A, C] after the move, the lookup below sets currentIndex to 0, and to -1 if B is no
        // longer there.
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onSongsUpdated(songs);
        }
        // Recomputed after every swap, in the queue, which a filtered list leaves unchanged.
        MusicService.currentIndex = NowPlayingState.nowPlaying.indexOf(playingSong);
        return true;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NowPlayingViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Views are looked up once per holder; song is the item bound last, which both click handlers
     * read.
     */
    public class NowPlayingViewHolder extends RecyclerView.ViewHolder implements TouchableViewHolder {

        public final View rootView;
        public Song song;
        TextView titleText;
        TextView artistText;
        ImageView moreButton;
        ImageView albumArt;
        RelativeLayout container;

        public NowPlayingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.litem1);
            artistText = itemView.findViewById(R.id.litem2);
            moreButton = itemView.findViewById(R.id.more);
            albumArt = itemView.findViewById(R.id.album_art);
            container = itemView.findViewById(R.id.songListLayout1);
        }

        /**
         * Light grey marks the row while it is being dragged.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * On release the row gets a flat transBlack colour, which replaces its alternating
         * drawable until the row is bound again.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.transBlack));
        }
    }
}
