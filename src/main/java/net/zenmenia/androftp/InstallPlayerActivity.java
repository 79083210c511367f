/*
 * Shows a confirmation dialog offering to install a player app, configured from the launching
 * intent. onCreate reads the intent's "path" extra and its action. Only one action string is
 * accepted, and it selects the dialog's title, message and market URL; a missing or different
 * action ends the activity with RESULT_CANCELED before any layout is set. The dialog width comes
 * from AppUtils, and the OK and cancel buttons get listeners built with this activity.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import net.zenmenia.androftp.util.AppUtils;

public class InstallPlayerActivity extends Activity {
	
	/**
	 * Package-visible, so classes in this package can read them; marketUrl stays null when
	 * onCreate exits early.
	 */
	String marketUrl;
	String sourcePath;
	
	private int titleResId;
	private int messageResId;
	
	//=========================================================================
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.v("InstallPlayerActivity", "onConfigurationChanged");
	}
	
	//=========================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        final String action = intent.getAction();
        
		// Read before the action check, so it is set even on a cancelled launch; it is null when
		// the intent has no "path" extra.
		sourcePath = intent.getStringExtra("path");
        
        if ( action == null ) {
        	Log.v("InstallPlayerActivity", "no action?");
        	setResult(RESULT_CANCELED);
        	finish();
        	return;
        }
        
        if ( action.equals("com.mori.action.install.innoplayer") ) {
        	titleResId = R.string.dlg_title_download_player;
        	messageResId =  R.string.dlg_text_confirm_download_player;
        	marketUrl = "market://details?id=com.peldeza.innoplayer";
        } else {
        	Log.v("InstallPlayerActivity", "unknown action? " + action);
        	setResult(RESULT_CANCELED);
        	finish();
        	return;
        }
        
        setContentView(R.layout.dlg_common);
        
        final View layoutView = findViewById(R.id.container);

        // The container's existing params are edited and reapplied, so only the width changes.
        ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
        layoutParams.width = AppUtils.getPreferredSize(this);
        layoutView.setLayoutParams(layoutParams);
        
		((TextView)findViewById(R.id.text_install_title)).setText(titleResId);
		((TextView)findViewById(R.id.text_install_msg)).setText(messageResId);
        
        findViewById(R.id.btn_dlg_ok).setOnClickListener(new InstallPlayerOkListener(this));
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(new InstallPlayerCancelListener(this));
        
	}
	
}
