package com.download.touch;

import android.view.View;

/**
 * Row gesture callbacks, each given the row view and its position in the list.
 */
public interface ItemClickListener {
	 void onItemClick(View view, int position);

	 void onItemLongClick(View view, int position);
	}
