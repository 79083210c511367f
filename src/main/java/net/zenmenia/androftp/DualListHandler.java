/*
 * On message 0, runs FileOperation.refreshOp on the local manager and then on the server manager
 * held by MainApplication; other message codes do nothing.
 */
package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;

import net.zenmenia.androftp.browser.task.FileOperation;

class DualListHandler extends Handler {
	final DualListActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			MainApplication.getInstance().getLocalManager()
					.executeOperation(FileOperation.refreshOp);
			MainApplication.getInstance().getServerManager()
					.executeOperation(FileOperation.refreshOp);
		}
	}

	DualListHandler(DualListActivity activity) {
		this.activity = activity;
	}
}
