package com.download.fvd.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every layout inflates with the app theme, and the menus give the action views the code casts. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void layoutsAndMenusInflate() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // R.layout also holds the support libraries' layouts: take the app's own, from src/main/res.
        String[] layouts = new File("src/main/res/layout").list();
        assertTrue(layouts.length > 0);
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, inflater.inflate(id, parent, false));
        }

        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.toolbar_menu, menu);
        new SupportMenuInflater(context).inflate(R.menu.toolbar_delete, menu);
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
        assertTrue(menu.findItem(R.id.action_select).getActionView() instanceof CheckBox);
    }
}
