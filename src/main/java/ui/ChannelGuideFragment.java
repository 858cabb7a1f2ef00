/*
 * Lists the repository's channels sorted by ascending LCN, for the parent channel list fragment to
 * show.
 */
package ui;

import com.dalleren.melronia.ChannelListFragment;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.Canale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every channel by number (drawer 9); a tap opens the channel's page. */
public class ChannelGuideFragment extends ChannelListFragment {

    public static ChannelGuideFragment newInstance() {
        return new ChannelGuideFragment();
    }

    @Override
    protected List<Canale> channels() {
        List<Canale> all = ChannelRepository.getInstance(getActivity()).getChannels();
        // The copy keeps the sort from reordering the repository's own list, which holds the saved
        // order. A null list, as after a failed load, gives an empty page.
        List<Canale> list = all != null ? new ArrayList<>(all) : new ArrayList<>();
        // Collections.sort is stable, so channels with equal LCNs keep their repository order.
        Collections.sort(list, (a, b) -> Integer.compare(a.getLcn(), b.getLcn()));
        return list;
    }
}
