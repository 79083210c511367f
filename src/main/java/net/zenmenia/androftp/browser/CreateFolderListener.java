/*
 * Handles the positive button of a new-folder dialog: it reads the typed name and asks the
 * fragment's wide manager to create that folder.
 */
package net.zenmenia.androftp.browser;

import android.content.DialogInterface;
import android.widget.EditText;

class CreateFolderListener implements DialogInterface.OnClickListener {

  final AbstractManagerFragment fragment;
  final EditText nameInput;

  CreateFolderListener(AbstractManagerFragment parent, EditText input) {
    fragment = parent;
    nameInput = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String name = nameInput.getText().toString();
    // An empty name is ignored, and the dialog closes with nothing created.
    if (name.length() > 0) {
      fragment.wideManager.createNewFolder(name);
    }
  }

}
