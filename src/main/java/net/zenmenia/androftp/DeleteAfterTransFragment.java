package net.zenmenia.androftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import net.zenmenia.androftp.browser.AbstractManagerFragment;
import net.zenmenia.androftp.util.AppUtils;

/**
 * A dialog fragment that asks whether the files should be deleted
 * after the transfer.
 */
public class DeleteAfterTransFragment extends DialogFragment {
    /**
     * The shared instance that newInstance hands out.
     */
    static DeleteAfterTransFragment sInstance;
    private String fileName;
    private int titleResId;
    boolean deleteAfterTransfer = false;

    /**
     * Create a new instance.
     */
    public static DeleteAfterTransFragment newInstance(
            int title, boolean deleteAfter)
    {
        // There should only ever be one of these at a time.
        if (sInstance == null) {
            sInstance = new DeleteAfterTransFragment();
        }
        // The reused instance gets a new title and checkbox value on each call, as arguments so
        // that a fragment the system makes anew keeps them.
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putBoolean("deleteAfter", deleteAfter);
        sInstance.setArguments(args);
        return sInstance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((AbstractManagerFragment) getParentFragment()).finishActionMode();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("DeleteAftTransFragment", "onCreateDialog");
        titleResId = getArguments().getInt("title");
        deleteAfterTransfer = getArguments().getBoolean("deleteAfter");

        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View v = inflater.inflate(R.layout.checkbox, null);

        CheckBox checkBox = v.findViewById(R.id.delete_after_trans);
        // The checkbox starts from deleteAfterTransfer; the field then follows the user's toggles.
        checkBox.setChecked(deleteAfterTransfer);
        checkBox.setOnCheckedChangeListener(new DeleteAfterTransCheckListener(this));

        AppUtils.isSupported();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId);
        builder.setView(v);
        // The message string needs a format placeholder for the file name.
        builder.setMessage(String.format(this.getString(R.string.msg_delete_after_transfer_confirm), fileName));
        builder.setPositiveButton(this.getString(android.R.string.ok), new DeleteConfirmListener(this));
        builder.setNegativeButton(this.getString(android.R.string.cancel), new DeleteCancelListener(this));
        return builder.create();
    }

    @Override
    public void onDestroy() {
        Log.v("DeleteAftTransFragment", "onDestroy");
        super.onDestroy();
    }
}
