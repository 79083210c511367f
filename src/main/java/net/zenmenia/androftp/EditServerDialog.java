/*
 * Lets the user create a server entry or edit an existing one in a non-cancelable dialog.
 * newInstance copies the entry's fields into the arguments of one shared fragment. onCreateDialog
 * rebuilds a ConnectionInfo from those arguments, fills the form, wires the focus and logon-type
 * listeners, and hands the form views and that ConnectionInfo to EditServerSaveListener for the OK
 * button. Missing arguments mean create mode, in which the save listener gets a null
 * ConnectionInfo. When the fragment is destroyed it notifies the host, which must be an
 * InnoFTPClientActivity.
 */
package net.zenmenia.androftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zenmenia.androftp.model.ConnectionInfo;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;
import net.zenmenia.androftp.util.AppUtils;

public class EditServerDialog extends DialogFragment {
    private static EditServerDialog sInstance;
    boolean isEditing = false;

    /**
     * Returns the single shared instance. With an existing instance, null clears its arguments so
     * the next dialog opens in create mode, and a non-null entry replaces them. A new instance
     * given null keeps its arguments unset, which also means create mode.
     */
    static EditServerDialog newInstance(ConnectionInfo connectionInfo) {
        Log.v("EditServerDialog","newInstance: " + connectionInfo);
        if (sInstance != null) {
            if (connectionInfo == null) {
                sInstance.setArguments(null);
            } else {
                putServerArguments(connectionInfo);
            }
        } else {
            sInstance = new EditServerDialog();
            putServerArguments(connectionInfo);
        }

        return sInstance;
    }

    /**
     * Stores protocol and logon type as enum ordinals and the server index narrowed to int;
     * onCreateDialog reads them back under the same keys. Does nothing when either the entry or
     * the shared instance is null.
     */
    private static void putServerArguments(ConnectionInfo connectionInfo) {
        if (connectionInfo != null && sInstance != null) {
            Bundle arguments = new Bundle();
            arguments.putString("name", connectionInfo.getName());
            arguments.putString("host", connectionInfo.getHost());
            arguments.putInt("port", connectionInfo.getPort());
            arguments.putInt("protocol", connectionInfo.getProtocol().ordinal());
            arguments.putInt("logontype", connectionInfo.getUserType().ordinal());
            arguments.putString("username", connectionInfo.getPassword());
            arguments.putString("password", connectionInfo.getUsername());
            arguments.putInt("serverindex", (int) connectionInfo.getServerIndex());
            sInstance.setArguments(arguments);
        }
    }

