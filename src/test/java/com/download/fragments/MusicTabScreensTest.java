/*
 * Drives the audio library's artist, album and folder tabs through a shared Library fixture. Three
 * songs are put under two folders with two artists and two albums, the tabs are opened, and a row
 * is tapped to open the screen of its songs. Back then returns to rebuilt tabs, so each check
 * after back uses the lists that back returns. The helpers tap rows by title, look up lists inside
 * the screen opened over the tabs, and read the tab captions from the static tab layout.
 */
package com.download.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;

import com.download.fvd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The artists, albums and folders tabs and the screens they open: one artist's, album's, folder's songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabScreensTest {

    /**
     * Set by the test method and closed after each test.
     */
    private Library library;

    @After
    public void close() {
        library.close();
    }

    /**
     * Finds the row by its place in the titles list, so the title must be among the rows laid out;
     * otherwise indexOf gives -1 and getChildAt returns null.
     */
    private void tap(RecyclerView list, String title) {
        list.getChildAt(Library.titles(list).indexOf(title)).performClick();
        Library.settle();
    }

    /**
     * Searches for the list only inside the touch_outside view.
     */
    private RecyclerView shown(int id) {
        return (RecyclerView) library.activity.findViewById(R.id.touch_outside).findViewById(id);
    }

    /**
     * Returns the rebuilt tab lists, since lists held from before back no longer belong to the
     * screen shown.
     */
    private List<RecyclerView> back() {
        library.activity.onBackPressed();
        Library.settle();
        return library.tabs();
    }

    @Test
    public void artistAlbumAndFolderScreens() throws Exception {
        library = new Library(true);
        library.put("Music/alpha.mp3", 4096, "Ann", "First");
        File beta = library.put("Music/beta.mp3", 4096, "Ann", "Second");
        library.put("Download/gamma.mp3", 4096, "Bob", "First");
        library.open();
        List<RecyclerView> tabs = library.openTabs(R.id.card_view_audio);

        assertEquals(asList("Ann", "Bob"), Library.titles(tabs.get(1)));
        tap(tabs.get(1), "Ann");
        assertEquals(asList("alpha", "beta"), Library.titles(shown(R.id.songsListContainer)));

        // Back rebuilds the tab screen; each tab shows its count once.
        tabs = back();
        // There are 3 songs, 2 distinct artists, 2 distinct albums and 2 folders (Music,
        // Download), each count once per tab; a count repeated after back would fail this.
        assertEquals("Songs/3 Artists/2 Albums/2 Folders/2", tabTexts());

        assertEquals(asList("First", "Second"), Library.titles(tabs.get(2)));
        tap(tabs.get(2), "First");
        // In the order the media index met the files.
        assertEquals(asList("gamma", "alpha"), Library.titles(shown(R.id.rv_album_activity)));
        tabs = back();
        tap(tabs.get(2), "Second");
        assertEquals(asList("beta"), Library.titles(shown(R.id.rv_album_activity)));
        tabs = back();

        tap(tabs.get(3), "Music");
        RecyclerView folder = shown(R.id.songsListContainer);
        // Compared sorted, so the check holds whatever order the folder lists its songs in.
        assertEquals(asList("alpha", "beta"), sorted(folder));
        // Deleting the one row a search shows removes that song from the folder.
        library.search("bet");
        library.menu(shown(R.id.songsListContainer), 0, "Delete");
        assertFalse(beta.exists());
        assertEquals(asList("alpha"), Library.titles(shown(R.id.songsListContainer)));
    }

    private static List<String> sorted(RecyclerView list) {
        List<String> titles = Library.titles(list);
        // Sorts the returned list in place, so titles must hand back a modifiable list.
        java.util.Collections.sort(titles);
        return titles;
    }

    private String tabTexts() {
        StringBuilder texts = new StringBuilder();
        // Joins the captions with single spaces, giving for example "Songs/3 Artists/2".
        for (int i = 0; i < MusicTabFragment.tabLayout.getTabCount(); i++) {
            texts.append(i == 0 ? "" : " ").append(MusicTabFragment.tabLayout.getTabAt(i).getText());
        }
        return texts.toString();
    }
}
