/*
 * Fills a two-column album grid from a fixed list of Album objects, one cell per album. Binding
 * makes the art square from the RecyclerView's width and loads the art file through Glide. A tap
 * puts a new AlbumFragment, with the album's id and title as arguments, into the activity's
 * touch_outside container and adds it to the back stack. The static isLoading flag blocks further
 * taps until it is cleared elsewhere.
 */
package com.download.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fragments.AlbumFragment;
import com.download.fvd.activity.R;
import com.download.media.model.Album;

import java.io.File;
import java.util.ArrayList;

/**
 * The album grid: art, title and artist per cell. A tap opens AlbumFragment (the album's songs)
 * over the tabs, on the back stack, as ArtistAdapter and FolderAdapter open their screens.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Set by the tap that opens an album, so a second tap before the screen shows opens nothing;
     * the album page clears it when it builds its grid again.
     */
    public static boolean isLoading;

    private DownlodingDownlodedList activity;
    private ArrayList<Album> albums;
    /**
     * Read at bind time for its width, which sets the height of each cell's art.
     */
    private RecyclerView recyclerView;

    public AlbumAdapter(DownlodingDownlodedList activity, ArrayList<Album> albums, RecyclerView recyclerView) {
        this.activity = activity;
        this.albums = albums;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final Album album = albums.get(position);
        holder.titleView.setText(album.getTitle());
        holder.artistView.setText(album.getArtist());
        // Two columns: the art is a square half the grid wide.
        if (recyclerView.getWidth() > 0) holder.albumArt.getLayoutParams().height = recyclerView.getWidth() / 2;
        // A missing art path passes null to Glide, which then shows default_art; centerCrop fills
        // the square without stretching.
        Glide.with(activity)
                .load(album.getAlbumArt() != null ? new File(album.getAlbumArt()) : null)
                .placeholder(R.drawable.default_art)
                .error(R.drawable.default_art)
                .centerCrop()
                .into(holder.albumArt);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static, so one tap blocks taps on every cell of every AlbumAdapter
                // instance.
                if (isLoading) return;
                isLoading = true;
                Bundle bundle = new Bundle();
                bundle.putLong("albumId", album.getId());
                bundle.putString("albumName", album.getTitle());
                AlbumFragment fragment = new AlbumFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The four animations are enter and exit, then the pop enter and pop exit that
                // play when back returns to the grid.
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                // replace swaps out whatever is in touch_outside, and addToBackStack lets back
                // undo that swap and bring the grid back.
                transaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the previous album's art so a reused cell does not show it while Glide loads the
        // next one.
        holder.albumArt.setImageDrawable(null);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView albumArt;
        public TextView titleView;
        public TextView artistView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The views are looked up once per holder, not on every bind.
            albumArt = (ImageView) itemView.findViewById(R.id.album_item_art);
            titleView = (TextView) itemView.findViewById(R.id.album_item_title);
            artistView = (TextView) itemView.findViewById(R.id.album_item_artist);
        }
    }
}
