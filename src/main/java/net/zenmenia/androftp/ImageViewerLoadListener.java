/*
 * Ties one image viewer page's load to its spinner and to the activity's loading bookkeeping. A
 * started load shows the spinner, adds the position to the activity's queue and calls startLoading
 * for the view; completion or failure hides the spinner, removes the position and calls
 * stopLoading. A failure also shows the bad thumbnail in the view.
 */
package net.zenmenia.androftp;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldeza.imageviewer.widget.ImageViewTouch;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageViewerLoadListener extends SimpleImageLoadingListener {
	final ImagePagerAdapter owner;
	/**
	 * Index into owner.paths, used for the log lines and as the queue key.
	 */
	final int position;
	final ProgressBar progressBar;
	final ImageViewTouch imageView;

	ImageViewerLoadListener(ImagePagerAdapter owner, int position, ProgressBar bar, ImageViewTouch view) {
		this.owner = owner;
		this.position = position;
		progressBar = bar;
		imageView = view;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap result) {
		// Logs the adapter's path for this position rather than imageUri.
		Log.v("ImageViewerActivity","onLoadingComplete: " + owner.paths[position]);
		progressBar.setVisibility(View.GONE);

		// The position leaves the loading queue on both completion and failure, matching the add
		// in onLoadingStarted.
		ImageViewerActivity.removeLoadingQueue(owner.activity,position);

		MainApplication.getInstance().stopLoading(imageView);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
		ImageViewerActivity.removeLoadingQueue(owner.activity,position);
		// The placeholder is set directly and centred with FIT_CENTER, whatever scale the view
		// had.
		imageView.setImageResource(R.drawable.bad_thumb);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		MainApplication.getInstance().stopLoading(imageView);

		Log.v("ImageViewerActivity", "onLoadingFailed: " + owner.paths[position]);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		Log.v("ImageViewerActivity", "onLoadingStarted: " + owner.paths[position]);
		progressBar.setVisibility(View.VISIBLE);

		ImageViewerActivity.addLoadingQueue(owner.activity,position);
		MainApplication.getInstance().startLoading(imageView);
	}
}
