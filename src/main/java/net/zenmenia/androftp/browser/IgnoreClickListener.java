/*
 * Click handler that keeps nothing and does nothing, so the dialog simply closes.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {

  IgnoreClickListener(AbstractManagerFragment parent) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Just ignore this click
  }

}
