/*
 * Shows a list of artists in a RecyclerView, one row per MediaItem, using the songs_list_item
 * layout. Binding fills the title, a songs and albums count line, a menu icon and a blurred artist
 * image. The image path comes from ArtistLookup in one of three ways: its cache, a direct request,
 * or a later callback that posts back to the UI thread. Tapping a row or its menu icon opens an
 * ArtistFragment for that artist's title and id. The fragment replaces the touch_outside container
 * and is pushed on the back stack.
 */
package com.download.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.download.fvd.activity.R;
import com.download.fragments.ArtistFragment;
import com.download.media.dialogs.ArtistLookup;
import com.download.media.dialogs.ImageUtils;
import com.download.media.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    //vars
    private ArrayList<MediaItem> artists;
    /**
     * Supplies resources, display metrics, the Glide lifecycle, the support fragment manager and
     * the UI thread for lookup callbacks.
     */
    private DownlodingDownlodedList activity;
    private com.download.fragments2.ArtistFragment dataHelper;

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show once the
     * caller notifies the adapter.
     */
    public ArtistAdapter(DownlodingDownlodedList activity, ArrayList<MediaItem> artists, com.download.fragments2.ArtistFragment dataHelper) {
        this.activity = activity;
        this.artists = artists;
        this.dataHelper = dataHelper;
    }

    @Override
    public int getItemCount() {
        // artists must not be null, since no null check is made.
        return artists.size();
    }

    @Override
    public void onBindViewHolder(final ArtistViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Fills a row in a fixed order: title, count line, menu icon, artist art, then click listeners
     * that capture this position.
     */
    public void bindItem(final ArtistViewHolder holder, final int position) {
        holder.titleView.setText(artists.get(position).getTitle());
        // The count line reads songs label, getNumberOfTracks(), " . ", album label,
        // getNumberOfAlbums(). Values 12 and 3 give "<songs> 12 . <album> 3".
        holder.countText.setText(activity.getResources().getString(R.string.fragment_songs) + " " + artists.get(position).getNumberOfTracks() + " . " + activity.getResources().getString(R.string.fragment_album) + " " + artists.get(position).getNumberOfAlbums());
        // dpToPx turns the 20 dp icon size into pixels, for example 40 px at density 2.0.
        loadIcon(holder, dpToPx(20));
        // The art may be set now or later, depending on whether ArtistLookup already has a path.
        loadArtistArt(holder, position);
        setListeners(holder, position);
    }

    /**
     * Inflates without attaching, because RecyclerView attaches the row itself; viewType is
     * ignored, so every row uses the same layout.
     */
    public ArtistViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_item, parent, false);
        ArtistViewHolder holder = new ArtistViewHolder(v);
        return holder;
    }

    /**
     * Glide draws into the menu button with ic_next as the error drawable, scaled and
     * centre-cropped to iconSize by iconSize pixels.
     */
    private void loadIcon(ArtistViewHolder holder, int iconSize) {
        Glide
                .with(activity)
                .load("")
                .error(R.drawable.ic_next)
                .override(iconSize, iconSize)
                .centerCrop()
                .into(holder.menuButton);
    }

    /**
     * Multiplies by the display density scale and rounds: 20 dp gives 30 px at density 1.5 and 40
     * px at density 2.0.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * The row and the menu icon get the same navigation action; position is the index the row had
     * when last bound.
     */
    private void setListeners(final ArtistViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys "name" and "id" carry the artist title and id to the new fragment.
                Bundle bundle = new Bundle();
                bundle.putString("name", artists.get(position).getTitle());
                bundle.putLong("id", artists.get(position).getId());
                // This ArtistFragment comes from com.download.fragments, which is not the
                // fragments2 type held in dataHelper.
                Fragment fragment = new ArtistFragment();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The first pair slides the screens in when the fragment is added; the second pair
                // runs when Back pops this entry.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                // replace swaps out whatever touch_outside holds, addToBackStack lets Back restore
                // it, and commit is queued rather than run at once.
                fragmentTransaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();
            }
        });

        // Does the same as a row tap, so the menu icon opens the artist screen instead of a popup.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("name", artists.get(position).getTitle());
                bundle.putLong("id", artists.get(position).getId());
                Fragment fragment = new ArtistFragment();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                fragmentTransaction.replace(R.id.touch_outside, fragment).addToBackStack(null).commit();

            }
        });
    }

    /**
     * Decodes the file at path as a Bitmap into a SimpleTarget, so Glide does not set the view
     * itself; onResourceReady sets a blurred copy instead.
     */
    public void loadArt(String path, final ArtistViewHolder holder) {
        Glide
                .with(activity)
                .load(new File(path))
                .asBitmap()
                .error(R.drawable.default_artist_art)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap != null) {
                            // ImageUtils.blur is called with the argument 100, and its result
                            // replaces the artist image.
                            Bitmap blurred = ImageUtils.blur(bitmap, 100);
                            holder.artistArt.setImageBitmap(blurred);
                        }
                    }
                });
    }

    /**
     * Tries sources in order: the cached path for the title; if that is null or empty,
     * requestImagePath with title and position, loading at once if it returns a path. Otherwise
     * onImagePathLoaded may supply a path later. Any exception is caught and dropped, which leaves
     * artistArt as it was.
     */
    public void loadArtistArt(final ArtistViewHolder holder, final int position) {
        try {
            ArtistLookup artistLookup = new ArtistLookup(activity) {
                @Override
                public void onImagePathLoaded(final String path) {
                    if (path != null) {
                        // runOnUiThread puts the Glide call on the main thread, whatever thread
                        // delivers the callback; a null path is ignored.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadArt(path, holder);
                            }
                        });
                    }
                }
            };
            String artistPath = artistLookup.getCachedPath(artists.get(position).getTitle());
            // matches("") is true only for an empty string, so both null and empty cached paths
            // fall through to a request.
            if (artistPath != null && !artistPath.matches("")) {
                loadArt(artistPath, holder);
            } else {
                artistPath = artistLookup.requestImagePath(artists.get(position).getTitle(), position);
                if (artistPath != null) {
                    loadArt(artistPath, holder);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Caches the row views; countText reuses the song_item_artist view, and menuButton is
     * song_item_menu.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        public ImageView artistArt;
        public ImageView menuButton;
        public TextView titleView;
        public TextView countText;
        public View rootView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.artistArt = (ImageView) itemView.findViewById(R.id.song_item_img);
            this.menuButton = (ImageView) itemView.findViewById(R.id.song_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.song_item_name);
            this.countText = (TextView) itemView.findViewById(R.id.song_item_artist);
        }
    }
}
