package net.zenmenia.androftp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of ConnectingDialog's details list, one row each. ConnectingDialog adds to items and
 * then notifies the change.
 */
class ConnectingDetailsAdapter extends BaseAdapter {
    final List<String> items = new ArrayList<String>();
    private final LayoutInflater inflater;

    /**
     * ConnectingDialog passes null for lines: the list starts empty.
     */
    ConnectingDetailsAdapter(ConnectingDialog dialog, List<String> lines) {
        inflater = LayoutInflater.from(dialog.getActivity());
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
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items.get(position));
        return row;
    }
}
