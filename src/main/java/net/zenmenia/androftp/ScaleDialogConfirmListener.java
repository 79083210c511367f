/*
 * Confirm button for the image wall settings: it turns the checked radio button into a scale type,
 * using the same codes that ImageWallAdapter maps to FIT_XY, CENTER_CROP and FIT_CENTER. It then
 * passes the picked row and column counts with that type to the dialog's listener and dismisses
 * the dialog.
 */
package net.zenmenia.androftp;

import android.view.View;
import android.widget.RadioGroup;

import com.peldeza.widget.numberpicker.NumberPicker;

class ScaleDialogConfirmListener implements View.OnClickListener {
	final ImageWallDialog dialog;
	final RadioGroup modeGroup;
	final NumberPicker rowPicker;
	final NumberPicker columnPicker;

	ScaleDialogConfirmListener(ImageWallDialog dialog, RadioGroup modeGroup, NumberPicker rowPicker,
			NumberPicker columnPicker) {
		this.dialog = dialog;
		this.modeGroup = modeGroup;
		this.rowPicker = rowPicker;
		this.columnPicker = columnPicker;
	}

	@Override
	public void onClick(View v) {
		// With no button checked or an unknown id, centre crop (1) is used.
		int scaleType = 1;
		switch (modeGroup.getCheckedRadioButtonId()) {
		case R.id.centercropradio:
			scaleType = 1;
			break;
		case R.id.fitradio:
			scaleType = 2;
			break;
		case R.id.stretchradio:
			scaleType = 0;
			break;
		}
		dialog.listener.onWallSet(rowPicker.getValue(), columnPicker.getValue(), scaleType);
		dialog.getDialog().dismiss();
		dialog.dismiss();
	}
}
