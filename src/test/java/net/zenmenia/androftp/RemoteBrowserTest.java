/*
 * Runs the server tab of DualListActivity end to end against an FtpTestServer on the loopback
 * address, doing what a user would do. A session starts either from the saved server list through
 * tapServer or from the server's own sessionIntent. Each test then taps rows, menus and dialog
 * answers, and polls the listed names until they match. Every test keeps its own server and
 * activity controller in the fields, and tearDown releases whichever are still set.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.actionMode;
import static net.zenmenia.androftp.FtpTestServer.advance;
import static net.zenmenia.androftp.FtpTestServer.answer;
import static net.zenmenia.androftp.FtpTestServer.idle;
import static net.zenmenia.androftp.FtpTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.zenmenia.androftp.model.ConnectionInfo;
import net.zenmenia.androftp.model.ServerRepository;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Connecting and the Server tab, against FtpTestServer on 127.0.0.1, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowserTest {
    /**
     * The test application, used for strings, preferences and the server repository that the
     * server list reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null when a test needs no server, or after a test has stopped it itself, so tearDown skips
     * it.
     */
    private FtpTestServer ftp;
    /**
     * Replaced by each open; a test that closes the activity itself sets this to null, or reopens
     * straight away.
     */
    private ActivityController<DualListActivity> controller;
    private DualListActivity activity;

    @After
    public void tearDown() {
        // Pause comes before destroy, as in the real lifecycle; the null check covers tests that
        // already destroyed their activity.
        if (controller != null) controller.pause().destroy();
        if (ftp != null) ftp.stop();
    }

    @Test
    public void savedLoginConnectsOverFtpsShowingTheRepliesThenTheLoginFolder() throws Exception {
        // The argument is true only here, and only this test expects the 234 reply in the
        // connection log.
        ftp = new FtpTestServer(true);
        ftp.file("readme.txt", "hi");
        // as EditServerDialog saves it: the typed user name under setPassword, the password under setUsername
        ConnectionInfo s = localServer("mine", ftp.port);
        s.setProtocol(FtpSecurityMode.FTP_SSL);
        s.setPassword("user");
        s.setUsername("secret");
        // The only saved server, so tapServer finds it at row 0.
        ServerRepository.getInstance(app).saveServer(s);
        // tapServer returns the intent that the server list started; open builds the session
        // activity from it.
        open(tapServer(0));
        waitNames("readme.txt");
        assertEquals("/", text(R.id.wide_browser_cwd));

        // The connecting dialog is the latest one; it is closed once the listing shows, but its
        // views still hold what it displayed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.connecting_dialog_message, "127.0.0.1"),
                ((TextView) dialog.findViewById(R.id.connecting_to)).getText().toString());
        ListView details = dialog.findViewById(R.id.connecting_details);
        String replies = "";
        // Joins every row of the log, so a failed assertion prints all the replies.
        for (int i = 0; i < details.getCount(); i++) replies += details.getItemAtPosition(i) + "\n";
        // TLS taken on connect, then the login
        assertTrue(replies, replies.contains("234 ") && replies.contains("230 "));
    }

    @Test
    public void anonymousLoginOpensAFolderGoesToTheParentAndRefreshes() throws Exception {
        ftp = new FtpTestServer(false);
        // A nested path creates the folder docs on the server.
        ftp.file("docs/inner.txt", "x");
        ftp.file("top.txt", "t");
        // The extra overrides the login type that sessionIntent puts in.
        open(ftp.sessionIntent(app).putExtra("logontype", UserType.ANONYMOUS));
        waitNames("docs", "top.txt");
        tap("docs");
        waitNames("inner.txt");
        assertEquals("/docs", text(R.id.wide_browser_cwd));
        serverView(R.id.wide_browser_go_parent).performClick();
        waitNames("docs", "top.txt");
        // Added after the listing, so the name can only appear if the refresh menu lists the
        // server again.
        ftp.file("new.txt", "n");
        shadowOf(activity).clickMenuItem(R.id.abstract_refresh_menu);
        waitNames("docs", "new.txt", "top.txt");
    }

    @Test
    public void wrongPasswordOrNoServerGivesTheConnectionErrorAndClosesTheScreen() throws Exception {
        ftp = new FtpTestServer(false);
        int closedPort;
        // Port 0 gets a free port; closing the socket at once leaves nothing listening there, so a
        // connect to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Two failures, a wrong password on the live server and an empty port, must both end with
        // the same message and close the screen.
        for (Intent i : new Intent[] {ftp.sessionIntent(app).putExtra("password", "wrong"),
                ftp.sessionIntent(app).putExtra("port", closedPort)}) {
            // Cleared so the toast checked is the one from this round.
            ShadowToast.reset();
            open(i);
            waitFor("finish", 50, () -> activity.isFinishing());
            assertEquals(app.getString(R.string.err_connection), ShadowToast.getTextOfLatestToast());
            // Destroyed and cleared here so the next round and tearDown don't destroy it a second
            // time.
            controller.pause().destroy();
            controller = null;
        }
    }

    @Test
    public void serverThatNeverGreetsTimesOutAfterTheTimeoutSetting() throws Exception {
        // Sets a one-unit timeout through the settings screen itself, by the same path a user
        // takes.
        SettingsTest.type(SettingsTest.settings(), "timeout_preference", "1");
        // Bound but never accepting: connections wait in the backlog of 5 and no greeting is ever
        // sent, so only the timeout ends the wait.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            ServerRepository.getInstance(app).saveServer(localServer("silent", silent.getLocalPort()));
            open(tapServer(0));
            waitFor("finish", 50, () -> activity.isFinishing());
            assertEquals(app.getString(R.string.err_connection), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lostConnectionIsRetriedAsOftenAsTheSettingSays() throws Exception {
        // commit writes the setting synchronously, before the session reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_nbr_retries_preference", "2").commit();
        ftp = new FtpTestServer(false);
        ftp.file("a.txt", "a");
        open(ftp.sessionIntent(app));
        waitNames("a.txt");
        // The port is kept, and the field cleared, so tearDown doesn't stop the server twice.
        int port = ftp.port;
        ftp.stop();
        ftp = null;
        // the port now takes connections and closes them at once, counting each retry
        AtomicInteger attempts = new AtomicInteger();
        // Unbound at first so reuse can be set before bind; that lets it take the port the server
        // has just released.
        try (ServerSocket refuse = new ServerSocket()) {
            refuse.setReuseAddress(true);
            refuse.bind(new InetSocketAddress("127.0.0.1", port));
            // Each accepted connection counts as one attempt and is closed at once; closing the
            // socket at the end of the try makes accept throw, which ends the loop.
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket c = refuse.accept();
                        attempts.incrementAndGet();
                        c.close();
                    }
                } catch (Exception closed) {
                }
            });
            t.start();
            // The refresh meets the dead port and starts the retries.
            shadowOf(activity).clickMenuItem(R.id.abstract_refresh_menu);
            waitFor("finish", 50, () -> activity.isFinishing());
        }
        // Read after the socket is closed, so no later attempt can be counted.
        assertEquals(2, attempts.get());
        // A different message from the err_connection shown when the first connect fails.
        assertEquals(app.getString(R.string.err_connection_lost), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listIsSortedAsInTheLocalTab() throws Exception {
        ftp = new FtpTestServer(false);
        ftp.file("b.txt", "12345");
        ftp.file("A.txt", "1234567890");
        ftp.file("c.txt", "1");
        // Creates the folder zdir, which lists ahead of the files.
        ftp.file("zdir/x", "x");
        open(ftp.sessionIntent(app));
        // folders first, then by name whatever the case
        waitNames("zdir", "A.txt", "b.txt", "c.txt");
        ((Spinner) serverView(R.id.wide_browser_order_by)).setSelection(3);
        // Both the sizes (c 1, b 5, A 10) and the names read in reverse give c, b, A here; the
        // folder still comes first.
        waitNames("zdir", "c.txt", "b.txt", "A.txt");
    }

    @Test
    public void createAndDeleteFoldersAndFilesWithTheirMessages() throws Exception {
        ftp = new FtpTestServer(false);
        ftp.file("keep/sub/deep.txt", "d");
        ftp.file("f1.txt", "1");
        ftp.file("f2.txt", "2");
        open(ftp.sessionIntent(app));
        waitNames("keep", "f1.txt", "f2.txt");
        // Opens the create-folder dialog from the menu and answers it with the name.
        newFolder("made");
        waitNames("keep", "made", "f1.txt", "f2.txt");
        assertTrue(new File(ftp.home, "made").isDirectory());
        // Differs from made only in case, yet is refused as already existing, and the listing
        // stays as it was.
        newFolder("MADE");
        waitToast(R.string.err_folder_already_exists, "keep", "made", "f1.txt", "f2.txt");
        // The parent folder missing does not exist, so the server cannot create x in it.
        newFolder("missing/x");
        waitToast(R.string.err_create_folder, "keep", "made", "f1.txt", "f2.txt");

        // a folder with its contents and a file, after the confirm dialog
        select("keep", "f1.txt");
        action(R.id.abstract_delete_menu);
        answer(null);
        waitNames("made", "f2.txt");
        assertFalse(new File(ftp.home, "keep").exists());

        // entries gone from the server meanwhile: the server refuses to delete them
        new File(ftp.home, "f2.txt").delete();
        select("f2.txt");
        action(R.id.abstract_delete_menu);
        answer(null);
        // After the error, the refresh shows the entry gone.
        waitToast(R.string.err_delete_file, "made");
        new File(ftp.home, "made").delete();
        select("made");
        action(R.id.abstract_delete_menu);
        answer(null);
        // No names, so the wait is for an empty listing.
        waitToast(R.string.err_delete_folder);
    }

    @Test
    public void renameFilesAndFoldersWithTheirMessagesAndShowDetails() throws Exception {
        ftp = new FtpTestServer(false);
        ftp.file("old.txt", "o");
        ftp.file("other.txt", "t");
        ftp.file("dir/in.txt", "i");
        open(ftp.sessionIntent(app));
        waitNames("dir", "old.txt", "other.txt");
        select("old.txt");
        action(R.id.abstract_rename_menu);
        // answer types the new name into the rename dialog.
        answer("new.txt");
        waitNames("dir", "new.txt", "other.txt");
        select("dir");
        action(R.id.abstract_rename_menu);
        answer("folder");
        waitNames("folder", "new.txt", "other.txt");
        // The folder's content moves along with it.
        assertTrue(new File(ftp.home, "folder/in.txt").exists());

        select("new.txt");
        action(R.id.abstract_rename_menu);
        // Differs from other.txt only in case, and is refused as already existing.
        answer("Other.txt");
        waitToast(R.string.err_file_already_exists, "folder", "new.txt", "other.txt");
        new File(ftp.home, "new.txt").delete();
        select("new.txt");
        action(R.id.abstract_rename_menu);
        answer("x.txt");
        waitToast(R.string.err_rename_file, "folder", "other.txt");
        // The content goes first, because File.delete only removes an empty directory.
        new File(ftp.home, "folder/in.txt").delete();
        new File(ftp.home, "folder").delete();
        select("folder");
        action(R.id.abstract_rename_menu);
        answer("y");
        waitToast(R.string.err_rename_folder, "other.txt");

        select("other.txt");
        // The details dialog's view is a ListView whose rows are maps holding a "value" entry.
        action(R.id.abstract_detail_menu);
        ListView rows = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) values.add(((HashMap<?, ?>) rows.getItemAtPosition(i)).get("value"));
        assertEquals("other.txt", values.get(0));
        // Row 2 holds the folder that contains the file, the root here.
        assertEquals("/", values.get(2));
    }

    @Test
    public void nonAsciiNamesInTheCharsetChosenOnTheServerList() throws Exception {
        ftp = new FtpTestServer(false);
        // Both a folder name and a file name outside ASCII.
        ftp.file("Überraschung/文件.txt", "x");
        ConnectionInfo s = localServer("anon", ftp.port);
        s.setUserType(UserType.ANONYMOUS);
        ServerRepository.getInstance(app).saveServer(s);
        // Charset position 0, with which the names arrive unchanged.
        open(tapServer(0));
        waitNames("Überraschung");
        tap("Überraschung");
        waitNames("文件.txt");
        assertEquals("/Überraschung", text(R.id.wide_browser_cwd));
        newFolder("新建");
        waitNames("新建", "文件.txt");
        assertTrue(new File(ftp.home, "Überraschung/新建").isDirectory());
        // The first session is closed before the same saved server is opened again with a
        // different charset.
        controller.pause().destroy();

        // This server speaks UTF-8 only: with GBK chosen, the names read as GBK, and still open.
        open(tapServer(1));
        // The expected names are built by the same wrong decoding, so the test needs no mangled
        // literals.
        waitNames(gbk("Überraschung"));
        tap(gbk("Überraschung"));
        waitNames(gbk("新建"), gbk("文件.txt"));
    }

    private static String gbk(String name) throws Exception {
        // Encodes the name as UTF-8 and decodes those bytes as GBK, which gives the string a GBK
        // client makes of this server's names.
        return new String(name.getBytes("UTF-8"), "GBK");
    }

    // --- helpers (waits move the clock on 50 ms a step, for the app's delayed retries and refreshes) ---


    private void open(Intent i) {
        // setup takes the activity through create, start and resume, so the session starts at
        // once.
        controller = Robolectric.buildActivity(DualListActivity.class, i).setup();
        activity = controller.get();
    }

    /** A server on 127.0.0.1 as the server list keeps it: plain FTP, a normal login; the caller saves it. */
    private static ConnectionInfo localServer(String name, int port) {
        // Every field that is not set here keeps the value that the constructor gave it.
        ConnectionInfo s = new ConnectionInfo();
        s.setName(name);
        s.setHost("127.0.0.1");
        s.setPort(port);
        return s;
    }

    /** Chooses the charset on the real server list and taps its first saved server. */
    private Intent tapServer(int charset) {
        // A fresh server-list screen each time, so it shows the repository as it is now; this
        // screen is never destroyed.
        InnoFTPClientActivity launcher = Robolectric.buildActivity(InnoFTPClientActivity.class).setup().get();
        ((Spinner) launcher.findViewById(R.id.server_list_charset)).setSelection(charset);
        ListView servers = launcher.findViewById(R.id.server_list);
        // Runs queued work so the list has laid out its rows before row 0 is read.
        idle();
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        // The intent is returned, not started; open builds the session from it.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private View serverView(int id) {
        // Looks the id up under the server browser's own view, so it resolves inside the server
        // tab.
        return activity.getServerBrowser().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) serverView(id)).getText().toString();
    }

    private List<String> names() {
        return FtpTestServer.names(activity.getServerBrowser());
    }

    private void waitNames(String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        try {
            // Order matters: the listing must equal the expected list item by item.
            waitFor("listing", 50, () -> want.equals(names()));
        } catch (AssertionError e) {
            // Replaces the bare timeout message with the expected and actual listings.
            throw new AssertionError("expected " + want + " but listed " + names());
        }
    }

    private View row(String name) throws Exception {
        ListView list = (ListView) serverView(R.id.wide_browser_files);
        // Waits until every item has its child view; only then does child index p match list
        // position p.
        waitFor("row " + name, 50, () -> list.getChildCount() == list.getCount());
        int p = names().indexOf(name);
        if (p < 0) throw new AssertionError(name + " not listed");
        return list.getChildAt(p);
    }

    private void tap(String name) throws Exception {
        ListView list = (ListView) serverView(R.id.wide_browser_files);
        View row = row(name);
        int p = list.indexOfChild(row);
        // The position doubles as the item id.
        list.performItemClick(row, p, p);
    }

    private void select(String... names) throws Exception {
        // Ticks each row's check box in turn, then lets the queued UI work run.
        for (String name : names) row(name).findViewById(R.id.chk_file).performClick();
        idle();
    }

    private void action(int id) {
        // Needs a prior select, since the menu belongs to the action mode that the selection
        // opens.
        actionMode(activity.getServerBrowser()).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void newFolder(String name) {
        shadowOf(activity).clickMenuItem(R.id.abstract_createnew_menu);
        answer(name);
    }

    /** Waits for the message, then for the listing that the refresh after it brings. */
    private void waitToast(int message, String... names) throws Exception {
        String want = app.getString(message);
        waitFor(want, 50, () -> want.equals(ShadowToast.getTextOfLatestToast()));
        // Moves the clock a second, so the refresh that follows the error can run.
        advance(1000);
        waitNames(names);
    }
}
