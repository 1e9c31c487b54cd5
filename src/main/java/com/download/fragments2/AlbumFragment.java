/*
 * Builds a two-column grid of the device's albums and keeps the album tab's title in step with how
 * many it found. When the activity is created, an AsyncTask binds the views and then checks
 * read-storage permission on the main thread. With permission, loadAlbums queries MediaQuery on a
 * worker thread and posts the tab update, the adapter setup and the final visibility switch back
 * to the main thread. Without it, a request with code 100 is made, and onRequestPermissionsResult
 * either starts the same load or hands off to SongActionHelper's permission dialog.
 */
package com.download.fragments2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.c.a.a;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.media.decoration.SpacingItemDecoration;
import com.download.adapter.AlbumAdapter;
import com.download.fragments.MusicTabFragment;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.fvd.activity.R;

import java.util.ArrayList;

public class AlbumFragment extends Fragment
{
 	private View rootView;
 	private RecyclerView recyclerView;
 	/**
 	 * Set in onCreateView from the host activity; the loader thread reads it, so onCreateView must
 	 * have run before any load starts.
 	 */
 	private Context context;
	private View emptyView;
	private ProgressBar progressBar;
	private AlbumAdapter adapter;

	/**
	 * Must run before loadAlbums and the two show methods, which all use these fields; the list
	 * starts hidden and the progress bar visible until a load finishes.
	 */
	private void initViews()
	{
		recyclerView = rootView.findViewById(R.id.downloadedListView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setVisibility(View.GONE);

		emptyView = rootView.findViewById(R.id.no_downlloaded_video);

		// Resets a static flag on the adapter class each time views are bound, so the value is
		// shared by every AlbumAdapter rather than held per fragment.
		AlbumAdapter.isLoading = false;
		progressBar = rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void loadAlbums()
	{
		// The media query runs off the main thread, and every view change is posted back with
		// runOnUiThread. Those posts run in the order they are queued, so the adapter is attached
		// before the visibility switch.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList albumList = MediaQuery.getAlbums(context);

				// If the fragment was detached during the query, getActivity returns null and the
				// result is dropped without touching any view.
				final FragmentActivity host = getActivity();
				if (host != null)
				{
					host.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Index 2 is the album tab. The count is appended to the base title,
							// so "Albums" with 12 albums becomes "Albums/12".
							TabLayout.Tab tab = MusicTabFragment.tabLayout.getTabAt(2);
							// The split removes a count left by an earlier load, so "Albums/5"
							// becomes "Albums" and then "Albums/12", never "Albums/5/12".
							tab.setText(String.valueOf(tab.getText()).split("/")[0] + "/" + albumList.size());
						}
					});

					// Two columns. It is built on the worker thread but configured and attached
					// only inside the posted main-thread runnable.
					final GridLayoutManager gridManager = new GridLayoutManager(rootView.getContext(), 2);

					host.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							gridManager.setOrientation(GridLayoutManager.VERTICAL);
							gridManager.scrollToPosition(0);

							recyclerView.setLayoutManager(gridManager);
							// Gap of 4 dp between cells, converted to pixels for the screen
							// density.
							recyclerView.addItemDecoration(new SpacingItemDecoration(new SongActionHelper(context).dpToPx(4)));

							adapter = new AlbumAdapter(DownlodingDownlodedList.instance, albumList, recyclerView);
							recyclerView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});

					// A result of size zero shows the empty view; one or more albums reveal the
					// grid.
					if (albumList.size() < 1)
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
								showAlbums();
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Keeps the three views mutually exclusive, with exactly one visible; call it on the main
	 * thread only.
	 */
	public void showEmptyState()
	{
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	public void showAlbums()
	{
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * doInBackground does nothing, so the task only orders initViews (onPreExecute) before the
	 * permission check (onPostExecute), with both running on the main thread.
	 */
	private class AlbumLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			try
			{
				// Any exception from view binding is swallowed here.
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
			checkPermissionAndLoad(param);
		}

		protected void checkPermissionAndLoad(Void param)
		{
			try
			{
				// Request code 100 must match the check in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
				{
					loadAlbums();
				}
				else
				{
					// Both branches make the same request with code 100, so whether a rationale is
					// due does not change behaviour; the answer arrives in
					// onRequestPermissionsResult.
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
					{
						requestPermissions(new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE
						}, 100);
					}
					else
					{
						requestPermissions(new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE
						}, 100);
					}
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
		new AlbumLoadTask().execute();
		setHasOptionsMenu(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A root view kept from an earlier creation is detached from its old parent; a fresh
		// layout is then inflated in every case.
		if (rootView != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}

		rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);
		a.b("AlbumFragment opened and showing Albums list");
		System.gc();
		context = getActivity();
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty result array, as from a cancelled request, or any other request code goes to super.
		if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			a.b("Permission accepted--Storage pemission");
			loadAlbums();
		}
		else if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
		{
			a.b("Permission denied--Storage pemission");
			// After a denial nothing loads, so the progress bar set visible by initViews stays on
			// screen behind the helper's dialog.
			new SongActionHelper(getActivity()).showStoragePermissionDialog();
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
		// Asks the activity to rebuild its options menu each time this fragment returns to the
		// foreground.
		getActivity().invalidateOptionsMenu();

	}
}
