/*
 * On message 0, waits for the interstitial ad: while adRequested is set it re-sends message 0
 * after 1000 ms, otherwise it opens the file at lastPath.
 */
package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;

class RemoteDocHandler extends Handler {

	final RemoteDocReaderActivity activity;

	RemoteDocHandler(RemoteDocReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (activity.adRequested) {
				activity.handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				RemoteDocReaderActivity.openFile(activity,
						activity.lastPath);
			}
		}
	}
}
