/*
 * Stores the user's channel order as one comma-separated string of ids, for example "5,2,9", in
 * the private "channel_store" preferences. It is a singleton. ChannelRepository reads getOrder to
 * sort the loaded channels, and the setters overwrite the whole string.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalleren.melronia.entities.Canale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's channel order, kept on the device as a comma-separated list of channel ids.
 */
public class ChannelStore {

    private static final String KEY_ORDER = "ordine";

    private static ChannelStore instance;

    private final SharedPreferences prefs;

    private ChannelStore(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("channel_store", Context.MODE_PRIVATE);
    }

    public static synchronized ChannelStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new ChannelStore(ctx);
        }
        return instance;
    }

    /**
     * True once any order has been saved, even an empty one.
     */
    public boolean isInitialized() {
        return prefs.contains(KEY_ORDER);
    }

    public void setChannels(List<Canale> channels) {
        // A null list is ignored and the stored order stays as it is.
        if (channels != null) {
            List<Integer> ids = new ArrayList<>();
            for (Canale c : channels) {
                ids.add(c.getId());
            }
            setOrder(ids);
        }
    }

    public void storeCanali(Map<Integer, Canale> map) {
        if (map != null) {
            // The keys are saved in the map's iteration order, which for the repository's
            // LinkedHashMap is the display order.
            setOrder(new ArrayList<>(map.keySet()));
        }
    }

    public List<Integer> getOrder() {
        List<Integer> ids = new ArrayList<>();
        // An empty or missing value gives an empty list; a part that isn't an integer throws
        // NumberFormatException.
        for (String s : TextUtils.split(prefs.getString(KEY_ORDER, ""), ",")) {
            ids.add(Integer.valueOf(s));
        }
        return ids;
    }

    public void setOrder(List<Integer> ids) {
        // apply writes to disk asynchronously, but the new value can be read back at once.
        prefs.edit().putString(KEY_ORDER, TextUtils.join(",", ids)).apply();
    }
}
