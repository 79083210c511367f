/*
 * Posted task that logs a message and then runs the refresh operation on both of the fragment's
 * managers, the wide one first, then the small one.
 */
package net.zenmenia.androftp.browser;

import android.util.Log;

import net.zenmenia.androftp.browser.task.FileOperation;

class RefreshRunnable implements Runnable {

  final AbstractManagerFragment fragment;

  RefreshRunnable(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public void run() {
    Log.v("AbstractManagerFragment", "Go refreshing");
    //Refresh both side
    fragment.wideManager.executeOperation(FileOperation.refreshOp);
    fragment.smallManager.executeOperation(FileOperation.refreshOp);
  }

}
