/*
 * Carries out the actions offered by song and video popup menus through one Context. Play hands
 * off by posting list and position holders on the default EventBus. Share goes through SEND
 * chooser intents, and details dialogs combine the first MediaExtractor track with the file
 * length. Delete removes the file and then its MediaStore row. The addToPlaylist overloads turn a
 * list entry and its on-screen artwork into a DownloadTask, toggle the shared bottom sheet and
 * publish the task through a static field. Permission checks come before the ringtone and
 * share-menu paths and show settings prompts instead of acting when access is missing.
 */
package com.download.media.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.activity.R;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.DownloadState;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.ResultHolders;
import com.download.fvd.helper.TooltipHelper;
import com.download.adapter.AudioListAdapter;
import com.download.adapter.SongListAdapter;
import com.download.adapter.SongsAdapter;
import com.download.adapter.SongsAdapter2;
import com.download.adapter.SongsAdapter3;
import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every dialog, Toast, resource lookup, broadcast and started activity goes through the Context
 * given to the constructor, so that Context must be able to host dialog windows, such as an
 * Activity.
 */
public class SongActionHelper {

    /**
     * Set once in the constructor and not reassigned anywhere in this class.
     */
    private Context context;

    /**
     * PNG bytes of the artwork attached to the most recent task built by addToPlaylist.
     */
    private byte[] artwork;

    public SongActionHelper(Context context) {
        this.context = context;
    }

