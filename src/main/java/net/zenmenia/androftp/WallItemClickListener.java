package net.zenmenia.androftp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class WallItemClickListener implements AdapterView.OnItemClickListener {
	final ImageWallActivity activity;
	final int position;

	WallItemClickListener(ImageWallActivity activity, int subposition) {
		this.activity = activity;
		position = subposition;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int rowid, long id) {
		// Each row holds rowCount items. Column position 2, row 3 and rowCount 4 give index 14
		// into imageUrls.
		int pos = position + rowid * activity.rowCount;

		Log.v("ImageWallActivity", "onItemClick: " + rowid + ":" + activity.imageUrls[pos]);

		Intent result = new Intent();
		// The caller reads the chosen image index from the pos extra.
		result.putExtra("pos", pos);

		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
