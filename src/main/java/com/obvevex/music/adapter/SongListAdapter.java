/*
 * Shows songs as RecyclerView rows and acts as the ItemTouchAdapter that SwipeDragCallback drives.
 * A swipe calls onItemDismiss, which shows an undo Snackbar and removes the song and tells
 * SongEventListener only once the Snackbar closes without undo. A drag calls onItemMove to swap
 * entries. In mode 4 the row's button becomes a handle that asks DragStartListener to start a
 * drag; in other modes it reports a click through onSongClick. The highlight reads the static
 * NowPlayingState.nowPlaying, MusicService.currentIndex and MusicService.playState, so changes
 * there show only after rows are rebound.
 */
package com.obvevex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.obvevex.music.listener.SongEventListener;
import com.obvevex.music.listener.TouchableViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongListAdapter
        extends RecyclerView.Adapter<SongListAdapter.SongViewHolder>
        implements ItemTouchAdapter{

    private final String logTag = "SecondRecyclerAdapter";
    private final SongEventListener listener;
    private final DragStartListener dragListener;
    private List<Song> songs;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Fixed for the adapter's life. A value of 4 switches the row button to drag mode, and the
     * value is passed on to onSongSelected.
     */
    private int mode;
    private int selectedPosition = -1;
    private int lastDismissState;
    Snackbar snackbar;
    /**
     * These resource ids and the colour are picked once in the constructor from
     * NowPlayingState.theme and used for the highlighted row.
     */
    int moreIcon;
    int dragIcon;
    int accentColor;

    ArrayList<Integer> positions = new ArrayList<>();

    public SongListAdapter(Context context, ArrayList<Song> songs,
                           SongEventListener listener, DragStartListener dragListener, int mode){

        this.songs = songs;
        this.listener = listener;
        this.context = context;
        this.dragListener = dragListener;
        this.mode = mode;
        // onListEmpty fires during construction, so the listener must be ready to handle it before
        // the adapter is attached.
        if(songs.size() == 0){
            this.listener.onListEmpty();
        }

        // A theme of 1 selects the pink icons and accent. Zero and every other value fall
        // back to blue.
        if (NowPlayingState.theme == 0) {
            moreIcon = R.drawable.ic_more_vert_blue_24dp;
            dragIcon = R.drawable.ic_drag_handle_blue_24dp;
            accentColor = context.getResources().getColor(R.color.blue);
        }
        else if (NowPlayingState.theme == 1) {
            moreIcon = R.drawable.ic_more_vert_pink_24dp;
            dragIcon = R.drawable.ic_drag_handle_pink_24dp;
            accentColor = context.getResources().getColor(R.color.pink);
        }
        else {
            moreIcon = R.drawable.ic_more_vert_blue_24dp;
            dragIcon = R.drawable.ic_drag_handle_blue_24dp;
            accentColor = context.getResources().getColor(R.color.blue);
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(final ViewGroup parent, int viewType){

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.second_activity_frament_recycler_item, parent, false);



        return new SongViewHolder(v);
    }

    public List<Song> getSongs(){

        return songs;
    }

    /**
     * The swiped row stays in the list while the Snackbar is shown. The song is captured by
     * reference, so later moves do not change which song is handled.
     */
    @Override
    public void onItemDismiss(int position, final RecyclerView.ViewHolder holder){

        final Song song = songs.get(position);
        snackbar = Snackbar.make(holder.itemView, "Item removed", Snackbar.LENGTH_LONG)
                .setAction("undo", new View.OnClickListener(){
                    @Override
                    public void onClick(View view){

                        int pos = songs.indexOf(song);
                        // Undo rebinds the row at the song's current index, which brings the
                        // swiped-away view back.
                        notifyItemChanged(pos);
                    }
                }).setCallback(new Snackbar.Callback(){
            @Override
            public void onDismissed(Snackbar snackbar, int event){

                super.onDismissed(snackbar, event);
                // Position is looked up at dismissal time because the list may have been reordered
                // since the swipe.
                int pos = songs.indexOf(song);
                Log.d(logTag, "SnackBar dismissed : " + lastDismissState);
                // The song is only removed for good when the undo action was not used
                if (event != DISMISS_EVENT_ACTION) {
                    Log.d(logTag, "SnackBar not dismissed by click event");
                    // Any other close, such as a timeout or a newer Snackbar replacing this one
                    // when another row is swiped, removes the song. The listener hears of it
                    // before the list shrinks.
                    listener.onSongDismissed(song);
                    songs.remove(song);
                    notifyItemRemoved(pos);
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position){

        holder.song = songs.get(position);
        holder.titleText.setText(songs.get(position).getTitle());
        holder.subtitleText.setText(songs.get(position).getArtist());
        Picasso.with(context).load(holder.song.getAlbumArt()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        // In mode 4 the button acts as a drag handle instead of opening the song menu
        if (mode == 4) {
            holder.moreButton.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){

                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN){
                        dragListener.onStartDrag(holder);
                    }
                    // Returning false leaves the event to the view's own touch handling.
                    return false;
                }
            });
        }
        else {
            holder.moreButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    // The position comes from indexOf, which finds the first matching song, not
                    // the bound position, which may be stale after swaps.
                    listener.onSongClick(v, holder.song, songs.indexOf(holder.song));
                }
            });
        }
        // Highlights the song at MusicService.currentIndex in NowPlayingState.nowPlaying while it
        // is playing. The size check keeps get() inside the queue. Both branches set every colour
        // and icon, because holders are recycled.
        if(NowPlayingState.nowPlaying.size() > MusicService.currentIndex && NowPlayingState.nowPlaying.get(MusicService.currentIndex).getId() == holder.song.getId()
                && MusicService.playState == MusicService.PlayState.play) {
            holder.rootView.setBackgroundColor(Color.WHITE);
            holder.titleText.setTextColor(accentColor);
            holder.subtitleText.setTextColor(accentColor);
            if (mode == 4) {
                holder.moreButton.setImageResource(dragIcon);
            } else {
                holder.moreButton.setImageResource(moreIcon);
            }
        }
        else{
            // For example, with currentIndex 2 and three songs in nowPlaying, only a row whose id
            // equals the third song's id is highlighted, and only while playing. Every other row
            // takes these defaults.
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.transBlack));
            holder.titleText.setTextColor(Color.WHITE);
            holder.subtitleText.setTextColor(Color.WHITE);
            if (mode == 4) {
                holder.moreButton.setImageResource(R.drawable.ic_drag_handle_black_24dp);
            }
            else {
                holder.moreButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if (null != listener){

                    // Rebinding is only requested here and runs in a later layout pass after
                    // onSongSelected has returned, so the highlight reflects whatever state that
                    // call sets.
                    notifyDataSetChanged();
                    // indexOf gives the song's current position even after drags.
                    int pos = songs.indexOf(holder.song);

                    listener.onSongSelected(holder.song, pos, mode, songs);
                }
            }
        });
    }

    /**
     * Swaps the two entries rather than moving one and shifting the rest. On [A, B, C, D], a move
     * from 1 to 3 gives [A, D, C, B].
     */
    @Override
    public boolean onItemMove(int from, int to){

        Collections.swap(songs, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemCount(){

        return songs.size();
    }

    /**
     * Receives highlight callbacks from SwipeDragCallback while the row is dragged or swiped.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements TouchableViewHolder {

        public final View rootView;
        TextView titleText;
        TextView subtitleText;
        ImageView moreButton;
        ImageView albumArt;
        RelativeLayout songLayout;
        public Song song;


        public SongViewHolder(View view) {

            super(view);
            rootView = view;
            titleText = view.findViewById(R.id.litem1);
            subtitleText = view.findViewById(R.id.litem2);
            moreButton = view.findViewById(R.id.more);
            albumArt = view.findViewById(R.id.album_art);
            songLayout = view.findViewById(R.id.songListLayout1);


        }

        @Override
        public void onItemSelected(){

            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear(){

            // Restores the same background used for rows that are not playing.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.transBlack));
        }
    }

}
