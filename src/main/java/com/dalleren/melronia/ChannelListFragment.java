/*
 * Lists the channels that belong to one group, named in the "group" argument. channels() filters
 * the repository's loaded channels through inGroup, and the adapter draws each one with its logo,
 * number and name. A tap starts CanalePalinsestoActivity with the tapped channel's id. When the
 * channels are not loaded, the list is empty.
 */
package com.dalleren.melronia;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumbers;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.Canale;

import java.util.ArrayList;
import java.util.List;

import config.AppSettings;

/** The channels of the selected group (drawer 1); a tap opens the channel's programmes of today. */
public class ChannelListFragment extends Fragment {

    /** Implemented by the host activity; it declares nothing. */
    public interface ChannelListListener {
    }

    /**
     * The group travels in the arguments, so the system can recreate the fragment with it.
     */
    public static ChannelListFragment newInstance(String group) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    /** The channels to list. */
    protected List<Canale> channels() {
        // A null group or the "all channels" label keeps every channel; the order is the
        // repository's order, which puts the saved order first.
        ChannelRepository repo = ChannelRepository.getInstance(getActivity());
        List<Canale> list = new ArrayList<>();
        if (repo.getChannels() != null) {
            for (Canale c : repo.getChannels()) {
                if (repo.inGroup(c, getArguments().getString("group"))) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lista, container, false);
        // The click handler reads the same list the adapter shows, so a row's position always maps
        // to its channel.
        final List<Canale> list = channels();
        ListView listView = v.findViewById(R.id.lista);
        listView.setAdapter(new ChannelAdapter(list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), CanalePalinsestoActivity.class);
            intent.putExtra("idCanale", list.get(position).getId());
            startActivity(intent);
        });
        return v;
    }

    /** Rows with logo, number and name. */
    private class ChannelAdapter extends ArrayAdapter<Canale> {

        private final ChannelLogoLoader logos;

        ChannelAdapter(List<Canale> list) {
            // The layout resource is 0 because getView inflates every row itself.
            super(getActivity(), 0, list);
            // The night preference picks which logo cache directory the loader uses, so day and
            // night logos never mix.
            boolean night = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("pref_key_night_mode", AppSettings.defaultNightMode);
            logos = new ChannelLogoLoader(getActivity(), night);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // a new row each time: a logo still downloading must not land in a recycled row
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_canale, parent, false);
            Canale c = getItem(position);
            // A cached logo is set at once; otherwise a download starts and sets the image when it
            // arrives.
            logos.load((ImageView) row.findViewById(R.id.logo), c.getId());
            ((TextView) row.findViewById(R.id.lcn)).setText(ChannelNumbers.getLcn(c));
            ((TextView) row.findViewById(R.id.nome)).setText(c.getName());
            return row;
        }
    }
}
