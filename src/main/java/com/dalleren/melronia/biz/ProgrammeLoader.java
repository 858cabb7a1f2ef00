/*
 * Fetches a JSON array of programmes from the guide server through Volley and drops the programmes
 * whose channel is in a group the caller chose to hide. load joins AppSettings.SERVER_URL with a
 * ready-made query and reports through Callback either the parsed list or the Volley error.
 * withoutHidden looks up each programme's channel in ChannelRepository and copies only the visible
 * programmes into a new list. FilteredList joins the two steps: fetch loads, keeps the error,
 * filters, and hands the result to the subclass's onResult.
 */
package com.dalleren.melronia.biz;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppSettings;
import network.BillingManager;

/**
 * Loads a programme list from the guide server, and drops the programmes of hidden channel groups.
 */
public class ProgrammeLoader {

    public interface Callback {
        /**
         * Each call carries one outcome: a parsed list with a null error, or a null list with the
         * error.
         */
        void onLoaded(ListaProgrammiTV list, VolleyError error);
    }

    // query: la parte dopo SERVER_URL, valori già codificati; list null in caso di errore
    public static void load(Context ctx, String query, String tag, final Callback cb) {
        // The query is appended without further encoding, so callers must encode any values in it;
        // the whole response array is parsed before the callback runs.
        JsonArrayRequest request = new JsonArrayRequest(AppSettings.SERVER_URL + query,
                array -> cb.onLoaded(ListaProgrammiTV.fromJson(array), null),
                error -> cb.onLoaded(null, error));
        // A null ctx falls back to the application instance, so a load can start without an
        // activity; the tag is passed with the request to the queue.
        BillingManager.getInstance(ctx != null ? ctx : AppController.getInstance()).addToRequestQueue(request, tag);
    }

    public static ListaProgrammiTV withoutHidden(ListaProgrammiTV l, boolean hideSkyPremium, boolean hideSky,
                                                 boolean hidePrimaFila, boolean hideRsi) {
        // A channel id the repository cannot resolve gives group "", which matches no hidden
        // group, so that programme is kept.
        ChannelRepository repo = ChannelRepository.getInstance(AppController.getInstance());
        // Filtering builds a new list and leaves the input list unchanged.
        ListaProgrammiTV result = new ListaProgrammiTV();
        for (ProgrammaTV p : l) {
            Canale c = repo.getChannel(p.getChannelId());
            String g = c == null ? "" : c.getGroup();
            // Each flag hides exactly one group name, compared case-sensitively; with all four
            // flags false, every programme is copied.
            boolean hidden = (hideSkyPremium && g.equals("Mediaset Premium")) || (hideSky && g.equals("Sky"))
                    || (hidePrimaFila && g.equals("Primafila")) || (hideRsi && g.equals("RSI"));
            if (!hidden) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Base of PuntateManager and SearchManager2: loads a query, keeps the error and hands on the
     * filtered list (empty after an error).
     */
    abstract static class FilteredList {

        private final Context ctx;
        private final boolean hideSkyPremium, hideSky, hidePrimaFila, hideRsi;
        /**
         * Set on every load, so a successful load resets it to null.
         */
        private VolleyError error;

        FilteredList(Context ctx, boolean hideSkyPremium, boolean hideSky, boolean hidePrimaFila, boolean hideRsi) {
            this.ctx = ctx;
            this.hideSkyPremium = hideSkyPremium;
            this.hideSky = hideSky;
            this.hidePrimaFila = hidePrimaFila;
            this.hideRsi = hideRsi;
        }

        public VolleyError getError() {
            return error;
        }

        void fetch(String query, String tag) {
            load(ctx, query, tag, (list, e) -> {
                error = e;
                // After an error, subclasses get an empty list, never null, so they can replace
                // their data without a null check.
                onResult(list == null ? new ListaProgrammiTV()
                        : withoutHidden(list, hideSkyPremium, hideSky, hidePrimaFila, hideRsi));
            });
        }

        abstract void onResult(ListaProgrammiTV list);
    }
}
