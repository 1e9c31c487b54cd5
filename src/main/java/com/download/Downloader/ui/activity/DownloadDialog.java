/*
 * Shows one media format, chosen from a list passed in the launching intent, as a dialog-style
 * screen that can either play it or queue it for download. onCreate reads the "data" list and
 * "position" index and builds the PlaybackController that stores the download folder, then
 * setupViews copies the chosen item into fields and wires the buttons. Play and download both turn
 * the quality label into a number to pick the stream url; download also needs storage permission
 * and passes to startDownload, which hands the job to DownloadManagerService. The folder button
 * switches the saved folder between primary storage and a secondary volume.
 */
package com.download.Downloader.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.c.a.a;
import com.download.Downloader.database.DownloadDatabaseHelper;
import com.download.Downloader.service.DownloadManagerService;
import com.download.MusicPlayer.activities.VideoPlayerActivity;
import com.download.fvd.task.MediaItem;
import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.MusicFormateActivity;
import com.download.fvd.activity.R;
import com.download.fvd.helper.PermissionHelper;
import com.download.fvd.player.PlaybackController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDialog extends Activity {

    /**
     * Shows the current download folder; the folder chooser also compares its text with
     * internalDownloadPath to decide which option gets the tick.
     */
    private TextView downloadPathView;
    /**
     * Only set when a secondary volume is found, so it can stay null if none has ever been found.
     */
    private String externalDownloadPath;
    private String internalDownloadPath;
    /**
     * These five fields are overwritten from the selected MediaItem in setupViews before any
     * handler reads them.
     */
    private String videoName = "name";
    private String fileExtension = "file_suffix";
    private String audioVideoUrl = "audio_videio_url";
    private String qualityLabel = "quality";
    private String thumbnailUrl = "thumbnail";
    /**
     * Chosen by the play or download click from the quality label, then read by the player intent
     * or by startDownload.
     */
    private String videoUrl;
    /**
     * Both hold formatted free space and are filled only as a side effect of getPrimaryStoragePath
     * and getSecondaryStoragePath.
     */
    String freeInternalSpace;
    String freeExternalSpace;
    /**
     * Digits of the quality label read as a number, for example 720 for "720p HD".
     */
    private int selectedQuality;
    private SeekBar threadsSeekBar;

    /**
     * Filled when Glide delivers the thumbnail; until then startDownload takes the bitmap from the
     * ImageView instead.
     */
    public Bitmap thumbnailBitmap = null;
    public int position;
    private boolean hasStoragePermission;
    private ArrayList<MediaItem> formats;
    PlaybackController pathPreferences;
    private String videoId = "video_id";
    /**
     * Set by getSecondaryStoragePath when no second volume exists, and cleared again by the folder
     * chooser once it has hidden the external row.
     */
    private boolean noExternalStorage=false;

    /**
     * Runs three replacements in order, each turning a run of matches into one "_". The last pass
     * replaces anything that is not an ASCII word character or a dot, so spaces and non-ASCII
     * letters also become "_". Example: "My: Video/1" becomes "My_ Video/1", then "My_ Video_1",
     * then "My__Video_1".
     */
    private String sanitizeFileName(String name) {
        List<String> patterns = new ArrayList<>();

        patterns.add("[:]+");
        patterns.add("[\\*\"/\\\\\\[\\]\\:\\;\\|\\=\\,]+");
        patterns.add("[^\\w\\d\\.]+");
        for (String pattern : patterns) {
            name = name.replaceAll(pattern, "_");
        }
        return name;
    }

    /**
     * Builds the file name from the sanitized name, the quality label and the suffix, for example
     * "My__Video_1---720p HD-FvdTube.mp4". A download starts only when no file of that name is in
     * the folder and the database has no entry of that name; otherwise a toast is shown.
     */
    private void startDownload(ImageView imageView) {
        String downloadPath = pathPreferences.getDownloadPath();

        System.out.println("Path dialog=" + downloadPath);

        // The thumbnail may not have arrived yet, so the bitmap currently shown is used; this cast
        // needs the ImageView to hold a BitmapDrawable.
        if (thumbnailBitmap == null) {
            thumbnailBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }

        String fileName = videoName + "---" + qualityLabel + "-FvdTube." + fileExtension;
        File file = new File(downloadPath, fileName);

        if (!file.exists()) {
            // The dialog closes at once, with no transition, before the service is started.
            finish();
            overridePendingTransition(0, 0);

            // Closes the format screen a little later, unless it is gone already (the static
            // MusicFormateActivity.activity is cleared when it is destroyed).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MusicFormateActivity.activity != null) {
                        MusicFormateActivity.activity.finish();
                    }
                }
            }, 500);

            // Besides the file on disk, an existing database entry with the same file name also
            // blocks a second download.
            if (new DownloadDatabaseHelper(DownloadDialog.this).countDownloadsByName(fileName) == 0) {
                // The seek bar counts from 0, so progress 2 gives 3 threads, matching the number
                // shown next to it.
                int threadsCount = threadsSeekBar.getProgress() + 1;
                DownloadManagerService.startDownload(DownloadDialog.this, videoUrl,
                        downloadPath, fileName, threadsCount, thumbnailBitmap,videoId);
            } else {
                Toast.makeText(DownloadDialog.this, getResources()
                        .getString(R.string.playlist_allready), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(DownloadDialog.this, getResources().getString(R.string.playlist_allready),
                    Toast.LENGTH_LONG).show();
        }
        // Reached on every path, so the screen also closes after either toast.
        finish();
    }

    /**
     * Both buttons call the same listener, which has to tell them apart by the button id it
     * receives.
     */
    private void showMessage(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener).create().show();
    }

    /**
     * Only checks READ_EXTERNAL_STORAGE and returns true when it is granted; asking for it is done
     * in the download click handler.
     */
    private boolean checkStoragePermission() {
        boolean storagePermision = false;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            a.b("Permission accepted--storage permission");
            storagePermision = true;
        } else {
            a.b("Permission denied--Storage pemission");
        }
        return storagePermision;
    }

    /**
     * Needs formats, position and pathPreferences to be set first, as onCreate does. The copied
     * MediaItem fields are what the click handlers below read later.
     */
    public void setupViews() {
        MediaItem mediaItem = formats.get(position);

        videoName = mediaItem.getName();
        fileExtension = mediaItem.getFileSuffix();
        audioVideoUrl = mediaItem.getUrl();
        qualityLabel = mediaItem.getQuality();
        thumbnailUrl = mediaItem.getThumbnail();
        videoId=mediaItem.getVideoId();

        TextView videoTitleView = (TextView) findViewById(R.id.video_title);
        TextView fileExtensionView = (TextView) findViewById(R.id.extension);
        TextView qualityLabelView = (TextView) findViewById(R.id.quality);
        downloadPathView = (TextView) findViewById(R.id.download_path);
        Button playButton = (Button) findViewById(R.id.play);
        Button downloadButton = (Button) findViewById(R.id.download);
        final ImageView coverImage = (ImageView) findViewById(R.id.video_image);
        ImageView selectPath = (ImageView) findViewById(R.id.im_folder);
        final TextView threadsCountView = (TextView) findViewById(R.id.threads_count);
        threadsSeekBar = (SeekBar) findViewById(R.id.threads);


        threadsSeekBar.getProgressDrawable().setColorFilter(Color.RED,
                PorterDuff.Mode.SRC_IN);
        threadsSeekBar.getThumb().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        threadsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean
                    fromUser) {
                // Shows progress + 1, the same thread count startDownload uses.
                threadsCountView.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Default of 3 threads; the label is also set directly so it shows 3 from the start.
        threadsSeekBar.setProgress(2);
        threadsCountView.setText(String.valueOf(3));

        // Sanitized here, before it is shown, so the title on screen matches the name part of the
        // saved file.
        videoName = sanitizeFileName(videoName);
        videoTitleView.setText(videoName);
        fileExtensionView.setText(fileExtension);
        qualityLabelView.setText(qualityLabel);

        // Shows the launcher icon while loading; onResourceReady keeps the loaded bitmap so
        // startDownload can store it with the download.
        Glide.with(this).load(thumbnailUrl).asBitmap().placeholder(R.drawable.ic_launcher)
                .into(new BitmapImageViewTarget(coverImage) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation transition) {
                        super.onResourceReady(resource, transition);
                        DownloadDialog.this.thumbnailBitmap = resource;
                    }
                });

        System.out.println("Path pref=" + pathPreferences.getDownloadPath());
        // The chooser later compares this text with the primary storage folder.
        downloadPathView.setText(pathPreferences.getDownloadPath());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static network flag kept in MainActivity; without it only an error
                // toast is shown.
                if (MainActivity.networkAvailable) {

                    String qualityString = qualityLabel;
                    String digits = "";

                    // Joins every digit in the label, so "720p HD" gives 720 and "1080p60" gives
                    // 108060. A label with no digits gives 0, so the format's own url is used.
                    for (int i = 0; i < qualityString.length(); i++) {
                        char c = qualityString.charAt(i);
                        if (Character.isDigit(c)) {
                            digits = digits + c;
                        }
                    }

                    // An empty digit string gives 0 instead of reaching parseInt, which would
                    // throw on "".
                    selectedQuality = digits.isEmpty() ? 0 : Integer.parseInt(digits);

                    // Above 720p the 720p HD stream is played, 480p falls back to the 360p stream
                    if (selectedQuality > 720) {
                        // The loop does not stop at a match, so the last "720p HD" entry wins; if
                        // none matches, videoUrl keeps whatever value it had, null on a first
                        // click.
                        for (int i = 0; i < formats.size(); i++) {
                            if (formats.get(i).getQuality().trim().equalsIgnoreCase("720p HD"))

                            {
                                videoUrl = formats.get(i).getUrl();
                            }
                        }
                    } else if (selectedQuality == 480) {
                        for (int i = 0; i < formats.size(); i++) {
                            if (formats.get(i).getQuality().trim().equalsIgnoreCase("360p"))
                            {
                                videoUrl = formats.get(i).getUrl();
                            }
                        }
                    } else {
                        videoUrl = audioVideoUrl;
                    }


                    a.b("video play");
                    Intent intent = new Intent(DownloadDialog.this, VideoPlayerActivity.class);
                    // String.valueOf turns a null url into the text "null".
                    intent.putExtra("URL", String.valueOf(videoUrl));
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(DownloadDialog.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked again on every click, since it can change while the screen
                // is open.
                hasStoragePermission = checkStoragePermission();

                if (hasStoragePermission) {
                    System.out.println("Storage permission if part");

                    if (MainActivity.networkAvailable) {

                        String qualityString = qualityLabel;
                        String digits = "";
                        for (int i = 0; i < qualityString.length(); i++) {
                            char c = qualityString.charAt(i);
                            if (Character.isDigit(c)) {
                                digits = digits + c;
                            }
                        }
                        // Same quality-to-stream mapping as the play button.
                        selectedQuality = digits.isEmpty() ? 0 : Integer.parseInt(digits);

                        if (selectedQuality > 720) {
                            for (int i = 0; i < formats.size(); i++) {
                                if (formats.get(i).getQuality().equalsIgnoreCase("720p HD"))
                                {
                                    videoUrl = formats.get(i).getUrl();
                                }
                            }
                        } else if (selectedQuality == 480) {
                            for (int i = 0; i < formats.size(); i++) {
                                if (formats.get(i).getQuality().trim().equalsIgnoreCase("360p"))

                                {
                                    videoUrl = formats.get(i).getUrl();
                                }
                            }
                        } else {
                            videoUrl = audioVideoUrl;
                        }


                        a.b("Download click after formate selection");

                        // The cover view is passed so startDownload can take its bitmap when Glide
                        // has not delivered one yet.
                        startDownload(coverImage);
                    } else {
                        Toast.makeText(DownloadDialog.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Only asks for the permission; nothing here starts the download once it is
                    // granted, so the user taps download again.
                    hasStoragePermission = PermissionHelper.checkStoragePermission(DownloadDialog.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                }

            }
        });

        selectPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also fills freeExternalSpace and may set noExternalStorage, so this must run
                // before the chooser reads those fields.
                String path=getSecondaryStoragePath();
                System.out.println("Path external="+ path);
                if(path != null && !path.isEmpty()){
                    // Keeps to the app-specific folder of the secondary volume, the one place
                    // there that the app can write. For example
                    // "/storage/sdcard1/Android/data/pkg/files" becomes
                    // "/storage/sdcard1/Android/data/pkg/files/FvdTube". When no path is found,
                    // externalDownloadPath keeps its previous value.
                     externalDownloadPath=path + "/FvdTube";
                }

                // Also fills freeInternalSpace; the folder is the primary storage root plus
                // "/FvdTube".
                internalDownloadPath=getPrimaryStoragePath() + "/FvdTube";

                final Dialog dialog = new Dialog(DownloadDialog.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dir_chooser_layout);
                ImageView internalStorage = (ImageView) dialog.findViewById(R.id.internal);
                ImageView externalStorage = (ImageView) dialog.findViewById(R.id.external);
                TextView freeInternal=(TextView)dialog.findViewById(R.id.free_internal);
                TextView freeExternal=(TextView)dialog.findViewById(R.id.free_external);
                final ImageView selectedInternal=(ImageView)dialog.findViewById(R.id.selected_internal);
                final ImageView selectedExternal=(ImageView)dialog.findViewById(R.id.selected_external);
                LinearLayout externalLayout=(LinearLayout)dialog.findViewById(R.id.external_layout);

                // Clearing the flag lets the next opening check for the second volume again.
                if(noExternalStorage){
                    externalLayout.setVisibility(View.GONE);
                    noExternalStorage=false;
                }

                freeInternal.setText(freeInternalSpace);
                freeExternal.setText(freeExternalSpace);

                // Case-insensitive text match; any other shown path, including one saved earlier
                // that is neither option, ticks the external choice.
                if(downloadPathView.getText().toString().equalsIgnoreCase(internalDownloadPath)){
                    selectedInternal.setVisibility(View.VISIBLE);
                }
                else{
                    selectedExternal.setVisibility(View.VISIBLE);
                }

                dialog.show();

                // Saves the choice, moves the tick and updates the shown path, then closes the
                // chooser 150 ms later so the new tick is briefly visible.
                internalStorage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pathPreferences.setDownloadPath(internalDownloadPath);
                        selectedInternal.setVisibility(View.VISIBLE);
                        selectedExternal.setVisibility(View.INVISIBLE);
                        downloadPathView.setText(internalDownloadPath);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 150);
                    }
                });

                // Same as the internal option, but with the secondary volume folder.
                externalStorage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pathPreferences.setDownloadPath(externalDownloadPath);
                        selectedInternal.setVisibility(View.INVISIBLE);
                        selectedExternal.setVisibility(View.VISIBLE);
                        downloadPathView.setText(externalDownloadPath);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 150);
                    }
                });

            }
        });
    }

    /**
     * getExternalFilesDirs gives this app's files folder on each volume, primary first; index 1 is
     * used as the secondary volume only when both entries are non-null. Free space is block size
     * times available blocks, cast to long first so the product does not overflow int, for example
     * 4096 × 1,000,000 = 4,096,000,000 bytes, then formatted for display.
     */
    public String getSecondaryStoragePath() {
        String path=null;
        File[] list=ContextCompat.getExternalFilesDirs(this,null);

        if(list.length > 1 && list[0] != null && list[1] != null){

            StatFs statFs = new StatFs(list[1].getAbsolutePath());
            long freeSpace=(long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
            freeExternalSpace= Formatter.formatFileSize(this, freeSpace);
            path=list[1].getAbsolutePath();

        }
        else
            noExternalStorage=true;

        return path;
    }

    /**
     * Uses the root of primary external storage, not the app folder, with the same free-space
     * calculation as the secondary volume.
     */
    public String getPrimaryStoragePath() {
         File path=Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());
        long freeSpace=(long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
        freeInternalSpace= Formatter.formatFileSize(this, freeSpace);
        return path.getAbsolutePath();
    }




    /**
     * The order matters: the format list, the index and the preferences object must exist before
     * setupViews reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_url);
        Intent intent = getIntent();
        // If the extra is missing, formats is null and setupViews throws when it reads the list.
        formats = (ArrayList<MediaItem>) intent.getSerializableExtra("data");
        // Falls back to the first format when no position is given.
        position = intent.getIntExtra("position", 0);
        pathPreferences = new PlaybackController(DownloadDialog.this);
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Storage permission granted onRequest");
                    onResume();
                    hasStoragePermission=true;

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    System.out.println("Storage permission denied onRequest");
                    // A false result after a denial means the system will not ask again, so the
                    // message offers to open this app's settings page, the only place left to
                    // grant it.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showMessage(getString(R.string.toast_storage_permission), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Opens this app's details page as a new task that stays
                                        // out of history and recents, and this screen finishes.
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                    } else {
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            a.b("Permission denied--Storage pemission");
                    }
                }
                return;
            }
        }
    }
}
