/*
 * Per-cell load listener for the image wall. A started load shows the cell's spinner and calls
 * startLoading on the application for the view; completion or failure hides the spinner and calls
 * stopLoading, so the calls pair up per load.
 */
package net.zenmenia.androftp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WallImageLoadListener extends SimpleImageLoadingListener {
	final ProgressBar progressBar;
	final ImageView imageView;

	WallImageLoadListener(ImageWallAdapter adapter, ProgressBar bar, ImageView view) {
		progressBar = bar;
		imageView = view;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);

		MainApplication.getInstance().stopLoading(imageView);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
		// Overrides the scale type that ImageWallAdapter set, so the placeholder is fitted rather
		// than stretched or cropped.
		imageView.setImageResource(R.drawable.bad_thumb);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		MainApplication.getInstance().stopLoading(imageView);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);

		MainApplication.getInstance().startLoading(imageView);
	}
}
