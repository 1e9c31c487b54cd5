/*
 * Lists downloaded audio records, marks the track the player is on with a VU meter, offers per-row
 * actions from a popup menu, and shows a native ad block in every seventh row starting at position
 * 0. The constructor registers the adapter on the default EventBus and creates a
 * PlaybackController. Rows read the controller's path and playing flag, while the three @Subscribe
 * handlers update it from outside events and redraw every row. Taps that start playback write to
 * the controller themselves and post the list and the index on the bus. The ad block tries a
 * Facebook native ad first and, on error, an AdMob native express ad.
 */
package com.download.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongsAdapter2 extends RecyclerView.Adapter {

    /**
     * Used for Glide requests, resources, toasts, the popup menu, the action helpers and starting
     * store activities.
     */
    private Context context;
    /**
     * Positions index into this list. The constructor keeps the caller's list, but setSongs swaps
     * in a copy.
     */
    private ArrayList<DownloadRecord> songs;
    private OnItemRemovedListener listener;
    /**
     * Holds the playback state the rows read. Both taps in this adapter and events from the bus
     * write to it.
     */
    private final PlaybackController playback;
    private StartAppNativeAd nativeAd;

    /**
     * Called with the row's bind-time position after the popup's delete action. That action does
     * not remove the record from songs, so the receiver is the one that updates the list.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }

    /**
     * One holder type carries both the song views and the ad block views. Every row inflates the
     * same layout, so rows without an ad just hide addLayout.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public TextView titleText;
        public View menuButton;
        public TextView artistText;
        public VuMeterView vuMeter;


        /**
         * addLayout wraps three alternative ad containers. Each loadAd callback that succeeds
         * makes its own container visible and sets the others to GONE.
         */
        View addLayout, addmobStartupView, addmobAdView, facebookAdView;
        NativeExpressAdView adView;
        ImageView appIcon;
        TextView adTitle, adDescription;

        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        TextView nativeAdSocialContext;
        TextView nativeAdBody;
        Button nativeAdButton;

        public SongViewHolder(View view) {
            super(view);
            rootView = view;
            thumbnail = (ImageView) view.findViewById(R.id.song_item_img);
            titleText = (TextView) view.findViewById(R.id.song_item_name);
            menuButton = view.findViewById(R.id.song_item_menu);
            artistText = (TextView) view.findViewById(R.id.song_item_artist);
            vuMeter = (VuMeterView) view.findViewById(R.id.vumeter);

            addLayout = view.findViewById(R.id.add_layout);
            addmobAdView = view.findViewById(R.id.include_addmob_add);
            addmobStartupView = view.findViewById(R.id.include_addmob_startup);
            facebookAdView = view.findViewById(R.id.include_facebook_add);
            adView = (NativeExpressAdView) view.findViewById(R.id.adView);
            appIcon = (ImageView) view.findViewById(R.id.aappicon);
            adTitle = (TextView) view.findViewById(R.id.text_title);
            adDescription = (TextView) view.findViewById(R.id.text_desc);
            nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            nativeAdButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * The listener may be null, and the delete action checks for that. Registering here means this
     * instance receives FlagHolder, IndexHolder and PathHolder events from now on. setHasStableIds
     * must be called before any observer attaches, which holds here because it runs in the
     * constructor.
     */
    public SongsAdapter2(Context context, ArrayList<DownloadRecord> songs, OnItemRemovedListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;

        // Register the event bus
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        playback = new PlaybackController(context);
        // Ids come from getItemId, which returns the position itself.
        setHasStableIds(true);

        nativeAd = new StartAppNativeAd(context);
    }

    /**
     * getFilePath() is compared with the playback path and opened as a File.
     */
    private void updatePlaybackState(int index, SongViewHolder holder) {

        String path = songs.get(index).getFilePath();
        // Album art is looked up by the record's getAlbumId() value. A null result loads only the
        // default art.
        String albumArtPath = MediaQuery.getAlbumArtPath(context, songs.get(index).getAlbumId());
         if (albumArtPath != null) {
            // When an art file is found, default_art shows while it loads and if it fails, scaled
            // to 50 dp square and centre-cropped.
            Glide.with(context)
                    .load(new File(albumArtPath))
                    .placeholder(R.drawable.default_art)
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.thumbnail);
        } else {
            Glide.with(context)
                    .load("")
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.thumbnail);
        }

        // The comparison ignores case, so a path that differs only in letter case still counts as
        // the current track. The matching row swaps its art for the meter, and every other row
        // shows its art.
        if (playback.getPath().equalsIgnoreCase(path)) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.vuMeter.resume(true);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);
        }

        // This step sets the meter's animation from the play flag for whichever row is being
        // bound. While a track plays, hidden meters on other rows are resumed as well.
        if (playback.isPlaying()) {
            holder.vuMeter.resume(true);
            try {
                notifyItemChanged(playback.getPosition());
            } catch (Exception e) {
            }

        } else {
            holder.vuMeter.stop(true);
            try {
                notifyItemChanged(playback.getPosition());
            } catch (Exception e) {
            }

        }
    }

    /**
     * Both listeners capture the position from the latest bind and index songs with it when
     * clicked. Rebinding replaces them.
     */
    private void setItemClicks(SongViewHolder holder, int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.c.a.a.b("Play Songs from FolderAudioActivity");
                File f = new File(songs.get(position).getFilePath());
                // The file is checked before any state changes. A missing file leaves the
                // controller as it was; only this row's meter is stopped and a toast is shown.
                if (f.exists()) {
                    // Position, play flag and path are set before the posts and redraws, so rows
                    // redrawn after this compare against the newly chosen track.
                    playback.setPosition(position);
                    playback.setPlaying(true);
                    playback.setPath(songs.get(position).getFilePath());
                    // Subscribers get the current list first and then the chosen index within it.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.CountHolder(position));
                    notifyItemChanged(position);
                    notifyDataSetChanged();
                } else {
                    holder.vuMeter.setVisibility(View.GONE);
                    holder.vuMeter.stop(true);
                    Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the arrow view. Every choice is handled by the listener below, and
                // the menu is inflated from popup_song.
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Follows the same steps as a row tap, so keep the two in step when
                            // either changes.
                            case R.id.popup_song_play:
                                File f = new File(songs.get(position).getFilePath());
                                if (f.exists()) {
                                    playback.setPosition(position);
                                    playback.setPlaying(true);
                                    playback.setPath(songs.get(position).getFilePath());
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.CountHolder(position));
                                    notifyItemChanged(position);
                                    notifyDataSetChanged();
                                } else {
                                    holder.vuMeter.setVisibility(View.GONE);
                                    holder.vuMeter.stop(true);
                                    Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                }

                                break;
                            case R.id.popup_song_addtoplaylist:
                                // Receives the holder, the whole list and the bound position, and
                                // uses them to add this record to a playlist.
                                new SongActionHelper(context).addToPlaylist(holder,songs, position);
                                break;
                            case R.id.popup_song_set_as_ringtone:
                                // From API 23 on, the ringtone is set only when
                                // checkWriteSettingsPermission() returns true. When it returns
                                // false, it has shown its dialog and nothing is set.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (new SongActionHelper(context).checkWriteSettingsPermission()) {
                                        new SongActionHelper(context).setAsRingtone(songs.get(position).getFilePath(), true);
                                    }
                                } else {
                                    new SongActionHelper(context).setAsRingtone(songs.get(position).getFilePath(), true);
                                }


                                break;
                            case R.id.popup_song_share:
                                // The share menu is anchored to the arrow view and gets the list
                                // and the position to pick the record.
                                new SongActionHelper(context).showShareMenu(songs, position, view);
                                break;
                            case R.id.popup_song_details:
                                // An IllegalArgumentException from the details dialog is printed
                                // and the menu continues to the redraw.
                                try {
                                    new SongActionHelper(context).showSongDetails(songs, position);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.popup_song_delete:
                                File file = new File(songs.get(position).getFilePath());
                                // The success toast appears only when File.delete() returns true.
                                // deleteFile then runs on the absolute path, and the listener is
                                // told of the position whatever delete() returned.
                                if (file.delete()) {
                                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                                }

                                SongActionHelper.deleteFile(file.getAbsolutePath());
                                if (listener != null)
                                {
                                    listener.onItemRemoved(position);
                                }
                                break;
                        }
                        // Every menu choice ends in a full redraw. Returning false does not report
                        // the click as handled.
                        notifyDataSetChanged();
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();
            }
        });
    }

    /**
     * Play or pause from elsewhere. The flag is stored and every row is redrawn, so each meter
     * resumes or stops in updatePlaybackState.
     */
    @org.greenrobot.eventbus.Subscribe
    public void PlayPauseClick(ResultHolders.FlagHolder flagHolder) {
        playback.setPlaying(flagHolder.flag);
        notifyDataSetChanged();
    }

    /**
     * Stores the index from the event and redraws all rows.
     */
    @org.greenrobot.eventbus.Subscribe
    public void PlayPosition(ResultHolders.IndexHolder indexHolder) {
        playback.setPosition(indexHolder.index);
        notifyDataSetChanged();
    }

    /**
     * Decides which row shows the meter, since each row compares its record's path against this
     * one.
     */
    @org.greenrobot.eventbus.Subscribe
    public void SongPath(ResultHolders.PathHolder pathHolder){
        playback.setPath(pathHolder.path);
        notifyDataSetChanged();
    }

    /**
     * Uses the screen's density bucket dpi over the 160 baseline. For example, 50 dp at 240 dpi
     * gives 75 px.
     */
    public int dpToPx(int dp) {
        // Uses the density scale, so 50 dp at a density of 1.5 rounds to 75 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Each position has its own view type, but every type inflates the same songs_list_item
     * layout.
     */
    public SongViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songs_list_item, viewGroup, false);
        SongViewHolder viewHolder = new SongViewHolder(itemView);

        return viewHolder;
    }


    /**
     * Builds a new Facebook native ad on each call, with the app id from TooltipHelper, and starts
     * it at the end. Its callbacks write into the holder captured here. Because each position has
     * its own view type, that holder is only reused for the same position.
     */
    public void loadAd(final SongViewHolder holder) {
        final com.facebook.ads.NativeAd facebookAd = new com.facebook.ads.NativeAd(context,TooltipHelper.facebookAppId);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");
                // The flag is static, so a loaded Facebook ad turns tooltips off for every user of
                // TooltipHelper.
                TooltipHelper.tooltipEnabled = false;

                holder.addmobStartupView.setVisibility(View.GONE);
                holder.addmobAdView.setVisibility(View.GONE);
                holder.facebookAdView.setVisibility(View.VISIBLE);

                holder.nativeAdTitle.setText(facebookAd.getAdTitle());
                holder.nativeAdSocialContext.setText(facebookAd.getAdSocialContext());
                holder.nativeAdBody.setText(facebookAd.getAdBody());
                holder.nativeAdButton.setText(facebookAd.getAdCallToAction());
                // The ad's icon is fetched and placed into nativeAdIcon by the Facebook ad library
                // itself.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.nativeAdIcon);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.nativeAdTitle);
                clickableViews.add(holder.nativeAdButton);
                // addLayout is the view the ad tracks, and only the title and the button respond
                // to clicks.
                facebookAd.registerViewForInteraction(holder.addLayout, clickableViews);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                System.out.println("Test TEst ads  inside facebook onError " + adError.getErrorMessage());
                // When Facebook fails, the startup and Facebook containers are hidden and the
                // AdMob view gets a new default request. The listener below decides whether that
                // view shows.
                holder.facebookAdView.setVisibility(View.GONE);
                holder.addmobStartupView.setVisibility(View.GONE);
                holder.adView.loadAd(new AdRequest.Builder().build());

                holder.adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    super.onAdLoaded();
                                                    /*****ads have been defined for admob add**/
                                                    holder.facebookAdView.setVisibility(View.GONE);
                                                    // AdMob succeeded, so only its container stays
                                                    // visible in the ad block.
                                                    holder.addmobAdView.setVisibility(View.VISIBLE);
                                                    holder.addmobStartupView.setVisibility(View.GONE);

                                                }

                                                @Override
                                                public void onAdFailedToLoad(int code) {
                                                    super.onAdFailedToLoad(code);
                                                    // Only the AdMob view is hidden here. With the other
                                                    // two already gone, the block shows no ad content.
                                                    holder.addmobAdView.setVisibility(View.GONE);
                                                }

                                            }
                );

                // Listener is created but never handed to the native ad
                new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onAdLoaded");
                        ArrayList<NativeAdDetails> nativeAdsList = nativeAd.getNativeAds();
                        NativeAdDetails details = null;
                        if (nativeAdsList.size() > 0) {
                            details = nativeAdsList.get(0);
                        }
                        if (details != null) {
                            details.sendImpression(context);
                            /**set Startup add condition here**/
                            holder.addmobAdView.setVisibility(View.GONE);
                            holder.facebookAdView.setVisibility(View.GONE);
                            holder.addmobStartupView.setVisibility(View.VISIBLE);

                            final String appName = details.getTitle();
                            Bitmap imageBitmap = details.getImageBitmap();
                            String appDesc = details.getDescription();
                            double rating = details.getRating();
                            final String packacgeName = details.getPackacgeName();
                            String installs = details.getInstalls();

                            holder.appIcon.setImageBitmap(imageBitmap);
                            holder.adTitle.setText(appName);
                            holder.adDescription.setText(appDesc);

                            holder.addmobStartupView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    /****Click action */
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packacgeName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packacgeName)));
                                    }

                                }
                            });
                        } else {
                            System.out.println("Test TEst ads  inside STARTUP NULLLLL");
                            holder.addmobStartupView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onError");
                        /***if startup add fails then add will get complete gone **/
                        holder.addmobStartupView.setVisibility(View.GONE);
                    }
                };

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        // Returns before any result arrives, so nothing in the block changes until a callback
        // runs.
        facebookAd.loadAd();

    }

    public void bindItem(SongViewHolder holder, final int position) {

        // The ad block shows where position % 7 == 0: positions 0, 7 and 14 get it, and position 3
        // hides it. Each such bind starts a new ad request.
        if (position % 7 == 0) {
            holder.addLayout.setVisibility(View.VISIBLE);
            loadAd(holder);

        } else {
            holder.addLayout.setVisibility(View.GONE);
        }


        holder.titleText.setText(songs.get(position).getTitle());
        // The second text line shows the record's file path.
        holder.artistText.setText(songs.get(position).getFilePath());

        // Runs after the texts are set and reloads the art and the meter state on every bind.
        updatePlaybackState(position, holder);

        setItemClicks(holder, position);
    }

    public void setSongs(List<DownloadRecord> songs) {
        // Copies into a new list, so later changes to the argument do not reach the adapter. A
        // null argument makes addAll throw NullPointerException.
        this.songs = new ArrayList<DownloadRecord>();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    /** The list the rows show now (the full list or a search result); positions index into it. */
    public ArrayList<DownloadRecord> getSongs() {
        // Returns the adapter's own list, not a copy, so changes made through it appear on the
        // next redraw.
        return songs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so each id follows a slot, not a record; after a removal, the
        // record behind an id changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView never hands the holder from
        // position 7 to position 8.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates SongViewHolder.
        bindItem((SongViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }
}
