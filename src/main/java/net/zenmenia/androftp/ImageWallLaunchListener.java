/*
 * Opens the image wall screen for the viewer's images, hiding the viewer's controls first.
 */
package net.zenmenia.androftp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ImageWallLaunchListener implements View.OnClickListener {
    final ImageViewerActivity activity;

    ImageWallLaunchListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideControls();

        // The current page index selects both the intent's data URL and the start position; the
        // full URL array, the wall's row and column counts and the scale type go along as extras.
        int currentItem = this.activity.viewPager.getCurrentItem();

        Intent intent = new Intent();
        intent.setClass(this.activity, ImageWallActivity.class);
        intent.setData(Uri.parse(this.activity.imageUrls[currentItem]));
        intent.putExtra("strings", this.activity.imageUrls);
        intent.putExtra("position", currentItem);
        intent.putExtra("row", this.activity.row);
        intent.putExtra("column", this.activity.column);
        intent.putExtra("scaletype", this.activity.scaleType);

        // Started for a result with request code 0, so the viewer's onActivityResult receives what
        // the wall returns.
        this.activity.startActivityForResult(intent, 0);
    }
}
