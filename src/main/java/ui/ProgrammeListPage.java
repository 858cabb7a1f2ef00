/*
 * Base fragment that shows one list of programmes. onCreateView inflates the layout, shows a
 * loading message and calls load(); by default load() sends query() through ProgrammeLoader, and
 * the result comes back to onLoaded. onLoaded keeps only the programmes whose channel the
 * ChannelRepository knows and places in the "group" argument, then shows them or the subclass's
 * emptyMessage. The filtered list is kept in a field that the row click listener reads later.
 */
package ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ProgrammeLoader;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import common.ProgrammeListAdapter;

/** Base of the programme-list pages: loads query(), keeps the programmes of the group in argument "group". */
public abstract class ProgrammeListPage extends Fragment implements ProgrammeLoader.Callback {

    private ListView listView;
    private TextView emptyText;
    /**
     * Set by each successful onLoaded and read by the click listener; it stays null until a list
     * has loaded.
     */
    private ListaProgrammiTV programmes;

    /** The request after SERVER_URL, e.g. "programmi?data=2026-12-17&ora=21%3A30". */
    protected abstract String query();

    /** Sets string arguments given as key, value pairs. */
    protected static <T extends Fragment> T withArgs(T fragment, String... keyValues) {
        Bundle args = new Bundle();
        // Expects an even number of strings, read in pairs (i, i + 1). For example ("type", "2",
        // "group", g) stores two keys.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.putString(keyValues[i], keyValues[i + 1]);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lista, container, false);
        listView = v.findViewById(R.id.lista);
        emptyText = v.findViewById(R.id.empty_text);
        // The row id is used as the index into programmes, so the adapter's ids must match list
        // positions.
        listView.setOnItemClickListener((parent, view, position, id) -> open(programmes, (int) id));
        // The loading message is shown before load(), so a load that calls onLoaded at once, as
        // the reminders page does, overwrites it rather than being overwritten.
        showMessage(getString(R.string.caricamento));
        load();
        return v;
    }

    /** Starts loading; the result comes to onLoaded. */
    protected void load() {
        // query() is read at load time, so pages built on the current time get the time of this
        // request.
        ProgrammeLoader.load(getActivity(), query(), "lista", this);
    }

    /** Message shown when no programme is left. */
    protected int emptyMessage() {
        return R.string.nessun_programma;
    }

    /** Opens the tapped programme. */
    protected void open(ListaProgrammiTV list, int position) {
        // The whole list and the index are passed, so the detail screen receives every programme
        // of the page along with the one that was tapped.
        ProgrammaDettaglioActivity2.start(getActivity(), position, list.get(position).getTitle(), list);
    }

    @Override
    public void onLoaded(ListaProgrammiTV list, VolleyError error) {
        // the page may have been replaced while loading
        if (!isAdded()) {
            return;
        }
        // A null list means the load failed; the error itself is not inspected.
        if (list == null) {
            showMessage(getString(R.string.connection_error));
            return;
        }
        ChannelRepository repo = ChannelRepository.getInstance(getActivity());
        String group = getArguments().getString("group");
        // A new list on each call, so a repeated load replaces rows instead of appending to them.
        programmes = new ListaProgrammiTV();
        for (ProgrammaTV p : list) {
            // A programme whose channel the repository does not know is dropped, for example a
            // regional channel when no zone is set.
            Canale c = repo.getChannel(p.getChannelId());
            if (c != null && repo.inGroup(c, group)) {
                programmes.add(p);
            }
        }
        // The empty message also appears when the server returned rows but none belonged to the
        // group.
        if (programmes.isEmpty()) {
            showMessage(getString(emptyMessage()));
        } else {
            // Hides the loading or error text once rows are available.
            emptyText.setVisibility(View.GONE);
            listView.setAdapter(new ProgrammeListAdapter(getActivity(), programmes));
        }
    }

    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
