/*
 * Builds a plain-text share message from the share_text string resource, filled with title,
 * channel name, long date and start time, and offers it through a system chooser started by
 * LiveLinks.start.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;

import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.util.Date;

/** Shares a programme as text: title, channel, day and time. */
public class ShareIntents {

    public static void share(Context ctx, ProgrammaTV p) {
        // NotificationScheduler.millis combines the programme's start date and time into a Date
        // for TimeSlotUtils.formatDate; the channel must be known to ChannelRepository.
        String text = ctx.getString(R.string.share_text, p.getTitle(),
                ChannelRepository.getInstance(ctx).getChannel(p.getChannelId()).getName(),
                TimeSlotUtils.formatDate(new Date(NotificationScheduler.millis(p.getStartDate(), p.getStartTime()))),
                AppUtils.formatTime(p.getStartTime(), ctx));
        Intent i = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, p.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system use its default heading.
        LiveLinks.start(ctx, Intent.createChooser(i, null));
    }
}
