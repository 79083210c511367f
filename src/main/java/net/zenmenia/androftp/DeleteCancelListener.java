/*
 * On the cancel button, ends the action mode of the dialog's parent fragment; the parent must be
 * an AbstractManagerFragment or the cast throws.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;

import net.zenmenia.androftp.browser.AbstractManagerFragment;

/** Finishes the action mode of the parent fragment. */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteAfterTransFragment fragment;

    DeleteCancelListener(DeleteAfterTransFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AbstractManagerFragment) fragment.getParentFragment()).finishActionMode();
    }
}
