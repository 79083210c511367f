/*
 * Runs on the main thread and serves as the UI handler that `TransferFragment` registers with the
 * transfer manager. Message 0 drops finished transfers from the list and refreshes the adapter.
 * When the message carries a transfer type, it also asks the local file manager (for downloads) or
 * the server file manager (for anything else) to refresh. Other message codes are ignored.
 */
package net.zenmenia.androftp.transfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.FileOperation;
import net.zenmenia.androftp.transfer2.TransferType;

class TransferHandler extends Handler {
	final TransferFragment fragment;
	
	TransferHandler(TransferFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Message 0: transfer list update
		if(msg.what == 0){
			Log.v("TransferFragment", "MSG_UPDATE_MSG ");
			// The fragment's fields are null before `onCreateView` and after `onDestroy`, so a
			// late message only skips the list refresh.
			if ((fragment.adapter != null) && (fragment.transferManager != null) && (fragment.listView != null)) {
				if (fragment.transferManager.getFinishedCount() > 0) {
					// Trying everything we can to force redraw
					fragment.listView.setAdapter(null);
					fragment.transferManager.removeFinished();
					fragment.listView.setAdapter(fragment.adapter);
				}
				fragment.adapter.notifyDataSetChanged();
			}
			if(msg.obj!=null){
				AbstractFileManager fileManager=null;
				// Comparing by identity works because enum constants are singletons; any
				// non-download type refreshes the server side.
				if(msg.obj==TransferType.DOWNLOAD){
					Log.v("AppDebug", "AutoRefresh local manager");
					fileManager=MainApplication.getInstance().getLocalFileManager();
				}else{
					Log.v("AppDebug", "AutoRefresh server manager");
					fileManager=MainApplication.getInstance().getServerFileManager();
				}
				if(fileManager!=null){
					fileManager.executeOperation(FileOperation.refreshOp);			
				}
			}
		}
	}
}
