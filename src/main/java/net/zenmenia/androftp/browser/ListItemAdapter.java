/*
 * Base list adapter over a list of FileEntry rows; it keeps a layout inflater from the given
 * context for subclasses to build rows with.
 */
package net.zenmenia.androftp.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

import net.zenmenia.androftp.browser.task.FileEntry;

/** Base adapter class for List Adapters
 */
public abstract class ListItemAdapter extends BaseAdapter implements ListAdapter {
	protected LayoutInflater inflater;
	protected List<FileEntry> items;

	public ListItemAdapter(Context ctx) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = null;
	}
	
	public void setItems(List entries) {
		// Null and empty lists are both stored as null, so getCount returns 0 for either; the list
		// is then told to redraw.
		items = (entries == null || entries.isEmpty()) ? null : entries;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Object getItem(int pos) {
		// Callers must keep pos below getCount(); when the items are null there is no valid
		// position.
		return items.get(pos);
	}
	
	@Override
	public long getItemId(int pos){
		// The row id is the position, so ids change whenever setItems reorders the entries.
		return pos;
	}
}
