/*
 * Lists songs passed in the "list" argument as maps of title and path, with a search box that
 * filters by title and support for removing songs. setupViews sets the toolbar and back
 * navigation, reads the maps into songMaps and calls loadSongs, which rebuilds the songs list and
 * a new SongsAdapter2 on each call. When the adapter reports a removal, onItemRemoved deletes the
 * matching map, takes the old adapter off the event bus and reloads. Searches filter the full
 * songs list and hand the subset to the adapter.
 */
package com.download.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.download.adapter.SongsAdapter2;
import com.download.media.decoration.DividerItemDecoration;
import com.download.fvd.activity.R;
import com.download.media.model.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongsFragment extends Fragment implements SearchView.OnQueryTextListener,SongsAdapter2.OnItemRemovedListener {

	/**
	 * Argument data, one map per song, with the keys "songTitle" and "songPath". Its order matches
	 * songs, so an index in one is the same song in the other.
	 */
	private ArrayList<HashMap<String,String>> songMaps;
	private SongsAdapter2 adapter;
	/**
	 * Rebuilt from songMaps on every loadSongs call and never filtered in place.
	 */
	private ArrayList<DownloadRecord> songs;
	private Context context;
	private RecyclerView recyclerView;
	private View rootView;
	private TextView emptyView;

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
		recyclerView = rootView.findViewById(R.id.songsListContainer);
		emptyView = rootView.findViewById(R.id.no_downlloaded_video);

		Toolbar myToolbar = rootView.findViewById(R.id.toolbar);
		AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
		appCompatActivity.setSupportActionBar(myToolbar);

		if (appCompatActivity.getSupportActionBar() != null) {
			// Unlike the other two fragments, this reads getArguments() directly each time instead
			// of caching a bundle field.
			appCompatActivity.getSupportActionBar().setTitle(getArguments().getString("name"));
		}



		myToolbar.setNavigationIcon(R.drawable.ic_back);

		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Unchecked cast; the argument must be an ArrayList of String-to-String HashMaps, or a
		// ClassCastException is thrown here.
		songMaps = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");

		loadSongs();
		}

	/**
	 * A null or empty songMaps yields an empty songs list, which shows the empty view. Each record
	 * holds only a title and a file path.
	 */
	private void loadSongs() {
		songs = new ArrayList<>();
		if (songMaps != null  && songMaps.size() !=0) {
			for (int x = 0; x < songMaps.size(); x++) {
				HashMap<String, String> map = songMaps.get(x);
				DownloadRecord record = new DownloadRecord();
				record.setTitle(map.get("songTitle"));
				record.setFilePath(map.get("songPath"));
				songs.add(record);
			}
		}
		// A new layout manager is set on every reload, including after each removal.
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// Each removal runs this again on the same list, which keeps its one divider.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));
		}

		// Passing this makes the adapter report removals to onItemRemoved. A new adapter replaces
		// the old one on every reload.
		adapter = new SongsAdapter2(context, songs, this);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (songs.size() < 1) {
			showEmptyState(false);
		} else {
			showSongs();
		}
	}

	public void showSongs() {
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onItemRemoved(int pos) {
		// Rereads the argument list and removes the song shown at pos. If pos is out of range, the exception
		// is dropped and the list is not rebuilt.
		try {songMaps = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");
		// The adapter may be showing a filtered subset, so its row is mapped back to an index in
		// the full songs list. For example, with songs [A, B, C] and only [B] shown, pos 0 gives
		// B, then index 1, so the map at 1 is removed.
		songMaps.remove(songs.indexOf(adapter.getSongs().get(pos))) ;
		// The rebuilt adapter shows all remaining songs, so any active search filter is no longer
		// applied. The adapter it replaces leaves the event bus.
		org.greenrobot.eventbus.EventBus.getDefault().unregister(adapter);
		loadSongs();
		}catch(Exception e){}
	}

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
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.toolbar_menu, menu);
		System.out.println("SongsFragment inside onCreateOptionsMenu");
		MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setQueryHint(getString(R.string.search_download));
		searchView.setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_playlist, container, false);
		// rootView and context must be set before setupViews, which also triggers loadSongs.
		com.c.a.a.b("FolderAudioActivity opened and showing All Songs list");
		this.rootView = rootView;
		System.gc();
		this.context = rootView.getContext();
		setupViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter registered itself on the event bus when loadSongs made it.
		org.greenrobot.eventbus.EventBus.getDefault().unregister(adapter);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Not handled; filtering happens on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering starts from the full songs list each time, so shortening the query widens the
		// results again.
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