    /**
     * Whitespace counts as content: "  " is not blank, only null and "" are.
     */
    public boolean isBlank(String s) {
        return (s == null) || (s.length() < 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("EditServerDialog","onCreateDialog");
        // Only the presence of arguments picks edit mode; the new ConnectionInfo is filled from
        // the arguments further down.
        ConnectionInfo connectionInfo = null;
        if (getArguments() != null) {
            connectionInfo = new ConnectionInfo();
        }
        Log.v("EditServerDialog","onCreateDialog" + connectionInfo);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.edit_server, null);

        AppUtils.isSupported();
        final TextView txt_server_name = dialogView.findViewById(R.id.txt_server_name);
        final TextView txt_server_host = dialogView.findViewById(R.id.txt_server_host);
        final TextView txt_server_port = dialogView.findViewById(R.id.txt_server_port);

        final TextView txt_username = dialogView.findViewById(R.id.txt_server_username);
        final TextView txt_password = dialogView.findViewById(R.id.txt_server_password);

        final RadioButton rdo_logontype_anonymous = dialogView.findViewById(R.id.rdo_logontype_anonymous);
        final RadioButton rdo_logontype_normal = dialogView.findViewById(R.id.rdo_logontype_normal);

        final Spinner spn_protocols = dialogView.findViewById(R.id.spn_protocols);

        // Create mode keeps this default; edit mode overwrites it with the stored port.
        txt_server_port.setText(R.string.default_port);

        // Request focus to host
        txt_server_host.requestFocus();

        // Add listener for editing
        txt_server_name.setOnEditorActionListener(new FocusOnImeDoneListener(this, txt_server_host));
        txt_server_name.setOnFocusChangeListener(new FocusResetListener(this));

        // Each field's listener is given the view that follows it in the form: name to host, host
        // to port, port to the normal-logon radio and username, username to password.
        txt_server_host.setOnEditorActionListener(new FocusOnEnterListener(this, txt_server_port));
        txt_server_host.setOnKeyListener(new CopyTextOnKeyListener(this, txt_server_name, txt_server_host));

        txt_server_port.setOnEditorActionListener(new RadioCheckedFocusListener(this, rdo_logontype_normal, txt_username));

        txt_username.setOnEditorActionListener(new FocusOnSubmitListener(this, txt_password));
        txt_password.setOnEditorActionListener(new NoOpEditorActionListener(this));

        rdo_logontype_anonymous.setOnClickListener(new ClearFieldsClickListener(this, txt_username, txt_password));
        rdo_logontype_normal.setOnClickListener(new EnableViewsClickListener(this, txt_username, txt_password));

        // Create mode: empty fields, plain FTP in the spinner, and normal logon with both
        // credential fields enabled.
        if (connectionInfo == null) {
            isEditing = false;
            // clear fields
            txt_server_name.setText(null);
            txt_server_host.setText(null);
            txt_username.setText(null);
            txt_password.setText(null);
            // initialize spinner
            spn_protocols.setSelection(FtpSecurityMode.FTP_NORMAL.getValue());
            // Make normal connection
            rdo_logontype_anonymous.setChecked(false);
            rdo_logontype_normal.setChecked(true);

            // initialize enabled state
            txt_username.setEnabled(true);
            txt_password.setEnabled(true);
        } else {
            //get value from arguments
            connectionInfo.setName(getArguments().getString("name"));
            connectionInfo.setHost(getArguments().getString("host"));
            connectionInfo.setPort(getArguments().getInt("port"));
            // Protocol travels as an int ordinal and is turned back into a type by
            // FtpClient.ftpTypeOf; the spinner is later set from that type's ordinal, so spinner
            // positions follow the enum order.
            connectionInfo.setProtocol(FtpClient.ftpTypeOf(getArguments().getInt("protocol")));
            // Only an ordinal equal to ANONYMOUS gives anonymous logon; any other stored value,
            // including one out of range, becomes NORMAL.
            connectionInfo.setUserType(getArguments().getInt("logontype") == UserType.ANONYMOUS.ordinal() ? UserType.ANONYMOUS : UserType.NORMAL);
            connectionInfo.setUsername(getArguments().getString("password"));
            connectionInfo.setPassword(getArguments().getString("username"));
            connectionInfo.setServerIndex(getArguments().getInt("serverindex"));

            //set to fields
            txt_server_name.setText(connectionInfo.getName());
            txt_server_host.setText(connectionInfo.getHost());
            txt_server_port.setText(Integer.toString(connectionInfo.getPort()));
            spn_protocols.setSelection(connectionInfo.getProtocol().ordinal());
            //select logon type
            if (connectionInfo.getUserType() == UserType.ANONYMOUS) {
                // Anonymous logon empties and disables both credential fields.
                rdo_logontype_anonymous.setChecked(true);
                rdo_logontype_normal.setChecked(false);
                // Clear username and password
                txt_username.setText("");
                txt_password.setText("");

                txt_username.setEnabled(false);
                txt_password.setEnabled(false);
            } else {
                rdo_logontype_anonymous.setChecked(false);
                rdo_logontype_normal.setChecked(true);

                // initialize username and password
                txt_username.setText(connectionInfo.getPassword());
                txt_password.setText(connectionInfo.getUsername());

                txt_username.setEnabled(true);
                txt_password.setEnabled(true);
            }
        }

        // Back presses and outside taps cannot dismiss the dialog, so it closes only through
        // Cancel or OK. OK passes the form views and the ConnectionInfo, null in create mode, to
        // EditServerSaveListener.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.create_new_server_title)
                .setView(dialogView)
                .setPositiveButton(
                        android.R.string.ok,
                        new EditServerSaveListener(this, connectionInfo, txt_server_name, txt_server_host,
                                txt_server_port, rdo_logontype_anonymous, txt_username, txt_password, spn_protocols))
                .setNegativeButton(
                        android.R.string.cancel,
                        new NegativeClickListener(this))
                .create();
    }

    @Override
    public void onDestroy() {
        // The cast throws ClassCastException unless the host activity is an InnoFTPClientActivity.
        Log.v("EditServerDialog","onDestroy");
        ((InnoFTPClientActivity) getActivity()).onEditServerDialogDestroyed();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.v("EditServerDialog","onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.v("EditServerDialog","onResume");
        super.onResume();
    }

}
