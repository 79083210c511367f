/*
 * Switches the shown fragment when a main tab is selected. One transaction detaches the fragment
 * of every other MainTab, then either attaches the selected tab's fragment, if the fragment
 * manager already holds it, or adds the activity's stored instance into R.id.realtabcontent under
 * the tab tag. Selecting the transfer tab also sends message 0 to that fragment's handler, and
 * each committed switch schedules an ad load with delay 1000.
 */
package net.zenmenia.androftp;

import android.util.Log;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.zenmenia.androftp.transfer.TransferFragment;

class DualListTabChangeListener implements TabHost.OnTabChangeListener {

	final DualListActivity activity;

	DualListTabChangeListener(DualListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.v("DualListActivity", "onTabChanged: " + tabId);

		FragmentManager fragMan = activity.getSupportFragmentManager();
		Fragment currFrag = fragMan.findFragmentByTag(tabId);
		
		FragmentTransaction ft = fragMan.beginTransaction();

		//release other pages
		for (MainTab tab : MainTab.values()) {
			if (!tab.tag.equals(tabId)) {
				Fragment current = fragMan.findFragmentByTag(tab.tag);
				if (current != null) {
					ft.detach(current);
					Log.v("DualListActivity", "detach?" + tab.tag);
				}
			}
		}

		if (currFrag == null) {
			currFrag = activity.fragments.get(tabId);
			if (currFrag == null) {
				Log.v("DualListActivity", "Fragment missing?" + tabId);
				// Returning before commit discards the detaches queued above, and no ad load is
				// scheduled.
				return;
			}
			// Adding under tabId as tag lets later switches find it with findFragmentByTag and
			// attach it rather than add it again.
			ft.add(R.id.realtabcontent, currFrag, tabId);
		} else {
			ft.attach(currFrag);
		}

		ft.commit();
		if (tabId.equals(MainTab.TRANSFER_MANAGER.tag)) {
			Log.v("DualListActivity", "onPageSelected: MSG_UPDATE_MSG");
			((TransferFragment) currFrag)
					.handler.sendEmptyMessage(0);
		}
		// delay to call
		DualListActivity.scheduleAdLoadOn(activity, 1000);

	}
}
