/*
 * Lists downloaded songs (DownloadRecord) in a RecyclerView. The current track's row shows a VU
 * meter in place of its art, and positions 0, 7, 14 and so on also show an ad slot. Playback state
 * lives in one PlaybackController per adapter. Taps write position, playing flag and path into it
 * and post the list and index on the default EventBus, and three subscriber methods update the
 * same controller from events and rebind every row. A per-row popup menu can play, add to a
 * playlist, set as ringtone, share, show details or delete, and after any of these the list is
 * reloaded from MediaQuery for sourceName.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> {

    //vars
    private Context context;
    /**
     * Read by bindSongState to choose which row shows the VU meter, and written by taps and by the
     * EventBus subscribers.
     */
    private final PlaybackController songPlayer;
    /**
     * Replaced as a whole by setSongs and after every popup menu action.
     */
    private ArrayList<DownloadRecord> songs;
    /**
     * Key passed to MediaQuery.getSongsByArtist when the list is reloaded after a menu action.
     */
    private String sourceName;
    private StartAppNativeAd startAppAd;

    public SongsAdapter(Context context, ArrayList<DownloadRecord> songs, String inputSourceName) {
        this.context = context;
        this.songs = songs;
        this.sourceName = inputSourceName;
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        this.songPlayer = new PlaybackController(context);
        setHasStableIds(true);
        startAppAd = new StartAppNativeAd(context);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when the list is reordered or an item is
        // removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        bindSong(holder, position);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView does not hand a holder built for one
        // position to another position.
        return position;
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list do not show, then rebinds
     * all rows; a null argument makes addAll throw.
     */
    public void setSongs(List<DownloadRecord> songs) {
        this.songs = new ArrayList<>();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    public void bindSong(final SongViewHolder holder, final int position) {
        // Positions 0, 7, 14 and so on show the ad slot and start a fresh ad request on every
        // bind; all other rows hide the slot.
        if (position%7 == 0) {
            holder.addLayout.setVisibility(View.VISIBLE);
            loadAd(holder);
        }
        else
            holder.addLayout.setVisibility(View.GONE);

        holder.songName.setText(songs.get(position).getTitle());
        // The artist line shows getArtist() of the record.
        holder.artistName.setText(songs.get(position).getArtist());

        // Art and VU meter state are set before the listeners, which capture this position.
        bindSongState(position, holder);
        setClickListeners(holder, position);
    }

    /**
     * viewType, which here is the position, does not choose a layout; every row inflates
     * songs_list_item.
     */
    public SongViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_item, parent, false);
        SongViewHolder holder = new SongViewHolder(v);
        return holder;
    }

    /**
     * Requests a Facebook native ad using TooltipHelper.facebookAppId. On success, only the
     * Facebook sub-layout is shown and filled from the ad. On error, the Facebook and StartApp
     * sub-layouts are hidden and an AdMob NativeExpressAdView request is made; its listener then
     * shows the AdMob sub-layout or hides it.
     */
    public void loadAd(final SongViewHolder holder) {
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, TooltipHelper.facebookAppId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                System.out.println("Test TEst ads  inside facebook onAdLoaded");
                // A loaded Facebook ad clears the shared TooltipHelper.tooltipEnabled flag, which
                // affects code that reads it outside this adapter.
                TooltipHelper.tooltipEnabled = false;
                holder.startAppLayout.setVisibility(View.GONE);
                holder.addMobAdLayout.setVisibility(View.GONE);
                holder.facebookLayout.setVisibility(View.VISIBLE);
                holder.nativeAdTitle.setText(nativeAd.getAdTitle());
                holder.nativeAdSocial.setText(nativeAd.getAdSocialContext());
                holder.nativeAdBody.setText(nativeAd.getAdBody());
                holder.nativeAdButton.setText(nativeAd.getAdCallToAction());

                // Set the ad icon.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.nativeAdIcon);
                // Only the title and the call-to-action button are registered as clickable, with
                // addLayout as the ad's container view.
                List<View> list = new ArrayList<View>();
                list.add(holder.nativeAdTitle);
                list.add(holder.nativeAdButton);
                nativeAd.registerViewForInteraction(holder.addLayout, list);

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                System.out.println("Test TEst ads  inside facebook onError " + adError.getErrorMessage());
                holder.facebookLayout.setVisibility(View.GONE);
                holder.startAppLayout.setVisibility(View.GONE);
                // On error, the AdMob request replaces the Facebook ad in the same slot.
                holder.adMobView.loadAd(new AdRequest.Builder().build());

                holder.adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        holder.facebookLayout.setVisibility(View.GONE);
                        holder.addMobAdLayout.setVisibility(View.VISIBLE);
                        holder.startAppLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        holder.addMobAdLayout.setVisibility(View.GONE);
                    }
                });

                AdEventListener startAppAdListener = new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad receivedAd) {
                        // Native Ad received
                        System.out.println("Test TEst ads  inside STARTUP onAdLoaded");
                        ArrayList<NativeAdDetails> ads = startAppAd.getNativeAds();    // get NativeAds list
                        final NativeAdDetails ad;

                        if (ads.size() > 0) {
                            ad = ads.get(0);
                        } else
                            ad = null;

                        if (ad != null) {
                            ad.sendImpression(context);
                            holder.addMobAdLayout.setVisibility(View.GONE);
                            holder.facebookLayout.setVisibility(View.GONE);
                            holder.startAppLayout.setVisibility(View.VISIBLE);
                            String title = ad.getTitle();
                            Bitmap icon = ad.getImageBitmap();
                            String description = ad.getDescription();
                            float rating = ad.getRating();
                            final String packacgeName = ad.getPackacgeName();
                            String installs = ad.getInstalls();
                            holder.appIcon.setImageBitmap(icon);
                            holder.titleView.setText(title);
                            holder.descView.setText(description);

                            holder.startAppLayout.setOnClickListener(new View.OnClickListener() {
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
                            holder.startAppLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        System.out.println("Test TEst ads  inside STARTUP onError");
                        holder.startAppLayout.setVisibility(View.GONE);
                        // Ad failed to receive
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
        // The listener is attached before loadAd, so the load result reaches the callbacks above.
        nativeAd.loadAd();

    }

    /**
     * A row tap plays the song at the bound position, and the menu button opens popup_song. Both
     * use the position captured at bind time, indexed into the songs list current at click time.
     */
    public void setClickListeners(final SongViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.c.a.a.b("Play Songs from ArtistActivity Songs list");

                // Playback state is only set if the file at getFilePath() exists; otherwise this
                // row's VU meter is stopped and hidden and a toast is shown.
                if (new File(songs.get(position).getFilePath()).exists()) {
                    // The controller is updated first; then the whole list and the index are
                    // posted, so subscribers get the items before the index.
                    songPlayer.setPosition(position);
                    songPlayer.setPlaying(true);
                    songPlayer.setPath(songs.get(position).getFilePath());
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
            public void onClick(View v) {
                // The popup is anchored to the tapped menu button.
                PopupMenu popup = new PopupMenu(context, v);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Does the same as a row tap but skips the notify calls; the
                                // reload after the switch rebinds every row.
                                if (new File(songs.get(position).getFilePath()).exists()) {
                                    songPlayer.setPosition(position);
                                    songPlayer.setPlaying(true);
                                    songPlayer.setPath(songs.get(position).getFilePath());
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.CountHolder(position));
                                } else {
                                    holder.vuMeter.setVisibility(View.GONE);
                                    holder.vuMeter.stop(true);
                                    Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();

                                }
                                break;
                            case R.id.popup_song_addtoplaylist:
                                // The holder, the list and the position are passed so the helper
                                // can pick the song.
                                new SongActionHelper(context).addToPlaylist(holder, songs, position);
                                break;
                            case R.id.popup_song_set_as_ringtone:
                                // From M on, setting a ringtone needs the write-settings
                                // permission. If the check fails, it shows its dialog, and no
                                // ringtone is set on this tap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (new SongActionHelper(context).checkWriteSettingsPermission()) {
                                        new SongActionHelper(context).setAsRingtone(songs.get(position).getFilePath(), true);
                                    }
                                } else {
                                    new SongActionHelper(context).setAsRingtone(songs.get(position).getFilePath(), true);
                                }
                                break;
                            case R.id.popup_song_share:
                                // v is the tapped menu item's view as passed to the outer click
                                // listener, used by the share menu.
                                new SongActionHelper(context).showShareMenu(songs, position, v);
                                break;
                            case R.id.popup_song_details:
                                // An IllegalArgumentException from the details dialog is printed
                                // and ignored, so the menu still closes normally.
                                try {
                                    new SongActionHelper(context).showSongDetails(songs, position);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The media scan is only broadcast when the file was removed, and the
                            // MediaStore row is deleted once the file is gone, matched by quoted
                            // _ID. For id 42 the selection is _id='42'.
                            case R.id.popup_song_delete:
                                File file = new File(songs.get(position).getFilePath());
                                // The success toast and media scan depend on delete() returning
                                // true; the MediaStore cleanup below depends only on the file
                                // being absent.
                                if (file.delete()) {
                                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(file));
                                        context.sendBroadcast(intent);
                                    } else {
                                        // Before KitKat, a media-mounted broadcast for the whole
                                        // external storage root is sent instead of a single-file
                                        // scan.
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                    }
                                }
                                if (!file.exists()) {
                                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + "'" + songs.get(position).getId() + "'", null);
                                }
                                break;
                        }

                        // Runs after every menu item, including play and share: the list is
                        // re-queried by sourceName and every row rebound, so positions can shift
                        // after a delete.
                        songs = MediaQuery.getSongsByArtist(context, sourceName);
                        SongsAdapter.this.notifyDataSetChanged();
                        // Returning false reports the click as not consumed to PopupMenu.
                        return false;
                    }
                });
                // The menu is inflated into the popup before show, so its items exist when it
                // opens.
                popup.inflate(R.menu.popup_song);
                popup.show();
            }
        });
    }

    /**
     * Sets the row art and the VU meter from the player state. songPlayer.getPath() must not return
     * null here, since it is dereferenced directly.
     */
    public void bindSongState(int position, SongViewHolder holder) {
        // The art path is looked up from the record's album id on each bind; the file path is what
        // gets compared with the player's path.
        String albumArt = MediaQuery.getAlbumArtPath(context, songs.get(position).getAlbumId());
        String songPath = songs.get(position).getFilePath();

        // With an art path, Glide loads that file, falling back to default_art, resized to 50 dp
        // square and centre-cropped.
        if (albumArt != null) {
            Glide
                    .with(context)
                    .load(new File(albumArt))
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.songImage);
        } else {
            Glide
                    .with(context)
                    .load("")
                    .error(R.drawable.default_art)
                    .override(dpToPx(50), dpToPx(50))
                    .centerCrop()
                    .into(holder.songImage);
        }
        // The path comparison ignores case. The matching row hides its art and runs the VU meter,
        // and every other row shows art and stops its meter.
        if (this.songPlayer.getPath().equalsIgnoreCase(songPath)) {
            holder.songImage.setVisibility(View.GONE);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.vuMeter.resume(true);
        } else {
            holder.songImage.setVisibility(View.VISIBLE);
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);
        }

        // The playing flag then decides the meter animation for this row: resumed while playing
        // and stopped while paused, even on rows where the meter is hidden.
        if (this.songPlayer.isPlaying()) {
            holder.vuMeter.resume(true);
            try {
                notifyItemChanged(this.songPlayer.getPosition());
            } catch (Exception e) {
            }
        } else {
            holder.vuMeter.stop(true);
            try {
                notifyItemChanged(this.songPlayer.getPosition());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scales by the density bucket's dpi over the 160 dpi default. At 320 dpi, 50 dp gives 100 px;
     * at 240 dpi, 20 dp gives 30 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Holds the song views and the ad sub-layouts; the package-private ad fields are used only by
     * loadAd.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public ImageView songImage;
        public TextView songName;
        public View menuButton;
        public TextView artistName;
        public View rootView;
        public VuMeterView vuMeter;
        /**
         * addLayout wraps the whole ad area; the other three are the AdMob, StartApp and Facebook
         * variants toggled in loadAd.
         */
        View addLayout,addMobAdLayout,startAppLayout,facebookLayout;
        /**
         * The AdMob view that loadAd asks for an ad when the Facebook request fails.
         */
        NativeExpressAdView adMobView;
        ImageView appIcon;
        TextView titleView,descView;

        ImageView nativeAdIcon;
        TextView nativeAdTitle,nativeAdSocial,nativeAdBody;
        Button nativeAdButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.songImage = (ImageView) itemView.findViewById(R.id.song_item_img);
            this.songName = (TextView) itemView.findViewById(R.id.song_item_name);
            this.menuButton = itemView.findViewById(R.id.song_item_menu);
            this.artistName = (TextView) itemView.findViewById(R.id.song_item_artist);
            this.vuMeter = (VuMeterView) itemView.findViewById(R.id.vumeter);
            addLayout = itemView.findViewById(R.id.add_layout);
            addMobAdLayout = itemView.findViewById(R.id.include_addmob_add);
            startAppLayout = itemView.findViewById(R.id.include_addmob_startup);
            facebookLayout = itemView.findViewById(R.id.include_facebook_add);
            adMobView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            appIcon = (ImageView) itemView.findViewById(R.id.aappicon);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            descView = (TextView) itemView.findViewById(R.id.text_desc);

            nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            nativeAdSocial = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            nativeAdBody = (TextView) itemView.findViewById(R.id.native_ad_body);
            nativeAdIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            nativeAdButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
        }

    }

    //EventBus callback
    //playpause click
    @org.greenrobot.eventbus.Subscribe
    public void PlayPauseClick(ResultHolders.FlagHolder event) {
        // Without a threadMode, EventBus calls this on the posting thread, so FlagHolder events
        // must be posted on the main thread because the adapter is notified here.
        songPlayer.setPlaying(event.flag);
        notifyDataSetChanged(); // Refreshes all the songs and adjusts the vu meters
    }

    @org.greenrobot.eventbus.Subscribe
    public void PlayPosition(ResultHolders.IndexHolder event) {
        // event.index becomes the controller's position, which bindSongState then passes to
        // notifyItemChanged.
        songPlayer.setPosition(event.index);
        notifyDataSetChanged(); // Refreshes all the songs and adjusts the vu meters
    }

    @org.greenrobot.eventbus.Subscribe
    public void SongPath(ResultHolders.PathHolder event) {
        // The new path decides which row shows the VU meter, through the case-insensitive match in
        // bindSongState.
        songPlayer.setPath(event.path);
        notifyDataSetChanged(); // Refreshes all the songs and adjusts the vu meters
    }
}
