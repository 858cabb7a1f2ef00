// Stand-in for the real ad SDK, which is not rebuilt here: a banner that only shows a plain
// placeholder labelled "Annuncio".
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context ctx) {
        super(ctx);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF424242);
        setMinHeight((int) (50 * ctx.getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        setText("Annuncio");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
