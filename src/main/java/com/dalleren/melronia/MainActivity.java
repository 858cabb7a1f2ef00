/*
 * Runs the main screen: a navigation drawer whose positions 0 to 9 swap the content fragment and
 * 10 to 13 open other screens, plus an options menu for picking a channel group or a day and for
 * refreshing. onCreate verifies the signature, applies the night theme, builds the drawer and
 * requests ad consent for non-subscribers. It then either uses channels already held by
 * ChannelRepository or asks the repository to load them; the repository answers through
 * onDataReady, which picks the page. The selected drawer position, channel group and date are
 * shared fields read by selectDrawerItem, the menu builders and setTitle, and they are saved and
 * restored when the activity is recreated. onPause cancels an unfinished load and onResume
 * restarts it, and onResume also rebuilds the day list once the calendar day has moved on.
 */
package com.dalleren.melronia;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import network.BillingManager;
import ui.ChannelGuideFragment;
import ui.DrawerAdapter;
import ui.FavoritesFragment;
import ui.HighlightsFragment;
import ui.ProgramListFragment;
import ui.SchedulesFragment;
import ui.TimelineFragment;

import config.AppSettings;

import com.dalleren.melronia.biz.AdBannerHelper;
import com.dalleren.melronia.biz.AdConfig;
import com.dalleren.melronia.biz.Analytics;
import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ChannelStore;
import com.dalleren.melronia.biz.ConsentStatus;
import com.dalleren.melronia.biz.NetworkChecker;
import com.dalleren.melronia.biz.NotificationScheduler;
import com.dalleren.melronia.biz.ReminderSetup;
import com.dalleren.melronia.biz.SignatureChecker;
import com.dalleren.melronia.biz.StartupHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

