/*
 * Shows the list of queued transfers and keeps a contextual action bar in step with how many are
 * checked. Both the select-all box and each row checkbox route clicks to `onClick`, which opens,
 * retitles or closes the bar. While resumed, the fragment registers its `TransferHandler` with the
 * shared transfer manager, so list updates arrive as message 0. When the view is created and no
 * transfer is active, queued transfers are started.
 */
package net.zenmenia.androftp.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.transfer2.TransferManager;

public class TransferFragment extends Fragment implements View.OnClickListener {
	TransferAdapter adapter;
	
	protected TransferManager transferManager;
	
	public Handler handler = new TransferHandler(this);
	
	ListView listView;
	
	CheckBox selectAllCheckBox;
	
	ActionMode actionMode;
	/**
	 * Created once per fragment and reused every time the action bar is started.
	 */
	private ActionMode.Callback actionModeCallback = new TransferActionCallback(this);
	
	
	@Override
    public void onClick(View v) {	
		// This holds the visible row count and is then replaced by the number of checked rows,
		// which sets the title and decides whether the bar stays open.
		int count = adapter.getCount();
		if ( v.getId() == R.id.select_all ) {
			// "Select all" checkbox: apply its state to every transfer
			boolean allChecked = selectAllCheckBox.isChecked();
			if (adapter.manager != null) {
				adapter.manager.setAllChecked(allChecked);
				adapter.notifyDataSetChanged();
			}
			// Unchecking select-all means nothing is checked, so the bar closes.
			count = allChecked ? count : 0;
		} else {
			int checkedCount = adapter.manager.getCheckedCount();
			// The select-all box ticks itself only when every row is checked, so unchecking a
			// single row also clears it.
			selectAllCheckBox.setChecked(checkedCount == count);
			count = checkedCount;
		}
		ActionMode mode = actionMode;
		if (count > 0) {
			if (mode == null) {
				// Show menu button
				mode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
				actionMode = mode;
			}
			// For example, three checked rows give the plural title built with a count of 3.
			mode.setTitle(count == 1 ? getString(R.string.msg_1_element_selected) : getString(R.string.msg_n_element_selected, Integer.valueOf(count)));
		} else if (mode != null) {
			// Hide menu button
			mode.finish();
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("TransferFragment","onCreateView");
		View view = inflater.inflate(R.layout.fragment_transfers, container, false);
		selectAllCheckBox = view.findViewById(R.id.select_all);
		selectAllCheckBox.setOnClickListener(this);
				
		listView = view.findViewById(R.id.transfers);		

	    // Reusing an existing adapter keeps it across view recreation, as long as `onDestroy` has
	    // not cleared it.
	    if(adapter==null){
	    	adapter = new TransferAdapter(getActivity(), this); 
	    }
		listView.setAdapter(adapter);
	
		transferManager= MainApplication.getInstance().getTransferManager();
		transferManager.setUiHandler(handler);    
		// A count of zero or less starts queued transfers; otherwise the running ones are left
		// alone.
		if(transferManager.getActiveCount()<=0){
			MainApplication.getInstance().startTransfers(false, null, false);
		}
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		
	}	
	@Override
	public void onDestroy(){
		// Drops any queued update so the handler does not touch the list after teardown.
		handler.removeMessages(0);
		Log.v("TransferFragment","onDestroy");
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {		
		Log.v("TransferFragment","onPause");		
		handler.removeMessages(0);
		// Unregistering stops the manager from posting updates while the fragment is not visible.
		transferManager.setUiHandler(null);
		super.onPause();
	}	
	
	@Override
	public void onResume() {		
		Log.v("TransferFragment","onResume");
		transferManager.setUiHandler(handler);
		// Any queued update is removed before one is posted at once, so the list is redrawn on
		// return without waiting for the manager.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		super.onResume();
	}	

}
