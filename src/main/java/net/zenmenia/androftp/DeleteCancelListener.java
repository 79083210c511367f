package net.zenmenia.androftp;

import android.content.DialogInterface;

import net.zenmenia.androftp.browser.AbstractManagerFragment;

/** Finishes the action mode of the parent fragment. */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    DeleteCancelListener(DeleteAfterTransFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the parent's action mode; the parent must be an AbstractManagerFragment.
        AbstractManagerFragment fragmentControl = ((AbstractManagerFragment) DeleteAfterTransFragment.sInstance.getParentFragment());
        fragmentControl.finishActionMode();
    }
}