import model.DayInfo;
import model.DrawerItem;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements

        ChannelListFragment.ChannelListListener,

        ErrorDialogFragment.ErrorDialogListener,

        ChannelRepository.DataListener {

    private final String logTag = "melronia";
    /* drawer */
    private boolean openDrawerOnStart = false;
    private String[] drawerItemTitles;
    private CharSequence currentTitle;
    private CharSequence appTitle;
    private DrawerLayout drawerLayout;
    private TypedArray drawerIcons;
    private ListView drawerList;
    /**
     * Stays -1 until a fragment is first shown, and changes only when selectDrawerItem actually
     * replaces the content, so entries that launch another activity leave it on the current page.
     * onCreateOptionsMenu reads it to show refresh only on page 0 and dates only on page 4.
     */
    private int selectedDrawerPosition = -1;
    private DrawerAdapter drawerAdapter;
    private ArrayList<DrawerItem> drawerItems;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set in onPause and carried through saved state; onRestart compares it with the current time
     * to decide whether page 0 is stale.
     */
    private long pauseStartTime = 0;
    /**
     * Passed to every fragment factory that takes a group, shown as the action bar subtitle and
     * tinted in the group submenu.
     */
    private String selectedChannelGroup;
    /* opzioni menu */
    private String selectedDate;
    /* riferimenti a voci di menù */
    private MenuItem selectedGroupItem;
    /**
     * The submenu items currently drawn in the highlight colour, kept so that their plain title
     * can be put back when another group or date is picked.
     */
    private MenuItem selectedDateItem;
    /**
     * Null when the repository has no groups; with fewer than two entries the group menu is
     * hidden.
     */
    private ArrayList<String> channelGroups;
    /**
     * Null until onCreateOptionsMenu runs, which is why each helper that touches the menu checks
     * it first.
     */
    private Menu optionsMenu;
    /**
     * Kept so onPause can dismiss the dialog shown by onDataReady when loading fails.
     */
    private DialogFragment errorDialog;
    private final int requestCode = 999;
    /**
     * True only when the last pause happened before the channels finished loading; onResume uses
     * it to start the load again.
     */
    private boolean paused = false;
    /**
     * Set to this in onCreate and read by the consent callbacks in loadConsentForm.
     */
    private Context context;

    /**
     * Assigned in requestConsentInfo and read inside the loadConsentForm callbacks, so the form is
     * only loaded after this is set.
     */
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;

    /**
     * Defaults to the label of the first day in AppUtils.getDays(); a date already restored or
     * chosen is kept.
     */
    private void initSelectedDate() {
        if (selectedDate == null) {
            selectedDate = AppUtils.getDays().get(0).getLabel();
        }
    }

    /**
     * Picks a default group only when none is selected yet. With ChannelStore initialized it takes
     * the first group, or, if the group list is null, logs an error and leaves the selection null.
     * Without an initialized store it uses the all-channels string.
     */
    private void loadChannelGroups() {
        // crea gruppi canali
        channelGroups = ChannelRepository.getInstance(this).getChannelGroups();
        // seleziona gruppo canali
        if (selectedChannelGroup == null) {
            if (ChannelStore.getInstance(this).isInitialized()) {
                if (channelGroups != null) {
                    selectedChannelGroup = channelGroups.get(0);
                } else {
                    Log.e(logTag, "listaGruppiCanali = null");
                    Analytics.logError(logTag, "inizializza gruppo canali default listaGruppiCanali = null");
                }
            } else {
                selectedChannelGroup = getString(R.string.tutti_i_canali);
            }
        }
    }

    /**
     * Needs setContentView to have run, since it looks up the drawer views. It builds the fourteen
     * drawer items, attaches the adapter and click listener, and wires the action bar toggle.
     */
    private void setupDrawer() {

        // inizializza data visualizzata
        initSelectedDate();

        // inizializza titolo
        appTitle = currentTitle = getTitle();

        // inizializza menu laterale
        drawerItemTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // A TypedArray must be recycled once read; that happens below, after the last
        // getResourceId.
        drawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerList = findViewById(R.id.left_drawer);

        drawerItems = new ArrayList<>();

        // Items are added in the same order as the cases of selectDrawerItem, so a list position
        // is also a page index. Both resource arrays need at least fourteen entries, and a missing
        // icon yields -1.
        drawerItems.add(new DrawerItem(drawerItemTitles[0], drawerIcons.getResourceId(0, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[1], drawerIcons.getResourceId(1, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[2], drawerIcons.getResourceId(2, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[3], drawerIcons.getResourceId(3, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[4], drawerIcons.getResourceId(4, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[5], drawerIcons.getResourceId(5, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[6], drawerIcons.getResourceId(6, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[7], drawerIcons.getResourceId(7, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[8], drawerIcons.getResourceId(8, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[9], drawerIcons.getResourceId(9, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[10], drawerIcons.getResourceId(10, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[11], drawerIcons.getResourceId(11, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[12], drawerIcons.getResourceId(12, -1)));

        drawerItems.add(new DrawerItem(drawerItemTitles[13], drawerIcons.getResourceId(13, -1)));

        // Any read of drawerIcons after this point is invalid.
        drawerIcons.recycle();

        drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);

        drawerList.setAdapter(drawerAdapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Opening the drawer shows the app title and closing it shows the page title; each change
        // calls invalidateOptionsMenu so the menu is rebuilt for the new state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // Mostra titolo applicazione
                getSupportActionBar().setTitle(appTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Mostra titoli pagine
                getSupportActionBar().setTitle(currentTitle);
                invalidateOptionsMenu();
            }
        };


        // Without this registration the toggle's open and close callbacks never run.
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

    }

    /**
     * Only registered in debug builds; logs the messaging token, or a warning when it is empty or
     * null.
     */
    private void onFcmTokenResult(String token) {
        if (!TextUtils.isEmpty(token)) {
            AppLogger.tag(logTag)
                    .debug(
                            "retrieve token successful : %s",
                            token
                    );
        } else {
            AppLogger.tag(logTag).warn("token should not be null...");
        }
    }

    private static void onFcmTokenFailure(Exception exception) {
        // nothing to do
    }

    private static void onFcmTokenCanceled() {
        // nothing to do
    }

    /**
     * Registered as the completion listener, so it runs after the success, failure or cancel
     * callbacks have been delivered.
     */
    private void logFcmToken(Task<String> task) {
        String token = task.getResult();

        Log.v(logTag, "This is the token : " + token);
    }


    /**
     * The listener is set before load so that the result arrives in onDataReady. Called from
     * onCreate when no channels are held, from the error dialog's retry and from onResume after an
     * interrupted load.
     */
    private void refreshData() {

        ChannelRepository storeCanali = ChannelRepository.getInstance(this);

        storeCanali.setListener(this);

        storeCanali.load();

    }

    /**
     * Does nothing before the options menu exists.
     */
    private void setDateMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem dateMenu = optionsMenu.findItem(R.id.action_dates);
            dateMenu.setVisible(visible);
        }
    }

    private void setRefreshMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem refreshMenu = optionsMenu.findItem(R.id.action_refresh);
            refreshMenu.setVisible(visible);
        }
    }

    /**
     * A missing package entry is handled like a mismatch. On a mismatch it logs an analytics
     * event, shows a long toast and finishes the activity.
     */
    private void verifySignature() {
        boolean matching = false;
        try {
            matching = SignatureChecker.isSignatureValid(this);
        } catch (PackageManager.NameNotFoundException e) {
            // an unreadable signature counts as invalid
        }
        if (!matching) {
            Analytics.logEvent("firma_apk_non_valida", "Firma apk non valida");
            Toast.makeText(this, "App non valida. Per favore disinstalla GuidaApp+ e riscaricala dal Play Store", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Requests the consent state with the not-under-age tag. On success it loads the form only if
     * one is available; on failure it only logs. onCreate calls it only for users without a
     * subscription.
     */
    private void requestConsentInfo() {

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInfo.isConsentFormAvailable()) {
                            loadConsentForm();
                        } else {
                            AppLogger.tag("Consent").debug("Consent form not available");
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        AppLogger.tag("Consent").debug(formError.getMessage());
                    }
                });
    }

    /**
     * Compares the first day in the list with today. When they differ, for example after the app
     * stayed open past midnight, it regenerates seven days, moves the selection to the new first
     * label, rebuilds the date submenu and reloads the timeline if page 4 is showing.
     */
    private void checkDateChanged() {

        String firstListDate = AppUtils.getDays().get(0).getDate();

        String today = AppUtils.today();

        if (!firstListDate.equals(today)) {

            AppUtils.generateDays(7);

            selectedDate = AppUtils.getDays().get(0).getLabel();

            AppLogger.tag("Calendario").debug("Aggiornate date calendario");

            // La data è stata aggiornata
            if (optionsMenu != null) {
                populateDateMenu(optionsMenu);
            }

            if (selectedDrawerPosition == 4) {
                selectDrawerItem(4);
            }

        }

    }

    /**
     * Clears and refills the submenu with ids 1, 2, 3 and so on. The group submenu uses the same
     * ids, so onOptionsItemSelected tells the items apart by title. The item whose label equals
     * selectedDate is tinted and remembered.
     */
    private void populateDateMenu(Menu menu) {
        MenuItem dateMenu = menu.findItem(R.id.action_dates);
        SubMenu submenu = dateMenu.getSubMenu();
        submenu.clear();
        // se deve essere evidenziata una data, ottieni la voce di menu corrispondnete per poterla rivedere
        // ad es. quando si vanno a rivedere i favoriti o si utilizza la ricerca

        int count = 1;
        for (DayInfo dateInfo : AppUtils.getDays()) {
            MenuItem mi = submenu.add(0, count++, 0, dateInfo.getLabel());
            if (dateInfo.getLabel().equals(selectedDate)) {
                SpannableString ss = new SpannableString(selectedDate);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_selected)), 0, ss.length(), 0);
                mi.setTitle(ss);
                selectedDateItem = mi;
            }

        }
    }

    /**
     * Hidden when there are fewer than two groups. With a null group list the submenu is left
     * empty and its visibility is unchanged.
     */
    private void populateGroupMenu(Menu menu) {
        MenuItem groupMenu = menu.findItem(R.id.action_groups);
        SubMenu submenu = groupMenu.getSubMenu();
        submenu.clear();
        if (channelGroups != null) {
            if (channelGroups.size() < 2) {
                groupMenu.setVisible(false);
            } else {
                groupMenu.setVisible(true);
            }
            int count = 1;
            for (String channelGroup : channelGroups) {
                MenuItem mi = submenu.add(0, count++, 0, channelGroup);
                if (channelGroup.equals(selectedChannelGroup)) {

                    SpannableString ss = new SpannableString(selectedChannelGroup);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_selected)), 0, ss.length(), 0);
                    mi.setTitle(ss);
                    selectedGroupItem = mi;
                }
            }
        }
    }

    /**
     * Links the search field to SearchableActivity's searchable configuration; the submit button
     * appears only in debug builds.
     */
    private void setupSearchView(Menu menu) {
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(new ComponentName(this, SearchableActivity.class)));
            searchView.setIconifiedByDefault(false);
            if (AppSettings.DEBUG) {
                searchView.setSubmitButtonEnabled(true);
            }
        } else {
            if (AppSettings.DEBUG) {
                Log.d(logTag, "Ricerca non disponibile");
            }
        }

    }

    /**
     * With saved state it only restores the four fields; the content fragment returns through the
     * fragment manager's own saved state, so no page is selected here. A missing date key keeps
     * the value set by initSelectedDate. Without saved state, a DrawerPositionWeb extra chooses
     * the page, and -1 or no extra falls back to the start page.
     */
    private void restoreDrawerState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            selectedDrawerPosition = savedInstanceState.getInt("lastDrawerPositionSelected");

            selectedChannelGroup = savedInstanceState.getString("gruppoCanaliSelezionato");

            selectedDate = savedInstanceState.getString("dataSelezionata", selectedDate);

            pauseStartTime = savedInstanceState.getLong("pauseStartEpoch");

        } else {
            int webDrawerPositionSelection = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                webDrawerPositionSelection = extras.getInt("DrawerPositionWeb", -1);
            }
            if (webDrawerPositionSelection == -1) {
                selectStartPage();
            } else {
                selectDrawerItem(webDrawerPositionSelection);
            }
        }
    }

    /**
     * The preference is stored as a string and parsed, with "0" (schedules) as default. A
     * non-numeric value makes parseInt throw, and an index outside 0 to 13 reaches the default
     * case of selectDrawerItem and does nothing.
     */
    private void selectStartPage() {
        // accedi alle preferenze per ricavare la posizione della pagina iniziale
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int startPageIndex = Integer.parseInt(prefs.getString("pref_pagina_iniziale", "0"));
        selectDrawerItem(startPageIndex);

    }

    /**
     * Positions 0 to 9 build a fragment from the current group and date. Positions 10, 12 and 13
     * start an activity, and 11 opens the subscription page only for subscribers. Any other value
     * returns before the list is touched.
     */
    private void selectDrawerItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SchedulesFragment.newInstance(selectedChannelGroup);
                break;
            case 1:
                fragment = ChannelListFragment.newInstance(selectedChannelGroup);
                break;
            case 2:
                // The codes passed to these factories are used as they stand.
                fragment = HighlightsFragment.newInstance("1", selectedChannelGroup);
                break;
            case 3:
                fragment = HighlightsFragment.newInstance("2", selectedChannelGroup);
                break;
            case 4:
                fragment = TimelineFragment.newInstance(selectedChannelGroup, selectedDate);
                break;
            case 5:
                fragment = ProgramListFragment.newInstance("f", selectedChannelGroup);
                break;
            case 6:
                fragment = ProgramListFragment.newInstance("s", selectedChannelGroup);
                break;
            case 7:
                fragment = ProgramListFragment.newInstance("c", selectedChannelGroup);
                break;
            case 8:
                fragment = FavoritesFragment.newInstance();
                break;
            case 9:
                fragment = ChannelGuideFragment.newInstance();
                break;
            case 10:
                /**
                 * Impostazioni
                 */
                startActivity(new Intent(this, SettingsActivity.class));
                fragment = null;
                break;
            case 11:
                /**
                 * Abbonamento
                 */
                fragment = null;
                // Non-subscribers get no action here. Any exception from starting the view intent,
                // such as no app to handle it, is ignored.
                if (BillingManager
                        .getInstance(AppController.getInstance())
                        .isSubscribed()) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/account/subscriptions"));
                    try {
                        startActivity(browseIntent);
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 12:
                /**
                 * Informazioni
                 */
                startActivity(new Intent(this, InfoActivity.class));
                fragment = null;
                break;
            case 13:
                /**
                 * Privacy
                 */
                startActivity(new Intent(this, PrivacyActivity.class));
                fragment = null;
                break;
            default:
                return;
        }

        // Runs for every matched position, including the ones that launch an activity.
        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);
        drawerLayout.closeDrawer(drawerList);

        if (fragment != null) {
            // The overridden setTitle also updates the subtitle from the group and date, so those
            // fields must already hold the new values.
            setTitle(drawerItemTitles[position]);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            selectedDrawerPosition = position;
        } else {
            // For entries that showed no fragment, the highlight goes back to the page that is
            // still visible.
            drawerList.setItemChecked(selectedDrawerPosition, true);
            drawerList.setSelection(selectedDrawerPosition);
        }
        // On first launch the drawer is opened once, after the first page is chosen, and the flag
        // is then cleared.
        if (openDrawerOnStart) {
            drawerLayout.openDrawer(Gravity.LEFT);
            openDrawerOnStart = false;
        }

    }

    /**
     * Stores the form and records the status in ConsentStatus. While the status is REQUIRED the
     * form is shown, and each dismissal loads the form again, which checks the status anew; the
     * cycle ends once the status changes. When the status is OBTAINED it works out whether ads can
     * be shown and, if they cannot and the reminder is enabled, shows the reminder with a chance
     * of one in the configured odds, for example one in four when the odds are 4.
     */
    public void loadConsentForm() {
        AppLogger.tag("Consent").debug("Load consent form");
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        int consentStatus = consentInfo.getConsentStatus();
                        ConsentStatus.setStatus(consentStatus);
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            int consentStatus = consentInfo.getConsentStatus();
                                            // Handle dismissal by reloading form.
                                            loadConsentForm();
                                        }
                                    }
                            );
                        } else if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            try {
                                boolean canShowAds = ConsentStatus.canShowAds(context);
                                AppLogger.tag("Consent").debug("canShowAds(): " + canShowAds);
                                Analytics.setCanShowAds(canShowAds);
                                if (!canShowAds && AdConfig.isAdsReminderEnabled()) {
                                    Random random = new Random();
                                    if (random.nextInt(AdConfig.getAdsReminderOdds()) == 0) {
                                        ConsentStatus.showAdsReminder(context);
                                    }
                                }
                            } catch (Exception e) {
                                // This also catches the IllegalArgumentException that nextInt
                                // throws when the odds are zero or negative.
                                AppLogger.tag("Consent").error("Exception: " + e.getMessage());
                            }
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        AppLogger.tag("Consent").debug(formError.getMessage());
                    }
                }
        );
    }

    /**
     * The two dialog callbacks implement ErrorDialogListener: exit closes the whole activity,
     * while retry loads the data again with this activity still set as the listener.
     */
    @Override
    public void onDialogExit(DialogFragment dialog) {
        dialog.dismiss();
        MainActivity.this.finish();
    }

    @Override
    public void onDialogRetry(DialogFragment dialog) {
        dialog.dismiss();
        refreshData();
    }

    /**
     * When the channels arrived, it builds the groups, refreshes the group menu if it exists and
     * picks the page the same way restoreDrawerState does without saved state. When they are still
     * null it shows the error dialog, whose exit and retry lead to the two methods above.
     */
    @Override
    public void onDataReady() {
        if (ChannelRepository.getInstance(this).getChannels() != null) {
            loadChannelGroups();
            if (optionsMenu != null) {
                populateGroupMenu(optionsMenu);
            }
            int webDrawerPositionSelection = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                webDrawerPositionSelection = extras.getInt("DrawerPositionWeb", -1);
            }
            if (webDrawerPositionSelection == -1) {
                selectStartPage();
            } else {
                selectDrawerItem(webDrawerPositionSelection);
            }
        } else {
            errorDialog = new ErrorDialogFragment();
            errorDialog.show(getFragmentManager(), "Errore");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle is built in onCreate, and the null check covers a call that arrives before it
        // exists.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

    }

    /**
     * setTheme runs before setContentView and setupDrawer runs after it. The page is chosen either
     * here, through restoreDrawerState, or later in onDataReady when the channels must first be
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mantieni riferimento a contesto globale
        context = this;

        AppUtils.init(this);

        verifySignature();


        if (AppSettings.DEBUG) {
            FirebaseMessaging
                    .getInstance()
                    .getToken()
                    .addOnSuccessListener(this::onFcmTokenResult)
                    .addOnFailureListener(MainActivity::onFcmTokenFailure)
                    .addOnCanceledListener(MainActivity::onFcmTokenCanceled)
                    .addOnCompleteListener(this::logFcmToken);
        }

        // controlla se è attivata la night mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean nightModeOnByPref = prefs.getBoolean(
                "pref_key_night_mode",
                AppSettings.defaultNightMode);

        // The theme must be set before the layout is inflated, or the views would keep the default
        // theme.
        if (nightModeOnByPref) {
            setTheme(R.style.DarkTheme);
        }

        setContentView(R.layout.activity_main);

        // On first launch the drawer is shown open, the billing data list is emptied and the
        // channels currently held by the repository are copied into ChannelStore.
        if (StartupHelper.isFirstLaunch(this)) {
            openDrawerOnStart = true;
            BillingManager
                    .getInstance(AppController.getInstance())
                    .getData().getList().clear();
            ChannelStore.getInstance(this)
                    .setChannels(ChannelRepository.getInstance(this).getChannels());
        }


        if (!NetworkChecker.isConnected(this)) {
            ReminderSetup.setup(this);
        }

        StartupHelper.registerLaunch(this);

        setupDrawer();

        NotificationScheduler.schedule(this);

        // Subscribers skip the consent request, so the consent form is never loaded for them.
        if (!BillingManager.getInstance(AppController.getInstance()).isSubscribed()) {
            requestConsentInfo();
        }

        // In the load branch savedInstanceState is not used, and onDataReady chooses the page once
        // loading ends.
        if (ChannelRepository.getInstance(this).getChannels() != null) {
            loadChannelGroups();
            restoreDrawerState(savedInstanceState);
        } else {
            refreshData();
        }

        AdBannerHelper adsHelper = new AdBannerHelper();
        adsHelper.initAds(this);

        Analytics.logAppStart();

        FirebaseInAppMessaging.getInstance()
                .triggerEvent("MainActivityOnCreate");

        // An updateAvailable extra opens this package's store listing in a new task; if no app can
        // handle the link, the exception is ignored.
        if ((getIntent().getExtras() != null) &&
                (getIntent().getExtras().getBoolean("updateAvailable", false))) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW);
            browseIntent.setData(Uri.parse("market://details?id=" + 	getPackageName()));
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(browseIntent);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Runs again after each invalidateOptionsMenu, so highlights and visibility always follow the
     * current fields. Refresh is shown only on page 0 and the date menu only on page 4.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        setupSearchView(menu);

        // ridisegna la lista gruppi canali nel menu
        populateGroupMenu(menu);

        populateDateMenu(menu);

        if (selectedDrawerPosition == 0) {
            setRefreshMenuVisible(true);
        } else {
            setRefreshMenuVisible(false);
        }

        if (selectedDrawerPosition == 4) {
            setDateMenuVisible(true);
        } else {
            setDateMenuVisible(false);
        }

        return true;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button, which opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            // With no break, refresh reloads the current page and then falls through to return
            // true. The date and group parents only open their submenus.
            case R.id.action_refresh:
                selectDrawerItem(selectedDrawerPosition);
            case R.id.action_dates:
            case R.id.action_groups:
                return true;
            default:
                // Submenu items share numeric ids, so a group is recognised by its title. The old
                // highlighted item gets its plain title back, the new one is stored and tinted,
                // and the current page is rebuilt with the new group. For example, picking a group
                // while the timeline shows rebuilds TimelineFragment for that group.
                if ((channelGroups != null && channelGroups.contains(item.getTitle())) || item.getTitle().equals(getString(R.string.tutti_i_canali))) {
                    if (selectedChannelGroup != "") {
                        if (selectedGroupItem != null) {
                            selectedGroupItem.setTitle(selectedChannelGroup);
                        }
                    }
                    selectedChannelGroup = item.getTitle().toString();

                    selectedGroupItem = item;

                    selectDrawerItem(selectedDrawerPosition);

                    Log.d(logTag, item.getTitle().toString());

                    SpannableString ss = new SpannableString(selectedChannelGroup);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_selected)), 0, ss.length(), 0);
                    item.setTitle(ss);

                    return true;
                } else if (AppUtils.isDay(item.getTitle().toString())) {
                    if (selectedDate != "") {
                        if (selectedDateItem != null) {
                            selectedDateItem.setTitle(selectedDate);
                        }
                    }
                    selectedDate = item.getTitle().toString();

                    selectedDateItem = item;

                    selectDrawerItem(selectedDrawerPosition);

                    Log.d(logTag, item.getTitle().toString());

                    SpannableString ss = new SpannableString(selectedDate);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_selected)), 0, ss.length(), 0);
                    item.setTitle(ss);
                    return true;
                }
                // Anything else, for example the search item, goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes the error dialog and cancels any pending load, so callbacks do not arrive while the
     * activity is paused. A load cancelled or failed here is started again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        // The flag is true only when the channels were still null, meaning the load had not
        // finished.
        paused = ChannelRepository.getInstance(this).getChannels() == null;
        ChannelRepository.getInstance(this).cancel();
        // Read by onRestart and saved in onSaveInstanceState.
        pauseStartTime = System.currentTimeMillis();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after state restore makes the toggle icon match whether the drawer is open.
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // reload the first page after more than two minutes in background
        if (selectedDrawerPosition == 0) {
            double elapsedTime = (System.currentTimeMillis() - pauseStartTime) / 1000.0;
            if (elapsedTime > 120.0) {
                selectDrawerItem(selectedDrawerPosition);
            }
        }
    }

    /**
     * The date check runs on every resume, and a load that onPause interrupted is started again
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkDateChanged();
        if (paused) {
            paused = false;
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreDrawerState.
        outState.putInt("lastDrawerPositionSelected", selectedDrawerPosition);
        outState.putString("gruppoCanaliSelezionato", selectedChannelGroup);
        outState.putString("dataSelezionata", selectedDate);
        outState.putLong("pauseStartEpoch", pauseStartTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The subtitle is the selected group. When the title equals "timeline", ignoring case, the
     * selected date is put in front of it, so a date D and a group G give "D G".
     */
    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title;
        getSupportActionBar().setTitle(currentTitle);
        String actionBarSubtitle = selectedChannelGroup;
        if (title.toString().equalsIgnoreCase("timeline")) {
            actionBarSubtitle = selectedDate + " " + actionBarSubtitle;
        }
        getSupportActionBar().setSubtitle(actionBarSubtitle);
    }

    /**
     * The clicked list position is passed straight to selectDrawerItem, which works because
     * setupDrawer adds the items in case order.
     */
    private class DrawerItemClickListener implements

            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,

                                long id) {
            selectDrawerItem(position);
        }
    }

}
