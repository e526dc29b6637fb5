/*
 * Shows artists in a RecyclerView using the album_item row layout, filling each row with the
 * artist's art, name and song count. onCreateViewHolder and onBindViewHolder forward to typed
 * helpers that create and fill ArtistViewHolder rows. Rows alternate between two backgrounds by
 * index parity, and a tap passes the artist and the constructor's position to the
 * MusicActionListener. setItems replaces the data with a copy and redraws.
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
import com.obvevex.music.model.Artist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter {

    private final MusicActionListener listener;
    private Context context;
    private List<Artist> items;
    /**
     * Fixed when the adapter is built and reported on every artist click in place of the tapped
     * row's index.
     */
    private int position;

    /**
     * Stores the caller's list directly; setItems later replaces it with a private copy.
     */
    public ArtistAdapter(Context context, ArrayList<Artist> items, MusicActionListener listener, int position) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.position = position;
    }

    public ArtistViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item, parent, false);
        return new ArtistViewHolder(view);
    }

    public void bindViewHolder(final ArtistViewHolder holder, final int position) {
        holder.artist = items.get(position);
        // Artist rows load their art through getAlbumArt, with the album placeholder shown until
        // it arrives.
        Picasso.with(this.context).load(holder.artist.getAlbumArt()).placeholder(R.drawable.ic_album_white_24).into(holder.albumArt);
        holder.artistName.setText(holder.artist.getName());
        // A trimmed count of "0" or "1" gets "song", anything else, null included, gets "songs":
        // "0" gives "0 song", "7" gives "7 songs".
        if (holder.artist.getSongCount() != null && (holder.artist.getSongCount().trim().equals("0") || holder.artist.getSongCount().trim().equals("1")))
            holder.albumCount.setText(holder.artist.getSongCount() + " song");
        else
            holder.albumCount.setText(holder.artist.getSongCount() + " songs");
        // Even indexes use finallight2 and odd ones finallight12.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
        }
        // Each bind sets a fresh listener that reads holder.artist, so the click follows the item
        // now in the row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArtistAction(holder.artist, ArtistAdapter.this.position);
                }
            }
        });
    }

    /**
     * Copies into a new list, then notifyDataSetChanged rebinds every visible row.
     */
    public void setItems(List<Artist> items) {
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
        // Every holder comes from onCreateViewHolder, which only builds ArtistViewHolder, so the
        // cast holds.
        bindViewHolder((ArtistViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public Artist artist;
        TextView artistName;
        TextView albumCount;
        ImageView albumArt;

        /**
         * With the album row layout reused, album_name holds the artist's name and artist_name
         * holds the song count.
         */
        public ArtistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            albumArt = itemView.findViewById(R.id.album_art);
            artistName = itemView.findViewById(R.id.album_name);
            albumCount = itemView.findViewById(R.id.artist_name);
        }
    }
}
