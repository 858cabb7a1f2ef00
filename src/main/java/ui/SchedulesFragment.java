/*
 * Requests today's programmes at the current minute, so the list shows what is on air now.
 */
package ui;

import android.net.Uri;

import com.dalleren.melronia.biz.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The programmes on air now (drawer 0). */
public class SchedulesFragment extends ProgrammeListPage {

    public static SchedulesFragment newInstance(String group) {
        return withArgs(new SchedulesFragment(), "group", group);
    }

    @Override
    protected String query() {
        // Takes the device clock as HH:mm, for example 14:05, which is encoded to 14%3A05 below.
        // The date comes from a separate AppUtils.today() call.
        String now = new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date());
        return "programmi?data=" + AppUtils.today() + "&ora=" + Uri.encode(now);
    }
}
