/*
 * Shows a non-cancelable progress dialog naming the host being connected to, with a scrolling list
 * of log lines under it. newInstance hands out one shared instance and sets its host name before
 * it is shown. onCreateDialog builds the views and the adapter, and appendDetails adds lines to
 * that adapter afterwards, so it needs onCreateDialog to have run first.
 */
package net.zenmenia.androftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zenmenia.androftp.util.AppUtils;

public class ConnectingDialog extends DialogFragment {
    private static ConnectingDialog sInstance;
    private String hostName;
    private TextView connectingText;
    private ConnectingDetailsAdapter adapter;
    private ListView detailsList;

    /**
     * Reuses the one static instance, so a later call replaces the host name that the next
     * onCreateDialog shows.
     */
    static ConnectingDialog newInstance(String hostName) {
        if (sInstance == null) {
            sInstance = new ConnectingDialog();
        }
        sInstance.hostName = hostName;
        return sInstance;
    }

    /**
     * Appends a logging text to the progress list.
     */
    public void appendDetails(String text) {
        if (text == null) {
            return;
        }

        // This may contain multiple lines.  Break these up and reformat.
        text = text.replace("\\n", "moribreak");
        String[] lines = text.split("moribreak");

        for (String line : lines) {
            this.adapter.items.add(line.trim());
        }

        this.adapter.notifyDataSetChanged();
        //Scroll to the last item.
        detailsList.smoothScrollToPosition(adapter.getCount() - 1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling also closes the host activity.
        this.getActivity().finish();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View dialogView = inflater.inflate(R.layout.connecting_dialog, null);

        AppUtils.isSupported();
        this.connectingText = dialogView.findViewById(R.id.connecting_to);
        this.connectingText.setText(this.getActivity().getString(R.string.connecting_dialog_message, hostName));

        this.detailsList = dialogView.findViewById(R.id.connecting_details);
        this.adapter = new ConnectingDetailsAdapter(this, null);
        detailsList.setAdapter(adapter);

        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.connecting_dialog_title)
                .setView(dialogView)
                .create();
    }
}
