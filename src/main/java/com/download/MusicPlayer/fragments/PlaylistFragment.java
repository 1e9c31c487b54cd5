/*
 * Lists the user's playlists from TaskManager in a ListView and lets the user create new ones
 * through a dialog. onCreateView inflates the layout, wires the views and loads the list. Tapping
 * a row opens AppSettings for that playlist with its name and id as "pName" and "pId", replacing
 * the touch_outside container and adding the change to the back stack. The adapter reports changes
 * through onPlaylistChanged, which reloads. When the fragment becomes visible and
 * DownlodingDownlodedList.refreshPlaylists is set, it reloads, shows a tooltip on the create
 * button unless the preferences say it was already shown, and clears the flag.
 */
package com.download.MusicPlayer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.MusicPlayer.adapters.PlaylistAdapter;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.common.AppFlags;
import com.download.fvd.prefs.AppPreferences;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.task.SegmentInfo;
import com.download.fvd.task.TaskManager;
import com.download.fvd.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements PlaylistAdapter.PlaylistChangeListener {

    /**
     * Shared with the adapter and the row click handler, which reads it by list position, so it
     * has to match what the list shows.
     */
    private List<SegmentInfo> playlists = new ArrayList<SegmentInfo>();
    private View rootView;
    private ListView listView;
    private PlaylistAdapter adapter;
    private AppPreferences appPreferences;
    private ImageView addPlaylistButton;
    private ViewGroup rootContainer;
    private TextView emptyView;
    private Context context;

    /**
     * Clears playlists before rebuilding them from getAllPlaylists, so repeated calls do not duplicate
     * entries. When there are no segments, the list is told it is empty and the empty view shows.
     */
    private void loadPlaylists() {
        playlists.clear();
        List<SegmentInfo> tasks = TaskManager.getInstance(context).getAllPlaylists();
        if (tasks.size() > 0 && tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                SegmentInfo playlist = tasks.get(i);
                playlists.add(playlist);
            }
            System.out.println("VAlueeee size==" + playlists.size());

            // Exceptions while binding the adapter are ignored.
            try {
                if (playlists.size() > 0) {
                    // A new adapter is built on every load, with this fragment as its change
                    // listener.
                    adapter = new PlaylistAdapter(getActivity(), playlists, this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else {
                    // show empty view if no playlist found
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                //ignore
            }

        } else {
            // With no playlists returned, the existing adapter is notified so the list redraws
            // after the clear.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void initViews() {

        rootContainer = (ViewGroup) rootView.findViewById(R.id.root);
        listView = (ListView) rootView.findViewById(R.id.downloadedListView);
        emptyView = (TextView) rootView.findViewById(R.id.no_downlloaded_video);
        addPlaylistButton = (ImageView) rootView.findViewById(R.id.img_createplaylist);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records in the preferences that the create button was used, then opens the
                // dialog.
                appPreferences.setCreatePlaylistClicked(true);
                showCreatePlaylistDialog();
            }
        });
    }

    /**
     * The dialog stays open on an empty name or a failed insert; it closes only after a successful
     * insert and reload.
     */
    private void showCreatePlaylistDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);
        dialog.setCancelable(true);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.et_p_name);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = null;
                boolean cancel = false;
                // Reset errors.
                editText.setError(null);
                // Trimmed, so a name of only spaces counts as empty and "  Road Trip " is saved as
                // "Road Trip".
                String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    editText.setError(getString(R.string.error_empty));
                    focusView = editText;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // A negative id is shown as a duplicate name, and the dialog stays open for
                    // another try.
                    long id = TaskManager.getInstance(context).insertPlaylist(playlistName);
                    if (id < 0) {
                        Toast.makeText(context, getString(R.string.playlist_allready), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.playlist_create_and_songs_added), Toast.LENGTH_SHORT).show();
                    // Reloads before dismissing so the new playlist is already listed when the
                    // dialog closes.
                    loadPlaylists();
                    dialog.dismiss();

                }

            }
        });

    }

    @Override
    public void onPlaylistChanged() {
        loadPlaylists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen adds no options menu items.
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // context is set only if inflation succeeds.
        try {
            rootView = inflater.inflate(R.layout.playlistfragment, container, false);
            System.gc();
            context = getContext();
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Created before the list loads; the create button and setUserVisibleHint both read it.
        appPreferences = new AppPreferences(getActivity());
        initViews();
        loadPlaylists();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hands the tapped playlist's name and id to AppSettings under the keys it reads.
                AppSettings nextFrag = new AppSettings();
                Bundle bundle = new Bundle();
                bundle.putString("pName", playlists.get(position).getName());
                bundle.putInt("pId", playlists.get(position).getId());
                nextFrag.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                //setting custom animation
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit,
                        R.anim.fragment_slide_right_exit);

                // Adding to the back stack is what lets AppSettings return here with popBackStack.
                transaction.replace(R.id.touch_outside, nextFrag).addToBackStack(null).commit();

            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint may arrive before onCreateView, so it does nothing until the view exists.
        if (this.rootView == null) {
            return;
        }
        System.out.println("SetUserHInts PLaylist=" + isVisibleToUser);
        // Reloads only when the fragment is visible and the refresh flag is set.
        if (isVisibleToUser && DownlodingDownlodedList.refreshPlaylists) {
            loadPlaylists();
            if (!appPreferences.isCreatePlaylistTooltipShown()) {
                AppFlags.enabled = true;
                rootContainer = (ViewGroup) rootView.findViewById(R.id.root);
                LayoutInflater localInflater = getActivity()
                        .getLayoutInflater();
                // Inflated without a parent; TooltipHelper places it against the button inside
                // rootContainer.
                TextView view = (TextView) localInflater.inflate(R.layout.tooltip_textview,
                        null);
                String txt = getString(R.string.btn_create_playlits_tooltip);
                TooltipHelper.showTooltipVariant(addPlaylistButton, getActivity(), view, txt, rootContainer);
            }

            // Cleared so the next visibility change does not reload again until the flag is set
            // anew.
            DownlodingDownlodedList.refreshPlaylists = false;

        }
    }

}
