package net.zenmenia.androftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A single shared dialog listing the slide interval choices. The host activity must implement
 * IntResultListener.
 */
public class SlideIntervalDialog extends DialogFragment {
    private static SlideIntervalDialog sInstance;

    IntResultListener listener;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SlideIntervalDialog getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new SlideIntervalDialog();
            return sInstance;
        }
    }

    /**
     * A host without IntResultListener fails here at attach, not later when an item is picked.
     * Because it is not cancelable, the dialog closes only by choosing an item.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented
        // the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (IntResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement onLstItemSelected");
        }
        // Do not dismiss when outside is touched.
        setCancelable(false);
    }

    /**
     * Drops the host, so the shared instance keeps no activity that has gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] intervalLabels = getResources().getStringArray(R.array.slide_interval_list);

        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setItems(intervalLabels, new ChoiceDialogClickListener(this))
                .create();
    }
}
