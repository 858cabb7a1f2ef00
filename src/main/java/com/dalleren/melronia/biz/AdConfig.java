package com.dalleren.melronia.biz;

/**
 * Fixed feature flags for ads and images.
 */
public class AdConfig {

    public static boolean isAdsReminderEnabled() {
        return true;
    }

    // il promemoria appare con probabilità 1 su getAdsReminderOdds()
    public static int getAdsReminderOdds() {
        return 4;
    }

    public static boolean isImagesEnabled() {
        return true;
    }

    public static boolean isChannelNumberEnabled() {
        return true;
    }
}
