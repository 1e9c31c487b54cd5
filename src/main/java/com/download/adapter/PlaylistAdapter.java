/*
 * Backs a RecyclerView of Folder rows, each showing a name, a count, a folder icon and an arrow.
 * onCreateViewHolder inflates through inflateViewHolder, and onBindViewHolder casts to
 * PlaylistViewHolder and hands it to bindItem. bindItem sets the texts, loads both icons at sizes
 * from dpToPx and attaches the navigation listeners. Navigation replaces the contents of
 * touch_outside through the activity's fragment manager. onViewRecycled clears the thumbnail so a
 * reused row starts empty.
 */
package com.download.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fragments.DownloadedSongsFragment;
import com.download.fragments2.FolderVideoFragment;
import com.download.fvd.activity.R;
import com.download.media.model.Folder;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same row layout and behaviour as the folder list, but a tap opens DownloadedSongsFragment. The
 * folders list is held as given, not copied.
 */
public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * The fields are public so bindItem and the icon loaders can write to them directly. Each is
     * found once per inflated row, and a cast throws ClassCastException if the layout's widget has
     * a different type.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public TextView nameText;
        public ImageView menuButton;
        public TextView countText;
        public VuMeterView vuMeter;


        public PlaylistViewHolder(View view) {
            super(view);

            rootView = view;
            thumbnail = (ImageView) view.findViewById(R.id.song_item_img);
            nameText = (TextView) view.findViewById(R.id.song_item_name);
            menuButton = (ImageView) view.findViewById(R.id.song_item_menu);
            countText = (TextView) view.findViewById(R.id.song_item_artist);
            vuMeter = (VuMeterView) view.findViewById(R.id.vumeter);


        }
    }

    /**
     * The source of resources for the label and the pixel sizes, the context for Glide requests
     * and the support fragment manager for navigation.
     */
    private DownlodingDownlodedList activity;
    private FolderVideoFragment dataSource;
    /**
     * Indexed by adapter position in bindItem. It must be non-null, because getItemCount reads its
     * size with no check.
     */
    private ArrayList<Folder> folders;

    public PlaylistAdapter(DownlodingDownlodedList activity, FolderVideoFragment dataSource, ArrayList<Folder> folders) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.folders = folders;
    }

    /**
     * The row and the arrow open the same fragment with the same arguments, so keep the two
     * listeners in step. Rebinding replaces them, so a recycled holder opens the folder it now
     * shows.
     */
    private void setClickListeners(PlaylistViewHolder holder, String name, ArrayList<HashMap<String, String>> songs) {
        // name and songs are captured by both anonymous listeners, which Java allows because the
        // parameters are never reassigned.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The folder name goes under "name" and its items under "list". ArrayList and
                // HashMap are both Serializable, so the Bundle accepts them.
                bundle.putString("name", name);
                bundle.putSerializable("list", songs);

                // A new fragment is made on every tap. Its arguments are the only way the folder
                // data reaches it here.
                DownloadedSongsFragment fragment = new DownloadedSongsFragment();
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                // Kept on the back stack so Back returns to the folder list.
                transaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();

                // Rebinds every row as soon as the transaction is scheduled. commit() does not run
                // it at once.
                notifyDataSetChanged();
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putSerializable("list", songs);

                DownloadedSongsFragment fragment = new DownloadedSongsFragment();
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                transaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the arrow button at iconSize pixels square, centre-cropped. bindItem asks for 20 dp.
     */
    private void loadNextIcon(PlaylistViewHolder holder, int iconSize) {
        Glide.with(activity)
                .load("")
                .error(R.drawable.ic_next)
                .override(iconSize, iconSize)
                .centerCrop()
                .into(holder.menuButton);
    }

    /**
     * Targets the thumbnail rather than the arrow, with the same sizing and crop. bindItem asks
     * for 40 dp.
     */
    private void loadDirectoryIcon(PlaylistViewHolder holder, int iconSize) {
        Glide.with(activity)
                .load("")
                .error(R.drawable.ic_directory)
                .override(iconSize, iconSize)
                .centerCrop()
                .into(holder.thumbnail);
    }

    /**
     * The density bucket's dpi over the 160 baseline. For example, 20 dp at 480 dpi gives 60 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * The parent is passed so the row's layout params resolve against it. attachToRoot stays false
     * because RecyclerView attaches the row itself.
     */
    public PlaylistViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songs_list_item, viewGroup, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(itemView);

        return viewHolder;
    }

    /**
     * The base hook runs first. Then the drawable is removed, so the old folder icon is gone until
     * bindItem loads again.
     */
    public void clearThumbnail(PlaylistViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    public void bindItem(PlaylistViewHolder holder, int position) {
        holder.nameText.setText(folders.get(position).getName());
        // The label is the fragment_songs string, a space and the count. For example, a count of 5
        // produces that string followed by " 5".
        holder.countText.setText(activity.getResources().getString(R.string.fragment_songs) + " " + String.valueOf(folders.get(position).getCount()));

        // At a density of 3.0, 40 dp gives a 120 px icon and 20 dp gives a 60 px arrow.
        loadDirectoryIcon(holder, dpToPx(40));
        loadNextIcon(holder, dpToPx(20));

        // The name and items are read from the folder at this position when it is bound. The
        // listeners keep these values until the next bind.
        setClickListeners(holder, folders.get(position).getName(), folders.get(position).getItems());
    }

    @Override
    public int getItemCount() {
        // Counts every folder. One row is bound per entry.
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast is sound because onCreateViewHolder only creates PlaylistViewHolder instances.
        bindItem((PlaylistViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Receives every holder this adapter created, so the cast to PlaylistViewHolder holds.
        clearThumbnail((PlaylistViewHolder) holder);
    }

}
