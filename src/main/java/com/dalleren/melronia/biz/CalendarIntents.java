/*
 * Opens the calendar app's new-event screen, filled with the programme's title, start and end
 * times and description.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Offers the programme to the calendar app as a new event. */
public class CalendarIntents {

    public static void addToCalendar(Context ctx, ProgrammaTV p) {
        // Both times come from NotificationScheduler.millis, which gives 0 for an unreadable date
        // or time.
        Intent i = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, p.getTitle())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        NotificationScheduler.millis(p.getStartDate(), p.getStartTime()))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                        NotificationScheduler.millis(p.getEndDate(), p.getEndTime()))
                .putExtra(CalendarContract.Events.DESCRIPTION, p.getDescrizione());
        // start adds FLAG_ACTIVITY_NEW_TASK and does nothing when no calendar app is installed.
        LiveLinks.start(ctx, i);
    }
}
