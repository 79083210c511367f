/*
 * Runs whole transfers under Robolectric against a local FTP server. Each test puts files in the
 * server's home folder and in the emulated Downloads folder, then opens DualListActivity on a
 * session intent for that server. It ticks rows in the local or server tab, picks upload or
 * download from the action menu and confirms the delete-after dialog. It then checks the files on
 * both sides and the rows of the Transfers queue. The helpers share the server, the controller and
 * the activity as fields, so start must run before tab, transfer or the queue helpers. Transfers
 * run as AsyncTasks and end later, so checks wait through waitFor and advance.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.actionMode;
import static net.zenmenia.androftp.FtpTestServer.advance;
import static net.zenmenia.androftp.FtpTestServer.idle;
import static net.zenmenia.androftp.FtpTestServer.names;
import static net.zenmenia.androftp.FtpTestServer.open;
import static net.zenmenia.androftp.FtpTestServer.read;
import static net.zenmenia.androftp.FtpTestServer.waitFor;
import static net.zenmenia.androftp.FtpTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.zenmenia.androftp.browser.AbstractManagerFragment;
import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.FileEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Uploads, downloads and the transfer queue, through DualListActivity's tabs against a local FTP server. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * The Application that Robolectric creates for the test, used for the session intent,
     * preferences, strings and the notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FtpTestServer ftp;
    private ActivityController<DualListActivity> controller;
    private DualListActivity activity;
    private File local;

    @Before
    public void setUp() throws Exception {
        // The static field can hold a dialog fragment from an earlier test, and transfer reads it
        // after each menu action, so it is cleared first.
        DeleteAfterTransFragment.sInstance = null;
        ftp = new FtpTestServer(false);
        // The local side of every test. Downloads land here, as the path checks in the queue tests
        // show, and mkdirs makes sure it exists before files are written into it.
        local = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        local.mkdirs();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before start. Pausing and then destroying ends
        // the activity in lifecycle order before the server it talks to stops.
        if (controller != null) controller.pause().destroy();
        ftp.stop();
    }

    /**
     * A list of Uris goes in as the "upload" extra, the way a share reaches the screen; null opens
     * a plain session.
     */
    private void start(ArrayList<Uri> uploads) {
        Intent i = ftp.sessionIntent(app);
        if (uploads != null) i.putParcelableArrayListExtra("upload", uploads);
        controller = Robolectric.buildActivity(DualListActivity.class, i).setup();
        activity = controller.get();
    }

    private static ListView list(Fragment tab, int id) {
        // Returns null while the fragment or its view is not made yet, so waitFor lambdas can poll
        // without throwing.
        return tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(id);
    }

    /** The size that the manager's listing gives the file, or -1 when it isn't listed. */
    private static long listedSize(AbstractFileManager manager, String name) {
        // -1 tells a missing file apart from one listed with size 0.
        for (FileEntry f : manager.getFiles()) if (f.getName().equals(name)) return f.getSize();
        return -1;
    }

    /** Shows the tab and waits for its listing to hold the name. */
    private AbstractManagerFragment tab(int index, String name) throws Exception {
        // Index 0 is the local tab and 1 the server tab.
        activity.selectTab(index);
        AbstractManagerFragment[] tab = new AbstractManagerFragment[1];
        // The browser fragment is looked up again on every poll because it may not exist yet right
        // after selectTab. The one-slot array carries it out of the lambda, which cannot assign a
        // local.
        waitFor("listing with " + name, () -> {
            tab[0] = index == 0 ? activity.getLocalBrowser() : activity.getServerBrowser();
            return names(tab[0]) != null && names(tab[0]).contains(name);
        });
        return tab[0];
    }

    /** Ticks the rows, picks the action menu item, answers the delete-after dialog and lets the Transfers tab show. */
    private void transfer(AbstractManagerFragment tab, int menuId, boolean tickDelete, String... names) throws Exception {
        ListView list = list(tab, R.id.wide_browser_files);
        for (String name : names) {
            // The row's position in the listing's names is its adapter position. getView builds a
            // fresh row whose checkbox click marks that entry.
            int p = names(tab).indexOf(name);
            list.getAdapter().getView(p, null, list).findViewById(R.id.chk_file).performClick();
        }
        // advance(600) gives the dialog fragment time to be shown before sInstance is read.
        actionMode(tab).getMenu().performIdentifierAction(menuId, 0);
        advance(600);
        AlertDialog dialog = (AlertDialog) DeleteAfterTransFragment.sInstance.getDialog();
        assertTrue(dialog.isShowing());
        // The box gets a single click, so a box already ticked by the setting is passed false to
        // keep it as it is.
        if (tickDelete) dialog.findViewById(R.id.delete_after_trans).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm, time moves on again so the screen can switch to the Transfers tab
        // before it is checked.
        advance(600);
        assertTrue(transfers().isVisible());
    }

    private Fragment transfers() {
        return activity.getSupportFragmentManager().findFragmentByTag("transfer");
    }

    private void waitDone() throws Exception {
        // Zero once every queued transfer has ended, whether it succeeded, failed or was
        // cancelled.
        waitFor("transfers done", () -> MainApplication.getInstance().getTransferManager().getActiveCount() == 0);
    }

    private static View row(Fragment transfers, int position) {
        ListView list = list(transfers, R.id.transfers);
        // A null convertView makes the adapter build a new row from its current data, so each call
        // shows the latest state, while a row kept from earlier does not change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadFileAndFolderIntoLocalFolder() throws Exception {
        // 600 × "alpha" is 3000 bytes, the size the local listing must show at the end.
        String alpha = "alpha".repeat(600);
        ftp.file("a.txt", alpha);
        ftp.file("dir/sub/b.txt", "beta");
        ftp.file("dir/c.txt", "gamma");
        new File(local, "inbox").mkdirs();
        // a.txt takes a second: only a listing made after it ends gives its full size
        ftp.limitRate(3000);
        start(null);
        open(tab(0, "inbox"), "inbox");
        transfer(tab(1, "dir"), R.id.serverm_download_menu, false, "a.txt", "dir");
        waitDone();
        File inbox = new File(local, "inbox");
        assertEquals(alpha, read(new File(inbox, "a.txt")));
        assertEquals("beta", read(new File(inbox, "dir/sub/b.txt")));
        assertEquals("gamma", read(new File(inbox, "dir/c.txt")));
        // Without delete-after, the server keeps its copies.
        assertTrue(new File(ftp.home, "a.txt").exists() && new File(ftp.home, "dir/sub/b.txt").exists());
        // This passes only once the local listing has been refreshed after the download ended,
        // because a listing taken while it ran shows a smaller size.
        waitFor("local list refreshed", () -> listedSize(MainApplication.getInstance().getLocalManager(), "a.txt") == 3000);
    }

    @Test
    public void uploadFileAndFolderIntoServerFolder() throws Exception {
        // 500 × "upload" is 3000 bytes, the size checked in the server listing at the end.
        String upload = "upload".repeat(500);
        write(new File(local, "u.txt"), upload);
        write(new File(local, "udir/v/w.txt"), "nested");
        new File(ftp.home, "in").mkdirs();
        ftp.limitRate(3000);
        start(null);
        open(tab(1, "in"), "in");
        transfer(tab(0, "udir"), R.id.localm_upload_menu, false, "u.txt", "udir");
        waitDone();
        assertEquals(upload, read(new File(ftp.home, "in/u.txt")));
        assertEquals("nested", read(new File(ftp.home, "in/udir/v/w.txt")));
        assertTrue(new File(local, "u.txt").exists() && new File(local, "udir/v/w.txt").exists());
        waitFor("server list refreshed", () -> listedSize(MainApplication.getInstance().getServerManager(), "u.txt") == 3000);
    }

    @Test
    public void deleteAfterTransferInEachDirection() throws Exception {
        // With this setting on, the download's delete-after box starts ticked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("delete_after_download_preference", true).commit();
        ftp.file("a.txt", "alpha");
        ftp.file("dir/sub/b.txt", "beta");
        write(new File(local, "u.txt"), "upload");
        write(new File(local, "udir/v/w.txt"), "nested");
        start(null);
        // the download's box comes ticked from the setting, the upload's is ticked by hand
        transfer(tab(1, "dir"), R.id.serverm_download_menu, false, "a.txt", "dir");
        waitDone();
        assertEquals("beta", read(new File(local, "dir/sub/b.txt")));
        // Both the file and the folder tree are gone from the server after the download with
        // delete.
        assertEquals("[]", Arrays.toString(ftp.home.list()));
        transfer(tab(0, "udir"), R.id.localm_upload_menu, true, "u.txt", "udir");
        waitDone();
        assertEquals("nested", read(new File(ftp.home, "udir/v/w.txt")));
        // The upload with delete removes the local file and the whole local folder.
        assertFalse(new File(local, "u.txt").exists() || new File(local, "udir").exists());
    }

    @Test
    public void folderDownloadFillsSubfoldersThatAlreadyExist() throws Exception {
        ftp.file("dir/sub/b.txt", "beta");
        // The local folder tree already exists, so the download must fill it rather than fail on
        // making it.
        new File(local, "dir/sub").mkdirs();
        start(null);
        transfer(tab(1, "dir"), R.id.serverm_download_menu, false, "dir");
        waitDone();
        assertEquals("beta", read(new File(local, "dir/sub/b.txt")));
    }

    @Test
    public void folderUploadFailsWhenASubfolderCannotBeMade() throws Exception {
        // A plain file sits on the server where the upload needs the folder udir/v, so that folder
        // cannot be made.
        ftp.file("udir/v", "a file where the folder would go");
        write(new File(local, "udir/v/w.txt"), "nested");
        for (String n : new String[] {"a", "b", "c", "d"}) write(new File(local, "udir/" + n + ".txt"), n);
        start(null);
        transfer(tab(0, "udir"), R.id.localm_upload_menu, false, "udir");
        waitDone();
        // The folder upload is one queue row, and it ends marked as failed.
        assertEquals(1, list(transfers(), R.id.transfers).getCount());
        ImageView icon = row(transfers(), 0).findViewById(R.id.transfer_direction_icon);
        assertEquals(R.drawable.ic_transfer_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(new File(ftp.home, "udir/w.txt").exists());
    }

    @Test
    public void queueShowsProgressLimitsRunningAndCancels() throws Exception {
        // Only one transfer may run, so the second has to wait.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_simultaneous_transfers_preference", "1").commit();
        // 400,000 bytes at this rate take about 20 seconds, so both transfers are still queued
        // while the checks run.
        ftp.limitRate(20_000);
        byte[] big = new byte[400_000];
        write(new File(ftp.home, "big1.bin"), big);
        write(new File(ftp.home, "big2.bin"), big);
        start(null);
        transfer(tab(1, "big2.bin"), R.id.serverm_download_menu, false, "big1.bin", "big2.bin");
        Fragment queue = transfers();
        waitFor("progress", () -> ((ProgressBar) row(queue, 0).findViewById(R.id.transfer_progress)).getProgress() > 0);
        View running = row(queue, 0), waiting = row(queue, 1);
        assertEquals("FTP:/big1.bin", text(running, R.id.transfer_source_path));
        assertEquals("Local:" + new File(local, "big1.bin"), text(running, R.id.transfer_destination_path));
        // 400,000 / 1024 ≈ 390.6, shown as "391 KB", followed by spaces and a percentage.
        assertTrue(text(running, R.id.transfer_file_size).matches("391 KB +\\d+%"));
        assertEquals(View.GONE, running.findViewById(R.id.transfer_pending).getVisibility());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.transfer_pending).getVisibility());
        assertEquals(1, MainApplication.getInstance().getTransferManager().getActiveCount());

        // the notification opens the queue on a screen of its own
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gets the Intent wrapped in the first notification's PendingIntent, the one a tap would
        // send.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The main screen is paused, as it would be when another screen comes to the front.
        controller.pause();
        DownloadQueueActivity screen = Robolectric.buildActivity(DownloadQueueActivity.class, open).setup().get();
        Fragment own = screen.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
        // The separate screen lists both transfers, so it reads the same queue.
        assertEquals(2, list(own, R.id.transfers).getCount());
        screen.finish();
        controller.resume();

        // cancel the running one: the waiting one starts
        row(queue, 0).findViewById(R.id.transfer_checkbox).performClick();
        // The action mode title counts the ticked rows.
        assertEquals("1 selected", actionMode(queue).getTitle());
        actionMode(queue).getMenu().performIdentifierAction(R.id.transfer_cancel_menu, 0);
        waitFor("next started", () -> list(queue, R.id.transfers).getCount() == 1
                && text(row(queue, 0), R.id.transfer_source_path).equals("FTP:/big2.bin")
                && row(queue, 0).findViewById(R.id.transfer_pending).getVisibility() == View.GONE);
        // select all, cancel: the queue empties and the notification goes
        queue.getView().findViewById(R.id.select_all).performClick();
        actionMode(queue).getMenu().performIdentifierAction(R.id.transfer_cancel_menu, 0);
        assertEquals(0, list(queue, R.id.transfers).getCount());
        waitFor("notification gone", () -> shadowOf(nm).getAllNotifications().isEmpty());
        // The cancelled download leaves only part of big1.bin on the local side.
        assertTrue(new File(local, "big1.bin").length() < big.length);
    }

    @Test
    public void cancelledDownloadWithDeleteAfterKeepsTheServersFile() throws Exception {
        ftp.limitRate(20_000);
        File remote = write(new File(ftp.home, "big.bin"), new byte[400_000]);
        start(null);
        transfer(tab(1, "big.bin"), R.id.serverm_download_menu, true, "big.bin");
        Fragment queue = transfers();
        waitFor("progress", () -> ((ProgressBar) row(queue, 0).findViewById(R.id.transfer_progress)).getProgress() > 0);
        // The task is taken before the cancel, which removes the transfer from the queue.
        AsyncTask task = MainApplication.getInstance().getTransferManager().getTransfer(0).task;
        row(queue, 0).findViewById(R.id.transfer_checkbox).performClick();
        actionMode(queue).getMenu().performIdentifierAction(R.id.transfer_cancel_menu, 0);
        waitFor("task ended", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        // A cancelled download with delete-after still leaves the server's file at its full
        // 400,000 bytes.
        assertEquals(400_000, remote.length());
    }

    @Test
    public void downloadCutOffByTheServerShowsAsFailed() throws Exception {
        ftp.limitRate(20_000);
        write(new File(ftp.home, "big.bin"), new byte[400_000]);
        start(null);
        transfer(tab(1, "big.bin"), R.id.serverm_download_menu, false, "big.bin");
        Fragment queue = transfers();
        waitFor("progress", () -> ((ProgressBar) row(queue, 0).findViewById(R.id.transfer_progress)).getProgress() > 0);
        // The server drops its connections in the middle of the download.
        ftp.dropConnections(false);
        waitDone();
        ImageView icon = row(queue, 0).findViewById(R.id.transfer_direction_icon);
        assertEquals(R.drawable.ic_transfer_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void retryFailedUpload() throws Exception {
        File gone = write(new File(local, "gone.txt"), "back again");
        start(null);
        AbstractManagerFragment localTab = tab(0, "gone.txt");
        gone.delete(); // the file vanishes after the listing: its upload fails
        transfer(localTab, R.id.localm_upload_menu, false, "gone.txt");
        Fragment queue = transfers();
        waitDone();
        // The failed row keeps its paths: the local source and the server root as destination.
        assertEquals("Local:" + gone, text(row(queue, 0), R.id.transfer_source_path));
        assertEquals("FTP:/gone.txt", text(row(queue, 0), R.id.transfer_destination_path));
        ImageView icon = row(queue, 0).findViewById(R.id.transfer_direction_icon);
        assertEquals(R.drawable.ic_transfer_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The file is written back so that the retry can succeed.
        write(gone, "back again");
        row(queue, 0).findViewById(R.id.transfer_checkbox).performClick();
        actionMode(queue).getMenu().performIdentifierAction(R.id.transfer_retry_menu, 0);
        // A successful transfer leaves the queue, so an empty list means the retry succeeded.
        waitFor("retried upload", () -> list(queue, R.id.transfers).getCount() == 0);
        assertEquals("back again", read(new File(ftp.home, "gone.txt")));
    }

    @Test
    public void partlyTransferredFilesResume() throws Exception {
        // Local r.txt holds the first 5 of the server's 10 bytes, so the download carries on from
        // offset 5 and gives "abcde" + "FGHIJ".
        ftp.file("r.txt", "ABCDEFGHIJ");
        write(new File(local, "r.txt"), "abcde");
        write(new File(local, "s.txt"), "abcdefghij");
        // The server's s.txt holds the first 5 of the local 10 bytes, so the upload carries on
        // from offset 5 and gives "ABCDE" + "fghij".
        ftp.file("s.txt", "ABCDE");
        start(null);
        transfer(tab(1, "r.txt"), R.id.serverm_download_menu, false, "r.txt");
        waitDone();
        assertEquals("abcdeFGHIJ", read(new File(local, "r.txt")));
        transfer(tab(0, "s.txt"), R.id.localm_upload_menu, false, "s.txt");
        waitDone();
        assertEquals("ABCDEfghij", read(new File(ftp.home, "s.txt")));
    }

    @Test
    public void sharedFilesAreReadyToUpload() throws Exception {
        File p = write(new File(local, "shared/p.txt"), "p");
        File q = write(new File(local, "shared/q.txt"), "q");
        write(new File(local, "shared/other.txt"), "o");
        // Only p and q are shared, and the listing must show just those two, without other.txt
        // from the same folder.
        start(new ArrayList<>(Arrays.asList(Uri.fromFile(p), Uri.fromFile(q))));
        waitFor("shared files", () -> Arrays.asList("p.txt", "q.txt").equals(names(activity.getLocalBrowser())));
        AbstractManagerFragment localTab = activity.getLocalBrowser();
        localTab.getView().findViewById(R.id.wide_browser_select_all).performClick();
        // No names are given because select-all has already ticked every shared file.
        transfer(localTab, R.id.localm_upload_menu, false);
        waitDone();
        // File.list gives no set order, so the names are sorted before they are compared.
        assertEquals("[p.txt, q.txt]", Arrays.toString(sorted(ftp.home.list())));
    }

    @Test
    public void deleteAfterDialogKeepsItsTitleOnARemadeScreen() throws Exception {
        ftp.file("a.txt", "alpha");
        start(null);
        AbstractManagerFragment serverTab = tab(1, "a.txt");
        ListView list = list(serverTab, R.id.wide_browser_files);
        list.getAdapter().getView(0, null, list).findViewById(R.id.chk_file).performClick();
        actionMode(serverTab).getMenu().performIdentifierAction(R.id.serverm_download_menu, 0);
        advance(600);
        // night mode comes on while the dialog shows: the screen and its fragments are made anew
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(activity.getResources().getConfiguration());
        // The configuration change made a new activity, so the old reference is replaced with the
        // new one.
        activity = controller.get();
        advance(600);
        DeleteAfterTransFragment remade = (DeleteAfterTransFragment) activity.getServerBrowser()
                .getChildFragmentManager().findFragmentByTag("DeleteAfterTransFragment");
        assertTrue(remade.getDialog().isShowing());
        assertEquals(app.getString(R.string.menu_download), shadowOf(remade.getDialog()).getTitle());
        // Cancelling the dialog and letting queued work run must remove the fragment as well.
        remade.getDialog().cancel();
        idle();
        assertFalse(remade.isAdded());
    }

    @Test
    public void sharedGalleryImageWithAPlusInItsNameIsListed() throws Exception {
        // The listed name must keep the '+' as it is.
        MediaStore.path = write(new File(local, "a+b.png"), "i").getPath();
        // Registers the provider under the authority "media", so the content Uri below resolves to
        // it.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        start(new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/images/media/1"))));
        waitFor("shared file", () -> Arrays.asList("a+b.png").equals(names(activity.getLocalBrowser())));
    }

    /** The media store that a gallery app shares an image through: its row holds the file's path. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric makes the provider instance.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        /**
         * Every query, whatever Uri, columns or filter it gets, returns one row whose "_data"
         * column holds path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {"_data"});
            row.addRow(new Object[] {path});
            return row;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String where, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Sorts the array in place and returns that same array, so the call can be used inside an
     * expression.
     */
    private static String[] sorted(String[] a) {
        Arrays.sort(a);
        return a;
    }
}
