/*
 * Binds a list of song records to RecyclerView rows that show title, artist and album art, and
 * marks the playing song with an animated VU meter instead of its art. A PlaybackController holds
 * the shared play state: path, position and playing flag. Row clicks and menu actions write that
 * state and post EventBus events, and EventBus events from elsewhere update it and rebind every
 * row. The popup menu runs play, playlist, ringtone, share, details and delete actions, then
 * reloads the album's songs. Every seventh row also shows a native ad slot, which tries Facebook
 * first and falls back to an AdMob view if that fails.
 */
package com.download.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.ResultHolders;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.media.model.DownloadRecord;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;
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
 * Adapter for one album's songs, whose rows are all SongViewHolder instances built from
 * songs_list_item.
 */
public class SongListAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources, Glide, toasts, broadcasts and the content resolver, so it must outlive
     * the adapter's use.
     */
    private Context context;
    /**
     * Per-adapter play state that decides which row shows the meter; changed by clicks and by the
     * subscriber methods.
     */
    private final PlaybackController playerState;
    /**
     * Replaced wholesale by setSongs and by the reload after each popup menu action, so holders
     * never keep their own copy.
     */
    private ArrayList<DownloadRecord> songs;
    /**
     * Album whose songs are queried again after a popup menu action; it is not the per-record
     * album id used for art.
     */
    private long albumId;
    private StartAppNativeAd nativeAd;

    public SongListAdapter(Context context, ArrayList<DownloadRecord> songs, long albumId) {
        this.context = context;
        this.songs = songs;
        this.albumId = albumId;
        EventBus.getDefault().register(this);
        playerState = new PlaybackController(context);
        // With stable ids on, getItemId is the id RecyclerView relies on, and here that id is just
        // the position.
        this.setHasStableIds(true);

        // Create a StartApp Native Ad object
        nativeAd = new StartAppNativeAd(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until setSongs or a reload supplies
        // records.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, so after a deletion every later song takes a different id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position
        // it was made for; createSongViewHolder ignores the type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSongViewHolder is the only source of holders.
        bindSongItem((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    /**
     * Sets the row's art and meter from the play state: the row whose file path matches the
     * controller's path shows the meter, and all others show art.
     */
    private void updatePlayState(final int position, final SongViewHolder holder) {

        // Art is looked up from the record's own album id, so each song can show different art.
        String albumArtPath = MediaQuery.getAlbumArtPath(context, songs.get(position).getAlbumId());
        String songPath = songs.get(position).getFilePath();
        if (albumArtPath != null) {
            // Both branches scale to a 50dp square, center-cropped, and show default_art if
            // loading fails.
            Glide.with(context).load(new File(albumArtPath)).error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop().into(holder.artImage);
        } else {
            // With no art path, the request has no file and relies on the error image.
            Glide.with(context).load("").error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop().into(holder.artImage);
        }
        // getPath() must not return null here. The comparison ignores case, so paths that
        // differ only in letter case count as the playing song.
        if (playerState.getPath().equalsIgnoreCase(songPath)) {
            // The matching row hides its art and shows the meter in the art's place.
            holder.artImage.setVisibility(View.GONE);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.vuMeter.resume(true);
        } else {
            holder.artImage.setVisibility(View.VISIBLE);
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);
        }
        // The playing flag then overrides the resume or stop above. A matching row while paused
        // keeps the meter visible but stopped. A non-matching row's meter is resumed while playing
        // but stays hidden.
        if (playerState.isPlaying()) {
            holder.vuMeter.resume(true);
            try {
                notifyItemChanged(playerState.getPosition());
            } catch (Exception e) {
            }
        } else {
            holder.vuMeter.stop(true);
            try {
                notifyItemChanged(playerState.getPosition());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Setup listeners for the different item views in song item.
     *
     * @param holder       Holder for the list item
     * @param itemPosition Position of the list item
     */
    private void setItemListeners(final SongViewHolder holder, final int itemPosition) {
        // itemPosition is fixed at bind time; the listeners are set again on every bind, so a
        // rebind refreshes it.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.c.a.a.b("Play Songs from Album Activity");
                // Playback state only changes when the file still exists on disk; a deleted file
                // leaves the current song alone.
                if (new File(songs.get(itemPosition).getFilePath()).exists()) {
                    playerState.setPosition(itemPosition);
                    playerState.setPlaying(true);
                    playerState.setPath(songs.get(itemPosition).getFilePath());
                    // The whole list is posted first, then the index of the chosen song in that
                    // list.
                    EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
                    EventBus.getDefault().post(new ResultHolders.CountHolder(itemPosition));
                    notifyItemChanged(itemPosition);
                    // Rebinding every row moves the meter off the song that was playing before.
                    notifyDataSetChanged();
                } else {
                    // A missing file only stops and hides this row's meter and shows a toast; the
                    // play state stays as it was.
                    holder.vuMeter.setVisibility(View.GONE);
                    holder.vuMeter.stop(true);
                    Toast.makeText(context, context.
                            getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            }
        });
        // Shows the popup menu when the item's menu button is clicked.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A new popup is built on each click, anchored to the menu button.
                PopupMenu popup = new PopupMenu(context, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Same checks and events as a row click; the rows are refreshed by
                                // the reload after the switch.
                                if (new File(songs.get(itemPosition).getFilePath()).exists()) {
                                    playerState.setPosition(itemPosition);
                                    playerState.setPlaying(true);
                                    playerState.setPath(songs.get(itemPosition).getFilePath());
                                    EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
                                    EventBus.getDefault().post(new ResultHolders.CountHolder(itemPosition));
                                } else {
                                    holder.vuMeter.setVisibility(View.GONE);
                                    holder.vuMeter.stop(true);
                                    Toast.makeText(context, context.
                                            getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.popup_song_addtoplaylist:
                                // The helper gets the holder, the list and the position to add the
                                // song to a playlist.
                                SongActionHelper helper = new SongActionHelper(context);
                                helper.addToPlaylist(holder, songs, itemPosition);
                                break;

                            case R.id.popup_song_set_as_ringtone:
                                // On M and above, the ringtone is set only when the write-settings
                                // check returns true; else the check has shown its dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (new SongActionHelper(context).checkWriteSettingsPermission()) {
                                        new SongActionHelper(context).setAsRingtone(songs.get(itemPosition).getFilePath(), true);
                                    }

                                } else {
                                    // Below M, no write-settings check runs before the ringtone is
                                    // set.
                                    new SongActionHelper(context).setAsRingtone(songs.get(itemPosition).getFilePath(), true);
                                }
                                break;
                            case R.id.popup_song_share:
                                new SongActionHelper(context).showShareMenu(songs, itemPosition, view);
                                break;
                            case R.id.popup_song_details:
                                // A failure in the details dialog is printed and the menu still
                                // goes on to the reload.
                                try {
                                    new SongActionHelper(context).showSongDetails(songs, itemPosition);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.popup_song_delete:
                                //Song deleted
                                File file = new File(songs.get(itemPosition).getFilePath());
                                // The success toast and the media scan run only when the file was
                                // really removed.
                                if (file.delete()) {  /*make toast*/
                                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                                    // From KitKat on, only the deleted file is rescanned; older
                                    // versions broadcast a media-mounted event for all of external
                                    // storage.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        scannerIntent.setData(Uri.fromFile(file));
                                        context.sendBroadcast(scannerIntent);
                                    } else {
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                    }
                                }
                                // Remove the song from the media store once its file is gone
                                if (!file.exists()) {
                                    // The media store row is removed by record id whenever the
                                    // file is absent, including when it was already gone before
                                    // delete was called.
                                    context.getContentResolver().
                                            delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    MediaStore.Audio.Media._ID + "=?",
                                                    new String[]{String.valueOf(songs.get(itemPosition).
                                                            getId())});
                                }
                                break;
                        }

                        // Runs after every menu item, even ones the switch does not handle. The
                        // list is replaced by a fresh query for this adapter's album, so a deleted
                        // song drops out.
                        songs = MediaQuery.getSongsByAlbumId(context, albumId);
                        notifyDataSetChanged();
                        // Returns false, reporting the click as not consumed to the popup.
                        return false;
                    }
                });
                // The menu is inflated after the listener is set and before it is shown.
                popup.inflate(R.menu.popup_song);
                popup.show();
            }
        });
    }

    // Called through EventBus when the play/pause state changes.
    @Subscribe
    public void PlayPauseClick(ResultHolders.FlagHolder flag) {
        // Play/pause events change only the flag; rebinding then starts or stops every row's
        // meter.
        playerState.setPlaying(flag.flag);
        notifyDataSetChanged();
    }

    // Called through EventBus when the playing position in the album songs list changes.
    @Subscribe
    public void PlayPosition(ResultHolders.IndexHolder position) {
        // The new index is stored, then every row is rebound.
        playerState.setPosition(position.index);
        notifyDataSetChanged();
    }

    // Called through EventBus whenever the song path changes.
    @Subscribe
    public void SongPath(ResultHolders.PathHolder path) {
        // The new path decides which row shows the meter after the rebind.
        playerState.setPath(path.path);
        notifyDataSetChanged();
    }

    /**
     * Turns dp into pixels for the Glide override sizes.
     */
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This uses the density bucket. For example, density 2.0 (320 dpi) gives 50dp × 2 = 100px,
        // rounded to the nearest pixel.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_item, parent, false);
        return new SongViewHolder(v);
    }

    /**
     * Fills the holder's ad slot. It asks for a Facebook native ad first; on error it hides that
     * container and loads the AdMob view instead.
     */
    public void loadFacebookAd(final SongViewHolder holder) {
        final com.facebook.ads.NativeAd fbAd = new com.facebook.ads.NativeAd(context, TooltipHelper.facebookAppId);
        fbAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");
                // Clears the static tooltipEnabled flag in TooltipHelper, which code elsewhere may
                // read.
                TooltipHelper.tooltipEnabled = false;
                // Only the Facebook container is left visible inside addLayout.
                holder.startupAdLayout.setVisibility(View.GONE);
                holder.addmobAdLayout.setVisibility(View.GONE);
                holder.facebookAdLayout.setVisibility(View.VISIBLE);
                // Setting the Text
                holder.nativeAdTitle.setText(fbAd.getAdTitle());
                holder.nativeAdSocial.setText(fbAd.getAdSocialContext());
                holder.nativeAdBody.setText(fbAd.getAdBody());
                holder.callToActionButton.setText(fbAd.getAdCallToAction());

                // Displays the ad icon image
                com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), holder.nativeAdIcon);
                // Register the ad layout with the native ad; the title and call-to-action are clickable
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.nativeAdTitle);
                clickableViews.add(holder.callToActionButton);
                // The whole ad layout is registered with the Facebook ad, and only the title and
                // call-to-action button respond to clicks.
                fbAd.registerViewForInteraction(holder.addLayout, clickableViews);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                System.out.println("Test TEst ads  inside facebook onError " + error.getErrorMessage());
                // Ad error callback
                holder.facebookAdLayout.setVisibility(View.GONE);
                holder.startupAdLayout.setVisibility(View.GONE);

                // Load admob Ad
                final AdRequest adRequest = new AdRequest.Builder().build();
                // AdMob gets a default request with no targeting.
                holder.adMobView.loadAd(adRequest);
                holder.adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // AdMob success leaves only its own container visible.
                        holder.facebookAdLayout.setVisibility(View.GONE);
                        holder.addmobAdLayout.setVisibility(View.VISIBLE);
                        holder.startupAdLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // failed to load ad
                        holder.addmobAdLayout.setVisibility(View.GONE);
                    }
                });


                AdEventListener listener = new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad receivedAd) {
                        System.out.println("Test TEst ads  inside STARTUP onAdLoaded");
                        // Get Native Ads details. <NativeAdDetails> object.
                        ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                        NativeAdDetails ad = null;
                        if (ads.size() > 0) {
                            ad = ads.get(0);
                        }
                        if (ad != null) {
                            // Track Ad impression
                            ad.sendImpression(context);

                            holder.addmobAdLayout.setVisibility(View.GONE);
                            holder.facebookAdLayout.setVisibility(View.GONE);
                            holder.startupAdLayout.setVisibility(View.VISIBLE);

                            String appTitle = ad.getTitle();
                            Bitmap appIcon = ad.getImageBitmap();
                            String appDescription = ad.getDescription();
                            ad.getRating();
                            final String appPackageName = ad.getPackacgeName();
                            ad.getInstalls();
                            holder.appIcon.setImageBitmap(appIcon);
                            holder.adTitle.setText(appTitle);
                            holder.adDescription.setText(appDescription);
                            holder.startupAdLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Try to open the market app, else
                                    // open the market site in the browser.
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });
                        } else {
                            System.out.println("Test TEst ads  inside STARTUP NULLLLL");
                            holder.startupAdLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onError");
                        // failed to load ad
                        holder.startupAdLayout.setVisibility(View.GONE);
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
        // Starts the async Facebook request; the callbacks above change the holder's views later,
        // when it completes.
        fbAd.loadAd();
    }

    /**
     * Sets the ad slot, then the text, then the play state, and last the click listeners for this
     * position.
     */
    public void bindSongItem(SongViewHolder holder, int position) {
        // An ad slot appears at positions 0, 7, 14 and so on: 14 % 7 is 0, so it shows an ad; 15 %
        // 7 is 1, so it is hidden. Each bind of an ad row starts a new ad request.
        if (position % 7 == 0) {
            holder.addLayout.setVisibility(View.VISIBLE);
            loadFacebookAd(holder);
        } else {
            // Other rows hide the slot but skip loading, so no ad request is made for them.
            holder.addLayout.setVisibility(View.GONE);
        }
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        // The art and meter depend on the state in playerState at the time of binding.
        updatePlayState(position, holder);
        setItemListeners(holder, position);
    }

    /**
     * Copies the given records into a new list, so later edits to the caller's list do not reach
     * the adapter; a null argument throws from addAll.
     */
    public void setSongs(List<DownloadRecord> downloadRecords) {
        songs = new ArrayList<>();
        songs.addAll(downloadRecords);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's song views plus three ad containers inside addLayout: Facebook, AdMob and
     * StartApp. The code keeps at most one of them visible.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView artImage;
        public TextView titleText;
        public TextView artistText;
        /**
         * Outer ad container, shown only on rows where position % 7 is 0.
         */
        View addLayout;
        View facebookAdLayout;
        View addmobAdLayout;
        NativeExpressAdView adMobView;
        View startupAdLayout;
        ImageView appIcon;
        TextView adTitle;
        TextView adDescription;
        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        TextView nativeAdSocial;
        TextView nativeAdBody;
        Button callToActionButton;
        public View menuButton;
        public VuMeterView vuMeter;

        /**
         * Looks up every view once per holder, so binding does no findViewById calls.
         */
        public SongViewHolder(View v) {
            super(v);
            this.rootView = v;
            artImage = (ImageView) v.findViewById(R.id.song_item_img);
            titleText = (TextView) v.findViewById(R.id.song_item_name);
            menuButton = v.findViewById(R.id.song_item_menu);
            artistText = (TextView) v.findViewById(R.id.song_item_artist);
            vuMeter = (VuMeterView) v.findViewById(R.id.vumeter);
            addLayout = v.findViewById(R.id.add_layout);
            addmobAdLayout = v.findViewById(R.id.include_addmob_add);
            // The StartApp container is found under the id include_addmob_startup.
            startupAdLayout = v.findViewById(R.id.include_addmob_startup);
            facebookAdLayout = v.findViewById(R.id.include_facebook_add);
            adMobView = (NativeExpressAdView) v.findViewById(R.id.adView);

            appIcon = (ImageView) v.findViewById(R.id.aappicon);
            adTitle = (TextView) v.findViewById(R.id.text_title);
            adDescription = (TextView) v.findViewById(R.id.text_desc);

            // Views the Facebook callback fills with the ad's icon, title, social context and
            // body.
            nativeAdIcon = (ImageView) v.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) v.findViewById(R.id.native_ad_title);
            nativeAdSocial = (TextView) v.findViewById(R.id.native_ad_social_context);
            nativeAdBody = (TextView) v.findViewById(R.id.native_ad_body);
            callToActionButton = (Button) v.findViewById(R.id.native_ad_call_to_action);
        }
    }
}
