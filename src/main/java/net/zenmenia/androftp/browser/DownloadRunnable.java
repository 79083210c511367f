/*
 * Delayed step of the download action: shows the delete-after-transfer dialog titled for download,
 * with its preset taken from the stored download preference.
 */
package net.zenmenia.androftp.browser;

import net.zenmenia.androftp.DeleteAfterTransFragment;
import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;

class DownloadRunnable implements Runnable {

  final ActionModeCallback actionCallback;

  DownloadRunnable(ActionModeCallback parent) {
    actionCallback = parent;
  }

  @Override
  public void run() {
    // The runnable runs 500 ms after being posted, so the fragment may be detached by then; if so,
    // nothing is shown.
    if (actionCallback.fragment.getActivity() == null) {
      return;
    }
    DeleteAfterTransFragment.newInstance(R.string.menu_download,
            MainApplication.getInstance().getDownloadPreferences().isDeleteAfterTransfer())
        .show(actionCallback.fragment.getChildFragmentManager(),
            DeleteAfterTransFragment.class.getSimpleName());
  }

}
