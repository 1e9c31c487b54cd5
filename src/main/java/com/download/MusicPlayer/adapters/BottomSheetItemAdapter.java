package com.download.MusicPlayer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.fvd.activity.R;
import com.download.fvd.task.SegmentInfo;

import java.util.List;

/**
 * Lists SegmentInfo names. A click reports the name and the item's own id, not its adapter
 * position.
 */
public class BottomSheetItemAdapter extends RecyclerView.Adapter {


    private OnItemClickListener listener;

    private List<SegmentInfo> items;


    public BottomSheetItemAdapter(List<SegmentInfo> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void onItemClicked(String itemValue, int position);
    }

    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false));
    }


    public void bind(ItemViewHolder holder, int position) {
        // getName() must be non-null, since toString() is called on it.
        holder.bind(items.get(position).getName().toString(),items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((ItemViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }


    /**
     * View holder for a single bottom sheet entry.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The Title view.
         */
        TextView titleView;



        String itemValue;
        private int position;

        ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.textView);



        }

        /**
         * Bind.
         *
         * @param value    the title
         * @param position the position reported on click
         */
        void bind(String value, int position) {
            itemValue = value;
            // The stored position is the SegmentInfo id, and the listener receives it
            // unchanged.
            this.position = position;
            titleView.setText(value);


        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored.
            if (listener != null)
                listener.onItemClicked(itemValue, position);
        }
    }
}
