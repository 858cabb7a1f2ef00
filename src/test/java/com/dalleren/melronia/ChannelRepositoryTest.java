/*
 * Robolectric tests of ChannelRepository against GuideServer, which is started before each test
 * and stopped after it. They cover the saved channel order, the group list, lookups by number and
 * by name, the zone preference, and what a failed load leaves behind. The load helper counts
 * onDataReady calls so that each test waits for its own load.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ChannelStore;
import com.dalleren.melronia.entities.Canale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import preferences.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class ChannelRepositoryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The listener increments this counter on each onDataReady, so its value counts the callbacks
     * received so far.
     */
    private int ready;

    @Before
    public void setUp() throws Exception {
        GuideServer.start();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    /** Loads and waits for onDataReady. */
    private ChannelRepository load() throws InterruptedException {
        ChannelRepository repo = ChannelRepository.getInstance(ctx);
        int before = ready;
        repo.setListener(() -> ready++);
        repo.load();
        // The wait ends only when the counter passes its value from before this load, so a
        // callback from an earlier load cannot satisfy it.
        GuideServer.await(() -> ready > before);
        return repo;
    }

    private static List<Integer> ids(List<Canale> channels) {
        List<Integer> ids = new ArrayList<>();
        for (Canale c : channels) {
            ids.add(c.getId());
        }
        return ids;
    }

    /** Saved order (kept across a restart) comes first, unknown ids skipped, new channels after; groups once each. */
    @Test
    public void keepsSavedOrderAndListsEachGroupOnce() throws Exception {
        // The saved order is 9, 7, 3. Channel 7 is regional and absent without a zone, so it is
        // skipped. The result starts 9, 3, and the rest follow in server order: 1, 2, 4, 5, 6, 8,
        // 10, 11.
        ChannelStore.getInstance(ctx).setOrder(Arrays.asList(9, 7, 3));
        GuideServer.start();
        ChannelRepository repo = load();
        assertEquals(Arrays.asList(9, 3, 1, 2, 4, 5, 6, 8, 10, 11), ids(repo.getChannels()));
        // The map's keys must come out in the same order as the list, so the map keeps insertion
        // order.
        assertEquals(ids(repo.getChannels()), new ArrayList<>(repo.getMapCanali().keySet()));
        List<String> groups = repo.getChannelGroups();
        assertEquals("Tutti i canali", groups.get(0));
        // "Tutti i canali" comes first, followed by the six channel groups, each listed once even
        // though many channels share a group.
        assertEquals(7, groups.size());
        assertEquals(new HashSet<>(Arrays.asList("Tutti i canali", "Rai", "Mediaset", "Sky",
                "Mediaset Premium", "Primafila", "RSI")), new HashSet<>(groups));
    }

    /** Lookups by LCN, by replaced LCN and by name with case ignored; misses give null. */
    @Test
    public void findsChannelsByLcnReplacedLcnAndName() throws Exception {
        ChannelRepository repo = load();
        // Channel 6 carries LCN 20 now and LCN 12 as a replaced number. So 12 is found only as a
        // replacement, 20 is not a replacement, and 0 matches nothing.
        assertEquals(6, repo.getCanaleByLcn(20).getId());
        assertNull(repo.getCanaleByLcn(12));
        assertEquals(6, repo.findReplacementByLcn(12).getId());
        assertNull(repo.findReplacementByLcn(20));
        assertNull(repo.findReplacementByLcn(0));
        // Names match whole and with case ignored; a mere prefix of a name gives null.
        assertEquals(8, repo.getCanaleByName("sky CINEMA uno").getId());
        assertNull(repo.getCanaleByName("Sky"));
    }

    /** The zone pref brings the regional channel; without a zone it is left out. */
    @Test
    public void zoneBringsRegionalChannel() throws Exception {
        // With pref_zona unset, regional channel 7 is not loaded.
        assertNull(load().getChannel(7));
        // commit writes synchronously, so the next load already reads the zone.
        PreferencesUtils.getPreferences(ctx).edit().putString("pref_zona", "lombardia").commit();
        ChannelRepository repo = load();
        // Eleven channels: the ten loaded without a zone plus the regional one.
        assertEquals(11, repo.getChannels().size());
        assertEquals("TGR Lombardia", repo.getChannel(7).getName());
    }

    /** A failed load still calls onDataReady and drops the channels loaded before. */
    @Test
    public void failedLoadLeavesChannelsNull() throws Exception {
        ChannelRepository repo = load();
        assertTrue(repo.getChannels().size() > 0);
        // Stopping the server makes the next load fail; load() still returns because onDataReady
        // is called on failure too.
        GuideServer.stop();
        load();
        // After a failure the list, the groups and the lookups give null, not empty results.
        assertNull(repo.getChannels());
        assertNull(repo.getChannelGroups());
        assertNull(repo.getCanaleByLcn(1));
    }
}
