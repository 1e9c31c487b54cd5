/*
 * Runs the media library screen: a tabbed pager of list pages, a now-playing strip with play,
 * pause, next and previous buttons and a seek bar, and a bottom sheet for adding
 * TooltipHelper.selectedSong to a playlist. List pages post EventBus events in pairs: a list event
 * replaces PlayerState.playlist, then an index event sets PlayerState.currentIndex and calls
 * startPlayback. startPlayback then starts SongService, messages its handler, or opens
 * VideoPlayerActivity. A path passed in the launching intent takes its own route through
 * handleIncomingPath, playFile and startLocalPlayback, which builds a one-song playlist. The strip
 * views and the activity instance sit in static fields so static methods such as refreshPlayerUi
 * can update the strip, which works only after onCreate has bound them.
 */
package com.download.MusicPlayer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.download.Downloader.service.DownloadManagerService;
import com.download.Downloader.util.FileUtils;
import com.download.MusicPlayer.adapters.BottomSheetItemAdapter;
import com.download.MusicPlayer.adapters.MainPagerAdapter;
import com.download.MusicPlayer.controls.PlaybackController;
import com.download.MusicPlayer.service.SongService;
import com.download.MusicPlayer.fragments.AppSettings;
import com.download.MusicPlayer.data.MediaUtils;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.MusicPlayer.activities.VideoPlayerActivity;
import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.networkchecker.NetworkChecker;
import com.download.fvd.task.SegmentInfo;
import com.download.fvd.task.TaskManager;
import com.download.fvd.task.ResultHolders.CountHolder;
import com.download.fvd.task.ResultHolders.IndexHolder;
import com.download.fvd.task.ResultHolders.ItemsHolder;
import com.download.fvd.task.ResultHolders.ProgressHolder;
import com.download.fvd.task.ResultHolders.SegmentsHolder;
import com.download.fvd.task.ResultHolders.SizeHolder;
import com.download.fvd.task.ResultHolders.TasksHolder;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownlodingDownlodedList extends AppCompatActivity implements BottomSheetItemAdapter.OnItemClickListener {
    /**
     * When true, updateNowPlaying shows the default art instead of the song's own art. playFile
     * sets it after playback starts, and both start paths clear it.
     */
    public static boolean suppressArt;
    public static boolean refreshFirstList;
    public static boolean refreshSecondList;
    public static boolean refreshThirdList;
    public static boolean refreshFourthList;
    public static boolean playbackStarted;
    public static LinearLayout playingSongLayout;
    public static BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * When true, onDestroy stops SongService and hides the strip. Every start path here and the
     * album-art click reset it to false.
     */
    public static boolean serviceActive;
    // Cleared by SongService where it skips rebuilding the notification (playbackStarted).
    public static boolean notificationPending;
    // Set where the playlists change (created, songs added); PlaylistFragment reloads and clears it.
    // True at start, so the first visit of the playlist tab loads it (and shows the create tooltip).
    public static boolean refreshPlaylists = true;
    /**
     * Set in onCreate. updateNowPlaying and startLocalPlayback use it as their Context, so they
     * depend on onCreate having run.
     */
    public static DownlodingDownlodedList instance;
    static ImageView pauseButton;
    static ImageView playButton;
    static ImageView nextButton;
    static ImageView previousButton;
    static ImageView albumArtView;
    /**
     * Taken from the "title" extra. handleIncomingPath replaces it with the file name only after
     * playback has started, so the one-song entry built in startLocalPlayback carries the extra's
     * value.
     */
    static String currentTitle;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout slidingTabs;
    private TextView bufferDurationText;
    private TextView durationText;
    public static TextView nowPlayingText;
    private SeekBar seekBar;
    private Intent serviceIntent;
    RecyclerView audioRecyclerView;
    /**
     * Set when an intent path is handled and reset in onStop.
     */
    private boolean fromFileManager;
    /**
     * Rows of the bottom sheet list, refilled by loadPlaylists on each sheet state change.
     */
    public List<SegmentInfo> playlists = new ArrayList<>();
    private int startIndex = 1;

    /**
     * Path from the "musicPath" extra of the launching intent.
     */
    String musicPath;

    static {
        suppressArt = false;
        refreshFirstList = false;
        refreshSecondList = false;
        refreshThirdList = false;
        refreshFourthList = false;
        playbackStarted = false;
    }

    /**
     * Fills the strip from the song at PlayerState.currentIndex. Art is chosen in this order: the
     * song's own bitmap, then the album art file loaded with Glide, then the default art scaled to
     * 100x100. A null or empty art path both fall to the default. Any exception, such as an index
     * out of range or unbound views, is printed and leaves the strip as it was.
     */
    public static void updateNowPlaying() {
        try {
            Song playingSong = PlayerState.playlist.get(PlayerState.currentIndex);
            if (!suppressArt) {
                nowPlayingText.setText(playingSong.getTitle());
                Bitmap albumArt = playingSong.getAlbumArt();
                if (albumArt != null) {
                    albumArtView.setImageBitmap(albumArt);
                } else {
                    // Looked up only when the song carries no bitmap, so downloaded items that
                    // have no album id still get a result through this query.
                    String albumArtPath = MediaQuery.getAlbumArtPath(instance, playingSong.getAlbumId());
                    if (albumArtPath != null) {
                        if (!albumArtPath.equals("")) {
                            Glide.with(instance).load(new File(albumArtPath)).centerCrop().into(albumArtView);
                        } else {
                            albumArtView.setImageBitmap(new SongActionHelper(instance).loadScaledBitmap(R.drawable.default_art, 100, 100));
                        }
                    } else {
                        albumArtView.setImageBitmap(new SongActionHelper(instance).loadScaledBitmap(R.drawable.default_art, 100, 100));
                    }
                }
            } else {
                nowPlayingText.setText(playingSong.getTitle());
                albumArtView.setImageBitmap(new SongActionHelper(instance).loadScaledBitmap(R.drawable.default_art, 100, 100));
            }
            // Reached only when every step above succeeded, so a failed lookup never reveals a
            // half-filled strip.
            playingSongLayout.setVisibility(View.VISIBLE);
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    /**
     * An audio path is stored in PlayerState.pendingPath and played through startLocalPlayback. A
     * video path goes to playVideo with keepOpen false, which finishes this activity. Other files
     * start nothing.
     */
    private void playFile(String musicPath) {
        System.out.println("Test match filename filename" + musicPath);
        boolean isAudio = FileUtils.isAudioFile(musicPath);
        if (isAudio) {
            PlayerState.pendingPath = musicPath;
            System.out.println("Test match filename file exist");

            // Stops any running SongService before the one-song playlist replaces
            // PlayerState.playlist.
            DownlodingDownlodedList.this.stopService(new Intent(DownlodingDownlodedList.this, SongService.class));

            playingSongLayout.setVisibility(View.VISIBLE);
            playbackStarted = false;
            serviceActive = playbackStarted;
            startLocalPlayback();
        } else {
            boolean isVideo = FileUtils.isVideoFile(musicPath);
            if (isVideo) {
                playVideo(musicPath, false);
            }
        }
        // Set after startLocalPlayback has cleared it. The strip first shows the launcher icon
        // through refreshPlayerUi, and every later updateNowPlaying call shows the default art for
        // this file.
        suppressArt = true;
    }

    /**
     * Exactly one of the two buttons is visible at a time, chosen by PlayerState.paused.
     */
    public static void updatePlayPauseButtons() {
        if (PlayerState.paused) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stops audio and hides the strip before launching the video player. An exception here, for
     * example with unbound views, is swallowed so the video still opens.
     */
    private void playVideo(String musicPath, boolean keepOpen) {
        try {
            stopService(new Intent(DownlodingDownlodedList.this, SongService.class));// to stop audio playing
            playingSongLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        Intent videoPlayActivity = new Intent(DownlodingDownlodedList.this, VideoPlayerActivity.class);
        videoPlayActivity.putExtra("URL", musicPath);
        startActivity(videoPlayActivity);
        // startPlayback (a tap in a list) keeps this activity open under the video player; a file
        // opened from another app finishes it.
        if (keepOpen) {
        } else
            finish();
    }

    /**
     * Static so other classes can refresh the strip. It needs bindViews to have run.
     */
    public static void refreshPlayerUi() {
        updateNowPlaying();
        updatePlayPauseButtons();
    }

    /**
     * A null or empty path only sets fromFileManager.
     */
    private void handleIncomingPath() {
        fromFileManager = true;
        System.out.println("Test musicPath=playFromFileManager=" + musicPath);
        if (musicPath != null && !musicPath.isEmpty()) {
            playFile(musicPath);
            System.out.println("Test musicPath=method called=" + musicPath);
            try {
                // lastIndexOf gives -1 when there is no slash, so substring(0) keeps the whole
                // string. For example, "/sdcard/Music/a.mp3" gives "a.mp3".
                int lastSlash = musicPath.lastIndexOf('/');
                currentTitle = musicPath.substring(lastSlash + 1);
            } catch (Exception em) {
            }

        }
    }

    private void setupViews() {
        // Must come first, because every later step dereferences the fields it assigns.
        bindViews();
        setupControls();
        nowPlayingText.setSelected(true);
        // Tints the seek bar's progress track white; setupControls tints its thumb.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        setupTabs();
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        View bottomSheetTouch = findViewById(R.id.touch_outside);
        View addPlaylistView = findViewById(R.id.tv_add_play_list);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Runs on every state change, including dragging and settling, so the list is
                // reread from TaskManager whenever the sheet moves.
                loadPlaylists();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        audioRecyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.audio_recyclerview);
        audioRecyclerView.setVisibility(View.VISIBLE);
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        audioRecyclerView.setHasFixedSize(true);
        // A touch outside the sheet collapses it when it is expanded. Returning false lets the
        // touch still reach the views underneath.
        bottomSheetTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return false;
            }
        });
        addPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog();

                // Collapses the sheet as soon as the dialog opens, so the dialog is not shown over
                // an expanded sheet.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    private void loadPlaylists() {
        // playlists is emptied on every call. When there are no segments, the adapter already
        // installed is left in place.
        playlists.clear();
        TaskManager manager = TaskManager.getInstance(DownlodingDownlodedList.this);
        List<SegmentInfo> tasks = manager.getAllPlaylists();
        if (tasks.size() > 0 && tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                SegmentInfo info = tasks.get(i);
                playlists.add(info);
            }
            // A new adapter with this activity as listener, so row taps arrive in onItemClicked.
            BottomSheetItemAdapter adapter = new BottomSheetItemAdapter(playlists, this);
            audioRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Asks for a playlist name, creates the playlist and adds the selected song to it. The dialog
     * closes only on cancel or on a successful insert.
     */
    private void showCreatePlaylistDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);
        dialog.setCancelable(true);
        dialog.show();
        final EditText text = (EditText) dialog.findViewById(R.id.et_p_name);


        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = null;
                text.setError(null);
                boolean cancel = false;
                String playListName = text.getText().toString();
                // An empty name sets an error on the field and focuses it, and nothing is
                // inserted.
                if (TextUtils.isEmpty(playListName)) {
                    text.setError(getString(R.string.error_empty));
                    focusView = text;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {

                    long playlistId = TaskManager.getInstance(getApplicationContext()).insertPlaylist(playListName);
                    // A negative result shows the "already" message and keeps the dialog open.
                    // Otherwise the result is used as the playlist id for adding
                    // TooltipHelper.selectedSong.
                    if (playlistId < 0) {
                        Toast.makeText(DownlodingDownlodedList.this, getString(R.string.playlist_allready), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DownlodingDownlodedList.this, getString(R.string.playlist_create_and_songs_added), Toast.LENGTH_SHORT).show();
                        // The long id is narrowed through its decimal string; an id outside the
                        // int range would throw NumberFormatException here.
                        TaskManager.getInstance(getApplicationContext()).addSongToPlaylist(Integer.parseInt(String.valueOf(playlistId)), TooltipHelper.selectedSong);
                        // Tells the playlist page to reload on its next visit.
                        refreshPlaylists = true;
                        dialog.dismiss();
                    }

                }


            }
        });


    }

    /**
     * The pager gets its page titles from the fragment_aaray string array, and the tabs mirror the
     * pager.
     */
    private void setupTabs() {
        viewPager.setAdapter(new MainPagerAdapter(
                getSupportFragmentManager(), getResources().getStringArray(R.array.fragment_aaray)));
        slidingTabs.setupWithViewPager(viewPager);

        // The override moves the pager to the tapped tab and then lets the base listener run as
        // well.
        slidingTabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                super.onTabSelected(tab);
            }
        });
    }

    private void bindViews() {
        // Turns off the ad library's automatic interstitials on this screen.
        StartAppAd.disableAutoInterstitial();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        slidingTabs = (TabLayout) findViewById(R.id.sliding_tabs);
        nowPlayingText = (TextView) findViewById(R.id.textNowPlaying);
        pauseButton = (ImageView) findViewById(R.id.btnPause);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        playingSongLayout = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        bufferDurationText = (TextView) findViewById(R.id.textBufferDuration);
        durationText = (TextView) findViewById(R.id.textDuration);
        albumArtView = (ImageView) findViewById(R.id.imageViewAlbumArt);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        previousButton = (ImageView) findViewById(R.id.btnPrevious);
        nowPlayingText.setSelected(true);
    }

    /**
     * Plays the entry at PlayerState.currentIndex, so the matching list event must already have
     * set PlayerState.playlist; otherwise get throws. When the service is not running, audio
     * starts SongService and video opens the player with this activity kept open. When it is
     * running, audio posts a blank message to PlayerState.serviceHandler, and video opens the
     * player, stops the service and hides the strip.
     */
    private void startPlayback() {
        suppressArt = false;
        playbackStarted = false;
        serviceActive = false;
        PlayerState.paused = false;
        boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), this.getApplicationContext());
        String path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();

        if (!serviceRunning) {
            boolean isAudio = FileUtils.isAudioFile(path);
            if (isAudio) {
                serviceIntent = new Intent(getApplicationContext(), SongService.class);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getApplicationContext().startService(serviceIntent);
                refreshPlayerUi();
            } else {
                boolean isVideo = FileUtils.isVideoFile(path);
                if (isVideo) {
                    playVideo(path, true);
                }
            }
        } else {
            boolean isAudio = FileUtils.isAudioFile(path);
            if (isAudio) {

                try {
                    // Failures such as a null handler are swallowed, so nothing is played and the
                    // strip is not refreshed.
                    Message msg = PlayerState.serviceHandler.obtainMessage();
                    PlayerState.serviceHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            boolean isVideo = FileUtils.isVideoFile(path);
            if (isVideo) {
                playVideo(path, true);
                try {
                    // Uses the intent kept from the last start in this activity; any failure is
                    // ignored.
                    DownlodingDownlodedList.this.getApplicationContext().stopService(serviceIntent);
                    playingSongLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }


            }
        }
    }

    /**
     * Builds a one-entry playlist from PlayerState.pendingPath, with currentTitle as title and
     * album and the launcher icon as art. It resets the index to 0 and starts SongService for
     * audio. A non-audio path builds the list but starts nothing.
     */
    private void startLocalPlayback() {
        suppressArt = false;
        playbackStarted = false;
        serviceActive = false;
        PlayerState.paused = false;
        boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), this.getApplicationContext());
        PlayerState.currentIndex = 0;

        ArrayList<Song> list = new ArrayList<>();
        Song song = new Song();
        song.setAlbum(currentTitle);
        song.setTitle(currentTitle);
        // The song's own bitmap, so updateNowPlaying shows it while suppressArt is false.
        song.setAlbumArt(BitmapFactory.decodeResource(instance.getResources(), R.drawable.ic_launcher));
        song.setPath(PlayerState.pendingPath);
        list.add(song);
        PlayerState.playlist = list;


        String path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
        System.out.println("Test match filename");

        if (!serviceRunning) {
            System.out.println("Test match filename service not running");
            boolean isAudio = FileUtils.isAudioFile(path);
            if (isAudio) {
                System.out.println("Test match filename ifff");

                // Shown before the service starts so the strip is visible even if refreshPlayerUi
                // fails inside its catch.
                playingSongLayout.setVisibility(View.VISIBLE);
                serviceIntent = new Intent(getApplicationContext(), SongService.class);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startService(serviceIntent);
                refreshPlayerUi();
            } else {
                boolean isVideo = FileUtils.isVideoFile(path);
                if (isVideo) {
                }
            }
        } else {
            // The service stopped in playFile may still count as running: a start command on it
            // (or on its successor) plays the new file.
            boolean isAudio = FileUtils.isAudioFile(path);
            if (isAudio) {
                serviceIntent = new Intent(getApplicationContext(), SongService.class);
                startService(serviceIntent);
                refreshPlayerUi();
            }
        }
    }

    private void setupControls() {
        // tint the seek bar thumb white
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Drawable color filters on the thumb are applied only on Jelly Bean and later.
            seekBar.getThumb().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and end of a drag. The progressHandler installed in
            // onResume calls setProgress every update, and without this flag those updates would
            // seek the player.
            boolean userTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (SongService.player != null) {
                    try {
                        if ((SongService.player.isPlaying()) && userTouch) {
                            // The bar's max and progress come from the values the service reports
                            // through progressHandler, so i is a position in the same units the
                            // player uses.
                            SongService.player.seekTo(i);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTouch = false;
            }
        });

        // The buttons only send commands through PlaybackController; the play and pause icons are
        // swapped later by updatePlayPauseButtons.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackController.play(getApplicationContext());
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackController.pause(getApplicationContext());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackController.next(getApplicationContext());
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackController.previous(getApplicationContext());
            }
        });



        // open the full player
        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared so that if this activity is destroyed while the full player is open,
                // onDestroy leaves SongService running.
                serviceActive = false;
                startActivity(new Intent(DownlodingDownlodedList.this, AudioPlayerActivity.class));

            }
        });
    }

    /**
     * Looks up the signatures of a fixed package, hashes each with SHA-1 and logs the Base64
     * digest at debug level. A missing package or algorithm is ignored.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.facebook.samples.loginhowto", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash: fbf", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Index event paired with AllSongsList: the count is used as the position in the song list it
     * set.
     */
    @Subscribe
    public void AllSongs(CountHolder countHolder) {
        PlayerState.currentIndex = countHolder.count;
        startPlayback();
    }

    @Subscribe
    public void AllSongsList(ItemsHolder itemsHolder) {
        // The old list object is emptied before the field is pointed at the new one, so code
        // holding the old reference sees it empty.
        PlayerState.playlist.clear();
        PlayerState.playlist = MediaUtils.songsFromDownloads(itemsHolder.items);
    }

    /**
     * Index event paired with VideoList: size is used as the position in the video list.
     */
    @Subscribe
    public void Video(SizeHolder sizeHolder) {
        PlayerState.currentIndex = sizeHolder.size;
        startPlayback();
    }

    /**
     * Replaces the playlist with entries built from the video files; must arrive before the Video
     * event.
     */
    @Subscribe
    public void VideoList(SegmentsHolder segmentsHolder) {
        PlayerState.playlist.clear();
        PlayerState.playlist = MediaUtils.songsFromVideoFiles(segmentsHolder.videos);
    }

    @Override
    public void onItemClicked(String url, int pos) {


        // Adds TooltipHelper.selectedSong to playlist pos. A negative result means they were not
        // added.
        long updateSuccess = TaskManager.getInstance(getApplicationContext()).addSongToPlaylist(pos, TooltipHelper.selectedSong);

        if (updateSuccess < 0) {
            Toast.makeText(DownlodingDownlodedList.this, getString(R.string.playlist_allready), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(DownlodingDownlodedList.this, getString(R.string.playlist_create_and_songs_added), Toast.LENGTH_SHORT).show();
            refreshPlaylists = true;
        }
        // Collapses the sheet whether or not the song was added.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Index event paired with downloadedList: progress is used as the position in the download
     * list.
     */
    @Subscribe
    public void downloaded(ProgressHolder progressHolder) {
        PlayerState.currentIndex = progressHolder.progress;
        startPlayback();
    }

    /**
     * Replaces the playlist with entries built from the download tasks; must arrive before the
     * downloaded event.
     */
    @Subscribe
    public void downloadedList(TasksHolder tasksHolder) {
        PlayerState.playlist.clear();
        PlayerState.playlist = MediaUtils.songsFromTasks(tasksHolder.tasks);
    }

    /**
     * Back collapses the settings sheet if it is expanded, else this screen's sheet if expanded,
     * and otherwise takes the default back action.
     */
    @Override
    public void onBackPressed() {
        // Cleared on every back press, even when no sheet is collapsed.
        AppSettings.sheetExpanded = false;
        if (AppSettings.bottomSheet != null && AppSettings.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            AppSettings.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            System.out.println("Count ==" + fm.getBackStackEntryCount());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //start download service
        Intent serviceIntent = new Intent();
        // The download service is started on every creation, before super.onCreate.
        serviceIntent.setClass(this, DownloadManagerService.class);
        startService(serviceIntent);

        super.onCreate(savedInstanceState);
        // Installs a VM policy with no checks, replacing any set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.activity_main_audio);
        // Registered before any handler below can post, so the events this screen posts during
        // creation can reach it.
        EventBus.getDefault().register(this);

        // Set before anything that calls updateNowPlaying or startLocalPlayback, both of which use
        // it as their Context.
        DownlodingDownlodedList.instance = this;
        MainActivity.networkAvailable = NetworkChecker.isNetworkAvailable(this);
        setupViews();
        toolbar.setTitle(getString(R.string.activity_music_player));
        toolbar.setLogo(R.drawable.lefticon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        printKeyHash();

        // With no SongService running, the stored player state is reset to position -1, not
        // playing and a cleared path, and true and IndexHolder(-1) are posted for subscribers.
        // Failures are ignored.
        if (!MediaUtils.isServiceRunning(SongService.class.getName(), DownlodingDownlodedList.instance)) {
            try {
                EventBus.getDefault().post(true);
                com.download.fvd.player.PlaybackController prefs = new com.download.fvd.player.PlaybackController(DownlodingDownlodedList.instance.getApplicationContext());
                prefs.setPosition(-1);
                prefs.setPlaying(false);
                prefs.setPath("");
                EventBus.getDefault().post(new IndexHolder(-1));
            } catch (Exception e2) {
            }
        }

        Intent intent = getIntent();
        if (intent != null || intent.hasExtra("")) {
            // Both extras may be absent; handleIncomingPath then starts nothing.
            musicPath = getIntent().getStringExtra("musicPath");
            currentTitle = getIntent().getStringExtra("title");
            handleIncomingPath();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed main screen (e.g. after a rotation) must not take the play events too.
        EventBus.getDefault().unregister(this);
        // Stops SongService only when serviceActive is still true. Every start path and the
        // full-player click clear it first, so a playing song normally outlives this screen.
        if (serviceActive) {
            try {
                DownlodingDownlodedList.this.getApplicationContext().stopService(new Intent(DownlodingDownlodedList.instance.getApplicationContext(), SongService.class));
                playingSongLayout.setVisibility(View.GONE);
                serviceActive = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every menu item, including the home icon, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the strip only while SongService runs and installs a new progressHandler bound to this
     * instance's views. The handler expects msg.obj to be an Integer[]: element 0 is the elapsed
     * text and the bar progress, element 1 the total text and the bar max. Any exception skips the
     * remaining steps, including updatePlayPauseButtons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), this.getApplicationContext());
            if (serviceRunning) {
                updateNowPlaying();
            } else {
                playingSongLayout.setVisibility(View.GONE);
            }
            PlayerState.progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Integer durationIntegers[] = (Integer[]) msg.obj;
                    bufferDurationText.setText(MediaUtils.formatDuration(durationIntegers[0]));
                    durationText.setText(MediaUtils.formatDuration(durationIntegers[1]));
                    seekBar.setMax(durationIntegers[1]);
                    seekBar.setProgress(durationIntegers[0]);
                }
            };
            updatePlayPauseButtons();
        } catch (Exception e2) {
        }
    }

    /**
     * Resets the flag so a later return to this screen is not treated as coming from an intent
     * path.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (fromFileManager) {
            fromFileManager = false;

        }

    }
}
