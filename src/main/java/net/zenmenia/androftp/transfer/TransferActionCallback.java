/*
 * Handles the contextual action bar that `TransferFragment` opens while transfers are checked.
 * Clicking cancel or retry runs the matter on the fragment's transfer manager, refreshes the list,
 * clears the select-all box and closes the bar. Closing the bar by any route clears the fragment's
 * `actionMode` reference and unchecks every transfer.
 */
package net.zenmenia.androftp.transfer;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import net.zenmenia.androftp.R;

class TransferActionCallback implements ActionMode.Callback {
	final TransferFragment fragment;
	
	
	TransferActionCallback(TransferFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only the cancel and retry items fall through to the shared refresh and close steps
		// below.
		switch (item.getItemId()) {
		case R.id.transfer_cancel_menu:
				fragment.transferManager.cancelChecked();
			break;
		case R.id.transfer_retry_menu:
				fragment.transferManager.retryFailed();
			break;
		default:
			// Unknown items are reported as handled but leave the selection and the bar open.
			return true;
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.selectAllCheckBox.setChecked(false);
		// Finishing triggers `onDestroyActionMode`, which unchecks all transfers and clears
		// `fragment.actionMode`.
		fragment.actionMode.finish();
		return true;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		fragment.getActivity().getMenuInflater().inflate(R.menu.transfer_action_menu, menu);
		return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing this lets the fragment's `onClick` start a new bar on the next selection
		// instead of retitling a finished one.
		fragment.actionMode = null;
		fragment.selectAllCheckBox.setChecked(false);
		TransferAdapter adapter = fragment.adapter;
		if (adapter.manager != null) {
			adapter.manager.setAllChecked(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu inflated in `onCreateActionMode` needs no
		// update.
		return false;
	}
}
