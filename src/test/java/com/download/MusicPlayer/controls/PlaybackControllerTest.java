/*
 * Fills the static PlayerState playlist with three titled songs and registers the test on EventBus
 * to catch IndexHolder posts. It then calls PlaybackController.next and previous, and after each
 * call checks that both PlayerState.currentIndex and the posted index have the expected value. The
 * steps 0→1→0→2→0 cover a step in each direction and the wrap at both ends. reset unregisters the
 * test and restores the shared static state.
 */
package com.download.MusicPlayer.controls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.fvd.task.ResultHolders;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Next and previous move through the playlist, wrap at its ends, and post the row now playing. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    /**
     * -2 is not a valid index, so a call that posts nothing fails assertIndex.
     */
    private int posted = -2;

    @Subscribe
    public void onIndex(ResultHolders.IndexHolder event) {
        posted = event.index;
    }

    @After
    public void reset() {
        EventBus.getDefault().unregister(this);
        PlayerState.playlist = new ArrayList<>();
        PlayerState.currentIndex = 0;
        PlayerState.serviceHandler = null;
    }

    private void assertIndex(int expected) {
        assertEquals(expected, PlayerState.currentIndex);
        assertEquals(expected, posted);
    }

    @Test
    public void nextAndPreviousPostTheNewIndex() {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        for (String title : new String[]{"a", "b", "c"}) {
            Song song = new Song();
            song.setTitle(title);
            PlayerState.playlist.add(song);
        }
        // A main-looper handler is supplied as PlayerState.serviceHandler, so next and previous
        // find one set.
        PlayerState.serviceHandler = new Handler(Looper.getMainLooper());
        PlayerState.currentIndex = 0;

        PlaybackController.next(context);
        assertIndex(1);
        PlaybackController.previous(context);
        assertIndex(0);
        // Previous from index 0 wraps round to 2, the last of three.
        PlaybackController.previous(context);
        assertIndex(2);
        // Next from index 2 wraps round to 0.
        PlaybackController.next(context);
        assertIndex(0);
    }
}
