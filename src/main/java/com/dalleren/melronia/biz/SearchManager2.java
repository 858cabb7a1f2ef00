/*
 * Searches programme titles through FilteredList and keeps the latest filtered results in a static
 * list that every instance shares, then notifies this instance's listener. After a failed search
 * the results are empty and getError holds the cause.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.Uri;

import com.dalleren.melronia.entities.ListaProgrammiTV;

/**
 * Searches the programmes of the next days by title.
 */
public class SearchManager2 extends ProgrammeLoader.FilteredList {

    public interface SearchListener {
        void onListUpdated();
    }

    /**
     * Static, so when searches overlap, the one whose response arrives last sets the results.
     */
    private static ListaProgrammiTV results = new ListaProgrammiTV();

    private SearchListener listener;

    public SearchManager2(Context ctx, boolean hideSkyPremium, boolean hideSky, boolean hidePrimaFila, boolean hideRsi) {
        super(ctx, hideSkyPremium, hideSky, hidePrimaFila, hideRsi);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void search(String q) {
        // Uri.encode percent-encodes the text, so "a b" becomes "cerca?q=a%20b" and characters
        // like & cannot split the query.
        fetch("cerca?q=" + Uri.encode(q), "cerca");
    }

    public static ListaProgrammiTV getResults() {
        return results;
    }

    @Override
    void onResult(ListaProgrammiTV list) {
        results = list;
        if (listener != null) {
            listener.onListUpdated();
        }
    }
}
