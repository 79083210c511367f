/*
 * Handles the OK button of the details dialog by ending the fragment's current action mode, which
 * also clears the selection.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

  final AbstractManagerFragment fragment;

  CloseDialogListener(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.actionMode.finish();
  }

}
