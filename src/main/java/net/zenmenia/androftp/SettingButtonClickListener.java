package net.zenmenia.androftp;

import android.view.View;

/** The setting button: opens the image wall settings dialog. */
class SettingButtonClickListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    SettingButtonClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the overlay controls first, then opens the settings dialog.
        this.activity.hideControls();
        ImageViewerActivity.showSettingDialog(this.activity);
    }
}
