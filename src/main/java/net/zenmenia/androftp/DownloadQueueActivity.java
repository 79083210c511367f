/*
 * Shows a TransferFragment in the simple_fragment container when the application holds a session.
 * Without a session, it lets MainApplication handle the case and finishes before any layout is
 * set. Each creation overwrites the static fragmentManager with this activity's support fragment
 * manager.
 */
package net.zenmenia.androftp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.zenmenia.androftp.transfer.TransferFragment;

public class DownloadQueueActivity extends AppCompatActivity {
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (MainApplication.getInstance().getSession() == null) {
        	MainApplication.getInstance().handleMissingSession();
    		finish();
    		// Returning here keeps a finishing activity from inflating the layout and adding the
    		// fragment.
    		return;
    	}
        
        setContentView(R.layout.fragment_layout);

        fragmentManager = getSupportFragmentManager();

        TransferFragment transferFragment = new TransferFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.simple_fragment, transferFragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.v("DownloadQueueActivity", "onConfigurationChanged");
    }
}
