/*
 * Keeps the running Application object in a static field set during onCreate, so code without a
 * Context can reach it through getInstance; before onCreate runs, getInstance returns null.
 */
package com.dalleren.melronia;

import android.app.Application;

/**
 * The application object, reachable from anywhere.
 */
public class AppController extends Application {

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }
}
