/*
 * Loads the episode list for the id passed as "idPuntate" through a PuntateManager and shows it in
 * a ListView, with the manager calling back onListUpdated when loading ends. On error, a
 * connection message and a retry button appear. Retry reloads the same id and stays disabled until
 * the next error enables it again. Tapping a row opens ProgrammaDettaglioActivity2 with the whole
 * list. A banner ad follows the activity's pause, resume and destroy calls.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import common.ProgrammeListAdapter;

import com.dalleren.melronia.biz.Analytics;
import com.dalleren.melronia.biz.PuntateManager;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.AdBannerHelper;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;
import config.AppSettings;

public class PuntateActivity extends AppCompatActivity implements PuntateManager.PuntateListener {

    private PuntateManager puntateManager;
    private TextView emptyText;
    private Button retryButton;
    AdBannerHelper bannerAds;

    /**
     * Retry is enabled again here because its click handler disables it while a reload is running.
     */
    private void showEmptyMessage() {

        emptyText.setText(getString(R.string.connection_error));
        emptyText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);

    }

    private void hideEmptyMessage() {

        emptyText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

    }

    // This method is called when the PuntateManager finishes loading the items
    @Override
    public void onListUpdated() {
        // The error is checked first; when there is no error and the list is empty, nothing is
        // changed, so the views keep whatever state they had.
        if (puntateManager.getError() != null) {
            showEmptyMessage();
        } else {
            // The list is read through a static getter on PuntateManager, not from the instance.
            if (PuntateManager.getPuntate().size() != 0) {
                hideEmptyMessage();
                ListView listView = findViewById(R.id.lista_puntate);
                listView.setAdapter(new ProgrammeListAdapter(this, PuntateManager.getPuntate()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView adapter, final View v, int position, long id) {

                        // Rows with id -1 are ignored; any other id is narrowed to int and passed
                        // along with the full list.
                        if (id != -1) {
                            ProgrammaDettaglioActivity2.start(v.getContext(), (int) id, "", PuntateManager.getPuntate());
                        }

                    }
                });
            }
        }
    }

    // This method is called when the activity is created (i.e. when it is called for the first time)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the channel map is not loaded, the error is logged and the activity is asked to
        // finish.
        if (ChannelRepository.getInstance(this).getMapCanali() == null) {
            Log.e("PuntateAct", "getMapCanali()=null");
            finish();
        }

        // The theme has to be set before setContentView so that the layout uses it.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode);
        if (nightMode)
            setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_puntate);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the extra is absent.
        final int idPuntate = extras.getInt("idPuntate");

        // Obtain the manager
        puntateManager = new PuntateManager(null, false, false, false, false);

        // Link activity listener to Manager
        puntateManager.setListener(this);

        emptyText = findViewById(R.id.empty_text);
        retryButton = findViewById(R.id.retryButton);
        // A click reloads the same id and disables the button so that repeated taps don't start
        // more loads; showEmptyMessage enables it again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load the list
                puntateManager.loadPuntate(idPuntate);
                retryButton.setEnabled(false);
            }
        });

        // The message starts hidden, so nothing shows while the first load runs.
        hideEmptyMessage();

        // Load the list
        puntateManager.loadPuntate(idPuntate);

        // The banner is loaded into banner_container with the tag "puntate".
        bannerAds = new AdBannerHelper();
        bannerAds.loadBanner(this, findViewById(R.id.banner_container), "puntate");

    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy; the null check covers a banner that was
        // never created.
        if (bannerAds != null)
            bannerAds.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        // The banner pauses before super.onPause and resumes after super.onResume.
        if (bannerAds != null)
            bannerAds.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAds != null)
            bannerAds.resume();
        Analytics.logScreenView("elenco_puntate", "Elenco Puntate");
    }

}
