package com.download.MusicPlayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.download.fvd.activity.R;
import com.download.fvd.task.DownloadTask;

import java.util.List;

/**
 * Lists songs with one checkbox per row. A row click hands the row's checkbox and position to the
 * listener, which decides what checking means.
 */
public class BottomSheetAudioAdapter extends RecyclerView.Adapter {


    private Context context;
    private OnItemCheckedListener listener;

    private DownloadTask boundSong;
    private List<DownloadTask> songs;

    /**
     * bytes must be non-null because its length is read. decodeByteArray returns null for bytes that
     * are not a decodable image, so callers must handle null.
     */
    private Bitmap decodeBitmap(byte[] bytes){
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
    }

    public BottomSheetAudioAdapter(Context context, List<DownloadTask> songs, OnItemCheckedListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;

    }


    public interface OnItemCheckedListener {
        void onItemClick(CheckBox checkBox, int position);

    }

    public AudioViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_audio_adapter, parent, false));
    }


    public void bind(AudioViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((AudioViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }


    /**
     * View holder for a song row with a checkbox.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The Title view.
         */
        TextView titleView;

        NetworkImageView thumbnailView;
        CheckBox checkBox;

        int position;


        AudioViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.textView);
            thumbnailView = (NetworkImageView) view.findViewById(R.id.thumbnail);
            checkBox = (CheckBox) view.findViewById(R.id.checked_songs);


        }

        void bind(int pos) {
            position = pos;
            // boundSong is a field of the outer adapter, so it holds the task of the row bound
            // most recently, which need not be the row clicked.
            boundSong = songs.get(pos);

            Bitmap bitmap = null;
            if (boundSong.getData() != null) {
                bitmap = decodeBitmap(boundSong.getData());

            }
            if (bitmap != null) {
                thumbnailView.setBackgroundDrawable(new BitmapDrawable(bitmap));

            } else {
                // a reused row must not keep the art of the song it showed before
                thumbnailView.setBackgroundResource(R.drawable.default_art);
            }


            titleView.setText(boundSong.getFileName());


            // The checkbox shows the task's isPaused() state. The tag carries the task itself, so
            // the listener can get it back from the checkbox.
            checkBox.setChecked(songs.get(pos).isPaused());
            checkBox.setTag(songs.get(pos));


        }

        @Override
        public void onClick(View v) {
            // With no listener, row clicks do nothing.
            if (listener != null)
                listener.onItemClick(checkBox, position);
        }
    }
}
