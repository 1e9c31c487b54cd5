/*
 * Lists the songs of one artist, found from the "name" argument, with a search box that filters
 * them by title. onCreateView stores the root view, context and arguments, then calls setupViews,
 * which sets the toolbar title and back navigation and calls loadSongs to query by artist and bind
 * a SongsAdapter. The songs field keeps the full result. onQueryTextChange filters it on each
 * keystroke and toggles between the list and the empty view, and onDestroyView takes the adapter
 * off the event bus.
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

import com.download.adapter.SongsAdapter;
import com.download.media.decoration.DividerItemDecoration;
import com.download.fvd.activity.R;
import com.download.media.dialogs.MediaQuery;
import com.download.media.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends Fragment implements SearchView.OnQueryTextListener {

	private SongsAdapter adapter;
	/**
	 * Full query result; each search filters from this list, never from a previous filtered
	 * result.
	 */
	private ArrayList<DownloadRecord> songs;
	private Context context;
	private Bundle bundle;
	private View rootView;
	private RecyclerView recyclerView;
	private TextView emptyView;

	/**
	 * Case-insensitive substring match on title that keeps the original order. An empty query
	 * returns every song.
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
		recyclerView = rootView.findViewById(R.id.songsListContainer);
		emptyView = rootView.findViewById(R.id.no_downlloaded_video);

		Toolbar myToolbar = rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

		// The artist name from the arguments becomes the action bar title, but only if an action
		// bar exists after setSupportActionBar.
		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(bundle.getString("name"));
		}
		myToolbar.setNavigationIcon(R.drawable.ic_back);
		// Back pops this fragment off the activity's back stack.
		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		loadSongs();
	}

	private void loadSongs() {
		// The same "name" argument selects the songs and is passed to the adapter. Nothing here
		// checks it for null.
		songs = MediaQuery.getSongsByArtist(context, bundle.getString("name"));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));

		adapter = new SongsAdapter(context, songs, bundle.getString("name"));
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// No songs shows the empty view with its layout text (false), not the search message.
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

	/**
	 * Only a true flag replaces the text. A false call keeps whatever message the view last had.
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
		// Needed so that onCreateOptionsMenu is called and the search box is added.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.toolbar_menu, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setQueryHint(getString(R.string.search_download));
		searchView.setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same playlist layout as SongsFragment and relies on its songsListContainer,
		// no_downlloaded_video and toolbar ids.
		View rootView = inflater.inflate(R.layout.activity_playlist, container, false);
		com.c.a.a.b("ArtistActivity opened and showing Artist songs list");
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
	public boolean onQueryTextSubmit(String query) {
		// Submit is not handled here, because filtering already runs on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The adapter receives only the matches while songs stays whole, so clearing the query
		// brings back every song.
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
