/*
 * Handles a search intent by saving the query to the recent suggestions and then running
 * runSearch. runSearch tries, in order, a channel by LCN for short numeric queries (falling back
 * to a replacement channel), a channel by name, and finally a programme search through
 * SearchManager2, which reports back through onListUpdated. A channel match opens
 * CanalePalinsestoActivity and finishes this activity. Programme results fill a list in which a
 * tap opens ProgrammaDettaglioActivity2, and an error shows a retry button that repeats the
 * search. The views are set up and the search runs only for ACTION_SEARCH intents, while the
 * banner is loaded in every case.
 */
package com.dalleren.melronia;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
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
import com.dalleren.melronia.biz.SearchManager2;
import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.AdBannerHelper;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;
import config.AppSettings;

public class SearchableActivity extends AppCompatActivity implements SearchManager2.SearchListener {

    AdBannerHelper bannerAds;

    private SearchManager2 searchManager;
    private TextView emptyText;
    private Button retryButton;

    /**
     * Finishing right after starting the channel page means that going back from it skips this
     * results screen.
     */
    private void openChannelPage(int idCanale) {
        Intent intent = new Intent(this, CanalePalinsestoActivity.class);
        intent.putExtra("idCanale", idCanale);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the channel matching the query (by LCN or by name), otherwise starts a programme search
     */
    private void runSearch(String query) {

        // Only queries shorter than four characters that AppUtils.isNumeric accepts are tried as
        // LCNs: "501" takes this branch, while "1000" goes to the name lookup.
        if (query.length() < 4 && AppUtils.isNumeric(query)) {
            // search by channel's LCN
            try {
                // parseInt can still reject text that isNumeric accepted; the catch below then
                // shows the wrong-LCN message.
                int lcn = Integer.parseInt(query);
                Canale c = ChannelRepository.getInstance(this).getCanaleByLcn(lcn);
                if (c != null) {
                    Analytics.logScreenView("ricerca_lcn", "Ricerca: LCN");
                    openChannelPage(c.getId());
                } else {
                    // With no exact LCN match, the repository is asked for a replacement channel;
                    // this path logs no screen view.
                    Canale canale_sostituimento = ChannelRepository.getInstance(this).findReplacementByLcn(lcn);
                    if (canale_sostituimento != null) {
                        openChannelPage(canale_sostituimento.getId());
                    } else {
                        showMessage(getString(R.string.lcn_search_none));
                    }
                }
            } catch (NumberFormatException e) {
                showMessage(getString(R.string.lcn_search_wrong));
            }
        } else {
            Canale c = ChannelRepository.getInstance(this).getCanaleByName(query);
            if (c != null) {
                Analytics.logScreenView("ricerca_nome_canale", "Ricerca: Nome canale");
                openChannelPage(c.getId());
            } else {

                // All four flags default to false, and the constructor receives them in the order
                // premium, sky, primafila, rsi.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean hideSky = sharedPreferences.getBoolean("pref_key_hide_sky", false);
                boolean hideSkyPremium = sharedPreferences.getBoolean("pref_key_hide_mediasetpremium", false);
                boolean hidePrimaFila = sharedPreferences.getBoolean("pref_key_hide_primafila", false);
                boolean hideRsi = sharedPreferences.getBoolean("pref_key_hide_rsi", false);

                // A new manager is made for each programme search. The retry button in onCreate
                // reuses this field, and retry only becomes visible from onListUpdated's error
                // branch.
                searchManager = new SearchManager2(this, hideSkyPremium, hideSky, hidePrimaFila, hideRsi);

                // Link activity listener to Manager
                searchManager.setListener(this);

                searchManager.search(query);
            }
        }
    }

    /**
     * Retry is enabled again because its click handler disables it while the search repeats.
     */
    private void showRetryMessage() {
        emptyText.setText(getString(R.string.connection_error));
        emptyText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
    }

    /**
     * Only the text is shown; the retry button keeps its current visibility.
     */
    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        emptyText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    // This method is called when the search manager finishes loading the items
    @Override
    public void onListUpdated() {
        // The error is checked before the results, and an empty result shows the nessun_programma
        // message instead of a list.
        if (searchManager.getError() != null) {
            showRetryMessage();
        } else {
            if (searchManager.getResults().size() == 0) {
                showMessage(getString(R.string.nessun_programma));
            } else {
                hideMessage();
                ListView listView = findViewById(R.id.lista_puntate);
                listView.setAdapter(new ProgrammeListAdapter(this, searchManager.getResults()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView adapter, final View v, int position, long id) {
                        // Rows with id -1 are ignored; any other id is narrowed to int and passed
                        // with the full results.
                        if (id != -1) {
                            ProgrammaDettaglioActivity2.start(v.getContext(), (int) id, "", searchManager.getResults());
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
            Log.e("SearchableActivity", "getMapCanali()=null");
            finish();
        }

        // The theme is set before setContentView so that the layout uses it.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode);
        if (nightMode)
            setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_puntate);

        Intent intent = getIntent();
        // emptyText and retryButton are assigned and the search runs only inside this branch.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // Each query is stored in the recent-suggestions provider under this authority;
            // SettingsActivity clears the same authority.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.dalleren.melronia.nl.MySuggestionProvider", MySuggestionProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(query, null);

            emptyText = findViewById(R.id.empty_text);

            retryButton = findViewById(R.id.retryButton);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeat the search
                    searchManager.search(query);
                    retryButton.setEnabled(false);

                }
            });

            hideMessage();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title becomes the results label followed by ": " and the query.
                actionBar.setTitle(getString(R.string.search_results_title) + ": " + query);
            }

            // runSearch runs last, after the views it may write messages to have been looked up.
            runSearch(query);
        }

        bannerAds = new AdBannerHelper();
        // The banner is loaded into banner_container with the tag "search".
        bannerAds.loadBanner(this, findViewById(R.id.banner_container), "search");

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
        Analytics.logScreenView("risultati_ricerca", "Risultati Ricerca");
    }

}
