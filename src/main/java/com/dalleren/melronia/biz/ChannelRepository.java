/*
 * Loads the channels of the user's zone from the guide server and keeps them in memory as a
 * singleton. load sends the request; onLoaded orders the channels, first by the id order saved in
 * ChannelStore and then new ones in server order. It then builds the group list and calls the
 * single listener. A failure clears everything and still calls the listener, so listeners must
 * check for null data. Lookups by id, number, replaced number or name scan the ordered list and
 * return the first match.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.JsonArrayRequest;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.Canale;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import config.AppSettings;
import network.BillingManager;
import preferences.PreferencesUtils;

/**
 * The channels of the user's zone, loaded from the guide server and kept in memory, in the order
 * saved in ChannelStore.
 */
public class ChannelRepository {

    public interface DataListener {
        void onDataReady();
    }

    private interface Match {
        boolean test(Canale c);
    }

    private static final String TAG = "canali";

    private static ChannelRepository instance;

    private final Context ctx;
    /**
     * Only one listener at a time; setListener replaces the previous one.
     */
    private DataListener listener;
    private ArrayList<Canale> channels;
    private Map<Integer, Canale> mapCanali;
    private ArrayList<String> groups;

    private ChannelRepository(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized ChannelRepository getInstance(Context ctx) {
        if (instance == null) {
            instance = new ChannelRepository(ctx);
        }
        return instance;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The zone comes from the "pref_zona" preference and is URL-encoded; an unset zone sends
        // an empty value.
        String zona = PreferencesUtils.getPreferences(ctx).getString("pref_zona", "");
        JsonArrayRequest request = new JsonArrayRequest(AppSettings.SERVER_URL + "canali?zona=" + Uri.encode(zona),
                this::onLoaded,
                error -> {
                    // After an error the getters return null, and the listener runs just as on
                    // success.
                    reset();
                    notifyReady();
                });
        BillingManager.getInstance(ctx).addToRequestQueue(request, TAG);
    }

    private void onLoaded(JSONArray array) {
        Map<Integer, Canale> rest = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            Canale c = Canale.fromJson(array.optJSONObject(i));
            // If the server sends an id twice, the later object wins but keeps the first position.
            rest.put(c.getId(), c);
        }
        // prima i canali nell'ordine salvato, poi i nuovi nell'ordine del server
        mapCanali = new LinkedHashMap<>();
        // Example: saved order [5, 2, 9] and server ids [1, 2, 3, 5] give 5, 2, 1, 3; id 9 is
        // skipped because the server no longer has it.
        for (Integer id : ChannelStore.getInstance(ctx).getOrder()) {
            Canale c = rest.remove(id);
            if (c != null) {
                mapCanali.put(id, c);
            }
        }
        mapCanali.putAll(rest);
        channels = new ArrayList<>(mapCanali.values());
        // The "all channels" label comes first, then each distinct group once, in the order
        // channels first show it.
        groups = new ArrayList<>();
        groups.add(ctx.getString(R.string.tutti_i_canali));
        for (Canale c : channels) {
            if (!groups.contains(c.getGroup())) {
                groups.add(c.getGroup());
            }
        }
        notifyReady();
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onDataReady();
        }
    }

    public void cancel() {
        // This cancels only the requests tagged "canali".
        BillingManager.getInstance(ctx).getRequestQueue().cancelAll(TAG);
    }

    // dimentica i canali: il prossimo avvio li ricarica
    public void reset() {
        channels = null;
        mapCanali = null;
        groups = null;
    }

    public ArrayList<Canale> getChannels() {
        return channels;
    }

    public ArrayList<String> getChannelGroups() {
        return groups;
    }

    public Map<Integer, Canale> getMapCanali() {
        return mapCanali;
    }

    public boolean inGroup(Canale c, String group) {
        // A null group or the "all channels" label matches every channel.
        return group == null || group.equals(ctx.getString(R.string.tutti_i_canali)) || c.getGroup().equals(group);
    }

    private Canale find(Match m) {
        // Returns null while no channels are loaded, or when nothing matches.
        if (channels != null) {
            for (Canale c : channels) {
                if (m.test(c)) {
                    return c;
                }
            }
        }
        return null;
    }

    public Canale getChannel(int id) {
        return find(c -> c.getId() == id);
    }

    public Canale getCanaleByLcn(int lcn) {
        return find(c -> c.getLcn() == lcn);
    }

    // il canale che ha preso il posto del numero lcn
    public Canale findReplacementByLcn(int lcn) {
        // An lcn of 0 never matches, so channels without a replaced number aren't returned.
        return find(c -> lcn != 0 && c.getReplacesLcn() == lcn);
    }

    public Canale getCanaleByName(String name) {
        // Names are compared ignoring case, and the first channel in order wins.
        return find(c -> c.getName().equalsIgnoreCase(name));
    }
}
