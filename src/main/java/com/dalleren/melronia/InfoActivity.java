/*
 * Shows the app's version name on an info screen, themed by the night-mode preference, with an up
 * arrow that acts as back.
 */
package com.dalleren.melronia;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import config.AppSettings;

/** App name and version (drawer 12). */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode)) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        try {
            // The version comes from the installed package's versionName and is put into the
            // info_versione string.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.versione)).setText(getString(R.string.info_versione, version));
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always installed
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
