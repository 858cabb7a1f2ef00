/*
 * Robolectric tests of ProgrammaDettaglioActivity2 on GuideServer data. Before each test the
 * server is started and the channels are loaded. fetch and day get programme lists through
 * ProgrammeLoader, and open starts the detail screen at a chosen index from the intent a host
 * activity records. The tests check the visible fields, the intent each button starts,
 * TimeSlotUtils progress values, and Parcel and JSON round trips.
 */
package com.dalleren.melronia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.os.Parcel;
import android.view.*;
import android.widget.*;

import com.dalleren.melronia.biz.*;
import com.dalleren.melronia.entities.*;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.*;

import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Format of both the "now" string sent as date plus time and the times parsed in the progress
     * test.
     */
    static final SimpleDateFormat DAY_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Before
    public void setUp() throws Exception {
        serve();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    /**
     * The channels must be loaded before any detail screen opens, because the tests expect the
     * channel's name, number and logo on it.
     */
    static void serve() throws Exception {
        GuideServer.start();
        ChannelRepository repo = ChannelRepository.getInstance(RuntimeEnvironment.getApplication());
        repo.load();
        // getChannels becomes non-null only after a successful load; a failed load leaves it null.
        GuideServer.await(() -> repo.getChannels() != null);
    }

    static ListaProgrammiTV fetch(String query) throws InterruptedException {
        // A one-element array so that the callback can store its result; a failed load leaves it
        // null, so the await below keeps waiting.
        ListaProgrammiTV[] got = new ListaProgrammiTV[1];
        ProgrammeLoader.load(RuntimeEnvironment.getApplication(), query, "t", (l, e) -> got[0] = l);
        GuideServer.await(() -> got[0] != null);
        return got[0];
    }

    static ListaProgrammiTV day(int days, int channel) throws InterruptedException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // %tF prints the Calendar as yyyy-MM-dd, so day(1, 8) asks for tomorrow's programmes of
        // channel 8.
        return fetch(String.format("programmi?data=%tF&canale=%d", c, channel));
    }

    static int at(ListaProgrammiTV list, String start) {
        // Returns the first index whose start time equals start. There is no end check, so the
        // time must be in the list.
        for (int i = 0; ; i++) if (list.get(i).getStartTime().equals(start)) return i;
    }

    static Activity open(ListaProgrammiTV list, int position) {
        // A plain Activity serves as host. Its shadow records the started intent, which then
        // builds the real detail activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammaDettaglioActivity2.start(host, position, "t", list);
        return Robolectric.buildActivity(ProgrammaDettaglioActivity2.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    /**
     * The view must be visible. A down event and an up event at (0, 0) then reach it through the
     * touch path rather than through performClick.
     */
    static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 0, 0, 0));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test // on air: progress bar and live button; later: time range, day and the server's images
    public void showsProgrammeOnAirAndLater() throws Exception {
        Activity a = null;
        // Loops until the minute is the same before and after the fetch, so the query's "now" and
        // the screen's on-air check fall in the same minute.
        for (String now = null; !DAY_TIME.format(new Date()).equals(now); ) {
            now = DAY_TIME.format(new Date());
            // Replacing the space turns "date time" into "date&ora=HH:mm"; index 0 is the
            // programme on air at that minute.
            a = open(fetch("programmi?canale=8&data=" + now.replace(" ", "&ora=")), 0);
        }
        ProgressBar bar = a.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A positive max with progress below it shows the programme is still running.
        assertTrue(bar.getMax() > 0 && bar.getProgress() < bar.getMax());
        assertEquals(View.VISIBLE, shown(a, R.id.button_live));
        assertEquals(View.GONE, shown(a, R.id.data_programma));
        assertEquals(View.GONE, shown(a, R.id.orario));

        ListaProgrammiTV later = day(1, 8);
        // Tomorrow's 21:15 programme lies wholly in the future, so the screen shows a time range
        // instead of progress.
        ProgrammaTV p = later.get(at(later, "21:15"));
        Activity b = open(later, at(later, "21:15"));
        assertEquals(p.getTitle(), text(b, R.id.titolo));
        assertEquals("Sky Cinema Uno", text(b, R.id.nome_canale));
        // The channel's LCN is shown in parentheses.
        assertEquals("(301)", text(b, R.id.lcn_canale));
        assertEquals(View.GONE, shown(b, R.id.progress_bar));
        assertEquals(View.GONE, shown(b, R.id.button_live));
        assertEquals(AppUtils.formatTime("21:15", b) + " - " + AppUtils.formatTime("23:15", b), text(b, R.id.orario));
        // The day label must equal TimeSlotUtils.formatDate of the programme's start date.
        assertEquals(TimeSlotUtils.formatDate(DAY_TIME.parse(p.getStartDate() + " 12:00")), text(b, R.id.data_programma));
        // The three images load asynchronously from the server, so the test waits until all three
        // drawables are set.
        GuideServer.await(() -> ((ImageView) b.findViewById(R.id.immagine)).getDrawable() != null
                && ((ImageView) b.findViewById(R.id.locandina)).getDrawable() != null
                && ((ImageView) b.findViewById(R.id.logo_canale)).getDrawable() != null);
    }

    @Test // every button starts its intent or screen with this programme's data
    public void buttonsStartTheirIntents() throws Exception {
        ListaProgrammiTV list = day(1, 8);
        ProgrammaTV p = list.get(at(list, "21:15"));
        Activity a = open(list, at(list, "21:15"));
        touch(a, R.id.btn_calendario);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(p.getTitle(), i.getStringExtra(CalendarContract.Events.TITLE));
        // The event begin time is the programme's start date at 21:15, in milliseconds.
        assertEquals(DAY_TIME.parse(p.getStartDate() + " 21:15").getTime(), i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        touch(a, R.id.btn_share);
        // Sharing goes through a chooser, so the text is read from the intent stored in the
        // chooser's EXTRA_INTENT.
        i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = i.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(p.getTitle()) && shared.contains("Sky Cinema Uno") && shared.contains(AppUtils.formatTime("21:15", a)));
        touch(a, R.id.btn_wikipedia);
        // The title is URL-encoded into the search URL, with each space written as %20.
        assertEquals("https://it.wikipedia.org/w/index.php?search=Un%20amore%20a%20Parigi", url(a));
        touch(a, R.id.btn_imdb);
        assertEquals("https://www.imdb.com/find?q=Un%20amore%20a%20Parigi", url(a));
        touch(a, R.id.btn_ricerca);
        // For this programme the search button opens its getLinkMymovies link. For the channel 5
        // programme further down it opens a web search of the title instead.
        assertEquals(p.getLinkMymovies(), url(a));
        touch(a, R.id.btn_live);
        // The live button opens channel 8's live path on the local server.
        assertEquals("http://localhost:8765/live/8", url(a));
        a.findViewById(R.id.btn_trailer).performClick();
        assertEquals(p.getLinkTrailer(), url(a));
        // checkActivities(true) makes starting an intent that no activity handles throw, so the
        // second click passes only if the screen copes with the missing app.
        shadowOf(a.getApplication()).checkActivities(true); // no app for the trailer: nothing happens
        a.findViewById(R.id.btn_trailer).performClick();
        shadowOf(a.getApplication()).checkActivities(false);
        // This programme has no episodes button; the channel 5 programme below shows one, and it
        // opens episode list 202.
        assertEquals(View.GONE, shown(a, R.id.btn_puntate));
        // The channel name and the channel logo both open the channel's schedule with idCanale 8.
        for (int id : new int[]{R.id.nome_canale, R.id.logo_canale}) {
            a.findViewById(id).performClick();
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(CanalePalinsestoActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(8, i.getIntExtra("idCanale", 0));
        }

        list = day(1, 5);
        a = open(list, at(list, "14:10"));
        touch(a, R.id.btn_puntate);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(PuntateActivity.class.getName(), i.getComponent().getClassName());
        // The episode list id is passed as the int extra idPuntate.
        assertEquals(202, i.getIntExtra("idPuntate", 0));
        touch(a, R.id.btn_ricerca);
        assertEquals("https://www.google.com/search?q=Amore%20e%20destino", url(a));
    }

    /**
     * Each call takes the next started intent, requires it to be ACTION_VIEW and returns its URL,
     * so calls must follow the taps in order.
     */
    private static String url(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test // null before the start and from the end on; else length and elapsed minutes, also across midnight
    public void progressOnlyWhileOnAir() throws Exception {
        SimpleDateFormat f = DAY_TIME;
        // 23:15 to 01:20 spans midnight and lasts 125 minutes. At 00:29, 45 minutes before
        // midnight plus 29 after gives 74 elapsed.
        Date start = f.parse("2026-03-01 23:15"), end = f.parse("2026-03-02 01:20");
        assertNull(TimeSlotUtils.getProgress(start, end, f.parse("2026-03-01 23:14")));
        // The end is exclusive: at the end time itself there is no progress.
        assertNull(TimeSlotUtils.getProgress(start, end, end));
        TimeSlotUtils.Progress p = TimeSlotUtils.getProgress(start, end, start);
        assertEquals(125, p.max);
        assertEquals(0, p.progress);
        assertEquals(74, TimeSlotUtils.getProgress(start, end, f.parse("2026-03-02 00:29")).progress);
    }

    @Test // a list through a Parcel (intents) and a programme through JSON (reminders) keep every field
    public void parcelAndJsonKeepEveryField() throws Exception {
        JSONObject o = new JSONObject();
        int n = 0;
        // Puts a distinct number 1..n under every key that toJson writes, so a field lost or
        // swapped in a round trip changes the output.
        for (Iterator<String> k = ProgrammaTV.fromJson(o).toJson().keys(); k.hasNext(); ) {
            o.put(k.next(), ++n);
        }
        String json = ProgrammaTV.fromJson(o).toJson().toString();
        ListaProgrammiTV list = new ListaProgrammiTV();
        // The empty programme makes the Parcel also carry a programme holding only default values.
        list.add(ProgrammaTV.fromJson(new JSONObject()));
        list.add(ProgrammaTV.fromJson(o));
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // The Parcel is rewound to the start before it is read back.
        parcel.setDataPosition(0);
        ListaProgrammiTV back = ListaProgrammiTV.CREATOR.createFromParcel(parcel);
        assertEquals(2, back.size());
        assertEquals(json, back.get(1).toJson().toString());
        assertEquals(json, ProgrammaTV.fromJson(new JSONObject(json)).toJson().toString());
    }
}
