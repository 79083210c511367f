/*
 * Drives the server list screen through its options menu, row taps, long-press menu, editor dialog
 * and charset spinner, checking what gets saved and what intent each tap starts. The static
 * helpers chain: add or contextMenu return the editor dialog, save fills it and presses OK, names
 * reads the shown rows and tap returns the started intent. Many tests start a second screen with
 * start(new Intent()) to prove the data outlasts the first one. Helpers call idle so that queued
 * work, such as refreshing the list or showing a dialog, has run before the next step. The last
 * test inspects the backup agent's helpers by reflection.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The server list (InnoFTPClientActivity) and the backup agent, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Item positions in a row's long-press menu, passed to clickOnItem.
     */
    private static final int CONNECT = 0, EDIT = 1, DELETE = 2;

    @Test
    public void listIsSortedByNameAndKeptWhenTheAppStartsAgain() {
        InnoFTPClientActivity a = start(new Intent());
        // Saved in mixed order and case; the new screen lists them alphabetically with case
        // ignored.
        for (String name : new String[] {"Zed", "alpha", "Beta"}) {
            save(add(a), name, "h", "21", 0, false, "u", "p");
        }
        assertEquals(Arrays.asList("alpha", "Beta", "Zed"), names(start(new Intent())));
    }

    @Test
    public void addedLoginLogsInWithTheTypedUserAndPassword() {
        // RemoteBrowserTest logs in over FTPS with the extras of a server saved so
        InnoFTPClientActivity a = start(new Intent());
        // Protocol position 1, which the intent then carries as FTP_SSL.
        save(add(a), "mine", "127.0.0.1", "2121", 1, false, "user", "secret");
        Intent i = tap(a, 0);
        assertEquals(DualListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("127.0.0.1", i.getStringExtra("host"));
        assertEquals(2121, i.getIntExtra("port", 0));
        assertEquals(UserType.NORMAL, i.getSerializableExtra("logontype"));
        assertEquals("user", i.getStringExtra("username"));
        assertEquals("secret", i.getStringExtra("password"));
        assertEquals(FtpSecurityMode.FTP_SSL, i.getSerializableExtra("protocol"));
        // With no shared files, the started intent has no upload extra.
        assertNull(i.getExtras().get("upload"));
    }

    @Test
    public void anonymousWithABadPortAndNoNameUsesTheDefaultPortAndTheHost() {
        InnoFTPClientActivity a = start(new Intent());
        // An empty name, a port that is not a number, and an anonymous login, so the user and
        // password are never typed.
        save(add(a), "", "ftp.example", "21a", 0, true, null, null);
        // With no name, the row shows the host.
        assertEquals(Arrays.asList("ftp.example"), names(a));
        Intent i = tap(a, 0);
        // 21a does not parse, so the default port 21 is used.
        assertEquals(21, i.getIntExtra("port", 0));
        assertEquals(UserType.ANONYMOUS, i.getSerializableExtra("logontype"));
        assertEquals(FtpSecurityMode.FTP_NORMAL, i.getSerializableExtra("protocol"));
    }

    @Test
    public void eachMissingFieldShowsItsMessageAndNothingIsSaved() {
        InnoFTPClientActivity a = start(new Intent());
        // A host of a single space counts as missing.
        save(add(a), "n", " ", "21", 0, false, "u", "p");
        assertMessage(a, R.string.server_manager_error_host_required);
        save(add(a), "n", "h", "21", 0, false, "", "p");
        assertMessage(a, R.string.server_manager_error_username_required);
        save(add(a), "n", "h", "21", 0, false, "u", "");
        assertMessage(a, R.string.server_manager_error_password_required);
        // A fresh screen lists nothing, so none of the three attempts was saved.
        assertEquals(0, names(start(new Intent())).size());
    }

    @Test
    public void editedServerStaysOneEntry() {
        InnoFTPClientActivity a = start(new Intent());
        save(add(a), "one", "h", "21", 0, false, "user", "secret");
        // The editor opened from the row comes back filled with the saved login.
        AlertDialog d = contextMenu(a, 0, EDIT);
        assertEquals("user", text(d, R.id.txt_server_username));
        assertEquals("secret", text(d, R.id.txt_server_password));
        save(d, "two", "h2", "2121", 1, false, "user", "secret");
        // After the edit there is still one entry, and it carries the new name and host.
        assertEquals(Arrays.asList("two"), names(start(new Intent())));
        assertEquals("h2", tap(a, 0).getStringExtra("host"));
    }

    @Test
    public void deleteAsksFirst() {
        InnoFTPClientActivity a = start(new Intent());
        save(add(a), "one", "h", "21", 0, true, null, null);
        AlertDialog confirm = contextMenu(a, 0, DELETE);
        // Until the confirm dialog is answered, the entry stays listed.
        assertEquals(Arrays.asList("one"), names(a));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, names(start(new Intent())).size());
    }

    @Test
    public void contextMenuConnects() {
        InnoFTPClientActivity a = start(new Intent());
        save(add(a), "one", "h", "21", 0, true, null, null);
        contextMenu(a, 0, CONNECT);
        // The menu's connect item starts the session, just as a tap does.
        assertEquals("h", shadowOf(a).getNextStartedActivity().getStringExtra("host"));
    }

    @Test
    public void charsetChoiceIsTheFtpCharsetAndIsKept() {
        InnoFTPClientActivity a = start(new Intent());
        ((Spinner) a.findViewById(R.id.server_list_charset)).setSelection(3);
        // Lets the spinner's selection listener run before the charset is read.
        idle();
        // Position 3 of the spinner stores Shift_JIS as the application's FTP charset.
        assertEquals("Shift_JIS", MainApplication.getInstance().getFtpCharset());
        Spinner again = start(new Intent()).findViewById(R.id.server_list_charset);
        // The spinner items are the charset names, so the kept choice reads back as the same
        // string.
        assertEquals("Shift_JIS", again.getSelectedItem());
    }

    @Test
    public void bannerAndPremiumOpenTheirLinks() {
        // Pairs of a view id and the string id of the link it should open.
        int[][] links = {{R.id.server_list_banner, R.string.banner_peldeza_url},
                {R.id.server_list_premium, R.string.premium_peldeza_url}};
        for (int[] link : links) {
            InnoFTPClientActivity a = start(new Intent());
            a.findViewById(link[0]).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(a.getString(link[1]), i.getDataString());
            // Opening either link also closes the server list.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void sharedFilesAreHandedToTheChosenServer() {
        Context c = MainApplication.getInstance();
        // The files are never created; only their URIs travel through the intents.
        Uri one = Uri.fromFile(new File(c.getFilesDir(), "one.txt"));
        Uri two = Uri.fromFile(new File(c.getFilesDir(), "two.txt"));
        save(add(start(new Intent())), "s", "h", "21", 0, true, null, null);

        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, one);
        // A single shared stream arrives as an upload list with one element.
        assertEquals(Arrays.asList(one), tap(start(send), 0).getParcelableArrayListExtra("upload"));

        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(one, two)));
        assertEquals(Arrays.asList(one, two), tap(start(multiple), 0).getParcelableArrayListExtra("upload"));
    }

    @Test
    public void backupAgentBacksUpTheSettingsAndTheServerDatabase() throws Exception {
        InnoFTPClientActivity a = start(new Intent());
        // Creates the data the agent backs up: a saved server in the database, plus the charset
        // and a timeout in preferences.
        save(add(a), "s", "h", "21", 0, true, null, null);
        ((Spinner) a.findViewById(R.id.server_list_charset)).setSelection(1);
        idle();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("timeout_preference", "9").commit();
        // The manifest names this agent as the application's backup agent.
        assertEquals(iFtpClientBackupAgent.class.getName(), a.getApplicationInfo().backupAgentName);

        iFtpClientBackupAgent agent = Robolectric.setupBackupAgent(iFtpClientBackupAgent.class);
        // The helpers sit in a private map inside the agent's dispatcher, keyed by the names they
        // were added under.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(
                ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] prefs = ReflectionHelpers.getField(helpers.get("andro_ftp_pref"), "mPrefGroups");
        // Two preference groups, and each must exist as a file for the agent.
        assertEquals(2, prefs.length);
        for (String p : prefs) {
            assertTrue(p, agent.getSharedPreferencesPath(p).exists());
        }
        // The file helper's paths are relative to the files folder; comparing canonical files
        // resolves that relative path to the database's real path.
        String[] files = ReflectionHelpers.getField(helpers.get("andro_ftp_db"), "mFiles");
        assertEquals(a.getDatabasePath("andro_ftp_db").getCanonicalFile(),
                new File(agent.getFilesDir(), files[0]).getCanonicalFile());
        assertTrue(a.getDatabasePath("andro_ftp_db").exists());
    }

    private static InnoFTPClientActivity start(Intent intent) {
        return Robolectric.buildActivity(InnoFTPClientActivity.class, intent).setup().get();
    }

    /** The options menu's "Add server": returns the editor dialog. */
    private static AlertDialog add(InnoFTPClientActivity a) {
        Menu menu = new RoboMenu(a);
        // Inflates the options menu into a RoboMenu and selects the add item directly, with no
        // action bar involved.
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.server_list_add_menu));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses a row and picks an item of its context menu; returns the dialog it opens. */
    private static AlertDialog contextMenu(InnoFTPClientActivity a, int row, int item) {
        idle();
        ((ListView) a.findViewById(R.id.server_list)).getChildAt(row).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
        // The editor for EDIT, the confirm dialog for DELETE; after CONNECT it is just whatever
        // dialog came last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the editor (user and password only for a normal login) and presses OK. */
    private static void save(AlertDialog d, String name, String host, String port, int protocol,
                             boolean anonymous, String user, String password) {
        ((TextView) d.findViewById(R.id.txt_server_name)).setText(name);
        ((TextView) d.findViewById(R.id.txt_server_host)).setText(host);
        ((TextView) d.findViewById(R.id.txt_server_port)).setText(port);
        ((Spinner) d.findViewById(R.id.spn_protocols)).setSelection(protocol);
        if (anonymous) {
            d.findViewById(R.id.rdo_logontype_anonymous).performClick();
        } else {
            d.findViewById(R.id.rdo_logontype_normal).performClick();
            ((TextView) d.findViewById(R.id.txt_server_username)).setText(user);
            ((TextView) d.findViewById(R.id.txt_server_password)).setText(password);
        }
        // The save runs on OK; idle lets the list refresh afterwards.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> names(InnoFTPClientActivity a) {
        idle();
        ListView list = a.findViewById(R.id.server_list);
        List<String> names = new ArrayList<>();
        // Reads only the rows that are laid out, which is enough for lists this short.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.server_item_name)).getText().toString());
        }
        return names;
    }

    /** Taps a row and returns the intent that it started. */
    private static Intent tap(InnoFTPClientActivity a, int row) {
        idle();
        ListView list = a.findViewById(R.id.server_list);
        // Passes the adapter's id for the row, as a real tap would.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertMessage(InnoFTPClientActivity a, int message) {
        // The latest alert dialog holds the validation message.
        assertEquals(a.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
