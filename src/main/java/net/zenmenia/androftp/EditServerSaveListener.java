/*
 * Validates and saves the server form when the dialog button is clicked. The constructor captures
 * the dialog, the server being edited (null for a new one) and each form view. onClick reads every
 * value first, fills a ConnectionInfo step by step, and stops at the first missing field by
 * throwing ValidationException. On success the entry goes to ServerRepository and the activity is
 * told through onServerSaved; on failure a cancelable alert shows the exception's message string.
 */
package net.zenmenia.androftp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.zenmenia.androftp.model.ConnectionInfo;
import net.zenmenia.androftp.model.ServerRepository;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;

class EditServerSaveListener implements DialogInterface.OnClickListener {

	final EditServerDialog dialog;
	final ConnectionInfo server;
	final TextView nameView;
	final TextView hostView;
	final TextView passwordView;
	final TextView usernameView;
	final RadioButton anonymousRadio;
	final TextView portView ;
	final Spinner protocolSpinner; 

	EditServerSaveListener(EditServerDialog dialog, ConnectionInfo server, 
			TextView nameView, TextView hostView, TextView portView, RadioButton anonymousRadio, TextView usernameView, TextView passwordView, Spinner protocolSpinner ) {
		this.dialog = dialog;
		this.server = server;
		this.nameView = nameView;
		this.hostView = hostView;
		this.portView = portView;
		this.passwordView = passwordView;
		this.usernameView = usernameView;
		this.anonymousRadio = anonymousRadio;
		this.protocolSpinner = protocolSpinner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		ValidationException ex = null;
		ConnectionInfo target = server;
		String name = nameView.getText().toString();
		String hostName = hostView.getText().toString();
		String portText = portView.getText().toString();
		boolean anonymous = anonymousRadio.isChecked();
		String username = usernameView.getText().toString();
		String password = passwordView.getText().toString();
		// The spinner position is turned into a security mode by FtpClient.ftpTypeOf, so the
		// result depends on the spinner's item order.
		FtpSecurityMode protocol = FtpClient.ftpTypeOf(protocolSpinner.getSelectedItemPosition());
		
		Log.v("EditServerDialog", "onSave newserver:" + name);
		Log.v("EditServerDialog", "onSave serverhost:" +hostName);
		Log.v("EditServerDialog", "onSave serverport:" + portText);
		Log.v("EditServerDialog", "onSave isAnonymous:" + anonymous);

		// save the values
		try {
			// A null server means a new entry; only new entries get serverIndex -1, and edited
			// ones keep theirs.
			if(target == null)
			{
				target = new ConnectionInfo();
				target.setServerIndex(-1L);
			}

			name = name.trim();
			// A blank name falls back to the host text as typed, before the host is trimmed; for
			// example, name "  " with host "h1" stores "h1" as the name.
			if (dialog.isBlank(name)) {
				name = hostName;
			}

			target.setName(name);

			hostName = hostName.trim();
			if (dialog.isBlank(hostName)) {
				// Setters already called on an existing server object keep their new values when a
				// later check throws.
				throw new ValidationException(dialog, R.string.server_manager_error_host_required );
			}

			target.setHost(hostName);
			
			portText = portText.trim();
			if (dialog.isBlank(portText)) {
				// Blank and non-numeric port text both use the default_port string resource; for
				// example, "21a" makes Integer.valueOf throw and is replaced.
				target.setPort(Integer.valueOf( dialog.getActivity().getString( R.string.default_port)));
			} else {
				try{
					target.setPort(Integer.valueOf(portText));
				} catch(Exception e)
				{
					target.setPort(Integer.valueOf( dialog.getActivity().getString( R.string.default_port)));
				}
			}
			
			target.setProtocol(protocol);
			
			// Anonymous entries have their stored credentials cleared. Otherwise both fields must
			// be non-blank, and they are checked in order, so a blank username is reported before
			// a blank password.
			if (anonymous) {
				target.setUserType(UserType.ANONYMOUS);
				target.setPassword(null);
				target.setUsername(null);
			}else{
				target.setUserType(UserType.NORMAL);
				
				if( dialog.isBlank(username) )
					throw new ValidationException(dialog, R.string.server_manager_error_username_required );
				target.setPassword(username);
				
				if( dialog.isBlank(password) )
					throw new ValidationException(dialog, R.string.server_manager_error_password_required );
				target.setUsername(password);
			}

			ServerRepository.getInstance( dialog.getActivity() ).saveServer(target);

			((InnoFTPClientActivity) dialog.getActivity()).onServerSaved(target);
			// Only reached when every check passed; returning here skips the error alert below.
			return;
		} catch (ValidationException vex) {
			ex = vex;
		}
		// display error
		AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getActivity());
		// ex is non-null here because the try block either returns or assigns ex in the catch. The
		// Close button has no listener, so it only dismisses the alert.
		alert.setMessage(dialog.getString(ex.errorResId));
		alert.setCancelable(true);
		alert.setNeutralButton("Close", null);
		alert.create().show();
	}
}
