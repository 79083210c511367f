/*
 * Handles the negative button of the delete confirmation; it keeps nothing and does nothing, so
 * the dialog just closes.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

  CancelDeleteListener(AbstractManagerFragment parent) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // User canceled delete, do nothing
  }

}
