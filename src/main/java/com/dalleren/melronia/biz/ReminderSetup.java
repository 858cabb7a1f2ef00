/*
 * Creates the notification channel that reminder notifications post to; ReminderReceiver calls
 * setup before each notification. Below API 26 there are no channels, so nothing happens. Creating
 * a channel that already exists does not duplicate it, so setup can run on every reminder.
 */
package com.dalleren.melronia.biz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dalleren.melronia.R;

/** Creates the reminders' notification channel (API 26+). */
public class ReminderSetup {

    /**
     * The same id is passed to NotificationCompat.Builder, so the two must stay equal.
     */
    public static final String CHANNEL_ID = "promemoria";

    public static void setup(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.canale_promemoria), NotificationManager.IMPORTANCE_DEFAULT);
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
