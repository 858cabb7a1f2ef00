package ui;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.NotificationScheduler;

/** The saved reminders still ahead (drawer 8). */
public class FavoritesFragment extends ProgrammeListPage {

    public static FavoritesFragment newInstance() {
        return withArgs(new FavoritesFragment());
    }

    @Override
    protected String query() {
        // not a server list: see load()
        return null;
    }

    @Override
    protected void load() {
        onLoaded(NotificationScheduler.getReminders(getActivity()), null);
    }

    @Override
    protected int emptyMessage() {
        return R.string.promemoria_vuoti;
    }
}
