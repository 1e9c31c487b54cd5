/*
 * Lists folders as rows showing a name, a song count, a folder icon and an arrow, and opens a
 * SongsFragment for a folder when its row or its arrow is tapped. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which pass the work to inflateViewHolder and bindItem.
 * bindItem fills the texts, sizes both icons through dpToPx and installs new click listeners that
 * hold that folder's name and items. The hosting activity's fragment manager carries out each
 * navigation, and a recycled row has its thumbnail cleared before it is reused.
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
import com.download.fragments.SongsFragment;
import com.download.fragments2.FolderAudioFragment;
import com.download.fvd.activity.R;
import com.download.media.model.Folder;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderAdapter extends RecyclerView.Adapter{

    /**
     * Looks up the row's child views once per inflated row, so binding never searches the view
     * tree again. Each cast assumes the widget in songs_list_item has that type; a mismatch throws
     * ClassCastException when the holder is built.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public TextView nameText;
        public ImageView menuButton;
        public TextView countText;
        public VuMeterView vuMeter;

        public FolderViewHolder(View view) {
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
     * Supplies resources for the count label and for dpToPx, the context for Glide and the support
     * fragment manager used for navigation.
     */
    private DownlodingDownlodedList activity;
    private FolderAudioFragment dataSource;
    /**
     * Kept by reference, not copied, so changes the caller makes appear after a notify call. It
     * must be non-null, because getItemCount reads its size without a check.
     */
    private ArrayList<Folder> folders;

    public FolderAdapter(DownlodingDownlodedList activity, FolderAudioFragment dataSource, ArrayList<Folder> folders) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.folders = folders;
    }

    /**
     * path is the folder name that bindItem passes in, not a file system path. Both listeners
     * build the same arguments and run the same transaction. Each bind replaces them, so a
     * recycled holder opens the folder it currently shows.
     */
    private void setClickListeners(FolderViewHolder holder, String path, ArrayList<HashMap<String, String>> songs) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new Bundle and a new fragment, so repeated taps each push
                // their own back stack entry.
                Bundle bundle = new Bundle();
                bundle.putString("name", path);
                bundle.putSerializable("list", songs);

                SongsFragment fragment = new SongsFragment();
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                // replace swaps out whatever sits in touch_outside, and addToBackStack(null) keeps
                // the folder list so Back returns to it. The last two animations play on that pop.
                transaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();
                // commit() only schedules the transaction, so this full rebind of the list happens
                // right away, not after the swap.
                notifyDataSetChanged();
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", path);
                bundle.putSerializable("list", songs);

                SongsFragment fragment = new SongsFragment();
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                transaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Draws into the arrow button at iconSize by iconSize pixels, centre-cropped; bindItem passes
     * 20 dp converted to pixels.
     */
    private void loadNextIcon(FolderViewHolder holder, int iconSize) {
        Glide.with(activity)
                .load("")
                .error(R.drawable.ic_next)
                .override(iconSize, iconSize)
                .centerCrop()
                .into(holder.menuButton);
    }

    /**
     * Same sizing as the arrow loader, but it targets the thumbnail and is called with 40 dp.
     */
    private void loadDirectoryIcon(FolderViewHolder holder, int iconSize) {
        Glide.with(activity)
                .load("")
                .error(R.drawable.ic_directory)
                .override(iconSize, iconSize)
                .centerCrop()
                .into(holder.thumbnail);
    }

    /**
     * Scales by the screen's density bucket dpi over the 160 baseline. For example, 40 dp at 320
     * dpi gives 80 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * viewType plays no part, so every row inflates songs_list_item. attachToRoot is false because
     * RecyclerView adds the row itself.
     */
    public FolderViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songs_list_item, viewGroup, false);
        FolderViewHolder viewHolder = new FolderViewHolder(itemView);

        return viewHolder;
    }

    /**
     * Runs from onViewRecycled. Clearing the drawable means a reused row shows no old icon before
     * bindItem loads the new one.
     */
    public void clearThumbnail(FolderViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    public void bindItem(FolderViewHolder holder, int position) {
        holder.nameText.setText(folders.get(position).getName());
        // The label is the fragment_songs string, a space, then the count. A folder holding 12
        // items shows that string followed by " 12".
        holder.countText.setText(activity.getResources().getString(R.string.fragment_songs) + " " + String.valueOf(folders.get(position).getCount()));

        // At a density of 2.0, the 40 dp folder icon becomes 80 px and the 20 dp arrow becomes 40
        // px.
        loadDirectoryIcon(holder, dpToPx(40));
        loadNextIcon(holder, dpToPx(20));

        // The name and items are read at bind time and captured by the listeners, so a tap uses
        // the folder bound last.
        setClickListeners(holder, folders.get(position).getName(), folders.get(position).getItems());
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FolderViewHolder.
        bindItem((FolderViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearThumbnail((FolderViewHolder) holder);
    }

}
