/*
 * Handles the yes button of the delete confirmation: it deletes the captured entries through the
 * wide manager, then ends the action mode, which unchecks everything.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;

import java.util.List;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

  final AbstractManagerFragment fragment;
  final List items;

  DeleteConfirmListener(AbstractManagerFragment parent, List items) {
    fragment = parent;
    this.items = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.wideManager.deleteFiles(items);
    fragment.actionMode.finish();
  }

}
