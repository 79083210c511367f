package net.zenmenia.androftp.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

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

	private View.OnClickListener clickListener;

	public WideFileAdapter(Context context, android.view.View.OnClickListener listener) {
		super(context);
		clickListener = listener;
	}

	public FileEntry getFirstChecked() {
		FileEntry result = null;
		if (items != null) {
			for (FileEntry f : (List<FileEntry>) items) {
				if (f.isChecked()) {
					result = f;
					break;
				}
			}
		}
		return result;
	}

	public int getCheckedCount() {
		int result = 0;
		if (items != null) {
			try {
				for (FileEntry f : (List<FileEntry>) items) {
					if (f.isChecked())
						result++;
				}
			} catch (ConcurrentModificationException e) {
				Log.v("WideFileAdapter", "ConcurrentModificationException " + e.toString());
			}
		}
		return result;
	}

	public List getCheckedFiles() {
		List result = null;
		if (items != null) {
			result = new ArrayList();
			for (FileEntry f : (List<FileEntry>) items) {
				if (f.isChecked())
					result.add(f);
			}
		}
		return result;
	}

	public void setAllChecked(boolean checked) {
		if (items != null) {
			Iterator iterator = items.iterator();
			do {
				if (!iterator.hasNext())
					break;
				FileEntry f = (FileEntry) iterator.next();
				f.setChecked(checked);
			} while (true);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int index, View component, ViewGroup group) {
		View ret = component;
		ItemViewHolder holder;
		if (component == null) {
			holder = new ItemViewHolder(this);
			ret = inflater.inflate(R.layout.list_item_wide_browser, group, false);
			holder.checkBox = (CheckBox) ret.findViewById(R.id.chk_file);
			holder.checkBox.setOnClickListener(this);
			holder.icon = (ImageView) ret.findViewById(R.id.file_icon);
			holder.name = (TextView) ret.findViewById(R.id.file_name);
			holder.size = (TextView) ret.findViewById(R.id.file_size);
			holder.date = (TextView) ret.findViewById(R.id.file_last_modified);
			ret.setTag(holder);
		} else {
			holder = (ItemViewHolder) component.getTag();
		}
		if (index >= items.size()) {
			Log.v("WideFileAdapter", "invalid index");
		} else {
			FileEntry file = (FileEntry) items.get(index);
			holder.checkBox.setChecked(file.isChecked());
			holder.checkBox.setTag(new Integer(index));
			holder.icon.setImageDrawable(file.getIcon());
			holder.name.setText(file.getName());
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date date = new Date(file.getLastModified());
			holder.date.setText(df.format(date));
			if (!file.isDirectory()) {
				String unit = " B";
				long file_size = file.getSize();
				if (file_size < 1024L) {
					holder.size.setText((new StringBuilder()).append(file_size).append(unit).toString());
				} else {
					file_size = file_size / 1024L + 1L;
					if (file_size > 1024L) {
						file_size = file_size / 1024L;
						unit = " MB";
					} else {
						unit = " KB";
					}
					holder.size.setText((new StringBuilder()).append(file_size).append(unit).toString());
				}
			} else {
				holder.size.setText(" ");
			}
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		Integer file = (Integer) view.getTag();
		FileEntry entry = (FileEntry) items.get(file);
		entry.setChecked(((CheckBox) view).isChecked());
		clickListener.onClick(view);
	}
}
