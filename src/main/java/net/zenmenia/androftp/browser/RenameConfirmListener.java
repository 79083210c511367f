package net.zenmenia.androftp.browser;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameConfirmListener implements DialogInterface.OnClickListener {

  final AbstractManagerFragment fragment;
  final EditText nameInput;
  final String oldName;
  final String newName;

  RenameConfirmListener(AbstractManagerFragment parent, EditText input, String old, String newName) {
    fragment = parent;
    nameInput = input;
    oldName = old;
    this.newName = newName;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String name = nameInput.getText().toString();
    // Blank or unchanged names do nothing and keep the action mode open; renameEntry gets the
    // stored name and the typed one.
    if (name.length() > 0 && !name.equals(oldName)) {
      fragment.wideManager.renameEntry(newName, name);
      fragment.actionMode.finish();
    }
  }

}
