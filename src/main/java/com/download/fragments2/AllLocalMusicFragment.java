/*
 * Shows two summary cards, one for videos and one for songs, each with an item count and the total
 * size of the files in megabytes, and opens the matching tab fragment when a card is tapped.
 * onActivityCreated binds every view and then checks read-storage permission. If permission is
 * granted, the audio and then the video summary are computed at once on the main thread. Otherwise
 * a request with code 200 is made, and its result either runs the same two loads or offers a
 * dialog that opens this app's system settings page. Each load hides that media type's banner card
 * and shows its summary card.
 */
package com.download.fragments2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c.a.a;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fragments.MusicTabFragment;
import com.download.fragments.VideoTabFragment;
import com.download.fvd.activity.R;
import com.download.fvd.player.PlaybackController;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;

import java.util.ArrayList;

public class AllLocalMusicFragment extends Fragment
{
    private View rootView;

    private CardView videoCard;
    private TextView videoTitle;
    private TextView videoSongCount;
    private TextView videoSpace;

    private CardView audioCard;
    private TextView audioTitle;
    private TextView audioSongCount;
    private TextView audioSpace;


    /**
     * Banner cards are only hidden by the shown loads. Nothing here fills their text views or
     * makes them visible.
     */
    private CardView videoBannerCard;
    private TextView videoBannerTitle;
    private TextView videoBannerText;
    private TextView videoBannerSolve;

    private CardView audioBannerCard;
    private TextView audioBannerTitle;
    private TextView audioBannerText;
    private TextView audioBannerSolve;

    private PlaybackController playbackController;

    /**
     * Captured in onCreateView and passed to MediaQuery; it stays null if inflation failed.
     */
    private Context context;

