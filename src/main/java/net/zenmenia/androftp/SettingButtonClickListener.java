package net.zenmenia.androftp;

import android.view.View;

/** The setting button: opens the image wall settings dialog. */
class SettingButtonClickListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    SettingButtonClickListener(ImageViewerActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View p1) {
        // Hides the overlay controls first, then opens the settings dialog.
        this.activity.hideControls();
        ImageViewerActivity.showSettingDialog(this.activity);
    }
}
