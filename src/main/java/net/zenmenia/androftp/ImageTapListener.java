/*
 * Gesture listener for the image viewer: each single tap shows the activity's controls, passing
 * 3000, and returns the superclass result, so the tap is not consumed.
 */
package net.zenmenia.androftp;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageTapListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewerActivity activity;

	ImageTapListener(ImageViewerActivity activity, PageChangeListener pageChangeListener) {
		this.activity = activity;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("ImageViewerActivity","onSingleTapUp");
		activity.showControls(3000);
		return super.onSingleTapUp(e);
	}
}
