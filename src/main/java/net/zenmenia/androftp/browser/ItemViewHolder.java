/*
 * Holds the icon, text and checkbox views of one list row so an adapter can reuse them; the
 * adapter argument is not kept.
 */
package net.zenmenia.androftp.browser;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Efficient implementation for list items
 */
public class ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView date;
        CheckBox checkBox;

        protected ItemViewHolder(ListItemAdapter adapter) {
        }
}
