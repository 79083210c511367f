/*
 * Runnable that hides the image viewer's on-screen controls, calling the activity's hideControls
 * on whatever thread runs it.
 */
package net.zenmenia.androftp;

class HideControlsRunnable implements Runnable {
    final ImageViewerActivity activity;

    HideControlsRunnable(ImageViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Hides the controls.
     */
    @Override
    public void run() {
        this.activity.hideControls();
    }
}
