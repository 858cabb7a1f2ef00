/*
 * Shows the details of the programmes in a list. onCreate takes the list either from an in-memory
 * holder or from the parcelable extra "objProgrammi", then adds a ProgrammaDettaglioFragment
 * opened at the "position" extra. It fills the action bar with the channel logo and the
 * "dataTitolo" title. The activity finishes at once when the channel map is not loaded or no list
 * is found. onResume logs a screen view and onStop notifies the ad banner helper.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import common.ProgrammaDettaglioFragment;

import com.dalleren.melronia.biz.Analytics;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.AdBannerHelper;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import config.AppSettings;

public class ProgrammaDettaglioActivity extends AppCompatActivity {

    /**
     * Enum singleton with one slot for a list handed over in memory; takePendingTv empties the
     * slot as it returns it, so a stored list is consumed once and later starts fall back to the
     * intent extra.
     */
    private enum PendingTvHolder {
        INSTANCE;

        private ListaProgrammiTV pendingTv;

        public static ListaProgrammiTV takePendingTv() {
            PendingTvHolder h = PendingTvHolder.INSTANCE;
            ListaProgrammiTV result = h.pendingTv;
            h.pendingTv = null;
            return result;
        }

        public static boolean hasPendingTv() {
            return PendingTvHolder.INSTANCE.pendingTv != null;
        }
    }

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout uses the dark style.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode);
        if (nightMode) {
            setTheme(R.style.DarkTheme);
        }

        // The logo and channel-name lookups below depend on the channel map, so without it the
        // activity closes.
        if (ChannelRepository.getInstance(this).getMapCanali() == null) {
            Log.e("ProgrammaDettaglioAct", "getMapCanali()=null");
            finish();
        } else {

            setContentView(R.layout.activity_programma_dettaglio);

            Intent intent = getIntent();
            ListaProgrammiTV lista_tv = null;
            // The holder takes priority over the extra, and reading it clears it.
            if (PendingTvHolder.hasPendingTv()) {
                lista_tv = PendingTvHolder.takePendingTv();
            } else {
                lista_tv = intent.getExtras().getParcelable("objProgrammi");
            }

            if (lista_tv == null) {
                finish();
            } else {

                // position defaults to 0; it selects the programme the fragment opens on and the
                // one whose channel is logged.
                int position = intent.getIntExtra("position", 0);
                String dataTitolo = intent.getStringExtra("dataTitolo");

                // On recreation the fragment manager restores the existing fragment, so adding it
                // again would create a second copy.
                if (savedInstanceState == null) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.relativeLayout, ProgrammaDettaglioFragment.newInstance(lista_tv, position))
                            .commit();
                }

                actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

                // The icon uses the channel of item 0, not of the item at position.
                ChannelLogoLoader logoLoader = new ChannelLogoLoader(this, nightMode);
                Bitmap logo = logoLoader.getLogo(lista_tv.get(0).getChannelId());

                actionBar.setIcon(new BitmapDrawable(getResources(), logo));
                actionBar.setTitle(dataTitolo);

                // Any failure while looking up the channel or its name is caught, so analytics
                // cannot stop the screen from opening.
                try {
                    Analytics.logChannel(ChannelRepository.getInstance(this).getChannel(lista_tv.get(position).getChannelId()).getName());
                } catch (Exception e) {
                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_favorite:
                // consumed without any action
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView("programma_dettaglio", "Programma Dettaglio");
    }

    @Override
    public void onStop() {
        // Each stop creates a new helper and passes this activity to its onActivityStop.
        super.onStop();
        (new AdBannerHelper()).onActivityStop(this);
    }

    /**
     * No items are inflated; returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }


}
