package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;

import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.FileOperation;

class DualListHandler extends Handler {
	final DualListActivity activity;

	@Override
	public void handleMessage(Message msg) {
		// Message 0 refreshes both the local and the server file lists. Other codes are ignored.
		if (msg.what == 0) {
			AbstractFileManager localManager = MainApplication.getInstance()
					.getLocalManager();
			localManager
					.executeOperation(FileOperation.refreshOp);
			AbstractFileManager serverManager = MainApplication.getInstance()
					.getServerManager();
			serverManager
					.executeOperation(FileOperation.refreshOp);
		}
	}

	DualListHandler(DualListActivity activity2) {
		activity = activity2;
	}
}
