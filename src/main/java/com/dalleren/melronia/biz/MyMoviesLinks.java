/*
 * Opens the programme's MYmovies link as given, through LiveLinks.
 */
package com.dalleren.melronia.biz;

import android.content.Context;

import com.dalleren.melronia.entities.ProgrammaTV;

/** Opens the programme's MYmovies page. */
public class MyMoviesLinks {

    public static void open(Context ctx, ProgrammaTV p) {
        LiveLinks.open(ctx, p.getLinkMymovies());
    }
}
