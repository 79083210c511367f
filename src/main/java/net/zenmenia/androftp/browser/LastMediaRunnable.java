/*
 * Serves one entry through the owner's wide manager when run; playPrevMedia posts it when no
 * earlier video is chosen.
 */
package net.zenmenia.androftp.browser;

import net.zenmenia.androftp.browser.task.FileEntry;

class LastMediaRunnable implements Runnable{
	
	final ServerManagerFragment owner;
	final FileEntry item;
	LastMediaRunnable(ServerManagerFragment owner,FileEntry item){
		this.owner = owner;
		this.item = item;
	}
	@Override public void run() {
		owner.wideManager.serveFile(item, owner.getActivity(), owner.resultReceiver);
	}
}
