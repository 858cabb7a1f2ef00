/*
 * An ArrayList of ProgrammaTV that is also Parcelable, so a whole list can be put into an Intent
 * or Bundle, as ProgrammaDettaglioActivity2 and ProgrammaDettaglioFragment do. fromJson parses a
 * server array in order. writeToParcel and CREATOR use typed-list encoding, which passes each
 * element to ProgrammaTV's own parcel code.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A list of programmes that can travel in an Intent.
 */
public class ListaProgrammiTV extends ArrayList<ProgrammaTV> implements Parcelable {

    public static ListaProgrammiTV fromJson(JSONArray a) {
        ListaProgrammiTV l = new ListaProgrammiTV();
        for (int i = 0; i < a.length(); i++) {
            // Each array entry becomes one programme at the same index.
            l.add(ProgrammaTV.fromJson(a.optJSONObject(i)));
        }
        return l;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the size and then each element; createFromParcel must read with the same
        // ProgrammaTV.CREATOR.
        dest.writeTypedList(this);
    }

    public static final Creator<ListaProgrammiTV> CREATOR = new Creator<ListaProgrammiTV>() {
        @Override
        public ListaProgrammiTV createFromParcel(Parcel in) {
            ListaProgrammiTV l = new ListaProgrammiTV();
            // Fills the new list in the order writeTypedList wrote it.
            in.readTypedList(l, ProgrammaTV.CREATOR);
            return l;
        }

        @Override
        public ListaProgrammiTV[] newArray(int size) {
            return new ListaProgrammiTV[size];
        }
    };
}
