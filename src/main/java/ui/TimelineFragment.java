/*
 * Requests every programme of the day whose menu label is in the "day" argument.
 */
package ui;

import com.dalleren.melronia.biz.AppUtils;

/** All the programmes of the chosen day (drawer 4). */
public class TimelineFragment extends ProgrammeListPage {

    public static TimelineFragment newInstance(String group, String dayLabel) {
        return withArgs(new TimelineFragment(), "group", group, "day", dayLabel);
    }

    @Override
    protected String query() {
        // AppUtils.dateOf turns the menu label back into its yyyy-MM-dd date; AppUtilsTest checks
        // this round trip for every label.
        return "programmi?data=" + AppUtils.dateOf(getArguments().getString("day"));
    }
}
