package com.dalleren.melronia.biz;

import android.app.AlertDialog;
import android.content.Context;

import com.dalleren.melronia.R;
import com.google.android.ump.ConsentInformation;

/** The ads consent: last status seen, the stored answer, and a reminder for those who refused. */
public class ConsentStatus {

    private static int status;

    public static void setStatus(int consentStatus) {
        status = consentStatus;
    }

    // The answer the consent form stored ("ads_allowed" in the "consent" preferences).
    public static boolean canShowAds(Context ctx) {
        return ctx.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE)
                .getBoolean(ConsentInformation.KEY_ADS_ALLOWED, false);
    }

    public static void showAdsReminder(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.ads_reminder)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
