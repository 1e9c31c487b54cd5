/*
 * Shows a list of video files as rows with the title, the file path and a thumbnail that Glide
 * loads from that path. Tapping a row, or choosing play from its menu, posts the whole list and
 * the row's position on the default EventBus. Share, details and delete use SongActionHelper, and
 * delete also reports the position to the optional SongDeleteListener. Every seventh row hosts an
 * ad slot that tries a Facebook native ad and falls back to AdMob. Item ids and view types both
 * equal the position.
 */
package com.download.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import com.download.fvd.task.ResultHolders.SegmentsHolder;
import com.download.fvd.task.ResultHolders.SizeHolder;
import com.download.fvd.helper.TooltipHelper;
import com.download.media.dialogs.SongActionHelper;
import com.download.fragments.DownloadedSongsFragment;
import com.download.media.model.VideoFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListAdapter2 extends RecyclerView.Adapter {

    private Context context;

    private DownloadedSongsFragment mediaSource;
    private SongViewHolder selectedHolder;
    private int selectedPosition = -1;
    /**
     * May be null. The delete action checks for null before calling it.
     */
    private SongDeleteListener deleteListener;
    private StartAppNativeAd nativeAd;

    /**
     * Row positions index into this list. setSongs replaces it with a copy, while the constructor
     * keeps the caller's list as given.
     */
    private ArrayList<VideoFile> songs;


    public SongListAdapter2(Context context, DownloadedSongsFragment mediaSource, ArrayList<VideoFile> songs,SongDeleteListener deleteListener) {
        this.context = context;
        this.mediaSource = mediaSource;
        this.deleteListener=deleteListener;
        this.songs=songs;
        // The stable ids are the positions themselves (see getItemId), so an item's id shifts
        // whenever rows before it are removed.
        setHasStableIds(true);
        nativeAd = new StartAppNativeAd(context);

    }

/**
 * Both listeners are installed again on every bind with this bind's position, so a recycled holder
 * always acts on the item it now shows.
 */
private void setupClickListeners(final SongViewHolder holder, final int position) {
    holder.rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Posts the list first and then the position. This is the same pair of events the
            // menu's play item sends.
            EventBus.getDefault().post(new SegmentsHolder(songs));
            EventBus.getDefault().post(new SizeHolder(position));


        }
    });

    holder.menuButton.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(context, v);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public boolean onMenuItemClick(MenuItem item) {
                    // The item ids come from popup_video_song. A choice with none of these ids
                    // only triggers the rebind below.
                    switch (item.getItemId()) {
                        case R.id.popup_song_play:

                            EventBus.getDefault().post(new SegmentsHolder(songs));
                            EventBus.getDefault().post(new SizeHolder(position));

                            break;
                        case R.id.popup_song_share:
                            SongActionHelper dialogHelper = new SongActionHelper(context);
                            dialogHelper.shareVideo(songs, position);
                            break;
                        case R.id.popup_song_details:
                            // An IllegalArgumentException from the details helper is caught and
                            // printed, so the menu still closes and the list still rebinds.
                            try {
                                SongActionHelper detailsHelper = new SongActionHelper(context);
                                detailsHelper.showVideoDetails(songs, position);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            break;
                        // The success toast shows only when File.delete returns true.
                        // SongActionHelper.deleteFile is still called with the absolute path
                        // either way, and a non-null listener is told the position either way.
                        case R.id.popup_song_delete:
                            File file = new File(songs.get(position).getPath());
                            if(file.delete()) {
                                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                            }

                            SongActionHelper.deleteFile(file.getAbsolutePath());
                            if (deleteListener!=null)deleteListener.onSongDeleted(position);
                            break;
                    }
                    // Every choice, including share and details, ends in a full rebind.
                    notifyDataSetChanged();
                    return false;
                }
            });

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_video_song, popup.getMenu());
            popup.show();

        }
    });
}


    /**
     * Converts the current density independent pixel measurement in the to a pixel measurement
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return Integer value representing the dp measurement transformed to the current density pixel independant measurement
     */
    public int dpToPx(int dp) {
        // Scales by the screen's density (its dpi bucket over 160). On a 320 dpi screen, 50 dp
        // gives 50 * 2.0 = 100 px; at 240 dpi it gives 75 px, rounded to the nearest pixel.
        float px = dp * context.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }

    /**
     * Inflates the same songs_list_item row layout as the audio list. The parent supplies only
     * layout params and is not attached to.
     */
    public  SongListAdapter2.SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.songs_list_item, parent, false);

        return new SongViewHolder(view);
    }
    /**
     * Fills the row's ad slot. A Facebook native ad is requested first. On success it fills the
     * Facebook layout and hides the AdMob and StartApp layouts. On error the Facebook layout is
     * hidden and an AdMob native express ad is requested for the same row.
     */
    public void loadAds(final  SongViewHolder holder){
        final com.facebook.ads.NativeAd facebookAd
                = new com.facebook.ads.NativeAd(context, TooltipHelper.facebookAppId);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");
                TooltipHelper.tooltipEnabled=false;
                    holder.adMobStartupLayout.setVisibility(View.GONE);
                    holder.adMobAddLayout.setVisibility(View.GONE);
                    // At most one ad layout is meant to show, so the Facebook layout becomes
                    // visible only after the other two are hidden.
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
               // This is the fallback path. The AdMob listener shows its layout when the ad loads
               // and hides it on failure, while the Facebook and StartApp layouts stay hidden.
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
                            String category = adDetails.getInstalls();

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
        // The request starts only after the listener is set, so both outcomes reach the callbacks
        // above.
        facebookAd.loadAd();

    }

    public void bindSongItem(SongViewHolder holder, int position) {
        // Positions divisible by 7, such as 0, 7 and 14, show the ad slot and request a new ad on
        // each bind. All other rows hide the slot, so a recycled holder does not keep one.
        if (position%7==0){
            holder.addLayout.setVisibility(View.VISIBLE);
           loadAds(holder);

        }else
        {
            holder.addLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(songs.get(position).getTitle());
        // The second text line shows the file path, the same value the thumbnail is loaded from.
        holder.artistText.setText(songs.get(position).getPath());
        String path=songs.get(position).getPath();
        // The thumbnail is loaded straight from the file and center-cropped to 50 dp square, with
        // the default art shown while it loads or if it fails. A null path shows only the default
        // art, through the error drawable.
        if (path!=null){
            Glide.with(context)
                    .load(new File(path))
                    .placeholder(R.drawable.default_art)
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.artImage);

        }
        else
        {
            Glide.with(context)
                    .load("")
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.artImage);
        }
        if(selectedHolder != null) selectedHolder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.viewBg));
        selectedPosition=-1;
        selectedHolder=null;
        setupClickListeners(holder, position);
    }





        public void setSongs(List<VideoFile> newSongs) {
            // Copies into a new list, so later changes to the caller's list do not reach the
            // adapter. This also replaces the list the constructor stored.
            songs = new ArrayList<>();
            songs.addAll(newSongs);
            notifyDataSetChanged();
        }

    public void recycleViewHolder(SongViewHolder holder) {
        super.onViewRecycled(holder);
        holder.artImage.setImageDrawable(null);
    }


    @Override
    public int getItemCount() {



        return songs != null ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids turned on, RecyclerView matches rows by this value, which is simply the
        // row's index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        // For example, the holder made for position 5 is never rebound to position 6.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createSongViewHolder, so the cast always holds.
        bindSongItem((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((SongViewHolder) holder);
    }

    /**
     * Receives the position after the delete menu action has run, whether or not the file was
     * removed.
     */
    public interface SongDeleteListener {
        public void onSongDeleted( int position);

    }
    /**
     * Class providing static information about each item in the list and providing easy access to item views
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row itself. Tapping it posts the list and the row's position on the EventBus.
         */
        public View rootView;

        public ImageView artImage;
        public TextView nameText;
        public TextView artistText;
        public View menuButton;

        // AdMob and StartApp ads
        NativeExpressAdView adMobView;
        View adMobAddLayout;
        View adMobStartupLayout;
        ImageView appIcon;
        TextView adTitleText;
        TextView adDescText;
        // Facebook
        View facebookAdLayout;
        TextView nativeAdTitleText;
        TextView nativeAdSocialText;
        TextView nativeAdBodyText;
        ImageView nativeAdIcon;
        Button nativeAdButton;
        /**
         * Container of the ad slot. bindSongItem shows it only at positions divisible by 7, and
         * the Facebook ad registers it for clicks.
         */
        View addLayout;

        /**
         * Looks up every child view once here, so binding needs no findViewById calls.
         */
        public SongViewHolder(View mainAdapterView) {
            super(mainAdapterView);
            rootView = mainAdapterView;
            artImage = (ImageView) mainAdapterView.findViewById(R.id.song_item_img);
            nameText = (TextView) mainAdapterView.findViewById(R.id.song_item_name);
            menuButton = mainAdapterView.findViewById(R.id.song_item_menu);
            artistText = (TextView) mainAdapterView.findViewById(R.id.song_item_artist);
            addLayout=mainAdapterView.findViewById(R.id.add_layout);
            adMobAddLayout = mainAdapterView.findViewById(R.id.include_addmob_add);
            adMobStartupLayout = mainAdapterView.findViewById(R.id.include_addmob_startup);
            facebookAdLayout = mainAdapterView.findViewById(R.id.include_facebook_add);
            adMobView = (NativeExpressAdView) mainAdapterView.findViewById(R.id.adView);
            appIcon = (ImageView) mainAdapterView.findViewById(R.id.aappicon);
            adTitleText = (TextView) mainAdapterView.findViewById(R.id.text_title);
            adDescText = (TextView) mainAdapterView.findViewById(R.id.text_desc);
            nativeAdIcon = (ImageView) mainAdapterView.findViewById(R.id.native_ad_icon);
            nativeAdTitleText = (TextView) mainAdapterView.findViewById(R.id.native_ad_title);
            nativeAdSocialText = (TextView) mainAdapterView.findViewById(R.id.native_ad_social_context);
            nativeAdBodyText = (TextView) mainAdapterView.findViewById(R.id.native_ad_body);
            nativeAdButton = (Button) mainAdapterView.findViewById(R.id.native_ad_call_to_action);
        }
    }
}
