/*
 * Takes an intent that opens an audio or video file, works out the file's path and title, and
 * hands them to DownlodingDownlodedList. onCreate checks the read-storage permission. If it is
 * already held, handleIncomingMusic runs at once; otherwise PermissionHelper is asked and the work
 * waits for onRequestPermissionsResult. A file URI gives its path directly. A content URI is
 * queried through the content resolver, with a media-store file-name match as the fallback. The
 * title is kept in the static currentTitle, and the activity finishes itself in onStop.
 */
package com.download.MusicPlayer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.c.a.a;
import com.download.fvd.activity.R;
import com.download.fvd.helper.PermissionHelper;

public class AudioControler extends Activity {
	/**
	 * Static, so the value outlives this instance. Either lookup branch can set it, and it is
	 * overwritten by the path's last segment whenever a path is found.
	 */
	static String currentTitle;
	boolean permissionGranted;

	/**
	 * Both buttons share one listener, which tells them apart by the which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", listener);
		builder.create().show();

	}

	/**
	 * True only when READ_EXTERNAL_STORAGE is granted right now; nothing is requested here.
	 */
	private boolean checkStoragePermission() {
		int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		if (storagePermission == PackageManager.PERMISSION_GRANTED) {
			a.b("Permission accepted--storage permission");
			return true;
		} else {
			a.b("Permission denied--Storage pemission");
			return false;

		}
	}

	/**
	 * Only request code 122 is handled; other codes do nothing. An empty grantResults array, as
	 * from a cancelled request, also does nothing. On a grant the file is resolved before
	 * permissionGranted is set.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 122: { // storage permission request

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handleIncomingMusic();
				permissionGranted = true;


			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

				// After a denial, false here means the system will not prompt again, so the user
				// is offered the settings page instead.
				if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

					showMessageDialog(getString(R.string.toast_storage_permission), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Opens this app's details page in system settings, where the
								// permission can be granted by hand. NO_HISTORY and
								// EXCLUDE_FROM_RECENTS keep that screen out of the back stack and
								// the recents list.
								Intent intent = new Intent();
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setData(Uri.parse("package:" + getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(intent);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// Cancel closes the activity without resolving any file.
								dialog.dismiss();
								finish();
								break;
							}
						}
					});
				} else if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				}

			}
		}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiocontroler);
		// A builder with no detect calls yields a VM policy that checks nothing, and it replaces
		// whatever VM policy was set before.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		permissionGranted = checkStoragePermission();

		// The incoming file is resolved here when permission is already held at creation, else
		// once it is granted (onRequestPermissionsResult).
		if (permissionGranted) {
			handleIncomingMusic();
		} else {

			permissionGranted = PermissionHelper.checkStoragePermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Any screen started from here, including the settings page, stops this activity and so
		// finishes it; returning does not show it again.
		finish();
	}

	/**
	 * Runs only for a VIEW action that carries data; any other intent returns without starting a
	 * screen. The scheme is compared ignoring case. A scheme other than file or content leaves
	 * path null, which leads to the not-found branch.
	 */
	private void handleIncomingMusic() {

		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		Uri uri = intent.getData();
		String intent_action = intent.getAction();
		String path = null;
		System.out.println("musicPath test =" + (uri != null ? uri.getPath() : null));
		System.out.println("musicPath from whatsapp 11=" + uri + "a=" + intent_action);

		if (uri != null && intent_action != null) {

			if (intent_action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
				System.out.println("musicPath from " + intent.getScheme());
				if (intent.getScheme().equalsIgnoreCase("file")) {

					path = uri.getPath();
					System.out.println("musicPath from test iff file 11" + intent.getScheme());

				} else if (intent.getScheme().equalsIgnoreCase("content")) {
					System.out.println("musicPath from test iff content 22" + intent.getScheme());
					try {
						System.out.println("musicPath from test iff try" + intent.getScheme());



							// Only the DATA and DISPLAY_NAME columns are read later. A null cursor
							// or a missing column throws inside this try and sends control to the
							// fallback.
							final String[] filePathColumn = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
									MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE };

							Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

							int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
							int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
							// Only the first row is used. If the cursor is empty, getString throws
							// and the fallback runs.
							cursor.moveToPosition(0);
							currentTitle = cursor.getString(nameIndex);

							System.out.println("musicPath test Below noTitle test=" + currentTitle);

							path = cursor.getString(pathIndex);
							cursor.close();
							System.out.println("musicPath test Below PATH 22=" + path);

					} catch (Exception e) {

						// On failure, the provider is queried without a projection to get the
						// display name. Media-store rows of the shared type (audio, or video for a
						// video) are then scanned for a file name equal to it, ignoring case. If
						// several match, the last one wins. A null or empty answer finds no path.
						e.printStackTrace();
						System.out.println("musicPath from test catch " + e.getMessage());
						Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

							System.out.println("All value ID from Media Below Android N new CAtch11 newtest" + cursor.getString(nameIndex));

							// look the file up in the media store by its display name
							String type = intent.resolveType(this);
							// For example, a type of "video/mp4" scans the video table, while
							// "audio/mpeg" or a null type scans the audio table.
							Uri mediaUri = type != null && type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							Cursor mediaCursor = this.getContentResolver().query(mediaUri, null, null, null, null);
							if (mediaCursor != null && mediaCursor.getCount() > 0) {
								while (mediaCursor.moveToNext()) {
									String songData = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
									String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));

									System.out.println("All value ID from Media path MAtched get value CAtch33 IDdata=" + mediaId);

									// The last segment after splitting on '/' is compared as the
									// file name: "/sdcard/Music/a.mp3" gives "a.mp3".
									String fileName = songData.split("/")[songData.split("/").length - 1];
									System.out.println("All value from Media path MAtched after split 11" + fileName);

									if (cursor.getString(nameIndex).equalsIgnoreCase(fileName)) {

										System.out.println("All value from Media path MAtched GOT ITCAtch=" + songData);

										path = songData;
										currentTitle = cursor.getString(nameIndex);
									} else {
										System.out.println("All value from Media path Not MAtched CAtch LAst=" + songData);
									}
								}

							}
							// Both cursors are closed after the scan; mediaCursor is closed here
							// even when it held no rows.
							mediaCursor.close();
						}
						if (cursor != null) {
							cursor.close();
						}

					}
				}
				// A found path replaces the title with its last segment, for example
				// "/sdcard/Music/a.mp3" gives "a.mp3". A path with no '/' gives lastIndexOf -1, so
				// substring(1 - 1) keeps the whole string.
				if (path != null && !path.isEmpty()) {
					try {
						currentTitle = path.substring(path.lastIndexOf('/') + 1);

					} catch (Exception e) {

					}

					Intent listIntent = new Intent(this, DownlodingDownlodedList.class);
					listIntent.putExtra("musicPath", path);
					listIntent.putExtra("title", currentTitle);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(listIntent);

				} else {

					// The list screen is still started, with the same extras as the found case.
					// Here musicPath is null or empty and title holds whatever value was last
					// stored, and a not-found toast is shown as well.
					Intent listIntent = new Intent(this, DownlodingDownlodedList.class);
					listIntent.putExtra("musicPath", path);
					listIntent.putExtra("title", currentTitle);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(listIntent);

					Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