    /**
     * One listener serves both buttons, and it tells them apart by the `which` argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog is built on the shared activity instance, not
     * on this fragment's host.
     */
    private void showDialog(String message, android.content.DialogInterface.OnClickListener onClickListener)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DownlodingDownlodedList.instance);
        builder.setMessage(message);
        builder.setPositiveButton(DownlodingDownlodedList.instance.getString(R.string.ok), onClickListener);
        builder.setNegativeButton(DownlodingDownlodedList.instance.getString(R.string.cancel), onClickListener);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons are looked up only after show(), once the dialog has created them.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(DownlodingDownlodedList.instance.getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(DownlodingDownlodedList.instance.getResources().getColor(R.color.colorPrimary));
    }

    /*===============================Check Permission===============================*/
    private void checkStoragePermission()
    {
        // Granted: audio then video are summed right here on the main thread, so both MediaQuery
        // calls and all file-size work block the UI until they finish.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            loadAudioInfo();
            loadVideoInfo();
        }
        else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // Both branches make the same request; the result comes back to
                // onRequestPermissionsResult under code 200.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    /**
     * Must run before either load method, since both write into these views; onActivityCreated
     * calls it first for that reason.
     */
    private void bindViews()
    {

        videoCard = rootView.findViewById(R.id.card_view_video);
        videoTitle = rootView.findViewById(R.id.tv_title_video);
        videoSongCount = rootView.findViewById(R.id.tv_count_songs_video);
        videoSpace = rootView.findViewById(R.id.tv_count_space_video);

        audioCard = rootView.findViewById(R.id.card_view_audio);
        audioTitle = rootView.findViewById(R.id.tv_title_audio);
        audioSongCount = rootView.findViewById(R.id.tv_count_songs_audio);
        audioSpace = rootView.findViewById(R.id.tv_count_space_audio);

        videoBannerCard = rootView.findViewById(R.id.card_view_video_banner);
        videoBannerTitle = rootView.findViewById(R.id.tv_title_video_banner);
        videoBannerText = rootView.findViewById(R.id.tv_string_video_banner);
        videoBannerSolve = rootView.findViewById(R.id.tv_solveIt_video_banner);

        audioBannerCard = rootView.findViewById(R.id.card_view_audio_banner);
        audioBannerTitle = rootView.findViewById(R.id.tv_title_audio_banner);
        audioBannerText = rootView.findViewById(R.id.tv_string_audio_banner);
        audioBannerSolve = rootView.findViewById(R.id.tv_solveIt_audio_banner);
    }

    /*============================Video Info==============================================================*/

    private void loadVideoInfo()
    {
        // Running total in bytes over every video file.
        double size = 0;
        System.out.println("ALl Local==" + " inside Video ");
        // Each load sets the listener again, replacing the previous one on the same card.
        videoCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VideoTabFragment fragment = new VideoTabFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", getString(R.string.fragment_video));
                fragment.setArguments(bundle);
                FragmentTransaction ft = DownlodingDownlodedList.instance.getSupportFragmentManager().beginTransaction();
                // The arguments are enter, exit, pop-enter and pop-exit, so the slide-left-enter
                // animation is used for both enter and exit.
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_right_exit);
                // The fragment is added on top of whatever is in touch_outside rather than
                // replacing it, and addToBackStack lets Back remove it.
                ft.add(R.id.touch_outside, fragment).addToBackStack(null).commit();

            }
        });


        ArrayList<VideoFile> videos = MediaQuery.getVideos(context);

        try
        {
            // Walks from last to first; the order does not change the sum.
            for (int y = videos.size() - 1; y >= 0; y--)
            {

                String filePath = videos.get(y).getPath();
                java.io.File file = new java.io.File(Uri.parse(filePath).getPath());

                size += SongActionHelper.calculateSize(file);
            }
        }
        catch (Exception e)
        {
            // An exception ends the loop early. The size shown is then the partial sum so far,
            // while the count still uses the full list size.
            System.out.println("Error " + "  " + "video " + e.getMessage());
        }
        System.out.println("ALl Local==" + " inside video " + videos.size() + "  " + size);

        videoBannerCard.setVisibility(View.GONE);
        videoCard.setVisibility(View.VISIBLE);
        videoTitle.setText(getString(R.string.fragment_video));
        // Gives, for 12 videos, "12 " followed by the localized total label.
        videoSongCount.setText(String.valueOf(videos.size() + " " + getString(R.string.total)));
        // Bytes become megabytes with two decimals: 15,728,640 / 1,048,576 = 15.0, shown as
        // "15.00". The format uses the default locale, so the separator may be a comma.
        videoSpace.setText(String.format("%.2f", (size / (1024 * 1024))) + " " + getString(R.string.mb));
    }

    /*====================================Load Audio Info======================================================*/

    private void loadAudioInfo()
    {
        // Same steps as loadVideoInfo, but for songs: it reads each record's file path and the
        // card opens MusicTabFragment.
        double size = 0;
        System.out.println("ALl Local==" + " inside Audio ");
        audioCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MusicTabFragment fragment = new MusicTabFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", getString(R.string.fragment_audio));
                fragment.setArguments(bundle);
                FragmentTransaction ft = DownlodingDownlodedList.instance.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_right_exit);
                ft.add(R.id.touch_outside, fragment).addToBackStack(null).commit();

            }
        });

        // Sum and count come from this single query result, so the card shows one consistent
        // snapshot of the song list.
        final ArrayList<DownloadRecord> songList = MediaQuery.getAllSongs(context);

        try
        {
            for (int y = songList.size() - 1; y >= 0; y--)
            {

                String filePath = songList.get(y).getFilePath();
                java.io.File file = new java.io.File(Uri.parse(filePath).getPath());
                size += SongActionHelper.calculateSize(file);
            }
        }
        catch (Exception e)
        {
            // As with videos, a failure leaves the partial byte total in place.
            System.out.println("Error " + " Audio " + e.getMessage());
        }
        System.out.println("ALl Local==" + " inside audio " + songList.size() + "  " + size);


        audioBannerCard.setVisibility(View.GONE);
        audioCard.setVisibility(View.VISIBLE);
        audioTitle.setText(getString(R.string.fragment_audio));
        // For example, 40 songs gives "40 " followed by the total label.
        audioSongCount.setText(String.valueOf(songList.size() + " " + getString(R.string.total)));
        audioSpace.setText(String.format("%.2f", (size / (1024 * 1024))) + " " + getString(R.string.mb));
    }
    /**
     * The positive button opens this app's system detail page, where storage permission can be
     * granted by hand; the negative button only dismisses.
     */
    public void showStorageSettingsDialog()
    {
        showDialog("Enable Phone Storage!", new android.content.DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The "package:" scheme with the app's package name selects which app's detail
                    // page opens.
                    intent.setData(Uri.parse("package:" + DownlodingDownlodedList.instance.getPackageName()));
                    // The flags start settings in a new task, keep it out of history and hide it
                    // from the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    DownlodingDownlodedList.instance.startActivity(intent);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the permission check, because a granted permission loads into
        // them at once.
        bindViews();
        checkStoragePermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // An existing root view that has a parent is only logged, not detached; a new layout is
        // inflated below in every case.
        if (rootView != null)
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                System.out.println("AllLocalMusic created");
        }

        try
        {
            rootView = inflater.inflate(R.layout.all_local_music_adapter, container, false);
            context = getActivity();
        }
        catch (InflateException e)
        {
            e.printStackTrace();
        }
        playbackController = new PlaybackController(getActivity());
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Same code as the check. An empty result or any other request code falls through to super.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            a.b("Permission accepted--READ_PHONE_STATE pemission");
            loadAudioInfo();
            loadVideoInfo();
        }
        else if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
        {
            a.b("Permission denied--READ_PHONE_STATE pemission");
            // Denial leads to this fragment's own settings dialog, and the cards are not loaded.
            showStorageSettingsDialog();
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
