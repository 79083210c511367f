/*
 * Handles the yes button of the rename dialog: it reads the edited name, asks the wide manager to
 * rename the entry to it, then ends the action mode.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameConfirmListener implements DialogInterface.OnClickListener {

  final AbstractManagerFragment fragment;
  final EditText nameInput;
  final String oldName;
  final String entryName;

  RenameConfirmListener(AbstractManagerFragment parent, EditText input, String oldName, String entryName) {
    fragment = parent;
    nameInput = input;
    this.oldName = oldName;
    this.entryName = entryName;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String name = nameInput.getText().toString();
    // An empty or unchanged name does nothing, and the action mode stays open, so the selection is
    // kept.
    if (name.length() > 0 && !name.equals(oldName)) {
      fragment.wideManager.renameEntry(entryName, name);
      fragment.actionMode.finish();
    }
  }

}