    /**
     * Recursively sums file lengths. A plain file returns its own length, and a directory returns
     * the total of its children at every depth. For example, a folder holding files of 3 and 5
     * bytes plus a subfolder with a 2-byte file yields 10. A path that does not exist is not a
     * directory, so File.length() gives 0 for it.
     */
    public static long calculateSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long totalSize = 0;
        for (File child : file.listFiles()) {
            totalSize += calculateSize(child);
        }
        return totalSize;
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE), as showStoragePermissionDialog does.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this.context).setMessage(message).setPositiveButton(this.context.getString(R.string.ok), listener).setNegativeButton(this.context.getString(R.string.cancel), listener).create().show();
    }

    /**
     * Returns true only when the path existed and File.delete succeeded. A missing path returns
     * false without touching the filesystem, and a non-empty directory also returns false because
     * File.delete removes only empty ones.
     */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    /**
     * Parsing as HTML strips tags and decodes entities. Callers append the returned Spanned to a
     * StringBuilder, so only its plain text reaches the dialog.
     */
    private Spanned getHtmlString(int stringId) {
        return Html.fromHtml(context.getResources().getString(stringId));
    }

    public int dpToPx(int dp) {
        // Scales by the density bucket (its dpi over 160). For example, 320 dpi and 10 dp give
        // 20 px, and the result is rounded to the nearest pixel.
        return Math.round(this.context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Decodes the resource at full size, then returns a filtered copy that is exactly width by
     * height pixels, whatever the source aspect ratio. addToPlaylist uses it to make a 100x100
     * default artwork.
     */
    public Bitmap loadScaledBitmap(int resourceId, int width, int height) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.context.getResources(), resourceId), width, height, true);
    }

    /**
     * Dispatches a video popup choice by menu item id, and ids not listed here do nothing. Play
     * posts the whole list first and then the position as a second event, so subscribers get them
     * in that order.
     */
    public void handleVideoMenuItem(MenuItem item, final ArrayList<VideoFile> arrayList, final int position, final SongsAdapter3 mAdapter) {
        switch (item.getItemId()) {
            case R.id.popup_song_play:
                org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.SegmentsHolder(arrayList));
                org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.SizeHolder(position));
                break;
            case R.id.popup_song_share:
                shareVideo(arrayList, position);
                break;
            case R.id.popup_song_details:
                // An IllegalArgumentException raised while reading the media or building the text
                // is logged, and no dialog is shown because show() is the last step.
                try {
                    showVideoDetails(arrayList, position);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popup_song_delete:
                // The file is deleted through its plain path. The success toast and the media-scan
                // broadcast happen only when File.delete returns true.
                File file = new File(arrayList.get(position).getPath());
                if (file.delete()) {
                    Toast.makeText(this.context, R.string.success, Toast.LENGTH_SHORT).show();
                    // From KitKat on, a scan intent naming only the deleted file is sent. Older
                    // releases get a MEDIA_MOUNTED broadcast for the whole external storage root
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        mediaScanIntent2.setData(Uri.fromFile(file));
                        this.context.sendBroadcast(mediaScanIntent2);
                    } else {
                        this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                }
                // The MediaStore row is removed by id once the file is gone, so a file that
                // could not be deleted stays in the library.
                if (!file.exists()) {
                    this.context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(arrayList.get(position).getMediaId())});
                }
                // The adapter is notified whether or not the deletion worked. arrayList itself is
                // left unchanged by this method.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Audio popup menu handler
     */
    public void handleSongMenuItem(View popupView, MenuItem item, final ArrayList<DownloadRecord> songsList, AudioListAdapter.AudioViewHolder holder, final int position, PlaybackController controller, boolean fileExists) {
        // Dispatches an audio popup choice by menu item id. The caller decides fileExists: if
        // true, play starts; if false, the row's VU meter is stopped and hidden and a not-found
        // toast appears.
        switch (item.getItemId()) {
            case R.id.popup_song_play:
                if (fileExists) {
                    // The controller is updated before the events go out: first position, then the
                    // playing flag, then the path. After that, the list and the position are
                    // posted on the EventBus.
                    controller.setPosition(position);
                    controller.setPlaying(true);
                    controller.setPath(songsList.get(position).getFilePath());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.ItemsHolder(songsList));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ResultHolders.CountHolder(position));
                } else {
                    holder.vuMeter.setVisibility(View.GONE);
                    holder.vuMeter.stop(true);
                    Toast.makeText(this.context, this.context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.popup_song_addtoplaylist:
                // Calls the AudioViewHolder overload, which reads the artwork from
                // holder.artImage.
                addToPlaylist(holder, songsList, position);
                break;

            case R.id.popup_song_set_as_ringtone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23+ the ringtone is set only when system settings are already
                    // writable. Otherwise the check shows the settings prompt and the user must
                    // pick the action again.
                    if (checkWriteSettingsPermission()) {
                        setAsRingtone(songsList.get(position).getFilePath(), true);
                    }
                } else {
                    setAsRingtone(songsList.get(position).getFilePath(), true);
                }
                break;

            case R.id.popup_song_share:
                // popupView is the anchor that the share popup opens against.
                showShareMenu(songsList, position, popupView);
                break;

            case R.id.popup_song_details:
                // The break in both the try and the catch ends this case. Without them, control
                // would fall through into the delete case and remove the file.
                try {
                    showSongDetails(songsList, position);
                    break;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    break;
                }

            case R.id.popup_song_delete:
                // Here the stored path is used directly, while addToPlaylist first parses it as a
                // Uri. Unlike the video handler, no adapter refresh follows.
                File file = new File(songsList.get(position).getFilePath());
                if (file.delete()) {
                    Toast.makeText(this.context, R.string.success, Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        mediaScanIntent2.setData(Uri.fromFile(file));
                        this.context.sendBroadcast(mediaScanIntent2);
                    } else {
                        this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                }
                // The audio row is deleted by getId() once the file itself is gone.
                if (!file.exists()) {
                    this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(songsList.get(position).getId())});
                }
                break;

        }
    }

    /**
     * Builds a download task for the selected song and toggles the downloads bottom sheet.
     */
    public void addToPlaylist(final SongListAdapter.SongViewHolder songViewHolder, final ArrayList<DownloadRecord> songsList, final int selectedPos) {
        // Stays 0 when calculateSize throws, so the task then reports zero for both its finished
        // and total size.
        long fileSize = 0L;
        // The file path is parsed as a Uri first, so both plain paths and file: URIs resolve to a
        // filesystem path.
        final File songFile1 = new File(Uri.parse(songsList.get(selectedPos).getFilePath()).getPath());

        try {
            fileSize = calculateSize(songFile1);
        } catch (Exception e) {
        }

        final Drawable drawable;
        drawable = songViewHolder.artImage.getDrawable();

        // If the view has no drawable, or its current drawable is not a GlideBitmapDrawable, the call throws and the
        // default art, scaled to 100x100, is used instead. The field is overwritten on every call,
        // so it only holds the art of the latest task.
        try {
            Drawable current = drawable.getCurrent();
            this.artwork = bitmapToBytes(((GlideBitmapDrawable) current).getBitmap());
        } catch (Exception e2) {
            this.artwork = bitmapToBytes(new SongActionHelper(this.context).loadScaledBitmap(R.drawable.default_art, 100, 100));
        }

        // The task describes a file already on disk. State and video id are null, and finished
        // size equals total size, both being the file length cast to int. Past Integer.MAX_VALUE
        // the cast wraps: 3,000,000,000 bytes becomes -1,294,967,296.
        DownloadTask record = new DownloadTask();
        // savePath keeps the raw getFilePath() value, not the Uri-parsed path used for sizing.
        record.setSavePath(songsList.get(selectedPos).getFilePath());
        // The title fills both fileName and title.
        record.setFileName(songsList.get(selectedPos).getTitle());
        record.setTitle(songsList.get(selectedPos).getTitle());
        record.setData(this.artwork);
        record.setState((DownloadState) null);
        record.setFinishedSize((int) fileSize);
        record.setVideoId((String) null);
        record.setTotalSize((int) fileSize);

        // Toggles the sheet. Collapsed becomes expanded, and every other state, including
        // expanded, hidden, dragging or settling, becomes collapsed. The static behavior in
        // DownlodingDownlodedList must already be set before this runs.
        if (DownlodingDownlodedList.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The record is published after the sheet state changes. Whatever reads
        // TooltipHelper.selectedSong sees only the latest task, since each call replaces it.
        TooltipHelper.selectedSong = record;

    }

    /**
     * Builds a download task for the selected song and toggles the downloads bottom sheet.
     */
    public void addToPlaylist(final SongsAdapter.SongViewHolder songViewHolder, final ArrayList<DownloadRecord> songsList, final int selectedPos) {
        // Same steps as the SongListAdapter overload, including the published
        // TooltipHelper.selectedSong. Only the artwork source differs, here
        // songViewHolder.songImage.
        long fileSize = 0L;
        final File songFile1 = new File(Uri.parse(songsList.get(selectedPos).getFilePath()).getPath());

        try {
            fileSize = calculateSize(songFile1);
        } catch (Exception e) {
        }

        final Drawable drawable;
        drawable = songViewHolder.songImage.getDrawable();

        try {
            Drawable current = drawable.getCurrent();
            this.artwork = bitmapToBytes(((GlideBitmapDrawable) current).getBitmap());
        } catch (Exception e2) {
            // A fresh SongActionHelper on the same Context is built only to decode and scale the
            // default art.
            this.artwork = bitmapToBytes(new SongActionHelper(this.context).loadScaledBitmap(R.drawable.default_art, 100, 100));
        }

        DownloadTask record = new DownloadTask();
        record.setSavePath(songsList.get(selectedPos).getFilePath());
        record.setFileName(songsList.get(selectedPos).getTitle());
        record.setTitle(songsList.get(selectedPos).getTitle());
        record.setData(this.artwork);
        record.setState((DownloadState) null);
        record.setFinishedSize((int) fileSize);
        record.setVideoId((String) null);
        record.setTotalSize((int) fileSize);

        if (DownlodingDownlodedList.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        TooltipHelper.selectedSong = record;

    }

    /**
     * Builds a download task for the selected song and toggles the downloads bottom sheet.
     */
    public void addToPlaylist(final SongsAdapter2.SongViewHolder songViewHolder, final ArrayList<DownloadRecord> songsList, final int selectedPos) {
        // Same steps as the SongListAdapter overload. The artwork comes from
        // songViewHolder.thumbnail.
        long fileSize = 0L;
        final File songFile1 = new File(Uri.parse(songsList.get(selectedPos).getFilePath()).getPath());

        try {
            fileSize = calculateSize(songFile1);
        } catch (Exception e) {
        }

        final Drawable drawable;
        drawable = songViewHolder.thumbnail.getDrawable();

        try {
            Drawable current = drawable.getCurrent();
            this.artwork = bitmapToBytes(((GlideBitmapDrawable) current).getBitmap());
        } catch (Exception e2) {
            this.artwork = bitmapToBytes(new SongActionHelper(this.context).loadScaledBitmap(R.drawable.default_art, 100, 100));
        }

        DownloadTask record = new DownloadTask();
        record.setSavePath(songsList.get(selectedPos).getFilePath());
        record.setFileName(songsList.get(selectedPos).getTitle());
        record.setTitle(songsList.get(selectedPos).getTitle());
        record.setData(this.artwork);
        record.setState((DownloadState) null);
        record.setFinishedSize((int) fileSize);
        record.setVideoId((String) null);
        record.setTotalSize((int) fileSize);

        if (DownlodingDownlodedList.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        TooltipHelper.selectedSong = record;

    }

    /**
     * Builds a download task for the selected song and toggles the downloads bottom sheet.
     */
    public void addToPlaylist(final AudioListAdapter.AudioViewHolder songViewHolder, final ArrayList<DownloadRecord> songsList, final int selectedPos) {
        // Same steps as the SongListAdapter overload. The artwork comes from
        // songViewHolder.artImage, which is the holder handleSongMenuItem passes in.
        long fileSize = 0L;
        final File songFile1 = new File(Uri.parse(songsList.get(selectedPos).getFilePath()).getPath());

        try {
            fileSize = calculateSize(songFile1);
        } catch (Exception e) {
        }

        final Drawable drawable;
        drawable = songViewHolder.artImage.getDrawable();

        try {
            Drawable current = drawable.getCurrent();
            this.artwork = bitmapToBytes(((GlideBitmapDrawable) current).getBitmap());
        } catch (Exception e2) {
            this.artwork = bitmapToBytes(new SongActionHelper(this.context).loadScaledBitmap(R.drawable.default_art, 100, 100));
        }

        DownloadTask record = new DownloadTask();
        record.setSavePath(songsList.get(selectedPos).getFilePath());
        record.setFileName(songsList.get(selectedPos).getTitle());
        record.setTitle(songsList.get(selectedPos).getTitle());
        record.setData(this.artwork);
        record.setState((DownloadState) null);
        record.setFinishedSize((int) fileSize);
        record.setVideoId((String) null);
        record.setTotalSize((int) fileSize);

        if (DownlodingDownlodedList.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        TooltipHelper.selectedSong = record;

    }

    /**
     * Builds a details dialog for one audio entry. The MIME type and sample rate come from track 0
     * of a MediaExtractor, which is released before the text is built. The size is the file length
     * shown in megabytes with two decimals, each label being followed by its value and a blank
     * line.
     */
    public void showSongDetails(ArrayList<DownloadRecord> arrayList, int position) {
        MediaExtractor mex = new MediaExtractor();
        try {
            mex.setDataSource(arrayList.get(position).getFilePath());// the adresss location of the sound on sdcard.
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Only the first track's format is read, and both values are taken from it before
        // release().
        MediaFormat mf = mex.getTrackFormat(0);
        int sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        String format = mf.getString(MediaFormat.KEY_MIME);
        mex.release();

        File file = new File(arrayList.get(position).getFilePath());
        // The length is first integer-divided to whole KB, then divided by 1024 as a float. For
        // example, 5,242,880 bytes gives 5120 KB, printed as 5.00 MB. Anything under 1 KB is
        // dropped before the float step.
        long convert = file.length() / 1024;

        StringBuilder builder = new StringBuilder();
        builder.append(this.getHtmlString(R.string.song_name));
        builder.append(arrayList.get(position).getTitle());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.album_name));
        builder.append(arrayList.get(position).getAlbum());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.artist_name));
        builder.append(arrayList.get(position).getArtist());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_path));
        builder.append(arrayList.get(position).getFilePath());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_name));
        builder.append(file.getName());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.format));
        builder.append(format);
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_size));
        // String.format uses the default locale, so the decimal separator follows it, for example
        // 5,00 in locales that use a comma.
        builder.append(String.valueOf(String.format("%.2f", new Object[]{Float.valueOf(((float) convert) / 1024.0f)})));
        builder.append(" MB");
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.samplingrate));
        builder.append(sampleRate);
        builder.append(" Hz");

        // The OK button cancels the dialog, and setCancelable(true) also lets the back key close
        // it.
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.details);
        dialogBuilder.setMessage(builder.toString());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Show share options menu
     */
    public void showShareMenu(ArrayList<DownloadRecord> songs, int position, View view) {
        // Any exception from the permission check, inflation or showing the popup is swallowed, so
        // the tap then does nothing.
        try {
            // Only READ_EXTERNAL_STORAGE is checked. Without it, the user is offered the app
            // settings screen instead of the menu.
            if (hasStoragePermission()) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.menu_popup_share, popup.getMenu());
                // The listener captures the DownloadRecord now, so later changes to songs or
                // position do not change which song gets shared.
                popup.setOnMenuItemClickListener(new ShareMenuListener(songs.get(position)));
                popup.show();
            } else {
                showStoragePermissionDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports whether READ_EXTERNAL_STORAGE is granted and logs the result either way. It never
     * requests the permission; showStoragePermissionDialog is the path for getting it granted.
     */
    public boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            com.c.a.a.b("Permission accepted--storage permission");
            return true;
        }
        com.c.a.a.b("Permission denied--Storage pemission");
        return false;
    }

    /**
     * Handles the two share choices for one captured record. Handled ids return true, and any
     * other id returns false so the popup treats the click as unconsumed.
     */
    private class ShareMenuListener implements PopupMenu.OnMenuItemClickListener {
        private final DownloadRecord record;

        public ShareMenuListener(DownloadRecord file) {
            this.record = file;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share_link:
                    // The link share sends plain text: the title and a shared app string joined by
                    // a bar inside bold markup, then a newline and a fixed address. The Spanned
                    // from Html.fromHtml is concatenated into a String, so only its text survives.
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml("<b>" + this.record.getTitle() + "|" + SongActionHelper.this.context.getResources().getString(R.string.text_share_app_from_downloadlist) + "</b>") + "\n" + "http://media-app.example/" + "");
                    SongActionHelper.this.context.startActivity(Intent.createChooser(sendIntent, SongActionHelper.this.context.getResources().getString(R.string.share_via)));
                    return true;
                case R.id.action_share_file:
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("audio/*");
                    // The stream is a file: Uri built from the getFilePath() value of the record
                    // captured when the menu opened.
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file:///" + this.record.getFilePath()));
                    SongActionHelper.this.context.startActivity(Intent.createChooser(shareIntent, SongActionHelper.this.context.getResources().getString(R.string.share_via)));
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Inserts a MediaStore row flagged is_ringtone for the chosen file and makes the returned Uri
     * the default ringtone. When isCustom is false, the file comes from the path part of the
     * system default ringtone Uri, yet path still becomes the title. On API 23+,
     * handleSongMenuItem calls checkWriteSettingsPermission first. The method returns true on
     * every run that does not throw.
     */
    public boolean setAsRingtone(String path, boolean isCustom) {
        File ringtoneFile;
        if (!isCustom) {
            ringtoneFile = new File(Settings.System.DEFAULT_RINGTONE_URI.getPath());
        } else {
            ringtoneFile = new File(path);
        }
        ContentValues values = new ContentValues();
        // The absolute path, size, mime type and duration are written as fixed column values. The
        // size is read from the file at call time, and File.length gives 0 if the file is missing.
        values.put("_data", ringtoneFile.getAbsolutePath());
        values.put("title", path);
        values.put("_size", Long.valueOf(ringtoneFile.length()));
        values.put("mime_type", "audio/mp3");
        values.put("duration", Integer.valueOf(230));
        values.put("is_ringtone", Boolean.valueOf(true));
        // getContentUriForPath chooses the internal or the external audio table according to where
        // the path lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        Uri ringtonUri = this.context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, ringtonUri);
        Toast.makeText(this.context, this.context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument 0 has no effect on the bytes. A
     * null bitmap yields null rather than an empty array, and that null would then be stored as
     * the task's data.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            result = bos.toByteArray();
        }
        return result;
    }

    /**
     * Uses the same layout as showSongDetails but omits the sample rate. Only the MIME type of
     * track 0 is read, so for a video file the format shown is whichever stream the container
     * lists first.
     */
    public void showVideoDetails(ArrayList<VideoFile> arrayList, int position) {
        MediaExtractor mex = new MediaExtractor();
        try {
            mex.setDataSource(arrayList.get(position).getPath());// the adresss location of the sound on sdcard.
        } catch (IOException e) {
            e.printStackTrace();

        }
        MediaFormat mf = mex.getTrackFormat(0);
        String format = mf.getString(MediaFormat.KEY_MIME);
        mex.release();

        File file = new File(arrayList.get(position).getPath());
        long convert = file.length() / 1024;

        StringBuilder builder = new StringBuilder();
        builder.append(this.getHtmlString(R.string.song_name));
        builder.append(arrayList.get(position).getTitle());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.album_name));
        builder.append(arrayList.get(position).getAlbum());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.artist_name));
        builder.append(arrayList.get(position).getArtist());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_path));
        builder.append(arrayList.get(position).getPath());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_name));
        builder.append(file.getName());
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.format));
        builder.append(format);
        builder.append("\n\n");
        builder.append(this.getHtmlString(R.string.file_size));
        builder.append(String.valueOf(String.format("%.2f", new Object[]{Float.valueOf(((float) convert) / 1024.0f)})));
        builder.append(" MB");
        builder.append("\n\n");

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.details);
        dialogBuilder.setMessage(builder.toString());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true only when writing system settings is already allowed. Otherwise it shows a
     * prompt whose OK opens this app's write-settings screen, and it returns false at once without
     * waiting for the user's choice. On API 23+, Settings.System.canWrite decides; below that, the
     * WRITE_SETTINGS grant is checked.
     */
    public boolean checkWriteSettingsPermission() {
        boolean status = false;
        final String message = this.context.getString(R.string.write_settings_permission_dialog_title);
        String ok = this.context.getString(R.string.ok);
        String cancel = this.context.getString(R.string.cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this.context)) {
                status = true;
            } else {
                new AlertDialog.Builder(this.context).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + SongActionHelper.this.context.getPackageName()));
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the
                        // Context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SongActionHelper.this.context.startActivity(intent);
                    }
                }).setNegativeButton(cancel, null).create().show();
                status = false;
            }
        } else if (ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this.context).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + SongActionHelper.this.context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SongActionHelper.this.context.startActivity(intent);
                }
            }).setNegativeButton(cancel, null).create().show();
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Asks the user to open this app's details page in system settings, where storage permission
     * can be granted. The permission itself is never requested from here.
     */
    public void showStoragePermissionDialog() {
        showConfirmDialog(this.context.getString(R.string.toast_storage_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + SongActionHelper.this.context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the
                        // back stack and the recents list once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        SongActionHelper.this.context.startActivity(intent);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    public void shareVideo(ArrayList<VideoFile> mVideos, int position) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("video/*");
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(new StringBuilder().append("file:///").append(mVideos.get(position).getPath()).toString()));
        this.context.startActivity(Intent.createChooser(shareIntent, this.context.getString(R.string.share_via)));
    }

    /**
     * Reads the default display's current metrics. widthPixels is the app's usable width, which
     * can exclude system decorations such as a side navigation bar.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Uses the same metrics as getScreenWidth, so both follow the current rotation, and their
     * values swap when the device turns.
     */
    public int getScreenHeight() {
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

}
