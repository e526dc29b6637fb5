/*
 * Lists folders in a RecyclerView, naming each row after the last segment of its path and counting
 * its songs. onCreateViewHolder inflates folder_item into a FolderViewHolder, and onBindViewHolder
 * fills it and alternates the background by row parity. A tap passes the folder and the position
 * given at construction to the MusicActionListener. setItems replaces the list with a copy and
 * redraws.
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
import com.obvevex.music.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    private final MusicActionListener listener;
    private Context context;
    private List<Folder> folders;
    /**
     * Set once at construction and sent with every folder click.
     */
    private int position;

    /**
     * The caller's list is kept as is until setItems swaps in a copy.
     */
    public FolderAdapter(Context context, ArrayList<Folder> items, MusicActionListener listener, int position) {
        this.folders = items;
        this.listener = listener;
        this.context = context;
        this.position = position;
    }

    public FolderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    public void bindViewHolder(final FolderViewHolder holder, final int position) {
        holder.folder = folders.get(position);
        // show only the last path segment as the folder name
        String name = holder.folder.getPath().substring(holder.folder.getPath().lastIndexOf("/") + 1);
        // For "/storage/music/rock" the name is "rock"; with no slash lastIndexOf is -1 so the
        // whole path is shown, and a trailing slash leaves an empty name.
        holder.folderName.setText(name);
        // Counts the folder's song list directly: 0 and 1 read "song", 2 or more "songs", so 5
        // gives "5 songs".
        int i = holder.folder.getSongs().size();
        if (i != 0 && i != 1)
            holder.songCount.setText(i + " songs");
        else
            holder.songCount.setText(i + " song");
        // Even rows take finallight2, odd rows finallight12.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.finallight12);
        }
        // Re-set on each bind so the tap reports the folder now held by this row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFolderAction(holder.folder, FolderAdapter.this.position);
                }
            }
        });
    }

    /**
     * Copies so the adapter no longer shares the caller's list; notifyDataSetChanged rebinds all
     * rows.
     */
    public void setItems(List<Folder> items) {
        this.folders = new ArrayList<>();
        this.folders.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FolderViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public Folder folder;
        TextView folderName;
        TextView songCount;
        ImageView albumArt;

        /**
         * folder_item reuses the album_name and artist_name ids for the folder name and the song
         * count.
         */
        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            albumArt = itemView.findViewById(R.id.album_art);
            folderName = itemView.findViewById(R.id.album_name);
            songCount = itemView.findViewById(R.id.artist_name);
        }
    }
}
