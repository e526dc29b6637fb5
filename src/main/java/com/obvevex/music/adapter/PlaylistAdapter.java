/*
 * Binds a list of Playlist items into RecyclerView rows showing cover art, name and a song count.
 * Each row's delete button asks for confirmation in a dialog built on dialogContext, then removes
 * the playlist and reports it through MusicActionListener.onPlaylistDeleted. Tapping a row reports
 * the playlist, listType and the whole list through onPlaylistSongSelected. The adapter works on
 * the list given to the constructor until setPlaylists swaps in a private copy, so deletions
 * before that also change the caller's list.
 */
package com.obvevex.music.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.music.R;
import com.obvevex.music.model.Playlist;
import com.obvevex.music.listener.MusicActionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter
        extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>{

    private final MusicActionListener listener;
    private List<Playlist> playlists;
    private Context context;
    /**
     * Used only to build the delete dialog, kept apart from context, which Picasso loads art with.
     */
    private Context dialogContext;
    private int listType;

    public PlaylistAdapter(Context context, Context dialogContext, ArrayList<Playlist> playlists,
                           MusicActionListener listener, int listType){

        this.playlists = playlists;
        this.listener = listener;
        this.context = context;
        this.dialogContext = dialogContext;
        this.listType = listType;
    }

    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(final ViewGroup parent, int viewType){

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false);



        return new PlaylistViewHolder(v);
    }

    /**
     * Returns the live list, not a copy, so callers see deletions made by the adapter.
     */
    public List<Playlist> getPlaylists(){

        return playlists;
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position){

        // The handlers below read holder.playlist when clicked rather than capturing position, so
        // they act on whatever the holder shows at that moment.
        holder.playlist = playlists.get(position);
        Picasso.with(context).load(holder.playlist.getAlbumArtPath()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        holder.albumName.setText(holder.playlist.getName());

        // Song count is a string. Null shows "no song", and a trimmed "0" or "1" takes the
        // singular, as in "1 song" or "0 song". Anything else is plural, so "12" gives "12 songs".
        // The untrimmed value is what gets displayed.
        if(holder.playlist.getSongCount() == null) {
            holder.artistName.setText("no song");
        }
        else if(holder.playlist.getSongCount().trim().equals("0") ||
                    holder.playlist.getSongCount().trim().equals("1")){
            holder.artistName.setText(holder.playlist.getSongCount() + " song");
        }
        else {
            holder.artistName.setText(holder.playlist.getSongCount() + " songs");
        }

        // Even positions get one background and odd positions the other. Both cases are set
        // because holders are recycled.
        if(position%2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        }
        else{
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                new AlertDialog.Builder(dialogContext,
                        android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                        .setTitle(R.string.do_u_really_want_to_delete)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){

                                        // The position is looked up again when the user confirms,
                                        // since the list may have changed after the row was bound;
                                        // a playlist already gone is left alone.
                                        int pos = playlists.indexOf(holder.playlist);
                                        if (pos == -1) return;
                                        playlists.remove(pos);
                                        notifyItemRemoved(pos);
                                        // Reports the removed playlist's id and the count left, so
                                        // deleting one of three passes 2.
                                        listener.onPlaylistDeleted(holder.playlist.getId(), playlists.size());
                                    }
                                }).show();

            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if (null != listener){
                    // Passes the adapter's own list, the same object the delete handler edits.
                    listener.onPlaylistSongSelected(holder.playlist, listType, playlists);
                }
            }
        });


    }

    /**
     * Copies the items into a new ArrayList, so later deletions no longer touch the caller's list,
     * then redraws every row.
     */
    public void setPlaylists(final List<Playlist> playlists) {
        this.playlists = new ArrayList<>();
        this.playlists.addAll(playlists);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount(){

        return playlists.size();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        ImageView albumArt;
        ImageView deleteButton;
        TextView albumName;
        TextView artistName;
        public Playlist playlist;


        public PlaylistViewHolder(View view) {

            super(view);
            rootView = view;
            albumArt = view.findViewById(R.id.album_art);
            deleteButton = view.findViewById(R.id.delete);
            albumName = view.findViewById(R.id.album_name);
            artistName = view.findViewById(R.id.artist_name);
        }

    }

}
