/*
 * Main connected screen with one tab per MainTab value. onCreate copies connection settings from
 * the launching intent into a bundle, hands it to MainApplication.initSession, builds the tabs and
 * fragments, then calls connect. onResume picks the starting tab once, attaches uiHandler as the
 * session's status handler and schedules an ad load, while onPause detaches both.
 * onConnectionEvent shows the connecting dialog, dismisses it when the server manager reports a
 * connection, retries a lost connection up to maxRetries times, and finishes the screen on
 * failure. onDestroy closes the session.
 */
package net.zenmenia.androftp;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import net.zenmenia.androftp.browser.AbstractManagerFragment;
import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.ConnectionEvent;
import net.zenmenia.androftp.browser.task.ConnectionListener;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;
import net.zenmenia.androftp.transfer2.TransferManager;
import net.zenmenia.androftp.util.AppUtils;
import net.zenmenia.androftp.util.BlankTabContentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DualListActivity extends AppCompatActivity implements ConnectionListener {
    private TabHost tabHost;
    private String host;
    /**
     * Set only on first creation, from whether an upload list was passed; onResume applies it
     * once.
     */
    private MainTab initialTab;
    /**
     * Non-null from the first connecting event until a connected event dismisses it.
     */
    private ConnectingDialog connectionDialog;
    protected TransferManager session;
    private ArrayList<Uri> uploadUris;
    /**
     * Retries made since the last connected event; it is reset there, so it counts consecutive
     * losses.
     */
    private int retryCount = 0;
    /**
     * Max number of retry after lost connection
     * <=0 no retry
     */
    private int maxRetries = 0;
    private boolean tabsInitialized = false;

    /**
     * One fragment per MainTab, keyed by its tag; filled in onCreate and cleared in onDestroy.
     */
    HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
    LinearLayout adContainer;

    /**
     * Given to the session as its status handler while the activity is resumed.
     */
    public Handler uiHandler = new DualListHandler(this);

    AdView adView = null;

    AdRequest adRequest;

    /**
     * Same as scheduleAdLoad, for callers holding an instance. Removing first leaves at most one
     * message 0 pending.
     */
    static void scheduleAdLoadOn(DualListActivity activity, int delay) {
        activity.adHandler.removeMessages(0);
        activity.adHandler.sendEmptyMessageDelayed(0, delay);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("DualListActivity", "onCreate");
        
        MobileAds.initialize(this, getString(R.string.ads_app_id));
	    
        Bundle extras = getIntent().getExtras();
        host = extras.getString("host");
        uploadUris = extras.getParcelableArrayList("upload");
        Bundle bundle = new Bundle();
        // Connection settings go into the bundle only on first creation. After recreation the
        // bundle holds just the timeout, and initialTab stays null.
        if (savedInstanceState == null) {
        	Log.v("DualListActivity", "init bundle");
        	bundle.putString("server.host", extras.getString("host"));    	
        	bundle.putInt("server.port", extras.getInt("port"));
        	UserType logonType = (UserType) extras.get("logontype");
        	bundle.putSerializable("server.logontype", logonType);
        	// Username and password go into the bundle only for the NORMAL logon type.
        	if (logonType == UserType.NORMAL) {
        		bundle.putString("server.username", extras.getString("username"));
        		bundle.putString("server.password", extras.getString("password"));
        	}
        	if (uploadUris != null && !uploadUris.isEmpty()) {
	        	// set local manager selection
        		File file = AppUtils.uriToFile(this, uploadUris.get(0));
	    		// If the first upload can't be resolved to a file, the activity finishes before
	    		// any session is set up.
	    		if (file == null) {
	    			finish();
	    			return;
	    		}
        		// The folder holding the first upload becomes the local root, and the local tab is
        		// shown first.
        		String path = file.getParent();
	    		Log.v("DualListActivity", "Local path: " + path); 
	    		bundle.putString("local.rootPath", path);
	    		initialTab = MainTab.LOCAL_MANAGER;
        	} else {
        		initialTab = MainTab.SERVER_MANAGER;
        	}
	    	Log.v("DualListActivity", "init tab 1: " + initialTab + ":" + initialTab.ordinal());
	    	bundle.putSerializable("server.protocol", (FtpSecurityMode) extras.get("protocol"));
        }
	    // Added on every creation, including after recreation: a 20-second timeout.
	    bundle.putInt("server.timeout", 20 * 1000);
	    MainApplication.getInstance().initSession(this, bundle, uploadUris);

        // This method never puts this key; Bundle.getInt gives 0 for a missing key, which means no
        // retries, unless initSession has stored a value.
        maxRetries = bundle.getInt("preference.max_nbr_retries");

        setContentView(R.layout.dual_list_fragment);

        tabHost = findViewById(android.R.id.tabhost);
        // TabHost needs setup() before addTab when it isn't hosted by a TabActivity.
        tabHost.setup();
        DualListTabChangeListener tabChangeListener = new DualListTabChangeListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        // Each MainTab value gets an inflated indicator with its title, blank tab content, and a
        // fragment made from its type class with no arguments. The MainTab order gives the tab
        // indexes that ordinal() is compared with.
        for (MainTab tab : MainTab.values()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View tabView = inflater.inflate(R.layout.tab, null);

            TextView tabTitle = tabView.findViewById(R.id.text);
            tabTitle.setText(tab.titleRes);

            TabHost.TabSpec spec = tabHost.newTabSpec(tab.tag);
            spec.setIndicator(tabView);
            spec.setContent(new BlankTabContentFactory(this.getBaseContext()));

            tabHost.addTab(spec);

            Fragment tabFragment = Fragment.instantiate(this,
                    tab.type.getName(), null);

            fragments.put(tab.tag, tabFragment);
        }

        tabHost.setOnTabChangedListener(tabChangeListener);
        tabHost.getTabWidget().setDividerDrawable(null);

        // server manager tab
        tabHost.setCurrentTab(MainTab.SERVER_MANAGER.ordinal());

        // Starts the first connection with no delay; a lost connection retries through the same
        // call with 500. The session is read afterwards and kept for the status handler.
        MainApplication.getInstance().connect(0);
        session = MainApplication.getInstance().getSession();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
	    // Clears the upload list and the fragment map and frees the ad view before closing the
	    // session.
	    if (uploadUris != null) {
			uploadUris.clear();
			uploadUris = null;
		}
	    if (fragments != null) {
	    	fragments.clear();
	    	fragments = null;
	    }			
		
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		adRequest = null;
			
    	MainApplication.getInstance().closeSession();
    }

    @Override
    protected void onPause() {
        // Detaching the status handler stops session updates from reaching a paused screen;
        // onResume attaches it again.
        if (session != null)
            session.setStatusHandler(null);

        if (adHandler != null)
            adHandler.removeMessages(0);

        super.onPause();
    }

    /**
     * Starts true and is set true again before the ad load scheduled on a configuration change.
     */
    boolean adLoadPending = true;

    public void selectTab(int tab) {
        tabHost.setCurrentTab(tab);
    }

    public void showTransferTabOption() {
        selectTab(MainTab.TRANSFER_MANAGER.ordinal());
    }

    /**
     * The manager of the shown tab: the local one on the Local tab, the server one otherwise.
     */
    public AbstractFileManager getActiveManager() {
        return tabHost.getCurrentTab() == MainTab.LOCAL_MANAGER.ordinal()
                ? MainApplication.getInstance().getLocalManager() : MainApplication.getInstance().getServerManager();
    }

    public AbstractManagerFragment getLocalBrowser() {
        // Returns null when no fragment with that tag has been added.
        return (AbstractManagerFragment) getSupportFragmentManager().findFragmentByTag(MainTab.LOCAL_MANAGER.tag);
    }

    public AbstractManagerFragment getServerBrowser() {
        return (AbstractManagerFragment) getSupportFragmentManager().findFragmentByTag(MainTab.SERVER_MANAGER.tag);
    }

    private Handler adHandler = new AdLoadHandler(this);

    /**
     * Called with 1000 ms from onResume and 500 ms from onConfigurationChanged; a later call
     * replaces a pending load.
     */
    private void scheduleAdLoad(int delay) {
        adHandler.removeMessages(0);
        adHandler.sendEmptyMessageDelayed(0, delay);
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event) {
        switch (event.getCode()) {
            case 0: // connecting started
                // Repeated connecting events reuse the shown dialog instead of stacking new ones.
                if (connectionDialog == null) {
                    connectionDialog = ConnectingDialog.newInstance(host);
                    connectionDialog.show(getSupportFragmentManager(), "connectiondialog");
                }
                break;
            case 1: // connected
                // The local manager's connect reports one too; only the server's counts.
                if (event.getManager() != MainApplication.getInstance().getServerManager())
                    break;
                // dismiss can throw IllegalStateException, for example once the activity state is
                // saved. The exception is logged, the dialog reference is kept, and retryCount is
                // still reset.
                try {
                    if (connectionDialog != null && MainApplication.getInstance().isConnected()) {
                        connectionDialog.dismiss();
                        // Cleared, so a retry's connecting shows the dialog again.
                        connectionDialog = null;
                    }
                } catch (IllegalStateException e) {
                    Log.v("DualListActivity", "DID_CONNECT?? " + e.toString());
                }

                // Resetting lets a later loss use all the retries again.
                retryCount = 0;
                break;
            case 3: // connection lost
                // Example with maxRetries 2: two losses in a row each reconnect after 500 ms, and
                // the third shows a toast and finishes. A connected event between them resets the
                // count.
                if (maxRetries > retryCount) {
                    // retry connection
                    this.retryCount++;
                    Log.v("DualListActivity", "Retry connect " + retryCount);
                    MainApplication.getInstance().connect(500);
                } else {
                    Toast.makeText(this, getString(R.string.err_connection_lost), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 2: // connection failed
                // A failed connect is not retried; it ends the screen.
                Toast.makeText(this, getString(R.string.err_connection), Toast.LENGTH_LONG).show();
                finish();
                break;
            case 5: // connection details
                // Details arriving while the dialog is absent or hidden are dropped. The dialog
                // fragment has no view of its own, so its dialog tells whether it shows.
                if (connectionDialog != null && connectionDialog.getDialog() != null
                        && connectionDialog.getDialog().isShowing()) {
                    connectionDialog.appendDetails(event.getDetails());
                }
                break;

            // File operation errors only show a short toast and keep the screen open; codes not
            // listed here are ignored.
            case 48:
                Toast.makeText(this, getString(R.string.err_create_folder), Toast.LENGTH_SHORT).show();
                break;
            case 49:
                Toast.makeText(this, getString(R.string.err_delete_file), Toast.LENGTH_SHORT).show();
                break;
            case 50:
                Toast.makeText(this, getString(R.string.err_delete_folder), Toast.LENGTH_SHORT).show();
                break;
            case 51:
                Toast.makeText(this, getString(R.string.err_rename_file), Toast.LENGTH_SHORT).show();
                break;
            case 52:
                Toast.makeText(this, getString(R.string.err_rename_folder), Toast.LENGTH_SHORT).show();
                break;
            case 53:
                Toast.makeText(this, getString(R.string.err_file_already_exists), Toast.LENGTH_SHORT).show();
                break;
            case 54:
                Toast.makeText(this, getString(R.string.err_folder_already_exists), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("DualListActivity", "onConfigurationChanged:" + newConfig.orientation);
        // Marks an ad load as pending and schedules it 500 ms out.
        adLoadPending = true;
        scheduleAdLoad(500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v("DualListActivity", "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.duallist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("DualListActivity", "onOptionsItemSelected");
        if (R.id.duallist_settings == item.getItemId()) {
            // Opens preferences with request code 1, and home opens About. Other items return
            // false so they are not consumed here.
            startActivityForResult(new Intent(this, PreferenceActivity.class), 1);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, About.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The starting tab is chosen once. After recreation initialTab is null, so the restored tab
        // is kept.
        if (!tabsInitialized) {
            if (tabHost != null && initialTab != null) {
                tabsInitialized = true;
                Log.v("DualListActivity", "init tab 2: " + initialTab + ":" + initialTab.ordinal());
                tabHost.setCurrentTab(initialTab.ordinal());
            }
        }

        if (session != null)
            session.setStatusHandler(uiHandler);

        // Each resume schedules an ad load after one second; onPause removes it.
        scheduleAdLoad(1000);
    }
}
