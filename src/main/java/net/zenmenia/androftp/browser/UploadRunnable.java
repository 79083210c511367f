/*
 * Delayed step of the upload action: shows the delete-after-transfer dialog titled for upload,
 * with its preset taken from the stored upload preference.
 */
package net.zenmenia.androftp.browser;

import net.zenmenia.androftp.DeleteAfterTransFragment;
import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;

class UploadRunnable implements Runnable {

  final ActionModeCallback actionCallback;

  UploadRunnable(ActionModeCallback parent) {
    actionCallback = parent;
  }

  @Override
  public void run() {
    // The runnable runs 500 ms after being posted, so the fragment may be detached by then; if so,
    // nothing is shown.
    if (actionCallback.fragment.getActivity() == null) {
      return;
    }
    DeleteAfterTransFragment.newInstance(R.string.menu_upload,
            MainApplication.getInstance().getUploadPreferences().isDeleteAfterTransfer())
        .show(actionCallback.fragment.getChildFragmentManager(),
            DeleteAfterTransFragment.class.getSimpleName());
  }

}
