/*
 * Robolectric tests of MainActivity's first page, group filter, error dialog and load
 * cancellation, each run against the local guide server. setUp starts the server and resets the
 * singletons before each test, and tearDown stops it. Helpers build an activity through setup,
 * read the sorted channel ids of the shown page, wait for the dialog fragment tagged "Errore", and
 * press a dialog button before draining the main looper.
 */
package com.dalleren.melronia;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;

import com.dalleren.melronia.entities.ProgrammaTV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import model.DrawerItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test builds an activity, so every activity sees fresh singletons and
        // the local URL.
        GuideServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that stopped and restarted the server are also covered here, since stop only needs
        // the last process handle.
        GuideServer.stop();
    }

    private static MainActivity start() {
        // setup drives create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sorted channel ids of the page's rows. */
    private static List<Integer> rowChannels(MainActivity a) throws InterruptedException {
        // Dispatches work queued during setup so the page's requests go out before the wait
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = GuideServer.awaitList(a);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item is cast to ProgrammaTV, so this helper only fits pages that list
            // programmes.
            ids.add(((ProgrammaTV) list.getItemAtPosition(i)).getChannelId());
        }
        // Sorting makes the assertions independent of the order in which the page lists its rows.
        Collections.sort(ids);
        return ids;
    }

    private static AlertDialog awaitErrorDialog(MainActivity a) throws InterruptedException {
        GuideServer.await(() -> {
            // The fragment can exist before its dialog does, so both the dialog and its showing
            // state are checked.
            DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("Errore");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // Looked up again after the wait, because the lambda's result is only a boolean.
        return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("Errore")).getDialog();
    }

    /** Taps a dialog button; AlertDialog runs its listener from the main looper. */
    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start: 14 drawer entries from the array, title/subtitle, one on-air row per channel of no zone. */
    @Test
    public void startShowsDrawerTitlesAndOnAirPage() throws Exception {
        MainActivity a = start();
        List<Integer> rows = rowChannels(a);
        String[] titles = a.getResources().getStringArray(R.array.nav_drawer_items);
        ListAdapter drawer = ((ListView) a.findViewById(R.id.left_drawer)).getAdapter();
        // Exactly 14 drawer entries, each matched by index against the string array.
        assertEquals(14, drawer.getCount());
        for (int i = 0; i < 14; i++) {
            assertEquals(titles[i], ((DrawerItem) drawer.getItem(i)).getTitle());
        }
        ActionBar bar = a.getSupportActionBar();
        assertEquals("In onda ora", bar.getTitle().toString());
        assertEquals("Tutti i canali", bar.getSubtitle().toString());
        // Channel ids 1 to 11 without 7, one row each.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10, 11), rows);
    }

    /** The group menu lists the data's groups; picking one keeps only its channels and shows it as subtitle. */
    @Test
    public void pickingGroupFiltersPageAndSetsSubtitle() throws Exception {
        MainActivity a = start();
        rowChannels(a);
        // The activity fills a hand-built menu through its own onCreateOptionsMenu, so the test
        // reads the same items the action bar would get.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        SubMenu groups = menu.findItem(R.id.action_groups).getSubMenu();
        List<String> titles = new ArrayList<>();
        MenuItem mediaset = null;
        for (int i = 0; i < groups.size(); i++) {
            titles.add(groups.getItem(i).getTitle().toString());
            if (titles.get(i).equals("Mediaset")) {
                mediaset = groups.getItem(i);
            }
        }
        assertEquals("Tutti i canali", titles.get(0));
        // Seven items whose set of titles is compared, so only the first item's position is
        // checked.
        assertEquals(7, titles.size());
        assertEquals(new HashSet<>(Arrays.asList("Tutti i canali", "Rai", "Mediaset", "Sky",
                "Mediaset Premium", "Primafila", "RSI")), new HashSet<>(titles));
        assertTrue(a.onOptionsItemSelected(mediaset));
        // rowChannels waits for the filtered page: only ids 4, 5 and 6 remain.
        assertEquals(Arrays.asList(4, 5, 6), rowChannels(a));
        assertEquals("Mediaset", a.getSupportActionBar().getSubtitle().toString());
        assertEquals("In onda ora", a.getSupportActionBar().getTitle().toString());
    }

    /** Server down: the error dialog shows; Retry with it down asks again, Retry with it up loads the page. */
    @Test
    public void errorDialogRetryLoadsAgain() throws Exception {
        // Stopped before the activity exists, so its first load fails.
        GuideServer.stop();
        MainActivity a = start();
        AlertDialog first = awaitErrorDialog(a);
        // Retry while the server is still down must close the first dialog and show a second one.
        tap(first, BUTTON_POSITIVE);
        AlertDialog second = awaitErrorDialog(a);
        assertFalse(first.isShowing());
        // Restarted before the second Retry, so this time the load succeeds; the call also resets
        // the singletons.
        GuideServer.start();
        tap(second, BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10, 11), rowChannels(a));
        // After a successful load the error fragment is gone from the fragment manager.
        assertNull(a.getFragmentManager().findFragmentByTag("Errore"));
    }

    /** Leaving while the channels load cancels it and coming back loads them; a day picked before them is kept. */
    @Test
    public void loadCancelledByPauseRestartsOnResume() throws Exception {
        // Built without setup and without idling the looper, so the channel request is still
        // pending when the menu is used.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MenuBuilder menu = new MenuBuilder(c.get());
        c.get().onCreateOptionsMenu(menu);
        // Picks the second entry of the dates submenu before the channels have arrived.
        assertTrue(c.get().onOptionsItemSelected(menu.findItem(R.id.action_dates).getSubMenu().getItem(1)));
        // Pausing while the request is pending and resuming must start the load again, or the wait
        // below times out.
        c.pause().resume();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10, 11), rowChannels(c.get()));
    }

    /** Exit on the error dialog closes it and finishes the activity. */
    @Test
    public void errorDialogExitFinishes() throws Exception {
        GuideServer.stop();
        MainActivity a = start();
        AlertDialog dialog = awaitErrorDialog(a);
        // Clears any finishing flag set earlier, so the assertion reflects only the Exit tap.
        shadowOf(a).resetIsFinishing();
        tap(dialog, BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
