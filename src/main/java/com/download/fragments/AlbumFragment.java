/*
 * Shows the songs of one album in a list under a sized header image and a collapsing toolbar, with
 * a search box that filters the list by title. onCreateView stores the root view, context and
 * argument bundle, then calls setupViews, which sizes and loads the album art, sets up the toolbar
 * and back navigation, and calls loadSongs to query the songs for the "albumId" argument and bind
 * them to a SongListAdapter. The songs field keeps the full query result, and onQueryTextChange
 * filters it on each keystroke and switches between the list and the empty view. onDestroyView
 * takes the adapter off the event bus.
 */
package com.download.fragments;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.adapter.SongListAdapter;
import com.download.media.decoration.DividerItemDecoration;
import com.download.fvd.activity.R;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.media.model.DownloadRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment implements SearchView.OnQueryTextListener {

	private SongListAdapter adapter;
	/**
	 * Full, unfiltered result of the album query; searches always filter from this list, so each
	 * query starts from every song rather than narrowing the previous result.
	 */
	private ArrayList<DownloadRecord> songs;
	private Context context;
	/**
	 * Fragment arguments, read for "albumId" and "albumName"; onCreateView must set this before
	 * setupViews runs, since setupViews and the methods it calls dereference it.
	 */
	private Bundle bundle;
	private View rootView;
	private RecyclerView recyclerView;
	private TextView emptyView;
	private ImageView albumArt;

	/**
	 * Keeps the songs whose lower-cased title contains the lower-cased query, in their original
	 * order. For example, "LOVE" matches "Lovely Day" and "Endless love". An empty query matches
	 * every song, because every string contains "".
	 */
	private List<DownloadRecord> filterSongs(List<DownloadRecord> models, String query) {
		query = query.toLowerCase();

		final List<DownloadRecord> filteredModelList = new ArrayList<>();
		for (DownloadRecord model : models) {
			final String text = model.getTitle().toLowerCase();
			if (text.contains(query)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	private void setupViews() {
		recyclerView = rootView.findViewById(R.id.rv_album_activity);
		emptyView = rootView.findViewById(R.id.no_downlloaded_video);
		albumArt = rootView.findViewById(R.id.activity_album_art);

		// Width is the full screen width, and height is the screen height less five times
		// album_title_height. For example, a 1920 px screen with a 56 px dimension gives 1920 -
		// 280 = 1640.
		int imageWidth = new SongActionHelper(context).getScreenWidth();
		int bottomElementSize = (int) getResources().getDimension(R.dimen.album_title_height);
		int imageHeight = new SongActionHelper(context).getScreenHeight() - (bottomElementSize * 5);
		setAlbumArtSize(imageWidth, imageHeight);

		loadAlbumArt(imageWidth, new SongActionHelper(context).getScreenHeight());

		// The toolbar title comes from the "albumName" argument; the null check lets the layout
		// lack the collapsing toolbar without failing here.
		CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapsingtoolbarlayout_album);
		if (collapsingToolbarLayout != null) {
			collapsingToolbarLayout.setTitle(bundle.getString("albumName"));
		}

		Toolbar myToolbar = rootView.findViewById(R.id.toolbar_album);
		((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

		// The back icon is set only when an action bar exists after setSupportActionBar. The click
		// listener below is attached either way.
		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			myToolbar.setNavigationIcon(R.drawable.ic_back);

		}
		// Back pops this fragment off the activity's back stack instead of finishing the activity.
		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Runs after the views are found, because loadSongs and scrollPastHeader both use
		// recyclerView.
		loadSongs();
		scrollPastHeader();
	}

	/**
	 * Replaces the image's layout params with LinearLayout params, which assumes its parent is a
	 * LinearLayout.
	 */
	private void setAlbumArtSize(int width, int height) {
		albumArt.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	private void scrollPastHeader() {
		recyclerView.scrollTo(0, 100);
	}

	private void loadSongs() {
		// A missing "albumId" defaults to 0. The same id is also passed to the adapter below.
		songs = MediaQuery.getSongsByAlbumId(context, bundle.getLong("albumId", 0));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));

		adapter = new SongListAdapter(context, songs, bundle.getLong("albumId", 0));
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty album passes false, so the empty view keeps its layout text rather than the
		// search message.
		if (songs.size() < 1) {
			showEmptyState(false);
		} else {
			showSongs();
		}
	}

	/**
	 * Converts to HSV and scales the value (brightness) by 1.4; Color.HSVToColor pins values above
	 * 1 and uses full alpha. For example, a value of 0.5 becomes 0.7, and 0.8 becomes 1.12, pinned
	 * to 1. The result tints the status bar scrim slightly lighter than the content scrim.
	 */
	public int lightenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 1.4f; // value component
		return Color.HSVToColor(hsv);
	}

	public void showSongs() {
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Looks up the MediaStore album row whose _ID equals the "albumId" argument and reads its
	 * ALBUM_ART file path. If a path is present, Glide loads it and the method goes on to apply
	 * the album colour. If no row matches, the image is left as is and the colours are still
	 * applied.
	 */
	public void loadAlbumArt(int width, int height) {
		ContentResolver musicResolver = context.getContentResolver();
		String[] projection = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART };
		Cursor cursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Albums._ID +"=?", new String[]{String.valueOf(bundle.getLong("albumId", 0))},null);
		if (cursor != null && cursor.moveToFirst()) {
			int albumArtColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
			String pathArt = cursor.getString(albumArtColumn);
			try {
				// With no art path the default drawable is scaled into a width-by-width square.
				// The method then closes the cursor and returns before any of the colour setup below.
				if (pathArt == null) {
					albumArt.setImageBitmap(new SongActionHelper(context).loadScaledBitmap(R.drawable.default_art, width, width));
					cursor.close();
					return;
				} else {
					// Glide.with(this) ties the load to this fragment's lifecycle.
					Glide.with(this).load(new File(pathArt)).into(albumArt);
				}
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}

		}
		// The colour is read from the host activity's intent, not from the fragment arguments, and
		// falls back to colorPrimary. It tints the title holder and both toolbar scrims.
		int albumColor = getActivity().getIntent().getIntExtra("albumColor", ContextCompat.getColor(context, R.color.colorPrimary));
		rootView.findViewById(R.id.album_song_name_holder).setBackgroundColor(albumColor);
		((CollapsingToolbarLayout) rootView.findViewById(R.id.collapsingtoolbarlayout_album)).setContentScrimColor(albumColor);
		((CollapsingToolbarLayout) rootView.findViewById(R.id.collapsingtoolbarlayout_album)).setStatusBarScrimColor(lightenColor(albumColor));
		// TaskDescription needs API 21. It labels the recents entry with the intent's "albumName",
		// the launcher icon and the album colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getActivity().getIntent().getStringExtra("albumName"), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), albumColor);
			getActivity().setTaskDescription(taskDescription);
		}
		// Closes the cursor on every path that reaches here: art loaded by Glide, no matching row,
		// or a caught exception.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * true swaps in the no-search-result message. false leaves the current text, which may still
	 * be that message from an earlier search.
	 */
	public void showEmptyState(boolean emptySearchQuery) {
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		if (emptySearchQuery) {
			emptyView.setText(getString(R.string.no_search_result));
		}
	}



	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu below is never called and no search box appears.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.toolbar_menu, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		// The search action view is a SearchView that reports each text change to this fragment.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setQueryHint(getString(R.string.search_download));
		searchView.setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_album, container, false);
		com.c.a.a.b("AlbumActivity opened and showing Album Songs list");
		// rootView, context and bundle must all be set before setupViews, which reads each of
		// them.
		this.rootView = rootView;
		System.gc();
		this.context = rootView.getContext();
		this.bundle = getArguments();
		setupViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter registered itself on the event bus when setupViews made it.
		org.greenrobot.eventbus.EventBus.getDefault().unregister(adapter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Makes the activity rebuild its menu so that this fragment's search item goes away.
		getActivity().invalidateOptionsMenu();

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already happens on each change, so submit is left to SearchView's default
		// handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters from the full songs list and hands only the subset to the adapter, so the songs
		// field is never changed. Returning true marks the change as handled.
		final List<DownloadRecord> filteredModelList = filterSongs(songs, newText);
		adapter.setSongs(filteredModelList);
		adapter.notifyDataSetChanged();
		if(filteredModelList.size() !=0 ) {
			showSongs();
		} else  {
			showEmptyState(true);
		}
		return true;
	}
}
