/*
 * Backs the transfer `ListView` by reading rows from the application's shared `TransferManager` by
 * position. Each row shows a checkbox, source and target, a direction or failure icon, a size, and
 * either a pending label or a progress bar. Progress comes from `MainApplication` by transfer id
 * rather than from the item. Checkbox clicks first update the manager's checked state and then
 * pass the view on to the listener given at construction, which is the fragment.
 */
package net.zenmenia.androftp.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.transfer2.TransferItem;
import net.zenmenia.androftp.transfer2.TransferManager;

public class TransferAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
	protected TransferManager manager;
	
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	
	private Drawable uploadIcon;
	private Drawable downloadIcon;
	private Drawable failIcon;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TransferViewHolder holder = null;
		
		// New rows look up their child views once and cache them in a holder stored as the view's
		// tag; recycled rows reuse that holder.
		if (view == null) {
			holder = new TransferViewHolder();
			view = inflater.inflate(R.layout.list_item_transfer, parent, false);
			holder.checkBox = view.findViewById(R.id.transfer_checkbox);
			holder.checkBox.setOnClickListener(this);
			holder.directionIcon = view.findViewById(R.id.transfer_direction_icon);
			holder.sourcePath = view.findViewById(R.id.transfer_source_path);
			holder.destinationPath = view.findViewById(R.id.transfer_destination_path);
			holder.fileSize = view.findViewById(R.id.transfer_file_size);
			holder.pendingText = view.findViewById(R.id.transfer_pending);
			holder.progressBar = view.findViewById(R.id.transfer_progress);
			view.setTag(holder);
		} else {
			holder = (TransferViewHolder) view.getTag();
		}
		
		TransferItem transfer = manager == null ? null :manager.getTransfer(position);
		if (transfer == null) {
			return null;
		}
		holder.checkBox.setChecked(transfer.isChecked());
		// The checkbox tag carries the row position, because the click callback receives only the
		// view.
		holder.checkBox.setTag(new Integer(position));
		holder.sourcePath.setText(transfer.describeSource());
		holder.destinationPath.setText(transfer.describeTarget());
		// Status 4 shows the failure icon
		holder.directionIcon.setImageDrawable(transfer.getStatus() == 4 ? failIcon : transfer.isUpload() ? uploadIcon : downloadIcon);
		long size = transfer.getSize();
		// Sizes under 1024 show in bytes. Larger sizes are rounded up to whole KB, and above 1024
		// KB they are shown as whole MB. For example, 5000 B gives 5000/1024+1 = 5 KB, and
		// 2,000,000 B gives 1954 KB, then 1954/1024 = 1 MB.
		if (size < 1024) {
			holder.fileSize.setText(size + " B");
		} else {
			size = size / 1024 + 1;
			if (size > 1024)
				holder.fileSize.setText((size / 1024) + " MB");
			else
				holder.fileSize.setText(size + " KB");
		}

		int progress = 0;		
		// Status 0 shows the pending label instead of the progress bar
		if(transfer.getStatus() == 0){			
			holder.pendingText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);				
		}else{
			holder.pendingText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			progress = MainApplication.getInstance().getTransferProgress(transfer.getId());
			holder.progressBar.setProgress(progress);	
			if(progress!=0){
				Log.v("TransferAdapter", "getView() "+transfer.getId()+" "+transfer.getName()+":"+progress);				
			}
		}		
		// The percentage is appended after the size text set above, giving for example "5 KB
		// 42%".
		if(progress>0){
			//If downloading, show percentage
			holder.fileSize.append(String.format(" %3d", progress)+"%");
		}
		return view;
	}
	
	public TransferAdapter(Context context, View.OnClickListener listener) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = listener;
		uploadIcon = context.getResources().getDrawable(R.drawable.ic_transfer_upload);
		downloadIcon = context.getResources().getDrawable(R.drawable.ic_transfer_download);
		failIcon = context.getResources().getDrawable(R.drawable.ic_transfer_fail);
		// The manager is fetched once here, so every method below that guards against null shows
		// an empty list if none exists.
		manager = MainApplication.getInstance().getTransferManager();
	}

	@Override
	public int getCount() {
		return manager == null ? 0 : manager.getTransferCount();
	}

	@Override
	public Object getItem(int position) {
		return manager == null ? null : manager.getTransfer(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		if (manager == null) {
			return;
		}
		// The manager is updated before the listener runs, so the fragment's checked count already
		// reflects this click.
		manager.onCheckChanged(v);
		clickListener.onClick(v);
	}
}
