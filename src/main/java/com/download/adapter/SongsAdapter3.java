/*
 * Renders a list of video files as RecyclerView rows and keeps a per-position selection that the
 * hosting screen reads and changes. onCreateViewHolder inflates one row layout for every position,
 * and onBindViewHolder fills in the title, the size and duration line, the thumbnail and the
 * selection tint, then attaches click handlers. Ad rows try a Facebook native ad first and fall
 * back to AdMob when it fails. A row tap posts the list and the tapped index on the default
 * EventBus. A menu action reloads all videos and carries the selection over to the new positions.
 */
package com.download.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.a;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.task.ResultHolders.SegmentsHolder;
import com.download.fvd.task.ResultHolders.SizeHolder;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.media.model.VideoFile;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.bumptech.glide.Glide;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds video files to list rows. Rows at positions 0, 7, 14 and so on also show an ad block.
 * Selection is kept by adapter position; a menu action's reload moves it with the videos.
 */
public class SongsAdapter3 extends RecyclerView.Adapter {
    /**
     * Used for Glide, string lookups, the ad SDKs, the popup menu and the reload query; the
     * inflater uses the parent's context instead.
     */
    private Context context;
    /**
     * Positions in the selection, the click handlers and binding all index into this list, which
     * is replaced outright by setSongs and by the menu reload.
     */
    private ArrayList<VideoFile> songs;
    /**
     * Keys are adapter positions and only true values are ever stored, because deselecting deletes
     * the key, so size() is the selected count. It is replaced rather than cleared in two places,
     * so a reference taken earlier goes stale.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Created once per adapter and read only by the StartApp listener inside loadNativeAd.
     */
    private StartAppNativeAd startAppNativeAd;

