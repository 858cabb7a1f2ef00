/*
 * Requests today's programmes at a fixed evening time chosen by the "type" argument.
 */
package ui;

import android.net.Uri;

import com.dalleren.melronia.biz.AppUtils;

/** Today's prima serata ("1", 21:30) or seconda serata ("2", 23:30) (drawer 2 and 3). */
public class HighlightsFragment extends ProgrammeListPage {

    public static HighlightsFragment newInstance(String type, String group) {
        return withArgs(new HighlightsFragment(), "type", type, "group", group);
    }

    @Override
    protected String query() {
        // Any type other than "2", including a missing one, falls back to 21:30.
        String ora = "2".equals(getArguments().getString("type")) ? "23:30" : "21:30";
        // Uri.encode escapes the colon, so "23:30" becomes "23%3A30" in the query.
        return "programmi?data=" + AppUtils.today() + "&ora=" + Uri.encode(ora);
    }
}
