package com.dalleren.melronia.biz;

import android.content.Context;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Re-arms the alarms of the saved reminders still ahead (e.g. after a reboot cleared them). */
public class NotificationScheduler {

    public static void schedule(Context ctx) {
        NotificationScheduler2 scheduler = new NotificationScheduler2(ctx);
        for (ProgrammaTV p : NotificationScheduler2.getReminders(ctx)) {
            scheduler.schedule(p, false);
        }
    }
}
