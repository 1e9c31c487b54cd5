/*
 * Holds the views of one downloaded_list row. Each is looked up once in the constructor, so
 * DownloadedAdapter.bind can fill them and attach listeners without searching again. Fields are
 * package-private because the adapter in the same package reads them directly.
 */
package com.download.MusicPlayer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.fvd.activity.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public class DownloadedViewHolder extends RecyclerView.ViewHolder {

    ImageView  thumbnail;

    TextView titleView;

    TextView formatView;

    TextView shareButton;

    TextView deleteButton;

    ImageView playButton;

    ViewGroup rootView;

    TextView ringtoneButton;

/**
 * The adapter shows or hides these separators together with the ringtone and add buttons.
 */
View separatorOne,separatorTwo;

    TextView addButton;

    /**
     * The adapter shows it in place of playButton for the row being played, and starts or stops
     * its animation.
     */
    VuMeterView vuMeter;

    public DownloadedViewHolder(View itemView) {

        super(itemView);
        // The row is made clickable although no row click listener is set here.
        itemView.setClickable(true);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        titleView = (TextView) itemView.findViewById(R.id.title);
        formatView = (TextView) itemView.findViewById(R.id.format_name);
        addButton = (TextView) itemView.findViewById(R.id.im_add);
        ringtoneButton = (TextView) itemView.findViewById(R.id.im_ringtone);
        separatorTwo = itemView.findViewById(R.id.view2);
        separatorOne = itemView.findViewById(R.id.view1);
        shareButton = (TextView) itemView.findViewById(R.id.im_share);
        deleteButton = (TextView) itemView.findViewById(R.id.im_delete);
        playButton  = (ImageView) itemView.findViewById(R.id.im_play);
        rootView = (ViewGroup) itemView.findViewById(R.id.root);
        vuMeter = (VuMeterView)itemView.findViewById(R.id.vumeter);

    }


}
