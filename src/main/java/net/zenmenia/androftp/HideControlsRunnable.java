package net.zenmenia.androftp;

/**
 * Hides the image viewer's controls each time it is run.
 */
class ImageViewerRefreshRunnable implements Runnable {
    final ImageViewerActivity activity;

    ImageViewerRefreshRunnable(ImageViewerActivity act) {
        this.activity = act;
    }

    /**
     * Hides the controls.
     */
    @Override
    public void run() {
        this.activity.hideControls();
    }
}
