/*
 * Loads channel logos into image views. A logo is downloaded the first time, then saved as
 * "<id>.png" in a cache subdirectory for day or night. load uses the file when it exists.
 * Otherwise it finds the channel's logo URL in ChannelRepository and downloads it through the
 * shared request queue, tagged "logo". A successful download is saved first and then shown.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.dalleren.melronia.entities.Canale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.AppLogger;
import network.BillingManager;

/**
 * Channel logos, downloaded once and cached as files (day and night logos apart).
 */
public class ChannelLogoLoader {

    /**
     * The application context is held, so the pending download callbacks don't keep an activity
     * alive.
     */
    private final Context ctx;
    private final File dir;

    public ChannelLogoLoader(Context ctx, boolean night) {
        this.ctx = ctx.getApplicationContext();
        dir = new File(ctx.getCacheDir(), night ? "logos_night" : "logos");
    }

    // il logo in cache, o null
    public Bitmap getLogo(int channelId) {
        File f = file(channelId);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public void load(final ImageView view, final int channelId) {
        Bitmap logo = getLogo(channelId);
        if (logo != null) {
            view.setImageBitmap(logo);
            return;
        }
        Canale c = ChannelRepository.getInstance(ctx).getChannel(channelId);
        // An unknown channel, or one with an empty logo URL, leaves the view untouched.
        if (c == null || c.getLogo().isEmpty()) {
            return;
        }
        // Max width and height of 0 ask Volley to decode the image at full size, without scaling.
        ImageRequest request = new ImageRequest(c.getLogo(),
                bitmap -> {
                    save(channelId, bitmap);
                    view.setImageBitmap(bitmap);
                },
                0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                error -> {
                    // nessun logo: la vista resta com'è
                });
        BillingManager.getInstance(ctx).addToRequestQueue(request, "logo");
    }

    public void clearCache() {
        // Only the current mode's directory is emptied; the other mode's logos stay.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(int channelId) {
        return new File(dir, channelId + ".png");
    }

    private void save(int channelId, Bitmap bitmap) {
        // The directory is created only when the first logo is saved.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(channelId))) {
            // PNG ignores the quality value. On an IOException the logo is only logged, so the
            // next load downloads it again.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLogger.logger.w(e.getMessage());
        }
    }
}
