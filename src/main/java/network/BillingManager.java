/*
 * Keeps one process-wide instance that owns a Volley request queue and a purchases list.
 * getInstance creates it on the first call and reuses it on later ones, getRequestQueue builds the
 * queue only when it is first needed, and isSubscribed reports whether the purchases list holds
 * any entry.
 */
package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's Volley request queue and the purchase data. The store itself is not rebuilt
 * here: the purchase list starts empty, so the user is unpaid.
 */
public class BillingManager {

    // acquisti dell'utente
    public static class Purchases {
        private final List<String> list = new ArrayList<>();

        public List<String> getList() {
            return list;
        }
    }

    private static BillingManager instance;

    private final Context appContext;
    private final Purchases data = new Purchases();
    private RequestQueue requestQueue;

    private BillingManager(Context ctx) {
        // Only the application context is kept, so the singleton never holds on to the activity
        // that first asked for it.
        appContext = ctx.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot build two instances; once the instance exists,
     * the ctx passed to later calls is ignored.
     */
    public static synchronized BillingManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new BillingManager(ctx);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue uses HurlStack, which is HttpURLConnection. It is built on the first
            // request and shared by every later addToRequestQueue call.
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack());
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public boolean isSubscribed() {
        // True as soon as the list from getData holds a single entry of any value, so entries
        // added through getList change the result.
        return !data.getList().isEmpty();
    }

    public Purchases getData() {
        return data;
    }
}
