/*
 * Writes usage events to the app log under the "Analytics" tag. Most event kinds share one "kind
 * name: detail" pattern; errors go to the error level, and the other events go to the debug level.
 */
package com.dalleren.melronia.biz;

import logging.AppLogger;

/**
 * Usage events, written to the log (no analytics service here).
 */
public class Analytics {

    private static final AppLogger LOG = AppLogger.tag("Analytics");

    /**
     * For example, logScreenView("guida", "Oggi") passes "screen", "guida" and "Oggi" to the "%s
     * %s: %s" pattern.
     */
    private static void line(String kind, String name, String detail) {
        LOG.debug("%s %s: %s", kind, name, detail);
    }

    public static void logError(String tag, String msg) {
        // Tag and message are joined into a single string here instead of using format arguments.
        LOG.error(tag + ": " + msg);
    }

    public static void logEvent(String name, String detail) {
        line("event", name, detail);
    }

    public static void setCanShowAds(boolean canShowAds) {
        LOG.debug("canShowAds: %s", canShowAds);
    }

    public static void logAppStart() {
        LOG.debug("app_start");
    }

    public static void logChannel(String name) {
        LOG.debug("channel: %s", name);
    }

    public static void logScreenView(String name, String title) {
        line("screen", name, title);
    }

    public static void logAction(String name, String detail) {
        line("action", name, detail);
    }

    public static void logShare(String name, String detail) {
        line("share", name, detail);
    }

    public static void logLinkClick(String name, String detail) {
        line("link", name, detail);
    }
}
