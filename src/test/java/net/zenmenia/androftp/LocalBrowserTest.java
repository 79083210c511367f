/*
 * Robolectric tests drive DualListActivity's Local tab through its views, with an FtpTestServer
 * supplying the session intent and one remote file. setUp writes files and folders with fixed
 * sizes and modification times into the public Downloads folder, which open shows after starting
 * the session. Tests tap rows, tick check boxes to start the action mode, pick menu items and
 * answer dialogs through FtpTestServer.answer. They then poll names() with waitFor until the
 * listing, a toast or a started intent matches. The server is stopped in tearDown.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.actionMode;
import static net.zenmenia.androftp.FtpTestServer.advance;
import static net.zenmenia.androftp.FtpTestServer.answer;
import static net.zenmenia.androftp.FtpTestServer.idle;
import static net.zenmenia.androftp.FtpTestServer.waitFor;
import static net.zenmenia.androftp.FtpTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The session and the Local tab of DualListActivity, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LocalBrowserTest {
    private FtpTestServer ftp;
    private ActivityController<DualListActivity> controller;
    private DualListActivity a;
    /** The folder that the Local tab opens: the public Downloads folder. */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Serves remote.txt, which the server list shows in turningTheDeviceKeepsBothLists.
        ftp = new FtpTestServer(false);
        ftp.file("remote.txt", "r");
        // Base time for all entries: zdir and inner.txt get t, c.mp4 t + 1000, b.txt t + 2000,
        // a.png t + 3000 and Adir t + 5000. The file sizes are 1, 10, 20 and 30 bytes, which sets
        // the time and size orders checked below.
        long t = 1_600_000_000_000L;
        file("b.txt", 10, t + 2000);
        file("a.png", 30, t + 3000);
        file("c.mp4", 20, t + 1000);
        file("zdir/inner.txt", 1, t);
        // Set after inner.txt is written into zdir, since adding a file changes the folder's time.
        new File(dir, "zdir").setLastModified(t);
        new File(dir, "Adir").mkdirs();
        new File(dir, "Adir").setLastModified(t + 5000);
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    @Test
    public void listsFoldersFirstSortedBySpinner() throws Exception {
        open();
        // The tab opens on the Downloads folder itself.
        assertEquals("Downloads", dir.getPath(), cwd());
        // One row per spinner entry, in the spinner's order. Folders always come first. By time,
        // files go oldest first (c, b, a); by size, smallest first (b 10, c 20, a 30).
        String[][] orders = {
                {"Adir", "zdir", "a.png", "b.txt", "c.mp4"},   // name
                {"Adir", "zdir", "c.mp4", "a.png", "b.txt"},   // type: video, image, document
                {"zdir", "Adir", "c.mp4", "b.txt", "a.png"},   // time
                {"Adir", "zdir", "b.txt", "c.mp4", "a.png"}};  // size
        // Going from the last entry to the first makes each selection differ from the one before
        // it.
        for (int i = orders.length - 1; i >= 0; i--) {
            ((Spinner) view(R.id.wide_browser_order_by)).setSelection(i);
            assertListed(orders[i]);
        }
    }

    @Test
    public void opensFolderAndGoesBackToParentUpToTheRoot() throws Exception {
        open();
        // Opening zdir shows its one file and puts its path in the path line.
        tap("zdir");
        assertListed("inner.txt");
        assertEquals(new File(dir, "zdir").getPath(), cwd());
        view(R.id.wide_browser_go_parent).performClick();
        assertListed("Adir", "zdir", "a.png", "b.txt", "c.mp4");
        // the Local tab's root is the Downloads folder's parent: there the button is off
        view(R.id.wide_browser_go_parent).performClick();
        // The parent of Downloads must be shown, with Downloads among its entries.
        waitFor("root", () -> cwd().equals(dir.getParent()) && names().contains(dir.getName()));
        assertFalse(view(R.id.wide_browser_go_parent).isEnabled());
    }

    @Test
    public void refreshShowsWhatChangedMeanwhile() throws Exception {
        open();
        // Made, and b.txt deleted, behind the app's back, so only the refresh can show either
        // change.
        file("new.txt", 1, 0);
        new File(dir, "b.txt").delete();
        menu(R.id.abstract_refresh_menu);
        assertListed("Adir", "zdir", "a.png", "c.mp4", "new.txt");
    }

    @Test
    public void createsFolderAndRefusesAnExistingOrImpossibleName() throws Exception {
        open();
        menu(R.id.abstract_createnew_menu);
        answer("New");
        assertListed("Adir", "New", "zdir", "a.png", "b.txt", "c.mp4");
        assertTrue(new File(dir, "New").isDirectory());
        menu(R.id.abstract_createnew_menu);
        // Adir already exists, so the name check ignores letter case.
        answer("ADIR");
        assertMessage(R.string.err_folder_already_exists);
        menu(R.id.abstract_createnew_menu);
        // The parent "no" does not exist, so creation fails with a different message.
        answer("no/such");
        assertMessage(R.string.err_create_folder);
        // Five original entries plus New: neither refused name was created.
        assertEquals(6, dir.list().length);
    }

    @Test
    public void deletesOneFileThenSeveralFilesAndFoldersAfterConfirming() throws Exception {
        open();
        check("b.txt");
        action(R.id.abstract_delete_menu);
        assertEquals(a.getString(R.string.msg_delete_confirm), message());
        // Confirming with no text to type.
        answer(null);
        assertListed("Adir", "zdir", "a.png", "c.mp4");
        check("zdir", "a.png", "Adir");
        action(R.id.abstract_delete_menu);
        // The message for several items includes their count, here 3.
        assertEquals(a.getString(R.string.msg_multidelete_confirm, 3), message());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel deleted nothing.
        assertEquals(4, dir.list().length);
        // the selection stays after Cancel
        action(R.id.abstract_delete_menu);
        answer(null);
        assertListed("c.mp4");
        // Only c.mp4 is left on disk, so zdir was deleted together with inner.txt.
        assertEquals(Arrays.asList("c.mp4"), Arrays.asList(dir.list()));
    }

    @Test
    public void renamesAndRefusesAnExistingOrImpossibleName() throws Exception {
        open();
        // "A.PNG" clashes with a.png ignoring case and gets the file message, "adir" clashes with
        // the folder Adir, and "no/e.txt" points into a missing folder, so the rename itself
        // fails.
        String[] refused = {"A.PNG", "adir", "no/e.txt"};
        int[] messages = {R.string.err_file_already_exists, R.string.err_folder_already_exists, R.string.err_rename_file};
        for (int i = 0; i < refused.length; i++) {
            check("b.txt");
            action(R.id.abstract_rename_menu);
            answer(refused[i]);
            assertMessage(messages[i]);
            // the list refreshes half a second after the message
            advance(1000);
            assertListed("Adir", "zdir", "a.png", "b.txt", "c.mp4");
        }
        check("b.txt");
        action(R.id.abstract_rename_menu);
        // A free name is accepted and the file is renamed on disk.
        answer("e.txt");
        assertListed("Adir", "zdir", "a.png", "c.mp4", "e.txt");
        assertTrue(new File(dir, "e.txt").exists());
    }

    @Test
    public void detailsShowNameFormatLocationAndDate() throws Exception {
        // Set to a fixed local time before open, so both the row and the details read it.
        new File(dir, "a.png").setLastModified(new GregorianCalendar(2024, Calendar.MARCH, 9, 15, 42).getTimeInMillis());
        open();
        // The row shows the time as day/month/year and 24-hour time.
        assertEquals("09/03/2024 15:42", ((TextView) row("a.png").findViewById(R.id.file_last_modified)).getText().toString());
        check("a.png");
        action(R.id.abstract_detail_menu);
        // The details dialog's view is a list of two-line rows: text1 holds the label and text2
        // the value.
        ListView rows = (ListView) shadowOf(dialog()).getView();
        List<String> shown = new ArrayList<>();
        for (int p = 0; p < rows.getCount(); p++) {
            android.view.View row = rows.getAdapter().getView(p, null, rows);
            shown.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "="
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertEquals(Arrays.asList("Name=a.png", "Format=Image", "Location=" + dir.getPath(), "Last modified=09/03/2024 15:42"), shown);
    }

    @Test
    public void opensImagesInTheViewerAndOtherFilesInAnotherApp() throws Exception {
        // Five zero bytes. Only the extension decides that this file goes to the viewer.
        file("d.gif", 5, 0);
        open();
        tap("d.gif");
        Intent viewer = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets only the folder's images, in listing order, and position 1 is d.gif's
        // index among them rather than in the whole list.
        assertEquals(Arrays.asList("local:/" + new File(dir, "a.png"), "local:/" + new File(dir, "d.gif")),
                Arrays.asList(viewer.getStringArrayExtra("strings")));
        assertEquals(1, viewer.getIntExtra("position", -1));

        tap("b.txt");
        Intent view = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // For other files the type comes from the extension, and the file is shared through the
        // app's content provider with read permission.
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("net.zenmenia.androftp.files", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // left open: Robolectric's close of a provider's descriptor needs java.io opened to it
        assertEquals(10, a.getContentResolver().openInputStream(view.getData()).readAllBytes().length);

        // From here Robolectric refuses intents that no activity handles, so opening c.mp4 fails
        // and the app shows its toast.
        shadowOf(a.getApplication()).checkActivities(true);
        tap("c.mp4");
        assertMessage(R.string.application_not_available);
    }

    @Test
    public void settingsItemAndHomeButtonOpenTheirScreens() throws Exception {
        open();
        shadowOf(a).clickMenuItem(R.id.duallist_settings);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PreferenceActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result with request code 1.
        assertEquals(1, settings.requestCode);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(About.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheDeviceKeepsBothLists() throws Exception {
        open();
        // Switches to landscape and sends the change to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(a.getResources().getConfiguration());
        idle();
        // The same instance after the change means the activity handled the change itself and was
        // not recreated.
        assertTrue("handled by the activity itself", controller.get() == a);
        assertListed("Adir", "zdir", "a.png", "b.txt", "c.mp4");
        // in landscape the Local tab shows the server's list beside its own
        assertEquals(android.view.View.VISIBLE, view(R.id.local_small_list).getVisibility());
        waitFor("server list beside", () -> Arrays.asList("remote.txt").equals(names((ListView) view(R.id.small_browser_files))));
        // The server tab's listing must hold the same remote file after the turn.
        a.selectTab(MainTab.SERVER_MANAGER.ordinal());
        waitFor("server tab", () -> a.getServerBrowser().getView() != null);
        assertEquals(Arrays.asList("remote.txt"), names(a.getServerBrowser().getView().findViewById(R.id.wide_browser_files)));
    }

    @Test
    public void leavingRightAfterAFailedOperation() throws Exception {
        open();
        menu(R.id.abstract_createnew_menu);
        // A refused name, which shows a toast and then schedules a refresh.
        answer("ADIR");
        controller.pause().stop().destroy();
        // the refresh that follows the message finds the screen gone
        advance(1000);
    }

    // ---- helpers ----

    /** The row showing the name, as the list makes it. */
    private android.view.View row(String name) {
        ListView list = (ListView) view(R.id.wide_browser_files);
        int p = names().indexOf(name);
        assertTrue(name + " not listed", p >= 0);
        // The adapter builds a fresh row for position p, so it exists whatever the list has laid
        // out.
        return list.getAdapter().getView(p, null, list);
    }

    private void tap(String name) {
        ListView list = (ListView) view(R.id.wide_browser_files);
        int p = names().indexOf(name);
        // Position and id are both the row's index.
        list.performItemClick(row(name), p, p);
        idle();
    }

    /** Ticks the rows' check boxes, which starts the action mode. */
    private void check(String... names) {
        for (String name : names) {
            row(name).findViewById(R.id.chk_file).performClick();
        }
        idle();
    }

    /** Picks an item of the action mode's menu (the narrow bar keeps these in its overflow). */
    private void action(int id) {
        // True only when the action mode handled the item.
        assertTrue(actionMode(a.getLocalBrowser()).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Clicks an item of the options menu. */
    private void menu(int id) {
        // Fails the test if the activity did not handle the item.
        assertTrue(shadowOf(a).clickMenuItem(id));
        idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void file(String name, int size, long time) throws Exception {
        // The file holds size zero bytes, and its time is set after writing, since writing would
        // change it.
        write(new File(dir, name), new byte[size]).setLastModified(time);
    }

    /** Starts the session as the server list does and shows the Local tab with its listing. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(DualListActivity.class, ftp.sessionIntent(MainApplication.getInstance())).setup();
        a = controller.get();
        a.selectTab(MainTab.LOCAL_MANAGER.ordinal());
        // Done once the session is connected and the tab shows one row for each entry in the
        // folder.
        waitFor("local listing", () -> MainApplication.getInstance().isConnected() && names().size() == dir.list().length);
    }

    private android.view.View view(int id) {
        return a.getLocalBrowser().getView().findViewById(id);
    }

    private String cwd() {
        return ((TextView) view(R.id.wide_browser_cwd)).getText().toString();
    }

    /** The names that the Local tab's rows show. */
    private List<String> names() {
        // Empty while the fragment or its view does not exist yet, so polls can start before the
        // tab is built.
        return a.getLocalBrowser() == null || a.getLocalBrowser().getView() == null ? new ArrayList<>()
                : names((ListView) view(R.id.wide_browser_files));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            names.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private void assertMessage(int message) throws Exception {
        // Waits until the latest toast's text equals the message.
        waitFor(a.getString(message), () -> a.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertListed(String... expected) throws Exception {
        try {
            waitFor("listing", () -> names().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // On a timeout, the comparison is repeated to report the expected and actual lists in
            // the failure.
            assertEquals(Arrays.asList(expected), names());
        }
    }
}
