/*
 * Builds the settings screen from R.xml.preferences in onPostCreate. It removes the pay-channel
 * hide options and the zone option from their categories. It then wires handlers that clear the
 * request cache and the logo caches, clear the search history, reset the ad consent, and show
 * restart notices. The zone value read at creation is kept in zonaValue, and onPause compares it
 * with the current value to decide whether to reset ChannelRepository. Night mode is read before
 * super.onCreate so that the theme applies.
 */
package com.dalleren.melronia;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.Analytics;
import com.dalleren.melronia.biz.ChannelStore;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.google.android.ump.UserMessagingPlatform;

import network.BillingManager;
import config.AppSettings;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Night-mode setting read once in onCreate.
     */
    private boolean nightMode;
    ActionBar actionBar;
    /**
     * Checked state of the sky option when the screen was built, or false when the option is
     * absent.
     */
    private boolean skyHidden;
    /**
     * Zone value read in onPostCreate, before any change made on this screen.
     */
    private String zonaValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppUtils.setupActivity(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme is set before super.onCreate, because PreferenceActivity builds its views
        // there.
        nightMode = sharedPreferences.getBoolean("pref_key_night_mode", AppSettings.defaultNightMode);
        if (nightMode)
            setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);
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

        // onPostCreate removes this preference from its category, so the lookup here can return
        // null; the null check covers that.
        ListPreference zonaPref = (ListPreference) findPreference("pref_zona");
        if (zonaPref != null) {
            if (zonaValue != zonaPref.getValue())
                ChannelRepository.getInstance(this).reset();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

        // This is the platform action bar, since the class extends PreferenceActivity rather than
        // AppCompatActivity.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("  " + this.getString(R.string.settings));
        }

        addPreferencesFromResource(R.xml.preferences);

        ListPreference zonaPref = (ListPreference) findPreference("pref_zona");
        // The value is recorded before the listener below is attached, so it reflects the stored
        // setting.
        zonaValue = zonaPref.getValue();

        final SettingsActivity activity = this;

        zonaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // svuota la cache
                BillingManager.getInstance(AppController.getInstance()).getRequestQueue().getCache().clear();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage(R.string.changes_active_after_restart);
                // The empty listener only dismisses the dialog.
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                );
                alertDialog.create().show();

                return true;
            }

        });

        // These four hide options are removed from the payment category, so they do not appear on
        // this screen.
        PreferenceCategory catPagamento = (PreferenceCategory) findPreference("pref_key_pagamento");
        catPagamento.removePreference(findPreference("pref_key_hide_primafila"));
        catPagamento.removePreference(findPreference("pref_key_hide_mediasetpremium"));
        catPagamento.removePreference(findPreference("pref_key_hide_rsi"));
        catPagamento.removePreference(findPreference("pref_key_hide_sky"));

        PreferenceCategory catImpostazioni = (PreferenceCategory) findPreference("pref_key_avvio");
        // The zone option is removed from the start-up category after its listener has been
        // attached.
        catImpostazioni.removePreference(zonaPref);

        Preference clearCache = findPreference("pref_key_clear_cache");
        clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // svuota la cache
                BillingManager.getInstance(AppController.getInstance()).getRequestQueue().getCache().clear();

                // svuota la cache loghi canali
                (new ChannelLogoLoader(getApplicationContext(), false)).clearCache();
                (new ChannelLogoLoader(getApplicationContext(), true)).clearCache();

                ChannelStore.getInstance(activity).storeCanali(ChannelRepository.getInstance(activity).getMapCanali());

                Toast.makeText(getApplicationContext(), getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();

                Analytics.logEvent("cache_svuotata", "Cache svuotata");

                return true;
            }

        });

        Preference removeHistory = findPreference("pref_key_clear_search_history");
        removeHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Uses the same authority as SearchableActivity, so this clears the queries saved
                // there.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(activity, "com.dalleren.melronia.nl.MySuggestionProvider", MySuggestionProvider.DATABASE_MODE_QUERIES);
                suggestions.clearHistory();
                Toast.makeText(getApplicationContext(), getString(R.string.search_history_cleared), Toast.LENGTH_SHORT).show();

                Analytics.logEvent("search_history_svuotata", "Search history svuotata");

                return true;
            }

        });

        Preference reset_gdpr_consent = findPreference("pref_key_reset_personalized_ads_consent");
        reset_gdpr_consent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Clears the consent state held by the User Messaging Platform, so consent can be
                // requested again.
                resetAdsConsent();
                return true;

            }
        });


        // The sky option was removed from its category above, so this lookup can return null, and
        // then skyHidden is set to false.
        CheckBoxPreference sky = (CheckBoxPreference) findPreference("pref_key_hide_sky");
        if (sky != null) {

            skyHidden = sky.isChecked();
            sky.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // svuota la cache
                    BillingManager.getInstance(AppController.getInstance()).getRequestQueue().getCache().clear();
                    return true;

                }
            });

        } else
            skyHidden = false;


        CheckBoxPreference nightModePreference = (CheckBoxPreference) findPreference("pref_key_night_mode");
        nightModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true stores the new value; the theme itself is only read when an
                // activity is created, hence the restart message.
                Toast.makeText(SettingsActivity.this, R.string.app_restart_message, Toast.LENGTH_LONG).show();
                return true;
            }
        });

    }

    private void resetAdsConsent() {
        UserMessagingPlatform.getConsentInformation(SettingsActivity.this).reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on each resume, not only on the first show.
        Analytics.logScreenView("impostazioni", "Impostazioni");
    }

}
