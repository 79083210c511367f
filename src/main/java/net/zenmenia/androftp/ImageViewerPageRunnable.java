/*
 * Jumps the image pager to a given page if that page exists, then refreshes the pager adapter.
 */
package net.zenmenia.androftp;

/** Moves the pager to a specific page. */
class ImageViewerPageRunnable implements Runnable {
    final ImageViewerActivity activity;
    final int position;

    ImageViewerPageRunnable(ImageViewerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // Skips the move for a negative position, a missing pager, or a position at or past the
        // adapter count; with 3 pages, position 3 is ignored.
        if (this.position >= 0 && this.activity.viewPager != null && this.activity.viewPager.getAdapter().getCount() > this.position) {
            this.activity.viewPager.setCurrentItem(this.position);
        }
        // reload..
        if (this.activity.pagerAdapter != null) {
            // The refresh runs even when the move was skipped.
            this.activity.pagerAdapter.notifyDataSetChanged();
        }
    }
}
