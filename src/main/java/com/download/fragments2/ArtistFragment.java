/*
 * Lists the device's artists in a vertical list with dividers and writes their count into the
 * artist tab's title. When the activity is created, an AsyncTask binds the views on the main
 * thread and then, only if SongActionHelper reports storage permission, starts loadArtists. That
 * method queries MediaQuery on a worker thread and posts the tab update, the adapter setup and the
 * empty-or-list visibility switch back to the main thread, in that order.
 */
package com.download.fragments2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.c.a.a;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.media.decoration.DividerItemDecoration;
import com.download.adapter.ArtistAdapter;
import com.download.fragments.MusicTabFragment;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.fvd.activity.R;

import java.util.ArrayList;

public class ArtistFragment extends Fragment
{
	private View rootView;
	private RecyclerView recyclerView;
	private Context context;
	private View emptyView;
	private ProgressBar progressBar;
	private ArtistAdapter adapter;
	/**
	 * Leaves the list hidden and the progress bar showing until showEmptyState or showArtists
	 * runs.
	 */
	private void initViews()
	{
		recyclerView = rootView.findViewById(R.id.downloadedListView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setVisibility(View.GONE);
		emptyView = rootView.findViewById(R.id.no_downlloaded_video);
		progressBar = rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void loadArtists()
	{
		// The query blocks only this worker thread; all view work below is posted to the main
		// thread.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList artistsList = MediaQuery.getArtists(context);
				// A null host means the fragment was detached during the query, so the result is
				// discarded.
				final FragmentActivity host = getActivity();
				if (host != null)
				{
					host.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The title update is skipped silently if the tab bar or tab 1 does
							// not exist.
							if (MusicTabFragment.tabLayout != null)
							{
								TabLayout.Tab tab = MusicTabFragment.tabLayout.getTabAt(1);
								if (tab != null)
								{
									// "Artists/3" splits to "Artists" and becomes "Artists/8", so
									// repeated loads replace the count instead of stacking it.
									tab.setText(String.valueOf(tab.getText()).split("/")[0] + "/" + artistsList.size());
								}
							}
						}
					});

					final LinearLayoutManager linearManager = new LinearLayoutManager(context);
					host.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							linearManager.scrollToPosition(0);
							recyclerView.setLayoutManager(linearManager);
							recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));
							// The adapter receives this fragment as well as the shared activity
							// instance.
							adapter = new ArtistAdapter(DownlodingDownlodedList.instance, artistsList, ArtistFragment.this);
							recyclerView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});

					// Zero artists shows the empty view; otherwise the list is revealed and the
					// progress bar hidden.
					if (artistsList.size() < 1)
					{
						host.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showEmptyState();
							}
						});
					}
					else
					{
						host.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showArtists();
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Exactly one of the three views ends up visible; call it on the main thread.
	 */
	public void showEmptyState()
	{
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	public void showArtists()
	{
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * doInBackground is empty, so the task only orders view binding before the permission-gated
	 * load, with both on the main thread.
	 */
	private class ArtistLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			try
			{
				initViews();
			}
			catch (Exception ignored)
			{}
		}

		@Override
		protected Void doInBackground(Void... param)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void param)
		{
			loadIfPermitted(param);
		}

		protected void loadIfPermitted(Void param)
		{
			try
			{
				// Without permission nothing is requested here, and the progress bar from
				// initViews stays visible.
				if (new SongActionHelper(getActivity()).hasStoragePermission())
				{
					loadArtists();
				}
			}
			catch (Exception ignored)
			{}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		new ArtistLoadTask().execute();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Detaches a root view left from an earlier creation before a new one is inflated.
		if (rootView != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}
		rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);
		a.b("ArtistFragment opened and showing Artist list");
		System.gc();
		context = getActivity();
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds the activity's options menu whenever this fragment resumes.
		getActivity().invalidateOptionsMenu();
	}
}
