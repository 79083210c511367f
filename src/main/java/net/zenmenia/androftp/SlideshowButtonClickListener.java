/*
 * Hides the viewer's controls, then opens the dialog that asks for the slideshow interval.
 */
package net.zenmenia.androftp;

import android.view.View;

/** The slideshow button: opens the slide interval dialog. */
class SlideshowButtonClickListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    SlideshowButtonClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideControls();
        ImageViewerActivity.showIntervalDialog(this.activity);
    }
}
