/*
 * Hosts the SortingFragment under an action bar with an up arrow and a transparent icon, and
 * applies the dark theme when the night-mode preference is on.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import common.SortingFragment;
import config.AppSettings;

public class SortingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the layout uses it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode))
            setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_sorting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(this.getString(R.string.title_activity_sorting));
            // A transparent icon keeps the home area without drawing a logo.
            actionBar.setIcon(android.R.color.transparent);
        }

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on first creation.
        if (savedInstanceState == null) {

            getFragmentManager().beginTransaction()
                    .add(R.id.relativeLayout, SortingFragment.newInstance())
                    .commit();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
