// Stand-in for the real consent SDK (UMP), which is not rebuilt here: only the members the app calls.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context ctx) {
        return new ConsentInformation(ctx);
    }

    // The form is local, so loading always succeeds at once.
    public static void loadConsentForm(Context ctx, OnConsentFormLoadSuccessListener ok,
                                       OnConsentFormLoadFailureListener ko) {
        ok.onConsentFormLoadSuccess(new ConsentForm());
    }
}
