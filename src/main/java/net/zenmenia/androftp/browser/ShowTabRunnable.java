/*
 * Posted task that switches the host activity to tab index 2; it casts the fragment's activity, so
 * that activity must be a DualListActivity.
 */
package net.zenmenia.androftp.browser;

import net.zenmenia.androftp.DualListActivity;

class ShowTabRunnable implements Runnable {

  final AbstractManagerFragment fragment;

  ShowTabRunnable(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public void run() {
    ((DualListActivity) fragment.getActivity()).selectTab(2);
  }

}
