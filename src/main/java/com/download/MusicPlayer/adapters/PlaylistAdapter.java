/*
 * Lists playlists (SegmentInfo items) by name. Each row has a button that opens a rename/delete
 * popup, except for "My favorite", which only shows a toast. Rename goes through a dialog and
 * TaskManager.renamePlaylist, and delete through TaskManager.deletePlaylist. After a delete, or a
 * rename that returns a non-negative value, PlaylistChangeListener is told so the caller can
 * refresh. The list passed in is held as-is and read for the count and the rows; nothing here
 * alters it.
 */
package com.download.MusicPlayer.adapters;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.download.fvd.activity.R;
import com.download.fvd.task.SegmentInfo;
import com.download.fvd.task.TaskManager;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<SegmentInfo> {
	/**
	 * The same list is handed to super, and its size drives getCount.
	 */
	private List<SegmentInfo> playlists;
	private PlaylistChangeListener listener;

	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only ever refers to the last row built.
	 */
	private PlaylistViewHolder holder = null;
	private Context context;

	public PlaylistAdapter(Context activity, List<SegmentInfo> itemList,
			PlaylistChangeListener listener) {
		super(activity, 0, itemList);
		try {
			this.listener = listener;
			this.context = activity;
			this.playlists = itemList;
			this.context = activity;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class PlaylistViewHolder {
		TextView title;
		ImageView playButton;
	}

	public int getCount() {
		return playlists.size();
	}

	/**
	 * Each call inflates a fresh row and holder without using convertView. The click listener
	 * captures position, so a row always acts on its own playlist.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.rowdesign_playlist, parent,
				false);
		holder = new PlaylistViewHolder();
		holder.title = (TextView) rowView.findViewById(R.id.title_playlist);
		holder.playButton = (ImageView) rowView.findViewById(R.id.im_play);
		if (playlists.size() > 0 && playlists != null) {
			holder.title.setText(playlists.get(position).getName());
			holder.playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// the default playlist cannot be renamed or deleted
					if (!playlists.get(position).getName()
							.equals("My favorite"))
						showPlaylistMenu(v, playlists.get(position).getName(),
								playlists.get(position).getId(), position);
					else
						Toast.makeText(context,
								context.getString(R.string.deafult_playlist),
								Toast.LENGTH_SHORT).show();
				}
			});
			rowView.setTag(holder);
			holder.playButton.setTag(playlists.get(position));
		}
		PlaylistViewHolder vh = (PlaylistViewHolder) rowView.getTag();
		vh.playButton.setTag(playlists.get(position));

		return rowView;
	}

	/**
	 * Each popup gets its own listener carrying the playlist's name, id and position, so a menu
	 * click acts on the row that opened it.
	 */
	private void showPlaylistMenu(View v, String name, int id, int pos) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		PlaylistMenuListener menuListener = new PlaylistMenuListener(name, id,
				pos);
		inflater.inflate(R.menu.menu_popup_playlist, popup.getMenu());
		popup.setOnMenuItemClickListener(menuListener);
		popup.show();
	}

	private class PlaylistMenuListener implements
			PopupMenu.OnMenuItemClickListener {
		String playlistName;
		int playlistId;
		int position;

		PlaylistMenuListener(String name, int id, int pos) {
			this.playlistName = name;
			this.playlistId = id;
			this.position = pos;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Rename and delete return true, so the click counts as handled; any other item
			// returns false.
			boolean success = false;

			switch (item.getItemId()) {
			case R.id.action_rename:
				// called when the user selects the Rename option
				showRenameDialog(playlistName, playlistId, position);
				success = true;
				break;

			case R.id.action_delete:

				// called when the user selects the Delete option
				long dataId = TaskManager.getInstance(context).deletePlaylist(playlistId);
				// The value returned by deletePlaylist is only printed. The listener and the
				// success toast run whatever that value is.
				System.out.println("Removed Idd=" + dataId);
				if (listener != null) {
					listener.onPlaylistChanged();
				}
				Toast.makeText(context, context.getString(R.string.deleted_success),
						Toast.LENGTH_SHORT).show();
				success=true;
				break;

			default:
				break;
			}

			return success;
		}
	}

	/**
	 * Opens a dialog with the current name filled in; cancelling just dismisses it.
	 */
	private void showRenameDialog(String name, final int playlistId,
			final int position) {
		{

			final Dialog dialog = new Dialog(this.context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_create_playlist);
			dialog.setCancelable(true);
			dialog.show();

			final EditText nameEdit = (EditText) dialog
					.findViewById(R.id.et_p_name);

			TextView title = (TextView) dialog.findViewById(R.id.tv_title);
			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);

			title.setText(context.getString(R.string.rename_list));
			nameEdit.setText(name);

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean cancel = false;

					View focusView = null;

					// Reset errors.
					nameEdit.setError(null);

					// Read the entered playlist name.
					String pname = nameEdit.getText().toString().trim();

					// A name that is empty after trimming sets an error on the field, focuses it
					// and keeps the dialog open.
					if (TextUtils.isEmpty(pname)) {
						nameEdit.setError(context
								.getString(R.string.error_empty));
						focusView = nameEdit;
						cancel = true;
					}
					if (cancel) {
						// There was an error; focus the field with the error.
						focusView.requestFocus();
					} else {
						try {
							// The id is passed as a string. A negative result and a
							// SQLiteConstraintException both show the playlist_allready message.
							// The dialog closes after any returned value but stays open when the
							// exception is thrown.
							long value = TaskManager.getInstance(context)
									.renamePlaylist(String.valueOf(playlistId), pname);
							System.out
									.println("Jats test--downloaded list created playlist"
											+ value);
							if (value < 0) {

								Toast.makeText(
										context,
										context.getString(R.string.playlist_allready),
										Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(
										context,
										context.getString(R.string.playlist_create_and_songs_added),
										Toast.LENGTH_SHORT).show();
								if (listener != null) {
									listener.onPlaylistChanged();
								}

							}
							dialog.dismiss();
						} catch (SQLiteConstraintException e) {

							Toast.makeText(context,
									context.getString(R.string.playlist_allready),
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			});
		}
	}

	/**
	 * Implemented by the owner of the list and called after a delete or a rename that returns a
	 * non-negative value.
	 */
	public interface PlaylistChangeListener {
		public void onPlaylistChanged();
	}
}
