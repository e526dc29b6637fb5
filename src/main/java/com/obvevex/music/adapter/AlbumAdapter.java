/*
 * Feeds a RecyclerView with album rows: onCreateViewHolder inflates album_item into an
 * AlbumViewHolder, and onBindViewHolder fills it with the album's art, name and song count. Rows
 * alternate between two background drawables by index parity. A row tap hands the album and the
 * position passed to the constructor to the MusicActionListener. setItems swaps in a copy of a new
 * list and redraws every row.
 */
package com.obvevex.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.music.R;
import com.obvevex.music.listener.MusicActionListener;
import com.obvevex.music.model.Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private final MusicActionListener listener;
    private Context context;
    private List<Album> items;
    /**
     * Fixed at construction and sent with every album click, whatever row was tapped.
     */
    private int position;

    /**
     * Keeps the caller's list itself rather than a copy, so the adapter shares that list until
     * setItems replaces it.
     */
    public AlbumAdapter(Context context, ArrayList<Album> items, MusicActionListener listener, int position) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.position = position;
    }

    public AlbumViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    public void bindViewHolder(final AlbumViewHolder holder, final int position) {
        holder.album = items.get(position);
        // The placeholder icon shows in the row until Picasso delivers this album's art.
        Picasso.with(this.context).load(holder.album.getAlbumArt()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        holder.albumName.setText(holder.album.getName());
        // A trimmed count of "0" or "1" gets the singular word, so "1" gives "1 song" and "12"
        // gives "12 songs"; a null count falls to the plural branch.
        if (holder.album.getSongCount() != null && (holder.album.getSongCount().trim().equals("0") || holder.album.getSongCount().trim().equals("1")))
            holder.artistName.setText(holder.album.getSongCount() + " song");
        else
            holder.artistName.setText(holder.album.getSongCount() + " songs");
        // Even rows get finallight2 and odd rows finallight12, so row 3 takes finallight12.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
        }
        // A new listener is set on each bind, replacing the one left from the row's previous item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAlbumAction(holder.album, AlbumAdapter.this.position);
                }
            }
        });
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter;
     * notifyDataSetChanged then rebinds all visible rows.
     */
    public void setItems(List<Album> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AlbumViewHolder instances.
        bindViewHolder((AlbumViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds the row views found once at creation and the album bound last, which the click handler
     * reads.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public Album album;
        TextView albumName;
        TextView artistName;
        ImageView albumArt;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            albumArt = itemView.findViewById(R.id.album_art);
            albumName = itemView.findViewById(R.id.album_name);
            artistName = itemView.findViewById(R.id.artist_name);
        }
    }
}
