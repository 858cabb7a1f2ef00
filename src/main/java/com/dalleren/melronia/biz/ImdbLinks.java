/*
 * Opens an IMDb search for the programme's title, URL-encoded, through LiveLinks.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Searches IMDb for the programme's title. */
public class ImdbLinks {

    public static void open(Context ctx, ProgrammaTV p) {
        LiveLinks.open(ctx, "https://www.imdb.com/find?q=" + Uri.encode(p.getTitle()));
    }
}
