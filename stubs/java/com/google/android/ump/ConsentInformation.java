// Stand-in for the real consent SDK (UMP), which is not rebuilt here: the status lives in
// SharedPreferences "consent" and stays REQUIRED until the form is answered.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    // Stand-in only: where the answer is kept (also read by the app's ConsentStatus).
    public static final String PREFS = "consent";
    public static final String KEY_ADS_ALLOWED = "ads_allowed";
    static final String KEY_STATUS = "status";

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener ok,
                                         OnConsentInfoUpdateFailureListener ko) {
        ok.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.REQUIRED);
    }

    public void reset() {
        prefs.edit().clear().apply();
    }
}
