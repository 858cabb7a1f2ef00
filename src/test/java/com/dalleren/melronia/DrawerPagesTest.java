/*
 * Drives MainActivity through its drawer and options menus on GuideServer data. Each page's rows
 * are compared with JSON read straight from the server and filtered by group in the same way. The
 * field t records the time just before each request, and check accepts the rows expected at t or
 * at the current time, because a minute or a day may turn in between.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.ChannelStore;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import config.AppSettings;
import model.DayInfo;

@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView drawer;
    /**
     * Set just before each tap or menu pick that starts a request.
     */
    private Date t;

    @Before
    public void setUp() throws Exception {
        GuideServer.start();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    private void start() {
        t = new Date();
        // setup runs the activity through create, start and resume, so the first page is already
        // loading.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        drawer = main.findViewById(R.id.left_drawer);
    }

    private static JSONArray get(String query) throws Exception {
        // Reads the server directly over HTTP, bypassing the app, to build the expected rows.
        try (InputStream in = new URL(AppSettings.SERVER_URL + query).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Ids of the server's channels of the group (null: all), in its order or by number. */
    private static List<Integer> serverIds(String group, boolean byLcn) throws Exception {
        JSONArray ch = get("canali?zona=");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < ch.length(); i++) {
            // A null group keeps every channel.
            if (group == null || group.equals(ch.getJSONObject(i).getString("group"))) {
                l.add(ch.getJSONObject(i));
            }
        }
        if (byLcn) {
            // Sorted by LCN when byLcn is set, to match the page that lists channels by number.
            l.sort((a, b) -> a.optInt("lcn") - b.optInt("lcn"));
        }
        List<Integer> ids = new ArrayList<>();
        l.forEach(o -> ids.add(o.optInt("id")));
        return ids;
    }

    /** Server rows of programmi?data=(day of now + offset)&suffix, of the group. */
    private static List<String> expected(Date now, int offset, String suffix, String group) throws Exception {
        List<Integer> ids = serverIds(group, false);
        // Each day of offset adds 86400000 ms; an offset of 2 asks for the day after tomorrow.
        Date day = new Date(now.getTime() + offset * 86400000L);
        JSONArray a = get("programmi?data=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day)
                + suffix.replace("NOW", new SimpleDateFormat("HH:mm", Locale.US).format(now)));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            // Keeps the server's order and only the group's channels, writing each row as
            // "channelId|startTime|title".
            if (ids.contains(p.getInt("channelId"))) {
                out.add(p.getInt("channelId") + "|" + p.getString("startTime") + "|" + p.getString("title"));
            }
        }
        return out;
    }

    /** The list holds the server's rows, as asked at t or now (a minute or a day may turn meanwhile). */
    private void check(ListView list, int offset, String suffix, String group) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ProgrammaTV p = (ProgrammaTV) list.getItemAtPosition(i);
            rows.add(p.getChannelId() + "|" + p.getStartTime() + "|" + p.getTitle());
        }
        assertTrue(suffix + " " + rows, rows.equals(expected(t, offset, suffix, group))
                || rows.equals(expected(new Date(), offset, suffix, group)));
        // Also checks that the adapter renders the first row's title into its titolo view.
        assertEquals(rows.get(0).split("\\|")[2], text(list.getAdapter().getView(0, null, list), R.id.titolo));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void message(int res) throws Exception {
        // Waits until the empty_text view shows the given string.
        GuideServer.await(() -> main.getString(res).equals(text(main.getWindow().getDecorView(), R.id.empty_text)));
    }

    private static void tap(ListView list, int pos) {
        // The id passed equals the position, as ProgrammeListPage reads the id as the list index.
        // Idling the main looper runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity launch(Activity from, Class<? extends Activity> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Builds the target activity from the intent that was captured, after checking its class.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private ListView open(int pos) throws Exception {
        t = new Date();
        tap(drawer, pos);
        return GuideServer.awaitList(main);
    }

    private Menu sub(int menuId) {
        // Finds the ActionMenuView in the window to reach the real options menu, then takes the
        // submenu of the given item.
        return GuideServer.find(main.getWindow().getDecorView(), ActionMenuView.class).getMenu()
                .findItem(menuId).getSubMenu();
    }

    /** Picks the entry titled title of the real options menu's submenu. */
    private void pick(int menuId, String title) {
        for (int i = 0; i < sub(menuId).size(); i++) {
            // The loop does not stop at a match, so every entry with that title is picked.
            if (title.equals(sub(menuId).getItem(i).getTitle().toString())) {
                t = new Date();
                assertTrue(main.onOptionsItemSelected(sub(menuId).getItem(i)));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((Canale) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Drawer 0,2–7 show the server's rows of the group and day picked in the menus; 8 and the errors a message. */
    @Test
    public void programmePagesShowServerRowsOfSelectedGroupAndDay() throws Exception {
        start();
        // The first page is drawer 0 for all channels at the current minute.
        check(GuideServer.awaitList(main), 0, "&ora=NOW", null);
        pick(R.id.action_groups, "Mediaset");
        // The array is indexed by drawer position. Index 1 is null because that page lists
        // channels, and "" for the timeline asks for the whole day.
        String[] q = {"&ora=NOW", null, "&ora=21:30", "&ora=23:30", "", "&categoria=f", "&categoria=s", "&categoria=c"};
        // Position 4 comes last, so the timeline is the open page when a day is picked below.
        for (int pos : new int[]{0, 2, 3, 5, 6, 7, 4}) {
            check(open(pos), 0, q[pos], "Mediaset");
        }
        assertEquals(7, sub(R.id.action_dates).size());
        // Entry 2 of the day menu is two days ahead, which matches offset 2 in the check below.
        String day = sub(R.id.action_dates).getItem(2).getTitle().toString();
        pick(R.id.action_dates, day);
        check(GuideServer.awaitList(main), 2, "", "Mediaset");
        assertEquals(day + " Mediaset", main.getSupportActionBar().getSubtitle().toString());
        // past midnight the stale day list is rebuilt on resume and the timeline goes back to today
        AppUtils.getDays().set(0, new DayInfo("Oggi", "2000-01-01"));
        t = new Date();
        // Pausing and resuming makes the activity notice the stale first day and rebuild the list.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        check(GuideServer.awaitList(main), 0, "", "Mediaset");
        assertEquals("Oggi Mediaset", main.getSupportActionBar().getSubtitle().toString());
        // With no reminders saved, drawer 8 shows the reminders-empty message.
        tap(drawer, 8);
        message(R.string.promemoria_vuoti);
        pick(R.id.action_groups, "RSI");
        tap(drawer, 7);
        // The group picked here has no cartoon programmes today, so the page shows the
        // no-programme message.
        message(R.string.nessun_programma);
        GuideServer.stop();
        tap(drawer, 5);
        // With the server stopped, the page's load fails and the connection error message is
        // shown.
        message(R.string.connection_error);
    }

    /** Drawer 1 lists the selected group's channels in the user's order (all, then Rai); 9 all by number. */
    @Test
    public void channelPagesListGroupChannelsAndAllByNumber() throws Exception {
        ChannelStore.getInstance(RuntimeEnvironment.getApplication()).setOrder(List.of(5, 1));
        start();
        List<Integer> all = serverIds(null, false);
        // The expected order moves 5 to the front and keeps the rest in server order.
        all.add(0, all.remove(all.indexOf(5)));
        assertEquals(all, ids(open(1)));
        pick(R.id.action_groups, "Rai");
        ListView rai = GuideServer.awaitList(main);
        // A group's page holds only that group's channels, compared with the server order.
        assertEquals(serverIds("Rai", false), ids(rai));
        assertEquals("Rai 1", text(rai.getAdapter().getView(0, null, rai), R.id.nome));
        // Drawer 9 sorts by number whatever order is saved.
        assertEquals(serverIds(null, true), ids(open(9)));
    }

    /** Drawer 12/13 open Info and Privacy; tapped rows open the programme, the channel's day, its programme. */
    @Test
    public void infoPrivacyAndTappedRowsOpenTheirScreens() throws Exception {
        start();
        ListView now = GuideServer.awaitList(main);
        tap(now, 2);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), i.getComponent().getClassName());
        // The detail intent carries the whole list plus the position, and the entry at that
        // position equals the tapped row.
        assertEquals(now.getItemAtPosition(2),
                ((ListaProgrammiTV) i.getParcelableExtra("objProgrammi")).get(i.getIntExtra("position", -1)));

        tap(drawer, 12);
        assertEquals("Versione 1.0", text(launch(main, InfoActivity.class).getWindow().getDecorView(), R.id.versione));
        tap(drawer, 13);
        WebView web = launch(main, PrivacyActivity.class).findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("privacy"));
        // Opening Info and Privacy leaves drawer entry 0 checked, since those entries start
        // activities instead of switching pages.
        assertEquals(0, drawer.getCheckedItemPosition());

        ListView channels = open(1);
        tap(channels, ids(channels).indexOf(5));
        t = new Date();
        Activity day = launch(main, CanalePalinsestoActivity.class);
        ListView progs = GuideServer.find(day.getWindow().getDecorView(), ListView.class);
        GuideServer.await(() -> progs.getCount() > 0);
        // The channel's day page must hold the server's rows for channel 5.
        check(progs, 0, "&canale=5", null);
        tap(progs, 3);
        // Rows of the channel's day page open ProgrammaDettaglioActivity, not
        // ProgrammaDettaglioActivity2.
        View detail = launch(day, ProgrammaDettaglioActivity.class).getWindow().getDecorView();
        assertEquals(((ProgrammaTV) progs.getItemAtPosition(3)).getTitle(), text(detail, R.id.titolo));
    }
}
