/*
 * ArrayAdapter over a ListaProgrammiTV that inflates row_programma rows and fills them with bind;
 * ProgrammaDettaglioFragment reuses bind for its own header. The resource id passed to super is 0
 * because getView inflates the layout itself, so ArrayAdapter never looks for its default
 * TextView.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

/** Programme rows: time, channel, title and genre; the item id is the index in the list. */
public class ProgrammeListAdapter extends ArrayAdapter<ProgrammaTV> {

    public ProgrammeListAdapter(Context context, ListaProgrammiTV list) {
        super(context, 0, list);
    }

    /** Fills a view holding the row_programma views with p. */
    static void bind(View row, ProgrammaTV p, Context context) {
        // A channel the repository does not know shows an empty channel name; the time text is the
        // start and end, each formatted by AppUtils.formatTime, with " - " between them.
        Canale c = ChannelRepository.getInstance(context).getChannel(p.getChannelId());
        ((TextView) row.findViewById(R.id.orario)).setText(AppUtils.formatTime(p.getStartTime(), context)
                + " - " + AppUtils.formatTime(p.getEndTime(), context));
        ((TextView) row.findViewById(R.id.canale)).setText(c != null ? c.getName() : "");
        ((TextView) row.findViewById(R.id.titolo)).setText(p.getTitle());
        ((TextView) row.findViewById(R.id.genere)).setText(p.getGenre());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, so no text from its previous programme stays visible.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_programma, parent, false);
        bind(row, getItem(position), getContext());
        return row;
    }
}
