package com.dalleren.melronia.biz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Reminders: an alarm at a programme's start (ReminderReceiver posts the notification); saved ones kept in "promemoria". */
public class NotificationScheduler {

    private static final String PREFS = "promemoria";
    private static final String KEY_LIST = "lista";

    private final Context ctx;

    public NotificationScheduler(Context ctx) {
        this.ctx = ctx;
    }

    public void schedule(ProgrammaTV p, boolean save) {
        Intent i = new Intent(ctx, ReminderReceiver.class)
                .putExtra(ReminderReceiver.EXTRA_PROGRAMMA, p.toJson().toString());
        PendingIntent pi = PendingIntent.getBroadcast(ctx, requestCode(p), i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis(p.getStartDate(), p.getStartTime()), pi);
        if (save) {
            // the same programme saved again replaces the old entry
            ListaProgrammiTV list = getReminders(ctx);
            for (int k = list.size() - 1; k >= 0; k--) {
                if (requestCode(list.get(k)) == requestCode(p)) {
                    list.remove(k);
                }
            }
            list.add(p);
            store(ctx, list);
        }
    }

    /** Re-arms the alarms of the saved reminders still ahead (e.g. after a reboot cleared them). */
    public static void schedule(Context ctx) {
        NotificationScheduler scheduler = new NotificationScheduler(ctx);
        for (ProgrammaTV p : getReminders(ctx)) {
            scheduler.schedule(p, false);
        }
    }

    /** The saved reminders still ahead; past ones are dropped from the store. */
    public static ListaProgrammiTV getReminders(Context ctx) {
        ListaProgrammiTV saved;
        try {
            saved = ListaProgrammiTV.fromJson(new JSONArray(prefs(ctx).getString(KEY_LIST, "[]")));
        } catch (JSONException e) {
            saved = new ListaProgrammiTV();
        }
        ListaProgrammiTV ahead = new ListaProgrammiTV();
        long now = System.currentTimeMillis();
        for (ProgrammaTV p : saved) {
            if (millis(p.getStartDate(), p.getStartTime()) > now) {
                ahead.add(p);
            }
        }
        if (ahead.size() < saved.size()) {
            store(ctx, ahead);
        }
        return ahead;
    }

    // One code per programme: channel, day and start time.
    static int requestCode(ProgrammaTV p) {
        return (p.getChannelId() + "|" + p.getStartDate() + "|" + p.getStartTime()).hashCode();
    }

    // Local time of "yyyy-MM-dd" + "HH:mm" in millis (0 when unreadable).
    static long millis(String date, String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static void store(Context ctx, ListaProgrammiTV list) {
        JSONArray a = new JSONArray();
        for (ProgrammaTV p : list) {
            a.put(p.toJson());
        }
        prefs(ctx).edit().putString(KEY_LIST, a.toString()).apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
