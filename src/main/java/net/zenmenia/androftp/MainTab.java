/*
 * Lists the three main tabs in order (local, server, transfers), each with its fragment class, a
 * title string resource and the tag that keys its fragment in the fragment manager and in the
 * activity's fragment map.
 */
package net.zenmenia.androftp;

import net.zenmenia.androftp.browser.LocalBrowserFragment;
import net.zenmenia.androftp.browser.ServerManagerFragment;
import net.zenmenia.androftp.transfer.TransferFragment;

enum MainTab {
	LOCAL_MANAGER(LocalBrowserFragment.class, R.string.main_tab_local, "local"),
	SERVER_MANAGER(ServerManagerFragment.class, R.string.main_tab_server, "server"),
	TRANSFER_MANAGER(TransferFragment.class, R.string.main_tab_transfers, "transfer");

	private MainTab(Class type, int titleRes, String tag) {
		this.type = type;
		this.titleRes = titleRes;
		this.tag = tag;
	}

	final Class type;
	final int titleRes;
	/**
	 * Tags must stay distinct, since tab switching matches fragments by this value.
	 */
	final String tag;
}
