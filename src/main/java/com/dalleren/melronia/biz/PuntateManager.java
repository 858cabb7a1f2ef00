/*
 * Loads the episodes of a series by id through FilteredList, keeps the latest filtered list in a
 * static field that every instance shares, and then notifies this instance's listener. A reader
 * calls getPuntate after onListUpdated; after a failed load the list is empty and getError holds
 * the cause.
 */
package com.dalleren.melronia.biz;

import android.content.Context;

import com.dalleren.melronia.entities.ListaProgrammiTV;

/**
 * Loads the episodes (puntate) of a series in the next days.
 */
public class PuntateManager extends ProgrammeLoader.FilteredList {

    public interface PuntateListener {
        void onListUpdated();
    }

    /**
     * Static, so when several loads overlap, the one that finishes last decides the content.
     */
    private static ListaProgrammiTV puntate = new ListaProgrammiTV();

    private PuntateListener listener;

    // ctx può essere null: si usa il contesto dell'app
    public PuntateManager(Context ctx, boolean hideSkyPremium, boolean hideSky, boolean hidePrimaFila, boolean hideRsi) {
        super(ctx, hideSkyPremium, hideSky, hidePrimaFila, hideRsi);
    }

    public void setListener(PuntateListener listener) {
        this.listener = listener;
    }

    public void loadPuntate(int id) {
        // For example, id 42 sends "puntate?id=42" under the tag "puntate".
        fetch("puntate?id=" + id, "puntate");
    }

    public static ListaProgrammiTV getPuntate() {
        return puntate;
    }

    @Override
    void onResult(ListaProgrammiTV list) {
        puntate = list;
        if (listener != null) {
            listener.onListUpdated();
        }
    }
}
