/*
 * Builds a dialog fragment that lets the user pick a wall grid of rows and columns, each from 1 to
 * 5, plus an image scale type. Grid and scale values arrive in the argument bundle, and zero
 * values are replaced by integer resources. The hosting activity must implement ImageWallListener,
 * which is captured on attach. ScaleDialogConfirmListener handles confirmation using the pickers
 * and radio group, DialogCancelListener handles the cancel button, and BackKeyListener receives
 * key events.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.peldeza.widget.numberpicker.NumberPicker;

public class ImageWallDialog extends DialogFragment {
	/**
	 * newInstance reuses this single static fragment, so every call replaces the arguments of the
	 * same object and returns it.
	 */
	private static ImageWallDialog instance = null;
	
	public static ImageWallDialog newInstance(Bundle args) {
		
		if( instance == null ) instance = new ImageWallDialog();
		
		instance.setArguments(args);
		
		return instance;
	}

	public ImageWallDialog() {
	}
	
	ImageWallListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails at attach time, so an activity that does not implement
			// ImageWallListener cannot host this dialog.
			listener = (ImageWallListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + "onLstItemSelected");
		}

		setCancelable(false);
	}


	@Override
	public Dialog onCreateDialog(Bundle state) {
		int row = getArguments().getInt( "imageviewer.row" );
		int column = getArguments().getInt( "imageviewer.column" );
		int scaleType = getArguments().getInt("imageviewer.scaletype");  
		
		// getInt returns 0 for a missing key, so absent or zero row and column values take the
		// resource defaults.
		if( row== 0 ) {
			row = getResources().getInteger( R.integer.wall_image_number ) ;
		}
		
		if( column == 0) {
			column = getResources().getInteger( R.integer.wall_image_height_denominator ) ;
		}

		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_set_image_wall);
		
		final NumberPicker rowPicker = dialog.findViewById(R.id.numberPicker_x);
		final NumberPicker columnPicker = dialog.findViewById(R.id.numberPicker_y);
		rowPicker.setMaxValue(5);
		rowPicker.setMinValue(1);
		rowPicker.setValue(row);
        
		columnPicker.setMaxValue(5);
		columnPicker.setMinValue(1);
		columnPicker.setValue(column);

		final RadioGroup scaleGroup = dialog.findViewById(R.id.imagescale_radiogroup);
		
		// unknown scale types fall back to id 1
		int checkedId= 1;
		// Scale types 0, 1 and 2 select the stretch, center-crop and fit radio buttons
		// respectively.
		switch(scaleType) {
			case 0: checkedId = R.id.stretchradio; break;
			case 1: checkedId = R.id.centercropradio; break;
			case 2: checkedId = R.id.fitradio; break;
		}
		
		scaleGroup.check(checkedId);

		final Button okButton = dialog.findViewById( R.id.btn_dlg_ok );
		okButton.requestFocus();
		okButton.setOnClickListener(new ScaleDialogConfirmListener(this, scaleGroup, rowPicker, columnPicker));
		
		final Button cancelButton = dialog.findViewById( R.id.btn_dlg_cancel );
		cancelButton.setOnClickListener( new DialogCancelListener(this) );
		
		// Non-cancelable, so back presses and outside touches do not close the dialog by default;
		// the key listener set next sees key events instead.
		setCancelable(false);
		
		dialog.setOnKeyListener(new BackKeyListener(this) );
		
		okButton.requestFocus();
		
		return dialog;
	}
	
}
