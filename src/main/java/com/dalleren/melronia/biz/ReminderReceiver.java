/*
 * When a reminder alarm fires, rebuilds the programme from the JSON string in the intent and posts
 * a notification that opens NotificationActivity with that programme. ReminderSetup.setup runs
 * before the notification is built, so on API 26+ the channel exists when the notification is
 * posted. NotificationScheduler.requestCode supplies a single code that serves as both the
 * PendingIntent request code and the notification id.
 */
package com.dalleren.melronia.biz;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Alarm of a reminder: posts a notification that opens the programme in NotificationActivity. */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Key of the extra that holds the programme as a JSON string.
     */
    static final String EXTRA_PROGRAMMA = "programma";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ProgrammaTV p;
        try {
            // An unparseable string ends the receiver quietly, and no notification is shown.
            p = ProgrammaTV.fromJson(new JSONObject(intent.getStringExtra(EXTRA_PROGRAMMA)));
        } catch (JSONException e) {
            return;
        }
        ReminderSetup.setup(ctx);

        // the channel name is known only while the channels are loaded
        String text = AppUtils.formatTime(p.getStartTime(), ctx);
        // The map is null or lacks the id while the channels are not loaded; the text is then only
        // the formatted start time, otherwise "channel name - start time".
        Map<Integer, Canale> canali = ChannelRepository.getInstance(ctx).getMapCanali();
        if (canali != null && canali.get(p.getChannelId()) != null) {
            text = canali.get(p.getChannelId()).getName() + " - " + text;
        }

        Intent open = new Intent(ctx, NotificationActivity.class)
                .putExtra("programmaTV", p)
                .putExtra("normalExit", false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int code = NotificationScheduler.requestCode(p);
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing PendingIntent that has
        // the same code; FLAG_IMMUTABLE is required for PendingIntents from API 31.
        PendingIntent pi = PendingIntent.getActivity(ctx, code, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, ReminderSetup.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notifica)
                .setContentTitle(p.getTitle())
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        try {
            // A missing notification permission throws SecurityException, and the reminder is
            // dropped without a notification.
            NotificationManagerCompat.from(ctx).notify(code, b.build());
        } catch (SecurityException e) {
            // notifications not allowed
        }
    }
}
