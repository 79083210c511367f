/*
 * On the OK button, starts the transfer in the parent AbstractManagerFragment, passing whether the
 * checkbox asked to delete the files afterwards; the field is read at click time, so the last
 * toggle counts.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;

import net.zenmenia.androftp.browser.AbstractManagerFragment;

/** Starts the transfer. */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAfterTransFragment fragment;

    DeleteConfirmListener(DeleteAfterTransFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start the transfer in the parent fragment
        ((AbstractManagerFragment) fragment.getParentFragment()).startMenuTransfer(fragment.deleteAfterTransfer);
    }
}
