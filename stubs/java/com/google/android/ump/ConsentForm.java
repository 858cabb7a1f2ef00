// Stand-in for the real consent SDK (UMP), which is not rebuilt here: a two-answer dialog that
// stores the answer and marks consent as OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    /**
     * Unlike the real UMP form, this stub shows a local two-button dialog, and either button saves
     * OBTAINED status and reports a null error.
     */
    public void show(final Activity activity, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Annunci")
                .setMessage("Questa app è gratuita grazie agli annunci. Acconsenti all'uso dei tuoi dati per gli annunci?")
                .setCancelable(false)
                .setPositiveButton("Accetta annunci", (d, w) -> answer(activity, true, listener))
                .setNegativeButton("Rifiuta", (d, w) -> answer(activity, false, listener))
                .show();
    }

    private static void answer(Context ctx, boolean allowed, OnConsentFormDismissedListener listener) {
        ctx.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(ConsentInformation.KEY_ADS_ALLOWED, allowed)
                .putInt(ConsentInformation.KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED)
                .apply();
        listener.onConsentFormDismissed(null);
    }
}