    /**
     * Holds the song row views plus the ad container and its three network layouts, which the ad
     * callbacks switch so that at most one of them shows.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public TextView titleText;
        public View menuButton;
        public TextView artistText;

        View addLayout;
        View adMobLayout;
        View startAppLayout;
        View facebookLayout;

        NativeExpressAdView adMobView;

        ImageView startAppIcon;
        TextView startAppTitle;
        TextView startAppDescription;

        ImageView facebookIcon;
        TextView facebookTitle;
        TextView facebookSocialContext;
        TextView facebookBody;
        Button facebookCallToAction;


        /**
         * Every id must exist in songs_list_item; a missing id leaves its field null, and that
         * fails only later when binding touches it.
         */
        public SongViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.song_item_img);
            titleText = (TextView) itemView.findViewById(R.id.song_item_name);
            menuButton = itemView.findViewById(R.id.song_item_menu);
            artistText = (TextView) itemView.findViewById(R.id.song_item_artist);


            addLayout = itemView.findViewById(R.id.add_layout);
            adMobLayout = itemView.findViewById(R.id.include_addmob_add);
            startAppLayout = itemView.findViewById(R.id.include_addmob_startup);
            facebookLayout = itemView.findViewById(R.id.include_facebook_add);


            adMobView = (NativeExpressAdView) itemView.findViewById(R.id.adView);


            startAppIcon = (ImageView) itemView.findViewById(R.id.aappicon);
            startAppTitle = (TextView) itemView.findViewById(R.id.text_title);
            startAppDescription = (TextView) itemView.findViewById(R.id.text_desc);


            facebookIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            facebookTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            facebookSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            facebookBody = (TextView) itemView.findViewById(R.id.native_ad_body);
            facebookCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);


        }
    }

    /**
     * Keeps the caller's list reference as given, unlike setSongs, which fills a new list.
     */
    public SongsAdapter3(Context context, ArrayList<VideoFile> songs) {

        this.context = context;
        this.songs = songs;
        startAppNativeAd = new StartAppNativeAd(this.context);

    }

    /**
     * Runs on every bind and replaces the previous listeners, so the captured position is always
     * the one from the latest bind of this holder.
     */
    private void bindItemActions(final SongViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any row is selected, a tap does nothing but print, leaving selection
                // changes to other code.
                if (getSelectedCount() > 0)
                {
                    System.out.println("PLay clicked else");
                } else {
                    a.b("VideoFragment play Video song");
                    // Posted in this order: the whole current list first, then the index into it.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SegmentsHolder(songs));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SizeHolder(position));
                }
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(context, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public boolean onMenuItemClick(MenuItem item) {
                        SongActionHelper songActionHelper = new SongActionHelper(context);
                        songActionHelper.handleVideoMenuItem(item, songs, position, SongsAdapter3.this);
                        // The list is reloaded after every menu action and fully redrawn. Selected
                        // positions are remapped to where the same videos sit in the new list.
                        ArrayList<VideoFile> reloaded = MediaQuery.getVideos(context);
                        // songs must still be the old list here, because selection keys are old
                        // positions. Example: old [A,B,C] with {1} selected and reloaded [B,C]
                        // gives B at 0, so kept is {0}. A selected video missing from the reload
                        // is dropped, and a media id appearing twice in the reload marks both.
                        SparseBooleanArray kept = new SparseBooleanArray();
                        for (int i = 0; i < reloaded.size(); i++) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                if (reloaded.get(i).getMediaId().equals(songs.get(selectedItems.keyAt(j)).getMediaId())) {
                                    kept.put(i, true);
                                }
                            }
                        }
                        // Both fields are swapped only after the remap, and then the whole list is
                        // redrawn.
                        selectedItems = kept;
                        songs = reloaded;
                        SongsAdapter3.this.notifyDataSetChanged();
                        return false;
                    }
                });
                popup.inflate(R.menu.popup_video_song);
                popup.show();
            }
        });

    }


    /**
     * Creates the view holder for a song list item.
     */
    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.songs_list_item, parent, false);

        return new SongViewHolder(itemView);
    }

    /**
     * Swaps in a new empty map, so a map returned earlier by getSelectedItems keeps its old
     * entries.
     */
    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        this.notifyDataSetChanged();
    }

    /**
     * An absent key reads as false, so the first toggle of a position selects it.
     */
    public void toggleSelection(int pos) {
        setItemSelected(pos, !selectedItems.get(pos));
    }

    /**
     * Every change redraws all rows, so any visible ad row is bound again and starts a fresh ad
     * request.
     */
    public void setItemSelected(int pos, boolean selected) {
        if (selected) {
            selectedItems.put(pos, selected);
        } else {
            selectedItems.delete(pos);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Each call sends a new Facebook request for this holder. The callbacks show one network's
     * layout and hide the others inside addLayout, whose own visibility bindSong sets.
     */
    public void loadNativeAd(final SongViewHolder holder) {
        final NativeAd nativeAd = new NativeAd(context, TooltipHelper.facebookAppId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");

                // Writes a static flag shared through TooltipHelper whenever a Facebook ad loads.
                TooltipHelper.tooltipEnabled = false;

                holder.startAppLayout.setVisibility(View.GONE);
                holder.adMobLayout.setVisibility(View.GONE);
                holder.facebookLayout.setVisibility(View.VISIBLE);

                //Setting the Text.
                holder.facebookTitle.setText(nativeAd.getAdTitle());
                holder.facebookSocialContext.setText(nativeAd.getAdSocialContext());
                holder.facebookBody.setText(nativeAd.getAdBody());
                holder.facebookCallToAction.setText(nativeAd.getAdCallToAction());

                //Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, holder.facebookIcon);

                //Register the Title and CTA button to listen for clicks.
                List<View> list = new ArrayList<View>();
                list.add(holder.facebookTitle);
                list.add(holder.facebookCallToAction);

                // The whole ad container is registered, but only the title and the call-to-action
                // button are passed as clickable views.
                nativeAd.registerViewForInteraction(holder.addLayout, list);

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                System.out.println("Test TEst ads  inside facebook onError " + error.getErrorMessage());

                // On a Facebook error, AdMob is the next source tried.
                holder.facebookLayout.setVisibility(View.GONE);
                holder.startAppLayout.setVisibility(View.GONE);
                //And initial the request for admob.

                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adMobView.loadAd(adRequest);
                holder.adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        //Show the AdMob Ad If the AdMob ad is loaded.
                        holder.facebookLayout.setVisibility(View.GONE);
                        holder.adMobLayout.setVisibility(View.VISIBLE);
                        holder.startAppLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Only the AdMob layout is hidden here; addLayout itself stays visible.
                        holder.adMobLayout.setVisibility(View.GONE);
                    }

                });

                // This listener is never passed to a load request.
                new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onAdLoaded");
                        NativeAdDetails nativeAdResponse = null;
                        // Uses only the first native ad if the list is not empty; otherwise the
                        // StartApp layout is hidden.
                        ArrayList<NativeAdDetails> nativeAdDetailsArrayList = startAppNativeAd.getNativeAds(); // get NativeAds list
                        if (nativeAdDetailsArrayList.size() > 0) {
                            nativeAdResponse = nativeAdDetailsArrayList.get(0);
                        }
                        if (nativeAdResponse != null) {

                            // report the impression
                            nativeAdResponse.sendImpression(context);

                            holder.adMobLayout.setVisibility(View.GONE);
                            holder.facebookLayout.setVisibility(View.GONE);
                            holder.startAppLayout.setVisibility(View.VISIBLE);
                            // show fields from the response
                            String ad_title = nativeAdResponse.getTitle();
                            Bitmap ad_icon = nativeAdResponse.getImageBitmap();
                            String ad_desciption = nativeAdResponse.getDescription();
                            nativeAdResponse.getRating();
                            final String package_name = nativeAdResponse.getPackacgeName();
                            nativeAdResponse.getInstalls();

                            holder.startAppIcon.setImageBitmap(ad_icon);
                            holder.startAppTitle.setText(ad_title);
                            holder.startAppDescription.setText(ad_desciption);

                            holder.startAppLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Opens the store app through a market link first; when no
                                        // activity handles it, the exception leads to the web
                                        // store page for the same package.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                                    }
                                }
                            });

                        } else {
                            System.out.println("Test TEst ads  inside STARTUP NULLLLL");
                            holder.startAppLayout.setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onError");
                        holder.startAppLayout.setVisibility(View.GONE);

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
        nativeAd.loadAd();
    }

    /**
     * Binding sets every view on each call, both ad and non-ad branches and both background
     * states, because holders are reused for other positions.
     */
    public void bindSong(final SongViewHolder holder, int position) {

        if (position % 7 == 0) {
            holder.addLayout.setVisibility(View.VISIBLE);

            loadNativeAd(holder);
        } else {
            // Must hide the block explicitly, or a reused holder that last showed an ad row would
            // keep showing the ad.
            holder.addLayout.setVisibility(View.GONE);
        }

        holder.titleText.setText(songs.get(position).getTitle());
        // The second line shows the localized size label, the size, two spaces and the duration;
        // no artist value is read.
        holder.artistText.setText(context.getString(R.string.size) + songs.get(position).getSize()+"  "+songs.get(position).getDuration());

        String path = songs.get(position).getPath();
        // Example: at 320 dpi, 320 / 160 × 50 = 100 px for both sides.
        int artSize = dpToPx(50);
        // A null path gets no placeholder and only default_art as the error image, sized and
        // cropped the same as real thumbnails.
        if (path != null) {
            Glide.with(context)
                    .load(new File(path))
                    .placeholder(R.drawable.default_art)
                    .error(R.drawable.default_art)
                    .override(artSize, artSize)
                    .centerCrop()
                    .into(holder.thumbnail);
        } else {
            Glide.with(context)
                    .load("")
                    .error(R.drawable.default_art)
                    .override(artSize, artSize)
                    .centerCrop()
                    .into(holder.thumbnail);
        }
        if (selectedItems != null) {
            // A selected row gets colour 0x80B71C1C (alpha 0x80, about half opaque) and an
            // unselected row gets transparent, so a reused view never keeps an old tint.
            holder.rootView.setBackgroundColor(selectedItems.get(position) ? 0x80B71C1C : Color.TRANSPARENT);
        }
        bindItemActions(holder, position);
    }

    /**
     * Selection is left untouched, so its positions now point into the new list without being
     * remapped.
     */
    public void setSongs(List<VideoFile> newSongs) {
        // Copies into a fresh list, so later changes to newSongs do not reach the adapter.
        songs = new ArrayList<>();
        songs.addAll(newSongs);
        this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Equals the number of selected rows only because deselected keys are deleted, never
        // stored as false.
        return selectedItems.size();
    }


    public int dpToPx(int dps) {
        // Scales by the density bucket (its dpi over the 160 baseline).
        return Math.round(context.getResources().getDisplayMetrics().density * dps);
    }

    /**
     * Calls the base class's recycle hook directly and then clears the thumbnail, so a reused row
     * does not briefly show a previous image.
     */
    public void releaseViewHolder(SongViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    /**
     * Returns the live map, not a copy; clearSelection and menu reloads replace it, so callers
     * should not hold on to it.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    /** The list the rows show now (the full list or a search result); positions index into it. */
    public ArrayList<VideoFile> getSongs() {
        return songs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SongViewHolder.
        bindSong((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Goes through releaseViewHolder, which also runs the base recycle step.
        releaseViewHolder((SongViewHolder) holder);
    }
}
