package net.zenmenia.androftp;

import android.view.View;

/** A listener for when the user clicks the secondary settings button. */
class ImageViewerSecondaryClickListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    ImageViewerSecondaryClickListener(ImageViewerActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View p1) {
        // Hides the overlay controls, then opens the slide interval dialog.
        this.activity.hideControls();
        ImageViewerActivity.showIntervalDialog(this.activity);
    }
}
