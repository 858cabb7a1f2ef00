/*
 * Shows one programme from a list held in its arguments: newInstance stores the whole list and the
 * index, and onCreateView takes the item out again. It fills the shared row fields through
 * ProgrammeListAdapter.bind and then sets the description. The layout therefore needs the
 * row_programma view ids as well as descrizione.
 */
package common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

/** One programme of a list: title, time, channel and description. */
public class ProgrammaDettaglioFragment extends Fragment {

    public static ProgrammaDettaglioFragment newInstance(ListaProgrammiTV list, int position) {
        ProgrammaDettaglioFragment fragment = new ProgrammaDettaglioFragment();
        Bundle args = new Bundle();
        // The whole list is parcelled into the arguments, which the platform restores when the
        // fragment is recreated.
        args.putParcelable("objProgrammi", list);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_programma_dettaglio, container, false);
        ListaProgrammiTV list = getArguments().getParcelable("objProgrammi");
        // An index beyond the list throws here.
        ProgrammaTV p = list.get(getArguments().getInt("position"));
        // The activity is the context used for the channel lookup and the time formatting.
        ProgrammeListAdapter.bind(v, p, getActivity());
        ((TextView) v.findViewById(R.id.descrizione)).setText(p.getDescrizione());
        return v;
    }
}
