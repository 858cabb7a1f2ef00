/*
 * Opens a Google web search for the programme's title, URL-encoded, through LiveLinks.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Searches Google for the programme's title. */
public class GoogleLinks {

    public static void open(Context ctx, ProgrammaTV p) {
        LiveLinks.open(ctx, "https://www.google.com/search?q=" + Uri.encode(p.getTitle()));
    }
}
