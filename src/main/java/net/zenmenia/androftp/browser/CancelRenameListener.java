/*
 * Handles the negative button of the rename dialog; it keeps nothing and does nothing, so the
 * dialog just closes.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;

class CancelRenameListener implements DialogInterface.OnClickListener {

  CancelRenameListener(AbstractManagerFragment parent) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // User canceled rename, do nothing
  }

}
