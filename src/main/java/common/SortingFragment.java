/*
 * Lists the channels in their current order and lets the user move one channel a single place up
 * or down per tap. After each swap, move rebuilds ChannelRepository's channel map from the list,
 * saves the id order through ChannelStore.setOrder and refreshes the rows.
 */
package common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ChannelStore;
import com.dalleren.melronia.entities.Canale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The channels in the user's order, each moved with up/down buttons; every move is saved in ChannelStore. */
public class SortingFragment extends Fragment {

    /** The repository's own list, so a move reorders it too. */
    private List<Canale> channels;
    /**
     * The adapter is backed by the same channels list, so notifyDataSetChanged after a swap shows
     * the new order.
     */
    private ArrayAdapter<Canale> adapter;

    public static SortingFragment newInstance() {
        return new SortingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lista, container, false);
        channels = ChannelRepository.getInstance(getActivity()).getChannels();
        // With no channels loaded, a fresh empty list is used, so there are no rows and nothing to
        // move.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        adapter = new ArrayAdapter<Canale>(getActivity(), 0, channels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.row_sorting, parent, false);
                ((TextView) row.findViewById(R.id.nome)).setText(channels.get(position).getName());
                // The listeners hold the position this row had when it was bound; getView sets
                // them again on every bind, so a recycled row does not keep an old position. On
                // the first row, "up" asks for -1, which move ignores.
                row.findViewById(R.id.su).setOnClickListener(b -> move(position, position - 1));
                row.findViewById(R.id.giu).setOnClickListener(b -> move(position, position + 1));
                return row;
            }
        };
        ((ListView) v.findViewById(R.id.lista)).setAdapter(adapter);
        return v;
    }

    private void move(int from, int to) {
        // Out-of-range moves are ignored; with 5 channels, "down" on the last row gives to = 5 and
        // nothing happens.
        if (to < 0 || to >= channels.size()) {
            return;
        }
        Collections.swap(channels, from, to);
        List<Integer> ids = new ArrayList<>();
        // the repository's map too, which Settings' clear cache writes back to ChannelStore
        Map<Integer, Canale> map = ChannelRepository.getInstance(getActivity()).getMapCanali();
        if (map != null) {
            // The map is emptied and refilled from the reordered list, so it holds exactly the
            // listed channels.
            map.clear();
        }
        for (Canale c : channels) {
            ids.add(c.getId());
            if (map != null) {
                map.put(c.getId(), c);
            }
        }
        // The saved ids follow the list order; with [10, 20, 30], moving index 2 up saves [10, 30,
        // 20].
        ChannelStore.getInstance(getActivity()).setOrder(ids);
        adapter.notifyDataSetChanged();
    }
}
