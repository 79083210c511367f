package net.zenmenia.androftp;

import android.view.View;

/** A listener for when the user clicks the primary settings button. */
class ImageViewerPrimaryClickListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    ImageViewerPrimaryClickListener(ImageViewerActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View p1) {
        // Hides the overlay controls first, then opens the settings dialog.
        this.activity.hideControls();
        ImageViewerActivity.showSettingDialog(this.activity);
    }
}
