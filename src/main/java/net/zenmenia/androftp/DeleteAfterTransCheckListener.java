/*
 * Copies each checkbox change into the dialog's deleteAfterTransfer field, which the OK button's
 * listener later passes on to start the transfer.
 */
package net.zenmenia.androftp;

import android.widget.CompoundButton;

/** Used to handle the check box checked event. */
class DeleteAfterTransCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DeleteAfterTransFragment fragment;

    DeleteAfterTransCheckListener(DeleteAfterTransFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        fragment.deleteAfterTransfer = checked;
    }
}
