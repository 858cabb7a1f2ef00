/*
 * Binds each DrawerItem to a row_drawer row, setting the row's icon image and title text.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.R;

import java.util.ArrayList;

import model.DrawerItem;

/** Rows of the navigation drawer: icon and title. */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        // Resource 0 is passed because getView inflates and fills its own layout, so
        // ArrayAdapter's default text binding is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView passes one, so only new rows are inflated.
        // attachToRoot is false because the ListView attaches the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_drawer, parent, false);
        DrawerItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        return row;
    }
}
