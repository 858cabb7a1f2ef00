/*
 * Robolectric tests of the settings screen and app-wide options: clearing caches and search
 * history, night mode, channel order, the consent form and its reminder, subscription, ads and
 * launch extras. Each test starts the server with the channel list loaded through
 * SearchTest.startWithChannels and stops it afterwards. The helpers click a preference row by key,
 * count stored search suggestions through the content provider, press a button inside a list row,
 * answer the consent form, and tap drawer entry 11.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.SearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.*;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.volley.Cache;
import com.dalleren.melronia.biz.*;
import com.dalleren.melronia.entities.Canale;
import config.AppSettings;
import java.util.*;
import network.BillingManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startWithChannels();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    private static void click(PreferenceActivity a, String key) {
        ListView l = a.getListView();
        for (int i = 0; i < l.getCount(); i++) {
            // Identity comparison with the Preference object; every matching row is clicked, and
            // nothing happens if the key is not listed.
            if (l.getItemAtPosition(i) == a.findPreference(key)) {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
            }
        }
    }

    private int suggestions() {
        Uri u = Uri.parse("content://com.dalleren.melronia.nl.MySuggestionProvider/suggestions");
        // Row count of the suggestions provider's query, which is the number of stored searches.
        return app.getContentResolver().query(u, null, null, null, null).getCount();
    }

    /** Clear cache (Volley, both logo caches), clear history, night mode (DarkTheme). */
    @Test
    public void settingsEntries() throws Exception {
        Cache cache = BillingManager.getInstance(app).getRequestQueue().getCache();
        // The channel list URL with an empty zona, already fetched by startWithChannels, so it
        // must be in Volley's cache before clearing.
        String url = AppSettings.SERVER_URL + "canali?zona=";
        assertNotNull(cache.get(url));
        ChannelLogoLoader day = new ChannelLogoLoader(app, false), night = new ChannelLogoLoader(app, true);
        day.load(new ImageView(app), 1);
        night.load(new ImageView(app), 1);
        search("amore");
        // Waits until both logo caches hold channel 1 and the search "amore" is stored as the only
        // suggestion.
        GuideServer.await(() -> day.getLogo(1) != null && night.getLogo(1) != null && suggestions() == 1);
        SettingsActivity s = start(SettingsActivity.class, null);
        click(s, "pref_key_clear_cache");
        assertEquals("Cache svuotata", ShadowToast.getTextOfLatestToast());
        assertNull(cache.get(url));
        assertNull(day.getLogo(1));
        assertNull(night.getLogo(1));
        click(s, "pref_key_clear_search_history");
        assertEquals(0, suggestions());
        // Toggling night mode shows the restart toast, and the next MainActivity uses DarkTheme.
        click(s, "pref_key_night_mode");
        assertEquals(app.getString(R.string.app_restart_message), ShadowToast.getTextOfLatestToast());
        assertEquals(R.style.DarkTheme, (int) shadowOf(start(MainActivity.class, null)).callGetThemeResId());
    }

    private static void tap(ListView l, int row, int button) {
        l.getAdapter().getView(row, null, l).findViewById(button).performClick();
    }

    /** Moves (none past the ends) are saved, kept by clear cache, followed on reload. */
    @Test
    public void channelSorting() throws Exception {
        ListView l = start(SortingActivity.class, null).findViewById(R.id.lista);
        // Channel ids in the order shown before any move.
        List<Object> want = column(l, Canale::getId);
        int last = want.size() - 1;
        // Up on the first row and down on the last row are no-ops; down on the first swaps rows 0
        // and 1, up on the last swaps the last two, so ids a, b, …, y, z become b, a, …, z, y.
        tap(l, 0, R.id.su);
        tap(l, 0, R.id.giu);
        tap(l, last, R.id.giu);
        tap(l, last, R.id.su);
        Collections.swap(want, 0, 1);
        Collections.swap(want, last, last - 1);
        assertEquals(want, column(l, Canale::getId));
        // Clearing the cache must keep the saved order.
        click(start(SettingsActivity.class, null), "pref_key_clear_cache");
        assertEquals(want, ChannelStore.getInstance(app).getOrder());
        // Clears the singletons, so the order the page follows is read back from storage.
        GuideServer.start();
        // DrawerPositionWeb 1 opens a page whose rows are Canale objects, compared with the
        // expected order.
        ListView page = GuideServer.awaitList(start(MainActivity.class, new Intent().putExtra("DrawerPositionWeb", 1)));
        assertEquals(want, column(page, Canale::getId));
    }

    /**
     * Returns how many new dialogs 60 calls to loadConsentForm show after the chosen answer.
     */
    private int answerForm(int button) {
        MainActivity m = start(MainActivity.class, null);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 60; i++) {
            m.loadConsentForm();
        }
        return ShadowDialog.getShownDialogs().size() - before;
    }

    /** Form while REQUIRED; refusal brings the ads reminder, consent not; reset asks again. */
    @Test
    public void consentAndReminder() {
        int reminders = answerForm(DialogInterface.BUTTON_NEGATIVE);
        // A refusal gives at least one reminder but fewer than one per call.
        assertTrue(reminders > 0 && reminders < 60);
        assertFalse(ConsentStatus.canShowAds(app));
        click(start(SettingsActivity.class, null), "pref_key_reset_personalized_ads_consent");
        // After the reset the form appears again; consenting gives no reminder at all.
        assertEquals(0, answerForm(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ConsentStatus.canShowAds(app));
    }

    private static Intent drawer11(MainActivity m) {
        ListView d = m.findViewById(R.id.left_drawer);
        // Taps drawer entry 11 and returns the started intent, or null if none was started.
        d.performItemClick(d.getAdapter().getView(11, null, d), 11, 11);
        return shadowOf(m).getNextStartedActivity();
    }

    /** Non-subscriber: banner, no store page; subscriber: store page, no banner or form. */
    @Test
    public void subscriptionAndAds() {
        MainActivity m = start(MainActivity.class, null);
        assertNull(drawer11(m));
        // A non-subscriber gets one banner in the episodes screen.
        assertEquals(1, ((ViewGroup) puntate().findViewById(R.id.banner_container)).getChildCount());
        // A non-empty billing data list makes the app treat the user as a subscriber.
        BillingManager.getInstance(app).getData().getList().add("x");
        assertEquals("https://play.google.com/store/account/subscriptions", drawer11(m).getDataString());
        assertEquals(View.GONE, puntate().findViewById(R.id.banner_container).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        start(MainActivity.class, null);
        // No new dialog is shown, so the subscriber gets no consent form.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static boolean drawerOpen(Activity m) {
        return ((DrawerLayout) m.findViewById(R.id.drawer_layout)).isDrawerOpen(m.findViewById(R.id.left_drawer));
    }

    /** Bad signature finishes; extras open page and store; drawer opens on 1st launch. */
    @Test
    public void launchAndExtras() throws Exception {
        MainActivity m = start(MainActivity.class,
                new Intent().putExtra("DrawerPositionWeb", 5).putExtra("updateAvailable", true));
        // The activity finishes and opens the market page because of updateAvailable.
        assertTrue(m.isFinishing());
        assertEquals("market://details?id=com.dalleren.melronia", shadowOf(m).getNextStartedActivity().getDataString());
        GuideServer.awaitList(m);
        // DrawerPositionWeb 5 puts a ProgramListFragment in the content frame.
        assertTrue(m.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ui.ProgramListFragment);
        GuideServer.await(() -> drawerOpen(m));
        MainActivity n = start(MainActivity.class, null);
        GuideServer.awaitList(n);
        // A second launch must not open the drawer, which opened on the first launch.
        assertFalse(drawerOpen(n));
    }
}
