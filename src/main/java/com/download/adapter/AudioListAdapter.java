/*
 * Shows a list of download records as rows with title, artist and album art. The row whose file
 * path matches the shared PlaybackController's path, ignoring case, swaps its art for an animated
 * VU meter. Row taps start playback through playSong, which updates the controller and posts the
 * list and position on the default EventBus. Three @Subscribe handlers write incoming player
 * events into the same controller and rebind every row. Multi-selection is kept in a
 * SparseBooleanArray keyed by position, and while any row is selected a row tap only logs. Every
 * seventh row also hosts an ad slot that tries a Facebook native ad first and falls back to AdMob.
 */
package com.download.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.download.fvd.activity.R;
import com.download.fvd.task.ResultHolders.CountHolder;
import com.download.fvd.task.ResultHolders.FlagHolder;
import com.download.fvd.task.ResultHolders.IndexHolder;
import com.download.fvd.task.ResultHolders.ItemsHolder;
import com.download.fvd.task.ResultHolders.PathHolder;
import com.download.fvd.helper.TooltipHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display audio items, handles item selection and list ads.
 */
public class AudioListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the current path, position and playing flag. playSong and the EventBus handlers write
     * these values, and updatePlaybackState reads them to choose which row shows the meter and
     * whether that meter runs.
     */
    private final com.download.fvd.player.PlaybackController player;
    private Context context;

    /**
     * Stores only true values, because deselecting deletes the key, so size() is the number of
     * selected rows. Keys are raw positions and are not remapped when the list is replaced or
     * reloaded.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Positions passed to binding, clicks and playSong index directly into this list. setSongs
     * replaces it with a copy, and the popup menu handler replaces it with a fresh MediaQuery
     * result.
     */
    private ArrayList<com.download.media.model.DownloadRecord> songs;
    /**
     * Created once per adapter from the constructor's context and read only inside the StartApp
     * listener built in loadAds.
     */
    private StartAppNativeAd nativeAd;

    public AudioListAdapter(Context context, ArrayList<com.download.media.model.DownloadRecord> songs) {
        selectedItems = new SparseBooleanArray();
        this.context = context;
        this.songs = songs;
        EventBus.getDefault().register(this);
        player = new com.download.fvd.player.PlaybackController(context);
        nativeAd = new StartAppNativeAd(context);

    }

    /**
     * Loads the row's art and then decides from two separate checks what the row shows. The path
     * match decides between art and meter. The playing flag decides whether the meter runs or is
     * stopped.
     */
    private void updatePlaybackState(int position, AudioViewHolder holder) {

        // The art path is looked up by getAlbumId(). A null result takes the else branch.
        final String albumArtPath = com.download.media.dialogs.MediaQuery.getAlbumArtPath(context, songs.get(position).getAlbumId());
        final String songPath = songs.get(position).getFilePath();
        // When MediaQuery finds art for the album, it is loaded from the file and center-cropped
        // to 50 dp square, with the default art shown both while loading and on failure.
        if (albumArtPath != null) {
            Glide.with(context)
                    .load(new File(albumArtPath))
                    .placeholder(R.drawable.default_art)
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.artImage);

        } else {
            // With no art path there is no placeholder, so the row ends up on the error drawable,
            // which is the same default art, at the same 50 dp size.
            Glide.with(context)
                    .load("")
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.artImage);
        }

        // The row whose file path equals the player's path, ignoring case, swaps its art for the
        // VU meter.
        if (player.getPath().equalsIgnoreCase(songPath)) {
            holder.artImage.setVisibility(View.GONE);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.vuMeter.resume(true);
        } else {
            holder.artImage.setVisibility(View.VISIBLE);
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);

        }


        // This check runs after the path check. A matching row whose player is paused therefore
        // keeps its meter visible but stopped. Non-matching rows resume or stop a meter that is
        // already hidden. Both branches ask for a rebind of the player's stored position and
        // ignore any exception that call throws.
        if (player.isPlaying()) {
            holder.vuMeter.resume(true);
            try {
                notifyItemChanged(player.getPosition());
            } catch (Exception e) {
            }
        } else {
            holder.vuMeter.stop(true);
            try {
                notifyItemChanged(player.getPosition());
            } catch (Exception e) {
            }
        }

    }
    /**
     * Both listeners are installed again on every bind and capture this bind's position, so a
     * recycled holder always acts on the item it currently shows.
     */
    private void setupClickListeners(final AudioViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap plays only when nothing is selected. For example, with one row selected
                // getSelectedCount() returns 1, and the tap just logs.
                if (getSelectedCount() <= 0) {
                    System.out.println("PLay clicked");
                    com.c.a.a.b("Play Audio Songs from SongsFragment songs list");
                    // Existence is checked on getFilePath's path. A missing file goes to
                    // playSong's not-found branch.
                    playSong(player, songs, new File(songs.get(position).getFilePath()).exists(), holder, position);
                    // Rebinds every row so the meter leaves the previously playing row and appears
                    // on this one.
                    notifyDataSetChanged();
                } else {
                    System.out.println("PLay clicked else");

                }
            }
        });

        // Builds a popup from popup_song each time the menu button is pressed. The chosen item is
        // handed to SongActionHelper together with the holder, the position, the player and
        // whether the file still exists.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public boolean onMenuItemClick(MenuItem item) {
                        final com.download.media.dialogs.SongActionHelper dialogHelper = new com.download.media.dialogs.SongActionHelper(context);
                        dialogHelper.handleSongMenuItem(v,item, songs, holder, position,player,new File(songs.get(position).getFilePath()).exists());
                        // After the helper acts, the list is reloaded from MediaQuery.getAllSongs,
                        // replacing whatever setSongs last installed.
                        songs = com.download.media.dialogs.MediaQuery.getAllSongs(context);
                        notifyDataSetChanged();
                        // The action has already run and the list has been reloaded, so this
                        // return value does not change the outcome.
                        return false;
                    }

                });
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_song, popup.getMenu());
                popup.show();

            }
        });

    }

    /**
     * Listener for click events on the music controls, received through an EventBus
     *
     * @param flagHolder Flag received from the click listeners on the UI
     */
    @Subscribe
    public void PlayPauseClick(FlagHolder flagHolder) {


        // Only the playing flag changes here. The full rebind then resumes or stops the meter on
        // whichever row matches the player's path.
        player.setPlaying(flagHolder.flag);
        notifyDataSetChanged();
    }

    /**
     * Listener for click events on the music controls, received through an EventBus
     *
     * @param indexHolder a data holder with a an index representing the position of the song in the playlist
     */
    @Subscribe
    public void PlayPosition(IndexHolder indexHolder) {


        // The position is only stored. It is what updatePlaybackState asks to rebind, while the
        // row that shows the meter is still chosen by path.
        player.setPosition(indexHolder.index);
        notifyDataSetChanged();
    }

    /**
     * Listener for click events on the music controls, received through an EventBus
     *
     * @param pathHolder The path along with filename string which needs to be played
     */
    @Subscribe
    public void SongPath(PathHolder pathHolder) {

        // A new path moves the meter. After the rebind, only rows whose file path equals it,
        // ignoring case, hide their art.
        player.setPath(pathHolder.path);
        notifyDataSetChanged();
    }


    /**
     * Inflate a new item view and it's wrapping ViewHolder
     */
    public AudioViewHolder createAudioViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params and leaves
        // attaching the row to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.songs_list_item, viewGroup, false);

        return new AudioViewHolder(view);
    }


    /**
     * Remove selected selections
     */
    public void clearSelection() {
        // A fresh array is swapped in instead of clearing the old one. Any array a caller got
        // earlier from getSelectedItems therefore keeps its old contents.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // A missing key reads as false. If position 3 is absent, this call puts (3, true), and a
        // second call deletes key 3 again.
        setSelected(position, !selectedItems.get(position));
    }

    public void setSelected(int position, boolean selected) {
        // Deselected positions are deleted rather than stored as false, which keeps
        // getSelectedCount equal to the number of selected rows.
        if (selected) {
            selectedItems.put(position, selected);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Fills the row's ad slot. A Facebook native ad is requested first. On success it fills the
     * Facebook layout and hides the AdMob and StartApp layouts. On error the Facebook layout is
     * hidden and an AdMob native express ad is requested for the same row.
     */
    public void loadAds(final  AudioViewHolder holder){
        final com.facebook.ads.NativeAd facebookAd
                = new com.facebook.ads.NativeAd(context, TooltipHelper.facebookAppId);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");
                TooltipHelper.tooltipEnabled=false;
                // At most one of the three ad layouts is meant to show, so loading the Facebook ad
                // hides the other two before filling its own views.
                holder.adMobStartupLayout.setVisibility(View.GONE);
                holder.adMobAddLayout.setVisibility(View.GONE);
                holder.facebookAdLayout.setVisibility(View.VISIBLE);
                holder.nativeAdTitleText.setText(facebookAd.getAdTitle());
                holder.nativeAdSocialText.setText(facebookAd.getAdSocialContext());
                holder.nativeAdBodyText.setText(facebookAd.getAdBody());
                holder.nativeAdButton.setText(facebookAd.getAdCallToAction());
                com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.nativeAdIcon);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.nativeAdTitleText);
                clickableViews.add(holder.nativeAdButton);
                // Register the Title and CTA button to listen for clicks.
                facebookAd.registerViewForInteraction(holder.addLayout, clickableViews);
            }


            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // Ad error callback
                System.out.println("Test TEst ads  inside facebook onError "+ error.getErrorMessage());
                // This is the fallback path. The AdMob listener shows the AdMob layout when its ad
                // loads and hides it again on failure, while the Facebook and StartApp layouts
                // stay hidden.
                holder.facebookAdLayout.setVisibility(View.GONE);
                // Load AdMob ads instead
                holder.adMobStartupLayout.setVisibility(View.GONE);
                holder.adMobView.loadAd(new AdRequest.Builder().build());
                holder.adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        holder.facebookAdLayout.setVisibility(View.GONE);
                        holder.adMobAddLayout.setVisibility(View.VISIBLE);
                        holder.adMobStartupLayout.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        holder.adMobAddLayout.setVisibility(View.GONE);
                    }
                });
               new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        NativeAdDetails adDetails = null;
                        System.out.println("Test TEst ads  inside STARTUP onAdLoaded");
                        ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds(); // get NativeAds list
                        if (ads.size() > 0) {
                            adDetails = ads.get(0);
                        }
                        if(adDetails != null) {
                            adDetails.sendImpression(context);
                            holder.adMobAddLayout.setVisibility(View.GONE);
                            holder.facebookAdLayout.setVisibility(View.GONE);
                            holder.adMobStartupLayout.setVisibility(View.VISIBLE);
                            final String title = adDetails.getTitle();
                            Bitmap icon = adDetails.getImageBitmap();
                            String description = adDetails.getDescription();

                            float rating = adDetails.getRating();
                            final String packacgeName = adDetails.getPackacgeName();
                            String installs = adDetails.getInstalls();

                            holder.appIcon.setImageBitmap(icon);
                            holder.adTitleText.setText(title);


                            holder.adDescText.setText(description);

                            holder.adMobStartupLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packacgeName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packacgeName)));
                                    }
                                }
                            });
                        } else {
                            System.out.println("Test TEst ads  inside STARTUP NULLLLL");
                            holder.adMobStartupLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        // Unable to receive ad
                        System.out.println("Test TEst ads  inside STARTUP onError");
                        holder.adMobStartupLayout.setVisibility(View.GONE);
                    }
                };
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        // The request starts only after the listener is set, so both the loaded and the error
        // outcome reach the callbacks above.
        facebookAd.loadAd();

    }
    /**
     * Replace the content of a view (invoked by the layout manager)
     */
    public void bindAudioItem(AudioViewHolder holder, int position) {

        // Positions divisible by 7, such as 0, 7 and 14, show the ad slot and start a new ad
        // request on every bind. Every other row hides the slot, which also clears a slot left
        // visible on a recycled holder.
        if (position%7==0){
            holder.addLayout.setVisibility(View.VISIBLE);
            loadAds(holder);

        }else
        {
            holder.addLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        // Selected rows get a half-transparent red background. Unselected rows get 0, which is
        // fully transparent and resets a recycled row that was selected before.
        if (selectedItems != null)
            holder.itemView.setBackgroundColor(selectedItems.get(position) ? 0x80B71C1C : 0);

        // Art, meter state and listeners are set on every bind, so nothing from the holder's
        // previous item survives.
        updatePlaybackState(position, holder);
        setupClickListeners(holder, position);
    }

    /**
     * Plays the selected audio item, or reports a missing file
     */
    public void playSong(com.download.fvd.player.PlaybackController player, ArrayList<com.download.media.model.DownloadRecord> songs, boolean exists, AudioViewHolder holder, int position) {

        // For an existing file, the controller gets the position, the playing flag and the path,
        // and then the list and the position are posted on the EventBus. For a missing file, only
        // this row's meter is hidden and stopped, and a not-found toast is shown.
        if (exists) {
                player.setPosition(position);
                player.setPlaying(true);
                player.setPath(songs.get(position).getFilePath());
            // Posts this.songs, the list the rows currently index into, so the posted position
            // refers to the tapped item.
            EventBus.getDefault().post(new ItemsHolder(this.songs));
            EventBus.getDefault().post(new CountHolder(position));
                notifyItemChanged(position);
            // The full rebind after the single-item change also updates the previously playing
            // row, which loses its meter.
            notifyDataSetChanged();
        } else {
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);
            Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();

            notifyDataSetChanged();
        }
    }

    /**
     * Set the new ArrayList (invoked when list changes)
     */

    public void setSongs(List<com.download.media.model.DownloadRecord> newSongs) {
        // Copies into a new list, so later additions or removals on the caller's list do not reach
        // the adapter. Selection keys are kept as they were.
        songs = new ArrayList<>();
        songs.addAll(newSongs);
        notifyDataSetChanged();
    }


    /**
     * Get items currently selected
     *
     * @return number of selected items
     */
    public int getSelectedCount() {
        // Counts keys only. Because deselection deletes keys, this equals the number of selected
        // rows, and it is 0 after clearSelection.
        return selectedItems.size();
    }

    /**
     * Converts the current density independent pixel measurement in the to a pixel measurement
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return Integer value representing the dp measurement transformed to the current density pixel independant measurement
     */
    public int dpToPx(int dp) {
        // Density bucket dpi over 160: at 480 dpi, 50 dp becomes 150 px.
        float px = dp * context.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }


    /**
     * Method invoked when an item view has been recycled
     */
    public void recycleViewHolder(AudioViewHolder holder) {
        // Clearing the drawable drops the image reference held by the recycled row's art view
        // until the next bind loads new art.
        super.onViewRecycled(holder);
        holder.artImage.setImageDrawable(null);
    }

    /**
     * Get selected items
     *
     * @return SparseBooleanArray with selected positions
     */
    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy. clearSelection replaces it, so callers must fetch it
        // again after clearing.
        return selectedItems;
    }

    /** The list the rows show now (the full list or a search result); positions index into it. */
    public ArrayList<com.download.media.model.DownloadRecord> getSongs() {
        return songs;
    }


    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so binding is never asked for a position.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType is not overridden, so every row uses the same type and every holder
        // comes from createAudioViewHolder, which makes this cast hold.
        bindAudioItem((AudioViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAudioViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((AudioViewHolder) holder);
    }

    /**
     * Class providing static information about each item in the list and providing easy access to item views
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row. Its click listener starts playback when no row is selected.
         */
        public  View rootView;
        public  ImageView artImage;
        public TextView nameText;
        public  TextView artistText;
        public  View menuButton;
        /**
         * Shown in place of artImage on the row whose file path is the player's current path.
         */
        public VuMeterView vuMeter;
        Button installButton;

        //Startup ads
        NativeExpressAdView adMobView;
        View adMobAddLayout;
        View adMobStartupLayout;
        ImageView appIcon;
        TextView adTitleText;
        TextView adDescText;
        /**
         * Container of the ad slot. bindAudioItem shows it only at positions divisible by 7, and
         * the Facebook ad registers it for clicks.
         */
        View addLayout;
        View facebookAdLayout;
        TextView nativeAdTitleText;
        TextView nativeAdSocialText;
        TextView nativeAdBodyText;
        ImageView nativeAdIcon;
        Button nativeAdButton;

        /**
         * Looks up every child view once here, so binding needs no findViewById calls.
         */
        public AudioViewHolder(View audioItemView) {
            super(audioItemView);
            rootView = audioItemView;
            artImage = (ImageView) audioItemView.findViewById(R.id.song_item_img);
            nameText = (TextView) audioItemView.findViewById(R.id.song_item_name);
            menuButton = audioItemView.findViewById(R.id.song_item_menu);
            artistText = (TextView) audioItemView.findViewById(R.id.song_item_artist);
            vuMeter = (VuMeterView) audioItemView.findViewById(R.id.vumeter);
            addLayout = audioItemView.findViewById(R.id.add_layout);
            adMobAddLayout = audioItemView.findViewById(R.id.include_addmob_add);
            adMobStartupLayout = audioItemView.findViewById(R.id.include_addmob_startup);
            facebookAdLayout = audioItemView.findViewById(R.id.include_facebook_add);
            adMobView = (NativeExpressAdView) audioItemView.findViewById(R.id.adView);
            appIcon = (ImageView) audioItemView.findViewById(R.id.aappicon);
            adTitleText = (TextView) audioItemView.findViewById(R.id.text_title);
            adDescText = (TextView) audioItemView.findViewById(R.id.text_desc);
            installButton = (Button) audioItemView.findViewById(R.id.install);
            nativeAdIcon = (ImageView) audioItemView.findViewById(R.id.native_ad_icon);
            nativeAdTitleText = (TextView) audioItemView.findViewById(R.id.native_ad_title);
            nativeAdSocialText = (TextView) audioItemView.findViewById(R.id.native_ad_social_context);
            nativeAdBodyText = (TextView) audioItemView.findViewById(R.id.native_ad_body);
            nativeAdButton = (Button) audioItemView.findViewById(R.id.native_ad_call_to_action);

        }
    }

}
