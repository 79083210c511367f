/*
 * Shows the saved servers and starts connections from them, carrying along any files another app
 * shared at launch. onCreate reads those shared uris once, then builds the list, the charset
 * spinner and the click handlers, and calls refreshServers. The servers field holds the same order
 * as the rows on screen, so each list position from a tap or long press indexes straight into it.
 * The ad is loaded by ServerListAdLoadHandler from a message posted one second after each resume
 * and dropped on pause. The editServerDialog field lets only one edit dialog be open at a time.
 */
package net.zenmenia.androftp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import net.zenmenia.androftp.model.ConnectionInfo;
import net.zenmenia.androftp.model.ServerRepository;
import net.zenmenia.androftp.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the saved servers sorted by name, the charset used on the server, the banner and
 * premium links and the ad area. A tap connects to a server in DualListActivity; a long press
 * offers connect, edit and delete. Files shared by another app (ACTION_SEND, ACTION_SEND_MULTIPLE)
 * are handed on for upload.
 */
public class InnoFTPClientActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Created and replaced by ServerListAdLoadHandler, and torn down in onDestroy; null while no
     * ad view exists.
     */
    AdView adView = null;

    /**
     * Built once by ServerListAdLoadHandler and reused for every later load; cleared in onDestroy.
     */
    AdRequest adRequest;

    /**
     * Set while an ad should be loaded; ServerListAdLoadHandler clears it when it loads one.
     */
    boolean adLoadPending = true;

    /**
     * Message code 0 is the only one the handler acts on; onResume and onPause add and remove it.
     */
    private Handler adHandler = new ServerListAdLoadHandler(this);

    private ListView serverList;

    /**
     * Kept in the same order as the adapter's rows, so a position from the list or its context
     * menu picks the matching server here.
     */
    private List<ConnectionInfo> servers = new ArrayList<ConnectionInfo>();

    /**
     * The uris of the files shared by another app, or null.
     */
    private ArrayList uploadUris;

    /**
     * The edit dialog on screen, null once it is destroyed, so that it is not shown twice.
     */
    private EditServerDialog editServerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("InnoFTPClientActivity", "onCreate");

        MobileAds.initialize(this, getString(R.string.ads_app_id));

        Intent intent = getIntent();
        // A single share is wrapped in a one-item list, and only if the stream extra is present. A
        // multiple share is taken as given. Any other launch leaves uploadUris null.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uploadUris = new ArrayList();
                uploadUris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uploadUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        AppUtils.logUris(this, uploadUris);

        setContentView(R.layout.server_list);

        serverList = findViewById(R.id.server_list);
        // The empty view is shown instead of the list while the adapter has no rows.
        serverList.setEmptyView(findViewById(R.id.server_list_empty));
        serverList.setOnItemClickListener(this);
        // Lets a long press on a row reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(serverList);

        Spinner charsetSpinner = findViewById(R.id.server_list_charset);
        ArrayAdapter charsetAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                MainApplication.getInstance().charsets);
        charsetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        charsetSpinner.setAdapter(charsetAdapter);
        // The selected index is the same index getFtpCharset reads from MainApplication.charsets,
        // so both sides use the same charset.
        charsetSpinner.setSelection(AppUtils.getDefaultCharset());
        charsetSpinner.setOnItemSelectedListener(new CharsetSelectedListener(this));

        findViewById(R.id.server_list_banner).setOnClickListener(new BannerClickListener(this));
        findViewById(R.id.server_list_premium).setOnClickListener(new PremiumClickListener(this));

        // Must come after serverList is found, since refreshServers sets its adapter.
        refreshServers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means a quick pause and resume leaves only one pending ad message. The
        // load comes 1000 ms after resuming.
        adHandler.removeMessages(0);
        adHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        // A pending ad message is dropped so no ad loads while the screen is in the background.
        adHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        adRequest = null;
        super.onDestroy();
    }

    /**
     * Reads the saved servers again and shows them sorted by name.
     */
    void refreshServers() {
        servers = ServerRepository.getInstance(this).getServers();
        // The list is sorted in place before the rows are built from it, which keeps row positions
        // and servers indexes aligned.
        Collections.sort(servers, new ServerNameComparator(this));

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ConnectionInfo server : servers) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", server.getName());
            // The second column joins host and port, e.g. host "h" with port 21 shows "h:21".
            row.put("host", server.getHost() + ":" + server.getPort());
            rows.add(row);
        }
        // A fresh adapter replaces the old one on each refresh, so the rows always match the new
        // servers list.
        serverList.setAdapter(new SimpleAdapter(this, rows, R.layout.server_list_item,
                new String[]{"name", "host"}, new int[]{R.id.server_item_name, R.id.server_item_host}));
    }

    /**
     * Called by EditServerSaveListener after the server was saved.
     */
    void onServerSaved(ConnectionInfo server) {
        Log.v("InnoFTPClientActivity", "onServerSaved: " + server.getName());
        refreshServers();
    }

    /**
     * Called by EditServerDialog when it is destroyed.
     */
    void onEditServerDialogDestroyed() {
        editServerDialog = null;
    }

    /**
     * Opens EditServerDialog for the given server, or for a new one when server is null.
     */
    void showEditServerDialog(ConnectionInfo server) {
        // While a dialog is showing, further requests are ignored until
        // onEditServerDialogDestroyed clears the field.
        if (editServerDialog != null) {
            return;
        }
        editServerDialog = EditServerDialog.newInstance(server);
        editServerDialog.show(getSupportFragmentManager(), "editserver");
    }

    /**
     * Starts DualListActivity on the server. The dialog keeps the typed user name with
     * setPassword and the typed password with setUsername, so they are handed on swapped back.
     */
    void connect(ConnectionInfo server) {
        Intent intent = new Intent(this, DualListActivity.class);
        intent.putExtra("host", server.getHost());
        intent.putExtra("port", server.getPort());
        intent.putExtra("logontype", server.getUserType());
        intent.putExtra("username", server.getPassword());
        intent.putExtra("password", server.getUsername());
        intent.putExtra("protocol", server.getProtocol());
        // The same shared uris go with every connect made from this activity.
        if (uploadUris != null) {
            intent.putParcelableArrayListExtra("upload", uploadUris);
        }
        startActivity(intent);
    }

    /**
     * Asks before the server is deleted.
     */
    void confirmDelete(final ConnectionInfo server) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.server_list_delete)
                .setMessage(getString(R.string.server_list_delete_confirm, server.getName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refreshing after the delete rebuilds servers, so positions stay valid
                        // for later taps.
                        ServerRepository.getInstance(InnoFTPClientActivity.this).deleteServer(server);
                        refreshServers();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
        dialog.setOnCancelListener(new ActivityCancelListener(this));
        dialog.setOnDismissListener(new ActivityDismissListener(this));
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid as an index because refreshServers built the rows from this same
        // list.
        connect(servers.get(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.server_list_add_menu) {
            // Passing null opens the dialog for a new server.
            showEditServerDialog(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.server_list_context, menu);
        // The cast holds because only serverList is registered for a context menu.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        menu.setHeaderTitle(servers.get(position).getName());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the list row that was long-pressed, and indexes servers as in
        // onItemClick.
        ConnectionInfo server = servers.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (item.getItemId() == R.id.server_list_connect_menu) {
            connect(server);
            return true;
        } else if (item.getItemId() == R.id.server_list_edit_menu) {
            showEditServerDialog(server);
            return true;
        } else if (item.getItemId() == R.id.server_list_delete_menu) {
            confirmDelete(server);
            return true;
        }
        // Any other item is left to the superclass.
        return super.onContextItemSelected(item);
    }
}
