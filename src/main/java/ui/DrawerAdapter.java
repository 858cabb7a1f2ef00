package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.R;

import java.util.ArrayList;

import model.DrawerItem;

/** Rows of the navigation drawer: icon and title. */
public class DrawerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_drawer, parent, false);
        DrawerItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        return row;
    }
}
