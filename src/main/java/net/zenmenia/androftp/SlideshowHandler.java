/*
 * Drives the image viewer's slideshow through two delayed messages on the activity's
 * slideshowHandler: 0 advances a page, and 1 waits for the current image to finish loading.
 */
package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SlideshowHandler extends Handler {
    final ImageViewerActivity activity;

    SlideshowHandler(ImageViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Moves to the next picture.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Play slideshow
                if (!this.activity.slideshowRunning) return;
                if (!this.activity.loadingQueue.contains(this.activity.viewPager.getCurrentItem())) {
                    // Wraps to the first image after the last: with 5 URLs, position 4 goes to 0.
                    int nextPosition = (this.activity.viewPager.getCurrentItem() + 1) % this.activity.imageUrls.length;

                    this.activity.viewPager.setCurrentItem(nextPosition);
                    this.activity.slideshowHandler.sendEmptyMessageDelayed(0, this.activity.slideshowDelay);
                    Log.v("ImageViewerActivity", "Try Playing " + nextPosition);
                } else {
                    Log.v("ImageViewerActivity", "MSG_PLAY_SLIDE  wait loading.." + this.activity.viewPager.getCurrentItem());
                    // The current image is still in the loading queue, so poll again in 500 ms
                    // instead of advancing.
                    this.activity.slideshowHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            case 1:
                // processing load Queue
                if (!this.activity.loadingQueue.contains(this.activity.viewPager.getCurrentItem())) {
                    Log.v("ImageViewerActivity", "Loading done " + this.activity.viewPager.getCurrentItem());
                    // Once loaded, the next advance waits the full slideshowDelay; until then this
                    // message re-checks every second.
                    this.activity.slideshowHandler.sendEmptyMessageDelayed(0, this.activity.slideshowDelay);
                } else {
                    Log.v("ImageViewerActivity", "Loading wait " + this.activity.viewPager.getCurrentItem());
                    this.activity.slideshowHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
        }
    }
}
