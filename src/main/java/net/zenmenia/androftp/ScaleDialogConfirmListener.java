package net.zenmenia.androftp;

import android.view.View;
import android.widget.RadioGroup;

import com.peldeza.widget.numberpicker.NumberPicker;

class ScaleDialogConfirmListener implements View.OnClickListener {
	final ImageWallDialog dialog;
	final RadioGroup modeGroup;
	final NumberPicker widthPicker;
	final NumberPicker heightPicker;

	ScaleDialogConfirmListener(ImageWallDialog dialog, RadioGroup modeGroup, NumberPicker width,
			NumberPicker height) {
		this.dialog = dialog;
		this.modeGroup = modeGroup;
		widthPicker = width;
		heightPicker = height;
	}

	@Override
	public void onClick(View v) {
		// Codes: 0 stretch, 1 centre crop, 2 fit. An unmatched selection keeps centre crop.
		int scaletype = 1;
		switch (modeGroup.getCheckedRadioButtonId()) {
		case R.id.centercropradio:
			scaletype = 1;
			break;
		case R.id.fitradio:
			scaletype = 2;
			break;
		case R.id.stretchradio:
			scaletype = 0;
			break;
		}
		dialog.listener.onWallSet(widthPicker.getValue(), heightPicker.getValue(), scaletype);
		dialog.getDialog().dismiss();
		dialog.dismiss();
	}
}
