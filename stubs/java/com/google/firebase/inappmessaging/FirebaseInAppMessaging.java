// Stand-in for the real in-app messaging SDK, which is not rebuilt here: no campaigns, events are logged.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String event) {
        Log.i("InAppMessaging", "event " + event);
    }
}
