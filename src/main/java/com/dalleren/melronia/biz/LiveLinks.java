package com.dalleren.melronia.biz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a channel's live stream URL; also the shared "start an outside intent" helper. */
public class LiveLinks {

    public static void open(Context ctx, String url) {
        start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // New task, and nothing happens when no app handles the intent.
    static void start(Context ctx, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
