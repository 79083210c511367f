/*
 * Serves one entry through the owner's wide manager when run; playNextMedia posts it to wrap
 * around to the first video.
 */
package net.zenmenia.androftp.browser;

import net.zenmenia.androftp.browser.task.FileEntry;

class FirstMediaRunnable implements Runnable{
	
	final ServerManagerFragment owner;
	final FileEntry item;
	FirstMediaRunnable(ServerManagerFragment owner,FileEntry item){
		this.owner = owner;
		this.item = item;
	}
	@Override public void run() {
		owner.wideManager.serveFile(item, owner.getActivity(), owner.resultReceiver);
	}
}
