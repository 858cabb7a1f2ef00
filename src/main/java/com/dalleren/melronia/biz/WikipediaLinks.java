/*
 * Opens a Wikipedia search for the programme's title through LiveLinks.open; Uri.encode escapes
 * the title so spaces and symbols stay inside the search parameter.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.Uri;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Searches Wikipedia for the programme's title. */
public class WikipediaLinks {

    public static void open(Context ctx, ProgrammaTV p) {
        LiveLinks.open(ctx, "https://it.wikipedia.org/w/index.php?search=" + Uri.encode(p.getTitle()));
    }
}
