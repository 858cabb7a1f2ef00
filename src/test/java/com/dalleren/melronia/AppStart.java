/*
 * Starts GuideServer, builds MainActivity under Robolectric, then prints the action bar title and
 * subtitle, every drawer entry's title, and the start and end times and title of each row of the
 * main list.
 */
package com.dalleren.melronia;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.dalleren.melronia.entities.ProgrammaTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as README names it: MainActivity with the guide-server stand-in running, printing
 * what the main screen shows. Not part of the test suite (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GuideServer.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // GuideServer.awaitList gives the main content ListView, whose rows are then read as
            // ProgrammaTV.
            ListView content = GuideServer.awaitList(main);
            ActionBar bar = main.getSupportActionBar();
            System.out.println("== " + bar.getTitle() + " | " + bar.getSubtitle());
            ListAdapter drawer = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
            for (int i = 0; i < drawer.getCount(); i++) {
                // The cast relies on the drawer's adapter holding DrawerItem rows, as
                // DrawerAdapter does.
                System.out.println("drawer " + i + ": " + ((model.DrawerItem) drawer.getItem(i)).getTitle());
            }
            for (int i = 0; i < content.getCount(); i++) {
                ProgrammaTV p = (ProgrammaTV) content.getItemAtPosition(i);
                System.out.println(p.getStartTime() + "-" + p.getEndTime() + "  " + p.getTitle());
            }
        } finally {
            // In finally, so the server is stopped even when the activity setup or a cast throws.
            GuideServer.stop();
        }
    }
}
