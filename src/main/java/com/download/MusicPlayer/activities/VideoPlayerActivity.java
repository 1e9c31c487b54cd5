/*
 * Plays a video from the URL passed in the "URL" intent extra, using a VideoView with a
 * MediaController and a loading spinner. onCreate wires the listeners: once the video is prepared,
 * the spinner hides, playback starts and dragging the controller's progress bar disables it. Each
 * video size report moves the controller into the videoViewWrapper frame and hides it, and a touch
 * shows it for two seconds. Rotation swaps the view between its original layout params and a
 * full-screen copy built on the first change. onPause records the position while playing, onResume
 * seeks back to it, and back or destroy stops playback.
 */
package com.download.MusicPlayer.activities;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.download.fvd.activity.R;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * onCreate overwrites this with the trimmed "URL" extra, so this starting value only holds
     * until then.
     */
    private String videoUrl = "http://www.ebookfrenzy.com/android_book/movie.mp4";
    private MediaController mediaController;
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landscapeParams;
    /**
     * Playback position in milliseconds, stored by onPause only when the video was playing; it
     * starts at 0, so the first onResume seeks to the start.
     */
    private int savedPosition;
    private VideoView videoView;

    @Override
    public void onBackPressed() {
        // Stops the player before finishing; videoView is null only if onCreate has not assigned
        // it yet.
        if(videoView!=null){
            videoView.stopPlayback();
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Built once, on the first configuration change: the view's current params become the
        // portrait set and a copy is stretched to fill the parent. Later rotations only switch
        // between these two objects.
        if (landscapeParams == null) {
            portraitParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams(); //keep params
            landscapeParams = new RelativeLayout.LayoutParams(portraitParams);//copy params
            landscapeParams.setMargins(0, 0, 0, 0);
            landscapeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            landscapeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Orientations other than landscape or portrait leave the layout as it is.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //landscape
            videoView.setLayoutParams(landscapeParams);
        } else {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //portrait
                videoView.setLayoutParams(portraitParams);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);

        // The caller must supply the "URL" extra; without it the trim call throws before any view
        // is set up.
        videoUrl = getIntent().getStringExtra("URL").trim();
        videoView = (VideoView) findViewById(R.id.video_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.play_video_progress_bar);
        try {
            progressBar.setVisibility(View.VISIBLE);
            // The false argument builds the controller without fast-forward and rewind buttons.
            mediaController = new MediaController(VideoPlayerActivity.this, false);
            Uri video = Uri.parse(videoUrl);
            // The first listener handles next and the second handles previous; setting them makes
            // both buttons appear, and here each only shows a toast.
            mediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(VideoPlayerActivity.this, "Next Clicked", Toast.LENGTH_SHORT).show();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(VideoPlayerActivity.this, "Previous Clicked", Toast.LENGTH_SHORT).show();
                }
            });

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();

        } catch (Exception e) {
            // A failure during setup is only logged; the listeners below are still attached.
            e.printStackTrace();
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public SeekBar seekBar;

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Looks up the framework's own id for the controller's progress bar by name,
                // because it is not exposed through the app's R class.
                int seekBarId = getResources().getIdentifier("mediacontroller_progress", "id", "android");
                seekBar = (SeekBar) mediaController.findViewById(seekBarId);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    // Starting or ending a drag on the progress bar turns the bar off.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        seekBar.setEnabled(false);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekBar.setEnabled(false);
                    }
                });
                // On each size report the controller is attached and anchored again, then taken
                // out of the parent it was placed in and added to the videoViewWrapper frame,
                // hidden until a touch.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoView.setMediaController(mediaController);
                        mediaController.setAnchorView(videoView);
                        ((ViewGroup) mediaController.getParent()).removeView(mediaController);
                        ((FrameLayout) findViewById(R.id.videoViewWrapper)).addView(mediaController);
                        mediaController.setVisibility(View.INVISIBLE);
                    }

                });
                // Preparation is done, so the spinner goes away; start is skipped if the video is
                // already running.
                progressBar.setVisibility(View.GONE);
                if (!videoView.isPlaying())
                    videoView.start();
            }
        });

        // Each touch shows the controller and schedules it to hide 2000 ms later; returning false
        // leaves the touch for the VideoView to handle as well. Quick repeated touches queue
        // several hide tasks.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController == null)
                    return false;
                mediaController.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaController.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(VideoPlayerActivity.this, "The End", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity goes away.
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen, the video goes on from where onPause stored it.
        videoView.seekTo(savedPosition);
    }

    @Override
    protected void onPause() {
        // The position is read after pausing and only when the video was playing, so a pause while
        // already stopped keeps the earlier saved value.
        if (videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
        }
        super.onPause();
    }
}
