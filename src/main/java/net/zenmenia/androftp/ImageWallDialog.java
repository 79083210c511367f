package net.zenmenia.androftp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.peldeza.widget.numberpicker.NumberPicker;

/**
 * Picks the image wall's grid size and scale type. The host activity must implement
 * ImageWallListener.
 */
public class ImageWallDialog extends DialogFragment {
	private static ImageWallDialog instance = null;
	
	/**
	 * Always returns the one static instance, with its arguments replaced on each call.
	 */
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
			listener = (ImageWallListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + "onLstItemSelected");
		}

		setCancelable(false);
	}


	@Override
	public Dialog onCreateDialog(Bundle state) {
		int myCol = getArguments().getInt( "imageviewer.row" );
		int myRow = getArguments().getInt( "imageviewer.column" );
		int myScaleType = getArguments().getInt("imageviewer.scaletype");  
		
		// Bundle.getInt returns 0 for an absent key, so a missing or zero value takes the resource
		// default.
		if( myCol== 0 ) {
			myCol = getResources().getInteger( R.integer.wall_image_number ) ;
		}
		
		if( myRow == 0) {
			myRow = getResources().getInteger( R.integer.wall_image_height_denominator ) ;
		}

		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_set_image_wall);
		
		final NumberPicker np_x = (NumberPicker)dialog.findViewById(R.id.numberPicker_x);
		final NumberPicker np_y = (NumberPicker)dialog.findViewById(R.id.numberPicker_y);
		// Both pickers allow only 1 through 5.
		np_x.setMaxValue(5);
		np_x.setMinValue(1);
		np_x.setValue(myCol);
        
		np_y.setMaxValue(5);
		np_y.setMinValue(1);
		np_y.setValue(myRow);

		final RadioGroup radioscale = (RadioGroup)dialog.findViewById(R.id.imagescale_radiogroup);
		
		// unknown scale types fall back to id 1
		int radioid= 1;
		switch(myScaleType) {
			case 0: radioid = R.id.stretchradio; break;
			case 1: radioid = R.id.centercropradio; break;
			case 2: radioid = R.id.fitradio; break;
		}
		
		radioscale.check(radioid);

		final Button okbtn = (Button)dialog.findViewById( R.id.btn_dlg_ok );
		okbtn.requestFocus();
		okbtn.setOnClickListener(new ScaleDialogConfirmListener(this, radioscale, np_x, np_y));
		
		final Button cancelbtn = (Button)dialog.findViewById( R.id.btn_dlg_cancel );
		cancelbtn.setOnClickListener( new DialogCancelListener(this) );
		
		// The dialog can't be cancelled by back or by an outside touch; key presses go to
		// BackKeyListener.
		setCancelable(false);
		
		dialog.setOnKeyListener(new BackKeyListener(this) );
		
		okbtn.requestFocus();
		
		return dialog;
	}
	
}
