/*
 * Adapter for the small lists that shows only an icon and a name per entry. Row views are reused
 * through an ItemViewHolder stored as the view's tag.
 */
package net.zenmenia.androftp.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.FileEntry;

public class SmallFileAdapter extends ListItemAdapter {

    public SmallFileAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder row;
        if (convertView == null) {
            row = new ItemViewHolder(this);
            convertView = inflater.inflate(R.layout.list_item_small_browser, parent, false);
            row.icon = convertView.findViewById(R.id.file_icon);
            row.name = convertView.findViewById(R.id.file_name);
            convertView.setTag(row);
        } else {
            row = (ItemViewHolder) convertView.getTag();
        }


        // For a position past the current items, the row is returned without being bound instead
        // of throwing.
        if(position >= items.size()) {
    		Log.v("SmallFileAdapter", "invalid index");
        	return convertView;
        }
        FileEntry item = items.get(position);
        // The icon is taken from the entry's file type.
        row.icon.setImageDrawable(item.getFileType().getIcon());
        row.name.setText(item.getName());

        return convertView;
    }
}
