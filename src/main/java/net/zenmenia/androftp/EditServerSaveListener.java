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

/**
 * Copies the edit-server fields into a ConnectionInfo, creating one when none is being edited. A
 * validation failure shows its message in an alert and nothing is saved.
 */
class EditServerSaveListener implements DialogInterface.OnClickListener {

	final EditServerDialog host;
	final ConnectionInfo server;
	final TextView nameView;
	final TextView hostView;
	final TextView passwordView;
	final TextView usernameView;
	final RadioButton anonymousRadio;
	final TextView portView ;
	final Spinner protocolSpinner; 

	EditServerSaveListener(EditServerDialog host, ConnectionInfo server, 
			TextView nameView, TextView hostView, TextView portView, RadioButton anonymousRadio, TextView usernameView, TextView passwordView, Spinner protocolSpinner ) {
		this.host = host;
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
	public void onClick(DialogInterface dialog_, int which) {

		ValidationException ex = null;
		final EditServerDialog _this = host;
		ConnectionInfo _server = server;
		String newserver_name = nameView.getText().toString();
		String newserver_host = hostView.getText().toString();
		String newserver_port = portView.getText().toString();
		boolean newserver_isAnon = anonymousRadio.isChecked();
		String newserver_username = usernameView.getText().toString();
		String newserver_password = passwordView.getText().toString();
		FtpSecurityMode newserver_protocol = FtpClient.ftpTypeOf(protocolSpinner.getSelectedItemPosition());
		
		Log.v("EditServerDialog", "onSave newserver:" + newserver_name);
		Log.v("EditServerDialog", "onSave serverhost:" +newserver_host);
		Log.v("EditServerDialog", "onSave serverport:" + newserver_port);
		Log.v("EditServerDialog", "onSave isAnonymous:" + newserver_isAnon);

		// save the values
		try {
			// A null server means a new entry; only new entries get serverIndex -1, and edited
			// ones keep theirs.
			if(_server == null)
			{
				_server = new ConnectionInfo();
				_server.setServerIndex(-1L);
			}

			newserver_name = newserver_name.trim();
			// A blank name takes the host text from before it is trimmed, so spaces around the
			// host carry into the name.
			if (_this.isBlank(newserver_name)) {
				newserver_name = newserver_host;
			}

			_server.setName(newserver_name);

			newserver_host = newserver_host.trim();
			// Fields set before a throw stay set on an existing server object, but the repository
			// is not written.
			if (_this.isBlank(newserver_host)) {
				throw new ValidationException(_this, R.string.server_manager_error_host_required );
			}

			_server.setHost(newserver_host);
			
			newserver_port = newserver_port.trim();
			// An empty or unparseable port uses the default_port resource. "21a" and an
			// overflowing "99999999999" both fall back to it, while "-5" parses and is kept.
			if (_this.isBlank(newserver_port)) {
				_server.setPort(Integer.valueOf( _this.getActivity().getString( R.string.default_port)));
			} else {
				try{
					_server.setPort(Integer.valueOf(newserver_port));
				} catch(Exception e)
				{
					_server.setPort(Integer.valueOf( _this.getActivity().getString( R.string.default_port)));
				}
			}
			
			_server.setProtocol(newserver_protocol);
			
			// Anonymous login clears any stored username and password.
			if (newserver_isAnon) {
				_server.setUserType(UserType.ANONYMOUS);
				_server.setPassword(null);
				_server.setUsername(null);
			}else{
				_server.setUserType(UserType.NORMAL);
				
				// Both fields are required for a normal login, and they are checked untrimmed.
				if( _this.isBlank(newserver_username) )
					throw new ValidationException(_this, R.string.server_manager_error_username_required );
				_server.setPassword(newserver_username);
				
				if( _this.isBlank(newserver_password) )
					throw new ValidationException(_this, R.string.server_manager_error_password_required );
				_server.setUsername(newserver_password);
			}

			// Reached only when every check passed; the activity is told after the repository
			// save.
			ServerRepository repository = ServerRepository.getInstance( _this.getActivity() );
			repository.saveServer(_server);

			((InnoFTPClientActivity) _this.getActivity()).onServerSaved(_server);
			return;
		} catch (ValidationException vex) {
			ex = vex;
		}
		// display error
		AlertDialog.Builder ab = new AlertDialog.Builder(_this.getActivity());
		ab.setMessage(_this.getString(ex.errorResId));
		ab.setCancelable(true);
		ab.setNeutralButton("Close", null);
		ab.create().show();
	}
}
