/*
 * Each time the pager settles on a page, the viewer's title changes to that image's name.
 */
package net.zenmenia.androftp;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the viewer's title on the name of the image shown.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ImageViewerActivity activity;

	PageChangeListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes page positions follow the order of imageUrls.
		activity.setImageTitle(activity.imageUrls[position]);
	}
}
