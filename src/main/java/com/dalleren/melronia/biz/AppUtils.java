/*
 * Holds the guide's list of days, each with a label and a yyyy-MM-dd date, built once and then
 * cached. It also formats times and dates, finds the date behind a day label, checks for Wi-Fi,
 * and applies the settings theme.
 */
package com.dalleren.melronia.biz;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalleren.melronia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.DayInfo;

/**
 * Small helpers: the days of the guide, time formatting, network type, settings theme.
 */
public class AppUtils {

    /**
     * Built on first use and then kept, so the labels stay tied to the day they were built until
     * generateDays runs again.
     */
    private static ArrayList<DayInfo> days;

    public static void init(Context ctx) {
        getDays();
    }

    public static ArrayList<DayInfo> getDays() {
        if (days == null) {
            generateDays(7);
        }
        return days;
    }

    // n giorni da oggi: "Oggi", "Domani", poi ad es. "sab 19"
    public static void generateDays(int n) {
        // Example with n = 3: "Oggi" with today's date, "Domani" with tomorrow's, then the day
        // after as a short Italian weekday plus day of month.
        ArrayList<DayInfo> list = new ArrayList<>();
        SimpleDateFormat labelFormat = new SimpleDateFormat("EEE dd", Locale.ITALIAN);
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < n; i++) {
            Date d = cal.getTime();
            String label = i == 0 ? "Oggi" : i == 1 ? "Domani" : labelFormat.format(d);
            list.add(new DayInfo(label, ymd(d)));
            // Adding to DAY_OF_MONTH rolls over into the next month or year.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        days = list;
    }

    public static boolean isDay(String label) {
        return dateOf(label) != null;
    }

    // la data (yyyy-MM-dd) di un'etichetta di giorno, null se sconosciuta
    public static String dateOf(String label) {
        // The search compares exact, case-sensitive labels and returns the first match.
        for (DayInfo d : getDays()) {
            if (d.getLabel().equals(label)) {
                return d.getDate();
            }
        }
        return null;
    }

    public static String today() {
        return ymd(new Date());
    }

    private static String ymd(Date d) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    public static boolean isNumeric(String s) {
        // Only ASCII digits count; an empty string gives false and a null one throws.
        return s.matches("[0-9]+");
    }

    public static void setupActivity(Activity activity) {
        activity.setTheme(R.style.SettingsTheme);
    }

    public static boolean isWifi(Context ctx) {
        // False when there is no active network or it isn't connected; mobile data also gives
        // false.
        NetworkInfo info = NetworkChecker.activeNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // "HH:mm" nel formato orario del dispositivo (12 o 24 ore)
    public static String formatTime(String hhmm, Context ctx) {
        try {
            // Text that doesn't start with a parsable HH:mm comes back unchanged.
            Date d = new SimpleDateFormat("HH:mm", Locale.US).parse(hhmm);
            return android.text.format.DateFormat.getTimeFormat(ctx).format(d);
        } catch (ParseException e) {
            return hhmm;
        }
    }
}
