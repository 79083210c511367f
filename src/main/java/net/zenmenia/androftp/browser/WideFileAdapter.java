/*
 * Renders each FileEntry in the inherited items list as a row with a checkbox, icon, name,
 * modification date and size, and tracks which entries the user has ticked. getView puts the row
 * position in the checkbox tag, and onClick reads it back to find the entry, updates its checked
 * flag and then calls the listener passed in. The other public methods scan items to report or
 * change the selection, and each treats a null list as having nothing checked.
 */
package net.zenmenia.androftp.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.FileEntry;

public class WideFileAdapter extends ListItemAdapter implements View.OnClickListener {

	/**
	 * Called after onClick has already copied the checkbox state into the entry, so the listener
	 * sees the updated selection.
	 */
	private View.OnClickListener clickListener;

	public WideFileAdapter(Context context, android.view.View.OnClickListener listener) {
		super(context);
		clickListener = listener;
	}

	public FileEntry getFirstChecked() {
		FileEntry result = null;
		if (items != null) {
			for (FileEntry f : items) {
				if (f.isChecked()) {
					result = f;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * If the list changes during the scan, the exception is logged and the count reached so far is
	 * returned, so the result can be lower than the real count.
	 */
	public int getCheckedCount() {
		int result = 0;
		if (items != null) {
			try {
				for (FileEntry f : items) {
					if (f.isChecked())
						result++;
				}
			} catch (ConcurrentModificationException e) {
				Log.v("WideFileAdapter", "ConcurrentModificationException " + e.toString());
			}
		}
		return result;
	}

	/**
	 * Returns null when items is null, and an empty list when items exist but none are checked.
	 */
	public List<FileEntry> getCheckedFiles() {
		List<FileEntry> result = null;
		if (items != null) {
			result = new ArrayList<>();
			for (FileEntry f : items) {
				if (f.isChecked())
					result.add(f);
			}
		}
		return result;
	}

	public void setAllChecked(boolean checked) {
		if (items != null) {
			Iterator<FileEntry> iterator = items.iterator();
			do {
				if (!iterator.hasNext())
					break;
				FileEntry f = iterator.next();
				f.setChecked(checked);
			} while (true);
			// Forces the visible rows to redraw, because their checkboxes were set from the old
			// flags in getView.
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder(this);
			view = inflater.inflate(R.layout.list_item_wide_browser, parent, false);
			holder.checkBox = view.findViewById(R.id.chk_file);
			holder.checkBox.setOnClickListener(this);
			holder.icon = view.findViewById(R.id.file_icon);
			holder.name = view.findViewById(R.id.file_name);
			holder.size = view.findViewById(R.id.file_size);
			holder.date = view.findViewById(R.id.file_last_modified);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// An out-of-range position leaves a recycled row showing whatever it showed before.
		if (position >= items.size()) {
			Log.v("WideFileAdapter", "invalid index");
		} else {
			FileEntry file = items.get(position);
			holder.checkBox.setChecked(file.isChecked());
			// onClick reads this Integer back to index into items, so it must match the position
			// used to fill this row.
			holder.checkBox.setTag(new Integer(position));
			holder.icon.setImageDrawable(file.getIcon());
			holder.name.setText(file.getName());
			// Formats the date in the default time zone, for example 05/03/2021 14:07.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date date = new Date(file.getLastModified());
			holder.date.setText(df.format(date));
			if (!file.isDirectory()) {
				String unit = " B";
				long size = file.getSize();
				if (size < 1024L) {
					holder.size.setText((new StringBuilder()).append(size).append(unit).toString());
				} else {
					// The KB value always adds one: 1024 B gives 1024/1024+1 = 2 KB and 1500 B
					// gives 2 KB. Above 1024 KB it switches to MB with truncation: 5,000,000 B
					// gives 4882+1 = 4883 KB, which shows as 4883/1024 = 4 MB.
					size = size / 1024L + 1L;
					if (size > 1024L) {
						size = size / 1024L;
						unit = " MB";
					} else {
						unit = " KB";
					}
					holder.size.setText((new StringBuilder()).append(size).append(unit).toString());
				}
			} else {
				// Directories show a blank size.
				holder.size.setText(" ");
			}
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		Integer position = (Integer) view.getTag();
		// The position comes from the tag set in getView, so it is the index of the row the
		// clicked checkbox was last bound to.
		FileEntry entry = items.get(position);
		entry.setChecked(((CheckBox) view).isChecked());
		clickListener.onClick(view);
	}
}
