/*
 * Robolectric tests of programme reminders: arming them from the detail screen's bell or from
 * NotificationScheduler, firing the alarm through ShadowAlarmManager, and opening the posted
 * notification's content intent in NotificationActivity. Scenarios that simulate a new process
 * reset the app's singletons with GuideServer.start, then check that the screen waits for the
 * channels or finishes when the server is down, and that MainActivity re-arms only upcoming
 * reminders. setUp prepares the data with DetailTest's helpers, picks the programme at 21:15 and
 * computes its start in epoch millis, which every alarm check compares against.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.DetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.dalleren.melronia.biz.NotificationScheduler;
import com.dalleren.melronia.entities.*;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import preferences.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric builds a fresh application for each test, so the shadow's alarm and notification
     * lists start empty.
     */
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private ListaProgrammiTV list;
    private ProgrammaTV p;
    /**
     * Epoch millis of the chosen programme's start date at 21:15, parsed with DetailTest's
     * DAY_TIME format.
     */
    private long start;

    @Before
    public void setUp() throws Exception {
        serve();
        list = day(1, 8);
        p = list.get(at(list, "21:15"));
        start = DAY_TIME.parse(p.getStartDate() + " 21:15").getTime();
    }

    @After
    public void tearDown() throws Exception {
        GuideServer.stop();
    }

    @Test // bell → alarm at the start → notification → NotificationActivity with the programme; Up → MainActivity
    public void bellNotifiesAtStartAndOpensTheProgramme() throws Exception {
        touch(open(list, at(list, "21:15")), R.id.btn_notifica);
        // The alarm that fires first; its trigger must equal the programme's start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(start, alarm.triggerAtTime);
        // Firing sends the alarm's PendingIntent; idling then runs the resulting main-thread work
        // that posts the notification.
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(p.getTitle(), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        assertEquals(p.getTitle(), text(n, R.id.titolo));
        assertEquals("Sky Cinema Uno", text(n, R.id.nome_canale));
        // At least one child in the ad container means an ad view was added.
        assertTrue(n.<ViewGroup>findViewById(R.id.adMobView).getChildCount() > 0);
        // The toolbar's Up button is the first ImageButton found depth-first.
        GuideServer.find(n.findViewById(R.id.toolbar), ImageButton.class).performClick(); // Up
        assertEquals(MainActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        assertTrue(n.isFinishing());
        // commit writes synchronously, so the activity rebuilt next reads night mode on.
        PreferencesUtils.getPreferences(app).edit().putBoolean("pref_key_night_mode", true).commit();
        n = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        assertEquals(p.getTitle(), text(n, R.id.titolo)); // night theme: the fragment's toolbar still fits
    }

    @Test // reminder opened in a new process: the channels load first, or the screen closes without them
    public void notificationInNewProcessLoadsTheChannels() throws Exception {
        // Armed before the reset below, so the alarm survives while the channel data does not, as
        // after a process restart.
        new NotificationScheduler(app).schedule(p, true);
        GuideServer.start();
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup();
        NotificationActivity n = c.get();
        // The detail view appears only after the channels have loaded again.
        GuideServer.await(() -> n.findViewById(R.id.titolo) != null);
        assertEquals(p.getTitle(), text(n, R.id.titolo));
        assertEquals("Sky Cinema Uno", text(n, R.id.nome_canale));
        Bundle saved = new Bundle();
        // recreate simulates a rotation; the state saved afterwards feeds the restore below.
        c.recreate().saveInstanceState(saved); // rotated: still one detail
        // Exactly one fragment: the restore must not add a second detail.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        // Server already running, so this call only clears the singletons again.
        GuideServer.start(); // restored in a new process: no view until the channels are back, then one detail
        NotificationActivity r = Robolectric.buildActivity(NotificationActivity.class, c.getIntent()).setup(saved).get();
        GuideServer.await(() -> r.findViewById(R.id.titolo) != null);
        assertEquals(1, r.getSupportFragmentManager().getFragments().size());
        // Clears the singletons, then stops the server, so the next activity finds neither
        // channels nor a server.
        GuideServer.start(); // a new process again, now with the server down
        GuideServer.stop();
        NotificationActivity down = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        // Passes only if the activity finishes within the 15 s timeout.
        GuideServer.await(down::isFinishing);
    }

    @Test // at a restart reminders ahead are re-armed and listed by Favourites (tap → detail); past ones dropped
    public void restartReArmsAndListsRemindersAhead() throws Exception {
        new NotificationScheduler(app).schedule(p, true);
        // The second reminder's programme has already started, so it must not be re-armed.
        new NotificationScheduler(app).schedule(day(0, 2).get(0), true); // started at 00:00 today
        // Cancels every armed alarm, so only what MainActivity re-arms at startup is counted.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
        GuideServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideServer.awaitList(main);
        // One alarm left, set at the 21:15 programme's start.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(start, shadowOf(am).getScheduledAlarms().get(0).triggerAtTime);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        ListView favourites = GuideServer.awaitList(main);
        assertEquals(1, favourites.getCount());
        favourites.performItemClick(null, 0, favourites.getItemIdAtPosition(0));
        Activity detail = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(p.getTitle(), text(detail, R.id.titolo));
    }
}
