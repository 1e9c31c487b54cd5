package com.download.touch;

import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.download.adapter.AudioListAdapter;
import com.download.fragments.MusicTabFragment;
import com.download.fragments2.SongAudioFragment;
import com.download.fvd.activity.R;

/**
 * Drives the selection action mode for the audio list: it shows a delete item and a select-all
 * checkbox, and forwards their actions to the SongAudioFragment returned by new
 * MusicTabFragment().getFragment(0). Each callback looks that fragment up again, skips the call
 * when it is null, and ignores any exception it throws. When the mode ends, the callback clears
 * the adapter's selection and tells the fragment to clear its action mode. The checkbox is a
 * static field that every instance shares.
 */
public class SongsActionModeCallback implements ActionMode.Callback {

    private AudioListAdapter adapter;

    /**
     * Static, so it refers to the checkbox of whichever action mode was created last.
     */
    public static CheckBox selectCheckBox;

    public SongsActionModeCallback(AudioListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // Clearing before inflating stops a repeated create from duplicating the toolbar_delete
        // items.
        menu.clear();
        mode.getMenuInflater().inflate(R.menu.toolbar_delete, menu);

        selectCheckBox = (CheckBox) menu.findItem(R.id.action_select)
                .getActionView();
        if(selectCheckBox != null){
        selectCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Fragment audioFrag = new MusicTabFragment().getFragment(0);
            	// The click has already toggled the checkbox, so checked means select all and
            	// unchecked means clear. The setChecked calls keep the state it already has.
            	if (selectCheckBox.isChecked()) {
            		selectCheckBox.setChecked(true);
            		if(audioFrag != null){
            			try{
            				((SongAudioFragment) audioFrag).selectAll();
            				
            			}catch(Exception e){}
            		}
                }

                if (!selectCheckBox.isChecked()) {
                	selectCheckBox.setChecked(false);
                	if(audioFrag != null){
            			try{
            				((SongAudioFragment) audioFrag).clearSelection();
            				
            			}catch(Exception e){}
            		}

                }

            }
        });
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    	// Keeps delete and select on the bar instead of in overflow.
    	menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	menu.findItem(R.id.action_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    	Fragment audioFrag = new MusicTabFragment().getFragment(0);
        switch (item.getItemId()) {
            case R.id.action_delete:
            	if(audioFrag != null){
        			try{
        				((SongAudioFragment) audioFrag).deleteSelected();
        				
        			}catch(Exception e){}
        		}
                break;
        }
        // false is returned for every item; the mode stays open after delete.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ending the mode always resets the selection in both the adapter and the fragment.
        clearSelection();
    }

    private void clearSelection() {
        adapter.clearSelection();
        Fragment audioFrag = new MusicTabFragment().getFragment(0);
        if(audioFrag != null){
            ((SongAudioFragment) audioFrag).clearActionMode();
        }
    }

}
