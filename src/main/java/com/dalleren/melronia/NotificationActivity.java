/*
 * Shows the detail of one TV programme opened from a notification, in a single fragment above an
 * ad banner. onCreate applies the night theme, starts ads if no init status exists yet, reads the
 * programme and the normalExit flag from the intent, and adds the detail once the channel map is
 * available, loading it first if needed. The up button either goes back or opens MainActivity and
 * closes this screen, and the banner is paused, resumed and destroyed along with the activity.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import melronia.ui.detail.ProgrammaDetailFragment;

import com.dalleren.melronia.biz.AdBannerHelper;
import com.dalleren.melronia.biz.ChannelRepository;

import com.dalleren.melronia.entities.ProgrammaTV;

import logging.AppLogger;

import config.AppSettings;

public class NotificationActivity extends AppCompatActivity {
    AdBannerHelper adsHelper;
    /**
     * Read from the intent extras; true makes up behave like back, false starts MainActivity and
     * finishes.
     */
    boolean normalExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // controlla se è attivata la night mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean nightModeOnByPref = prefs.getBoolean(
                "pref_key_night_mode",
                AppSettings.defaultNightMode);

        if (nightModeOnByPref) {
            // Set before setContentView so the layout inflates with the dark variant; the action
            // bar is checked for null below.
            setTheme(R.style.DarkTheme_NoActionBar);
        }

        setContentView(R.layout.activity_notification);



        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // attiva icona per espandere indietro
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        adsHelper = new AdBannerHelper();
        // Ads are initialized here only when no init status exists yet.
        if (AdBannerHelper.getInitStatus() == null) {
            adsHelper.initAds(this);
            AppLogger.log("inizializzaAds");
        }
        adsHelper.showBanner(this, findViewById(R.id.adMobView), "notifica");

        final ProgrammaTV programmaTV = getIntent().getParcelableExtra("programmaTV");

        // The intent must carry extras, since getExtras() is dereferenced here without a check.
        normalExit = getIntent().getExtras().getBoolean("normalExit");

        // in a new process the channels, which the detail needs, are loaded first; without them the screen closes
        final ChannelRepository canali = ChannelRepository.getInstance(this);
        if (canali.getMapCanali() != null) {
            addDettaglio(programmaTV);
        } else {
            // When the load ends with no channel map, the screen closes instead of showing the
            // detail.
            canali.setListener(() -> {
                if (canali.getMapCanali() == null) {
                    finish();
                } else {
                    addDettaglio(programmaTV);
                }
            });
            canali.load();
        }
    }

    /**
     * Passes the programme to the detail fragment under the same "programmaTV" key that the intent
     * used.
     */
    private void addDettaglio(ProgrammaTV programmaTV) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment dettaglio = new ProgrammaDetailFragment();

        Bundle args = new Bundle();

        args.putParcelable("programmaTV", programmaTV);

        dettaglio.setArguments(args);

        // Replaces the copy that recreation restores, so only one detail is shown.
        transaction.replace(R.id.fragment_container, dettaglio);

        transaction.commit();

    }


    @Override
    public void onDestroy() {

        // The banner is released before the activity itself is torn down.
        if (adsHelper != null) {
            adsHelper.destroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (normalExit) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume.
        if (adsHelper != null) {
            adsHelper.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsHelper != null) {
            adsHelper.resume();
        }

    }

}
