/*
 * Shows the formats available for one media item. Two lists of MediaItem arrive as serializable
 * extras, and the first video entry supplies the title and thumbnail. Each list fills its own
 * RecyclerView through FormatAdapter, and tapping a row hands the whole list plus the row index to
 * DownloadDialog. After the lists are built, one native ad is requested; when it arrives, its
 * icon, title and description fill the ad strip, and tapping the strip opens the store page for
 * the ad's package. initViews must bind the views before init or the ad callback touch them.
 */
package com.download.fvd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.Downloader.ui.activity.DownloadDialog;
import com.download.fvd.task.MediaItem;
import com.download.fvd.helper.PermissionHelper;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class MusicFormateActivity extends AppCompatActivity {

    TextView videoTitle;
    ImageView videoImage;
    RecyclerView audioRecyclerView, videoRecyclerView;
    ArrayList<MediaItem> videoList, audioList;
    LinearLayout adsLayout;
    TextView adTitleText, adDescText;
    ImageView adIconImage;
    /**
     * Taken from the received ad and null until then; it is passed unchanged to openPlayStore when
     * the ad strip is tapped.
     */
    String adPackageName;
    /**
     * Created during field initialisation, before onCreate runs, with this activity as its
     * context; adListener reads its loaded ads back.
     */
    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
    /**
     * Null until an ad arrives, then keeps the last ad received; it feeds adPackageName and the ad
     * strip views.
     */
    private NativeAdDetails nativeAdDetails = null;

    public static Activity activity;

    AdEventListener adListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            // Only the first ad is used, matching the request for one ad in onCreate; if the list
            // is empty, nativeAdDetails keeps whatever it held before.
            ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
            if (ads.size() > 0) {
                nativeAdDetails = ads.get(0);
            }

            if (nativeAdDetails != null) {
                // An impression is reported on each received ad, before its content is put into
                // the views.
                nativeAdDetails.sendImpression(MusicFormateActivity.this);
                adsLayout.setVisibility(View.VISIBLE);
                String ad_title = nativeAdDetails.getTitle();
                Bitmap ad_icon = nativeAdDetails.getImageBitmap();
                String ad_desc = nativeAdDetails.getDescription();
                nativeAdDetails.getRating();
                adPackageName = nativeAdDetails.getPackacgeName();
                nativeAdDetails.getInstalls();

                // The bitmap is expected to be present already, because onCreate asks the SDK to
                // download ad images automatically.
                adIconImage.setImageBitmap(ad_icon);
                adTitleText.setText(ad_title);
                adDescText.setText(ad_desc);
            } else {
                adsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {

        }

    };

    @SuppressLint("RestrictedApi")
    private void initViews() {
        // getSupportActionBar assumes the theme supplies an action bar; the up arrow enabled here
        // is handled in onOptionsItemSelected.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.music_format_activity));
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoImage = (ImageView) findViewById(R.id.video_image);
        audioRecyclerView = (RecyclerView) findViewById(R.id.audio_recyclerview);
        videoRecyclerView = (RecyclerView) findViewById(R.id.video_recyclerview);
        adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
        adIconImage = (ImageView) findViewById(R.id.aappicon);
        adTitleText = (TextView) findViewById(R.id.text_title);
        adDescText = (TextView) findViewById(R.id.text_desc);
    }

    private void init() {
        // The thumbnail comes from the first video entry, so init needs a non-empty videoList; the
        // launcher icon shows while Glide loads.
        Glide.with(this).load(videoList.get(0).getThumbnail()).placeholder(R.drawable.ic_launcher).into(videoImage);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each RecyclerView gets its own adapter holding the list object it was given, so rows
        // show the extras as received.
        videoRecyclerView.setAdapter(new FormatAdapter(videoList));
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        audioRecyclerView.setAdapter(new FormatAdapter(audioList));
    }

    /** A row per format with its quality and suffix; a tap opens DownloadDialog for that format. */
    private class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<MediaItem> formats;

        FormatAdapter(ArrayList<MediaItem> formats) {
            this.formats = formats;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the platform two-line row layout, where text1 holds the quality and text2 the
            // file suffix; an anonymous ViewHolder is enough because bind looks views up by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(formats.get(position).getQuality());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(formats.get(position).getFileSuffix());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MusicFormateActivity.this, DownloadDialog.class);
                    // The full list travels with the tapped index, and DownloadDialog picks the
                    // entry; getAdapterPosition is read at click time, so it reflects the row's
                    // current place.
                    intent.putExtra("data", formats);
                    intent.putExtra("position", holder.getAdapterPosition());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return formats.size();
        }
    }

    public void openPlayStore(String packageName) {
        try {
            // Tries the store app's market scheme first; if no activity handles it, the same
            // package id is opened on the store's web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

        } catch (ActivityNotFoundException anfe) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

    }

    @Override
    public  void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default transition of the finishing
        // activity.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_formate);
        // Static reference, overwritten by each new instance and cleared when it is destroyed.
        activity = this;
        // The grant result for this check comes back later in onRequestPermissionsResult.
        PermissionHelper.checkStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        initViews();
        // Needs a non-null extras Bundle holding both keys, and at least one video entry for the
        // title line and for init.
        videoList = (ArrayList<MediaItem>) getIntent().getExtras().getSerializable("musicFormateDataVideo");
        audioList = (ArrayList<MediaItem>) getIntent().getExtras().getSerializable("musicFormateDataAudio");
        Log.e("data size is total=", videoList.size() + "," + audioList.size());

        videoTitle.setText(videoList.get(0).getTitle());

        init();
        //load Ads
        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), adListener);

        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(adPackageName);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed finishes with the slide animation; the event is still passed to super
            // afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance that already replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled; a grant re-runs onResume, while a denial or a
        // cancelled request with an empty result array is ignored.
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onResume();

                }

            }
        }
    }
}
