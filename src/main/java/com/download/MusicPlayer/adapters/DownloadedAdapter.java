/*
 * Lists downloaded tasks in rows with a thumbnail, title, format and size, and buttons for play,
 * playlist sheet, ringtone, share and delete. Three EventBus handlers copy a play flag, index and
 * path into the PlaybackController and redraw every row. On each redraw, bind compares a row's
 * save path with the controller's path to choose between the play button and the VU meter. A play
 * click updates the controller itself and posts the whole list and the chosen position as events.
 * Deletes shrink the songs list, report through OnDataChangedListener and raise four refresh flags
 * on DownlodingDownlodedList.
 */
package com.download.MusicPlayer.adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.c.a.a;
import com.download.Downloader.util.FileUtils;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.fragments.AppSettings;
import com.download.MusicPlayer.data.MediaUtils;
import com.download.MusicPlayer.data.PlayerState;
import com.download.media.dialogs.SongActionHelper;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.ResultHolders;
import com.download.fvd.task.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadedAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds the playing flag, position and path. The event handlers and the play click both write
     * it, and bind reads it for every row.
     */
    private final PlaybackController playbackController;

    /**
     * The constructor replaces this empty list with the caller's list object. Removals in the
     * delete handlers therefore also change the caller's list until setSongs swaps in a copy.
     */
    private List<DownloadTask> songs = new ArrayList<>();
    /**
     * When true, bind hides the add button and the first separator whatever the download state,
     * but leaves the ringtone button as it was.
     */
    private boolean hideActions;
    /**
     * Called after a delete has removed a row from songs. It may be null, so each call is guarded.
     */
    private OnDataChangedListener callback;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public DownloadedAdapter(Context context, List<DownloadTask> songs, boolean hideActions, OnDataChangedListener callback) {
        this.callback = callback;
        this.songs = songs;
        this.context = context;
        this.hideActions = hideActions;
        // From this point until AppSettings unregisters it (a new adapter or the screen destroyed),
        // the adapter receives FlagHolder, IndexHolder and PathHolder events.
        EventBus.getDefault().register(this);
        playbackController = new PlaybackController(this.context);

    }

    /**
     * Returns null for bytes that are not a decodable image. bind then shows the default art
     * instead.
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Both buttons share one listener and are told apart by which. OK opens this app's system
     * details screen as a new task, kept out of history and recents, where storage permission can
     * be granted. Cancel only dismisses the dialog.
     */
    private void showStoragePermissionDialog() {
        showConfirmDialog(context.getString(R.string.toast_storage_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * The same listener is given to both buttons, so it must switch on the button id it receives.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), onClickListener)
                .setNegativeButton(context.getString(R.string.cancel), onClickListener)
                .create().show();
    }

    /**
     * Only checks READ_EXTERNAL_STORAGE and never requests it. Callers show the settings dialog
     * when it returns false.
     */
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            a.b("Permission denied--Storage pemission");
            return false;
        }
    }

    /**
     * Each handler stores one field and redraws all rows, so bind re-decides the play button and
     * VU meter against the new state.
     */
    @Subscribe
    public void PlayPauseClick(ResultHolders.FlagHolder flagHolder) {
        playbackController.setPlaying(flagHolder.flag);
        this.notifyDataSetChanged();
    }

    @Subscribe
    public void PlayPosition(ResultHolders.IndexHolder indexHolder) {
        playbackController.setPosition(indexHolder.index);
        this.notifyDataSetChanged();
    }

    @Subscribe
    public void SongPath(ResultHolders.PathHolder pathHolder) {
        playbackController.setPath(pathHolder.path);
        this.notifyDataSetChanged();
    }


    public DownloadedViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_list, parent, false);
        return new DownloadedViewHolder(view);
    }

    public void bind(final DownloadedViewHolder holder, final int position) {
        // The row's task is captured as final, so the click listeners below act on this task and
        // on this position as bound, not as they are at click time.
        final DownloadTask task = songs.get(position);
        holder.titleView.setText(task.getTitle());
        Bitmap bitmap = null;
        if (task.getData() != null) {
            bitmap = decodeBitmap(task.getData());
        }

        if (bitmap != null) {
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            // Falls back to the default art scaled to 100 by 100. The SongActionHelper is built on
            // the static DownlodingDownlodedList.instance.
            holder.thumbnail.setImageBitmap(new SongActionHelper(DownlodingDownlodedList.instance).loadScaledBitmap(R.drawable.default_art, 100, 100));
        }

        // If the size lookup throws, sizeText stays empty. The format line then shows only the
        // format name and a trailing space.
        String sizeText = "";
        try {
            sizeText = FileUtils.getFileSizeText(task.getSavePath());
        } catch (Exception e) {
        }

        // The ringtone and add buttons and both separators are shown only when FileUtils reports
        // the save path as downloaded. Otherwise they are gone.
        if (FileUtils.isDownloaded(task.getSavePath())) {
            holder.separatorTwo.setVisibility(View.VISIBLE);
            holder.separatorOne.setVisibility(View.VISIBLE);
            holder.ringtoneButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
        } else if (FileUtils.isDownloaded(task.getSavePath())) {
            holder.separatorTwo.setVisibility(View.VISIBLE);
            holder.separatorOne.setVisibility(View.VISIBLE);
            holder.ringtoneButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
        } else {
            holder.separatorTwo.setVisibility(View.GONE);
            holder.separatorOne.setVisibility(View.GONE);
            holder.ringtoneButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
        }

        if (hideActions) {
            holder.addButton.setVisibility(View.GONE);
            holder.separatorOne.setVisibility(View.GONE);
        }

        // In playlist mode the delete button reads remove, and a delete click drops the song from
        // the playlist instead of offering the delete dialog.
        if (AppSettings.songsLoaded) {
            holder.deleteButton.setText(context.getString(R.string.remove));
        }

        String fileFormat = FileUtils.getFormatName(task.getSavePath());


        holder.formatView.setText(fileFormat + " " + sizeText);

        // The row whose save path matches the controller path, ignoring case, swaps its play
        // button for an animated VU meter. getPath must not be null here.
        if (playbackController.getPath().equalsIgnoreCase(task.getSavePath())) {
            holder.playButton.setVisibility(View.GONE);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.vuMeter.resume(true);

        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.vuMeter.setVisibility(View.GONE);
            holder.vuMeter.stop(true);
        }

        // The playing flag then decides the meter for every row: when not playing, even the
        // matching row's meter stops. Either branch also asks for a redraw of the controller's
        // position, and any exception from that call is dropped.
        if (playbackController.isPlaying()) {
            holder.vuMeter.resume(true);
            try {
                notifyItemChanged(playbackController.getPosition());
            } catch (Exception ignored) {
            }
        } else {
            holder.vuMeter.stop(true);
            try {
                notifyItemChanged(playbackController.getPosition());
            } catch (Exception ignored) {
            }

        }


        // The refresh flags are set at once, but the file check and the playback update wait 200
        // ms on the main looper. If the file exists, the controller gets this row's position and
        // path and is marked playing, and the events are posted. If it is missing, the meter is
        // hidden and a not-found toast shown.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    DownlodingDownlodedList.refreshFirstList = true;
                    DownlodingDownlodedList.refreshSecondList = true;
                    DownlodingDownlodedList.refreshThirdList = true;
                    DownlodingDownlodedList.refreshFourthList = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(task.getSavePath());
                            if (f.exists()) {
                                playbackController.setPosition(position);
                                playbackController.setPlaying(true);
                                playbackController.setPath(task.getSavePath());
                                // TasksHolder carries the adapter's own list object, and
                                // ProgressHolder carries the row position as captured at bind.
                                EventBus.getDefault().post(new ResultHolders.TasksHolder(songs));
                                EventBus.getDefault().post(new ResultHolders.ProgressHolder(position));
                                notifyItemChanged(position);
                                notifyDataSetChanged();
                            } else {
                                holder.vuMeter.setVisibility(View.GONE);
                                holder.vuMeter.stop(true);
                                Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            }

                        }
                    }, 200);

                } else {
                    showStoragePermissionDialog();
                }
            }
        });


        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the bottom sheet and remember which song it is for
                if (DownlodingDownlodedList.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    DownlodingDownlodedList.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }


                TooltipHelper.selectedSong = task;
            }
        });

        holder.ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs storage permission and also the result of checkWriteSettingsPermission.
                // When that check fails, the else branch calls it once more and does nothing else.
                if (hasStoragePermission()) {
                    if (new SongActionHelper(DownlodingDownlodedList.instance).checkWriteSettingsPermission()) {
                        String mp3Path = task.getSavePath();
                        SongActionHelper songActionHelper = new SongActionHelper(DownlodingDownlodedList.instance);

                        songActionHelper.setAsRingtone(mp3Path, true);
                        Toast.makeText(DownlodingDownlodedList.instance, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
                    } else {

                        new SongActionHelper(DownlodingDownlodedList.instance).checkWriteSettingsPermission();
                    }

                } else {
                    showStoragePermissionDialog();
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.menu_popup_share, popupMenu.getMenu());
                    // The listener reads the task at this position when the menu opens, before any
                    // item is chosen.
                    popupMenu.setOnMenuItemClickListener(new ShareMenuListener(position));
                    popupMenu.show();

                } else {
                    showStoragePermissionDialog();
                }

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    // Playlist mode removes the save path from the playlist whose id is
                    // AppSettings.playlistId, passed as a string, then drops the row and reports
                    // at once without a dialog.
                    if (AppSettings.songsLoaded) {
                        TaskManager.getInstance(context).removeSongFromPlaylist(String.valueOf(AppSettings.playlistId), task.getSavePath());
                        songs.remove(position);

                        Toast.makeText(context, context.getString(R.string.download_deleted_task_ok), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onDataChanged();
                        }
                    } else {

                        // Otherwise a two-item list dialog chooses between removing only the entry
                        // and removing it together with its file. Any exception inside the choice
                        // is swallowed.
                        new AlertDialog.Builder(context).setItems(new String[]{context.getString(R.string.download_delete_task), context.getString(R.string.download_delete_task_file)
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                       try {
                                           // Item 0 removes only the entry. Item 1 also deletes
                                           // the file through deleteTaskFile. Both call deleteDownload
                                           // first.
                                           if (which == 0) {
                                               Toast.makeText(context, context.getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
                                               TaskManager.getInstance(context).deleteDownload(task);
                                               songs.remove(position);
                                           } else if (which == 1) {
                                               Toast.makeText(context, context.getString(R.string.download_deleted_task_file_ok), Toast.LENGTH_SHORT).show();
                                               TaskManager.getInstance(context).deleteDownload(task);
                                               TaskManager.getInstance(context).deleteTaskFile(task);
                                               songs.remove(position);
                                           }

                                           if (callback != null) {
                                               callback.onDataChanged();
                                           }
                                           // The old playlist object is cleared before a new one
                                           // is built from the remaining songs, so any holder of
                                           // the old list sees it empty.
                                           PlayerState.playlist.clear();
                                           PlayerState.playlist = MediaUtils.songsFromTasks(songs);
                                       }catch (Exception e){

                                       }
                                    }
                                }).create().show();
                    }

                    // In dialog mode these flags are set as soon as the dialog is shown, before a
                    // choice is made or even if it is cancelled.
                    DownlodingDownlodedList.refreshFirstList = true;
                    DownlodingDownlodedList.refreshSecondList = true;
                    DownlodingDownlodedList.refreshThirdList = true;
                    DownlodingDownlodedList.refreshFourthList = true;
                } else {
                    showStoragePermissionDialog();
                }
            }
        });

    }

    /**
     * Copies taskList into a new list, so later removals no longer touch the caller's list, then
     * redraws every row.
     */
    public void setSongs(List<DownloadTask> taskList) {
        songs = new ArrayList<>();
        songs.addAll(taskList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((DownloadedViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    /**
     * Captures the task when constructed, that is when the popup opens, and uses it for whichever
     * item is clicked.
     */
    private class ShareMenuListener implements PopupMenu.OnMenuItemClickListener {

        DownloadTask task;

        ShareMenuListener(int pos) {
            task = songs.get(pos);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean result = true;
            Intent intent;
            switch (menuItem.getItemId()) {
                case R.id.action_share_file:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + task.getSavePath()));

                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                    break;

                case R.id.action_share_link:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The file name and a shared string, joined by "|", are wrapped in bold,
                    // converted by Html.fromHtml, and followed by a newline and a link.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                            "<b>" + task.getFileName() + "|" + context.getResources().getString(R.string.text_share_app_from_downloadlist) + "</b>") + "\nhttp://musicapp.example/");

                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                    break;

                default:
                    // Returning false reports the item as not handled by this listener.
                    result = false;
                    break;
            }

            return result;

        }
    }


}
