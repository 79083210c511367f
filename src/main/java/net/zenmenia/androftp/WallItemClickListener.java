/*
 * Handles a tap on an image wall row: it computes the image index, returns it as extra "pos" with
 * RESULT_OK and finishes the activity.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class WallItemClickListener implements AdapterView.OnItemClickListener {
	final ImageWallActivity activity;
	/**
	 * Index of this list's first image, added to every computed index.
	 */
	final int listIndex;

	WallItemClickListener(ImageWallActivity activity, int listIndex) {
		this.activity = activity;
		this.listIndex = listIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
		// Each row holds rowCount items. List index 2, row 3 and rowCount 4 give index 14
		// into imageUrls.
		int imageIndex = listIndex + row * activity.rowCount;

		// imageIndex must be below imageUrls.length, or this lookup throws before any result is
		// set.
		Log.v("ImageWallActivity", "onItemClick: " + row + ":" + activity.imageUrls[imageIndex]);

		Intent result = new Intent();
		result.putExtra("pos", imageIndex);

		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
