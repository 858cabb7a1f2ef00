/*
 * Robolectric tests of SearchableActivity and PuntateActivity against the local guide server, with
 * the channel list loaded before each test. The static helpers are also imported by SettingsTest:
 * they start the server and load channels, build activities through setup, open a search or the
 * episodes of id 101, and map a list's rows to values. Private helpers read the intent an activity
 * started, the visible empty-state message, and check that a tapped row opens the detail with the
 * same programme.
 */
package com.dalleren.melronia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.*;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;
import java.util.*;
import java.util.function.Function;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        startWithChannels();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    /**
     * Resets singletons through GuideServer.start, then loads the repository and polls until
     * getChannels is non-null.
     */
    static void startWithChannels() throws Exception {
        GuideServer.start();
        ChannelRepository r = ChannelRepository.getInstance(RuntimeEnvironment.getApplication());
        r.load();
        GuideServer.await(() -> r.getChannels() != null);
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static SearchableActivity search(String q) {
        return start(SearchableActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, q));
    }

    static PuntateActivity puntate() {
        return start(PuntateActivity.class, new Intent().putExtra("idPuntate", 101));
    }

    /**
     * Unchecked cast; if the rows are not of type T, the function throws ClassCastException when
     * applied.
     */
    static <T> List<Object> column(ListView l, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) {
            out.add(f.apply((T) l.getItemAtPosition(i)));
        }
        return out;
    }

    private static String channels(ListView l) {
        // TreeSet drops duplicate ids and sorts them; its toString gives the "[1, 11]" form the
        // tests compare.
        return new TreeSet<>(column(l, ProgrammaTV::getChannelId)).toString();
    }

    private static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int openedChannel(Activity a) {
        // -1 if the started intent has no idCanale extra.
        return next(a, CanalePalinsestoActivity.class).getIntExtra("idCanale", -1);
    }

    private static String message(Activity a) {
        TextView t = a.findViewById(R.id.empty_text);
        // Null while the empty text is hidden, so awaiting message(a) != null waits for any
        // message to appear.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private static ListView results(Activity a) throws InterruptedException {
        ListView l = a.findViewById(R.id.lista_puntate);
        // Waits for at least one row; an empty result fails by timeout.
        GuideServer.await(() -> l.getCount() > 0);
        return l;
    }

    private static void tapDetail(Activity a, ListView l, int row) {
        // The row view is built through the adapter; both position and id are the row index.
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        Intent next = next(a, ProgrammaDettaglioActivity2.class);
        ListaProgrammiTV sent = next.getParcelableExtra("objProgrammi");
        // The detail receives the whole list and a position, so the entry at that position must
        // carry the tapped row's title.
        assertEquals(((ProgrammaTV) l.getItemAtPosition(row)).getTitle(),
                sent.get(next.getIntExtra("position", -1)).getTitle());
    }

    /** LCN, replaced LCN, channel name (any case) open the channel. */
    @Test
    public void channelByLcnOrName() {
        assertEquals(5, openedChannel(search("5")));
        // "12" is a replaced LCN and opens channel 6.
        assertEquals(6, openedChannel(search("12")));
        assertEquals(3, openedChannel(search("rai 3")));
    }

    /** Unknown LCNs (0, other zone): lcn_search_none; 4 digits: no title match. */
    @Test
    public void unknownLcnAndNoMatch() throws Exception {
        // Each query here ends in the lcn_search_none message with no activity started, checked
        // without waiting, and q labels any failure.
        for (String q : new String[]{"99", "0", "103"}) {
            SearchableActivity a = search(q);
            assertEquals(q, a.getString(R.string.lcn_search_none), message(a));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // Four digits skip the channel lookup; the title search is asynchronous, so the test waits
        // for the message.
        SearchableActivity a = search("1234");
        GuideServer.await(() -> message(a) != null);
        assertEquals(a.getString(R.string.nessun_programma), message(a));
        // No results is not a connection error, so no retry is offered.
        assertEquals(View.GONE, a.findViewById(R.id.retryButton).getVisibility());
    }

    /** Each hide pref drops just its group from title matches; a row opens it. */
    @Test
    public void titleSearchHidesGroups() throws Exception {
        String[][] cases = {{"pref_key_hide_sky", "amore", "[4, 5, 9]"},
                {"pref_key_hide_mediasetpremium", "AMORE", "[4, 5, 8]"},
                {"pref_key_hide_primafila", "drago", "[8]"}, {"pref_key_hide_rsi", "commissario", "[1]"}};
        for (String[] c : cases) {
            // clear wipes the previous case's key, so each round has exactly one hide preference
            // set.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .clear().putBoolean(c[0], true).commit();
            SearchableActivity a = search(c[1]);
            ListView l = results(a);
            assertEquals(c[0], c[2], channels(l));
            // Taps the last row, which must open the detail for that programme.
            tapDetail(a, l, l.getCount() - 1);
        }
    }

    /** Server down: search and episodes offer retry, which fills them later. */
    @Test
    public void serverDownThenRetry() throws Exception {
        GuideServer.stop();
        // Both screens are started while the server is down, so both must show connection_error.
        Activity[] screens = {search("amore"), puntate()};
        for (Activity a : screens) {
            GuideServer.await(() -> message(a) != null);
            assertEquals(a.getString(R.string.connection_error), message(a));
        }
        GuideServer.start();
        for (Activity a : screens) {
            View retry = a.findViewById(R.id.retryButton);
            assertEquals(View.VISIBLE, retry.getVisibility());
            // Retry after the restart; results waits for rows, then the button must be hidden
            // again.
            retry.performClick();
            results(a);
            assertEquals(View.GONE, retry.getVisibility());
        }
    }

    /** A series' episodes on every channel; a row opens it. */
    @Test
    public void episodesOfSeries() throws Exception {
        PuntateActivity a = puntate();
        ListView l = results(a);
        // Four episodes on channels 1 and 11; row 3 is the last one.
        assertEquals(4, l.getCount());
        assertEquals("[1, 11]", channels(l));
        tapDetail(a, l, 3);
    }
}
