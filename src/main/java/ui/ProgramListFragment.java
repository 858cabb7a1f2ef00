package ui;

import com.dalleren.melronia.biz.AppUtils;

/** Today's films ("f"), serie TV ("s") or cartoni ("c") (drawer 5 to 7). */
public class ProgramListFragment extends ProgrammeListPage {

    public static ProgramListFragment newInstance(String category, String group) {
        return withArgs(new ProgramListFragment(), "category", category, "group", group);
    }

    @Override
    protected String query() {
        return "programmi?data=" + AppUtils.today() + "&categoria=" + getArguments().getString("category");
    }
}
