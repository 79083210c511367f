/*
 * Pages through an array of image paths, one zoomable image view per page. Each page is inflated
 * from the pager item layout, added to the ViewPager and handed to the activity's image loader
 * with an ImageViewerLoadListener that knows its position and spinner; destroyItem removes the
 * view again. Creating the adapter clears the activity's loading queue, and no pager state is
 * saved or restored.
 */
package net.zenmenia.androftp;

import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldeza.imageviewer.widget.ImageViewTouch;

class ImagePagerAdapter extends PagerAdapter {
	final ImageViewerActivity activity;
	/**
	 * Must be non-null: getCount returns its length and each page loads paths[position].
	 */
	String[] paths;
	private LayoutInflater inflater;
	DisplayMetrics metrics;

	ImagePagerAdapter(ImageViewerActivity activity, String[] paths) {
		this.activity = activity;
		this.paths = paths;
		inflater = activity.getLayoutInflater();
		// Resets the queue that the load listeners add positions to and remove them from.
		ImageViewerActivity.clearLoadingQueue(activity);
		
		metrics = activity.getResources().getDisplayMetrics();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View imageLayout = inflater.inflate(R.layout.pager_image_item, null);
		ImageViewTouch imageView = imageLayout.findViewById(R.id.image);
		ProgressBar spinner = imageLayout.findViewById(R.id.loading);

		imageView.setDoubleTapEnabled(true);
		imageView.setMinZoom(1.0f);

		// Cancels any display task still bound to this view before a new one starts.
		activity.imageLoader.cancelDisplayTask(imageView);

		// Caps the view at 1.5 times the screen: a 1080x1920 display gives a maximum of 1620x2880
		// pixels.
		imageView.setMaxWidth((int) ((float)metrics.widthPixels* 1.5f));
		imageView.setMaxHeight((int) ((float)metrics.heightPixels* 1.5f));

		activity.imageLoader.displayImage(paths[position], imageView,
				activity.imageOptions, new ImageViewerLoadListener(this, position, spinner,
						imageView));

		((ViewPager) container).addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so equality with the view decides
		// ownership.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		// Null saves nothing, which matches the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View container) {}
}
