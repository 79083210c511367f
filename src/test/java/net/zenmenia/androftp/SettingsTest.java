/*
 * Drives the settings screen by tapping its list entries and typing into their dialogs, then reads
 * what landed in the default shared preferences or in MainApplication. One test opens a
 * DualListActivity against an FtpTestServer to show that the descending setting reaches both tabs;
 * the rest check that the about, bug report and banner entries start their intents. settings and
 * type are package-visible, so other tests can change a setting through the same screen. tearDown
 * releases the session and server, which only the sort test creates.
 */
package net.zenmenia.androftp;

import static net.zenmenia.androftp.FtpTestServer.idle;
import static net.zenmenia.androftp.FtpTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private FtpTestServer server;
    private ActivityController<DualListActivity> dual;

    @After
    public void tearDown() {
        // The full lifecycle down to destroy, so the session does not outlive the test.
        if (dual != null) dual.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void eachSettingIsStoredAsTheUserChangesIt() {
        PreferenceActivity a = settings();
        type(a, "timeout_preference", "30");
        type(a, "max_nbr_retries_preference", "4");
        type(a, "delay_between_failed_login_preference", "9");
        type(a, "max_simultaneous_transfers_preference", "5");
        click(a, "delete_after_download_preference");
        click(a, "delete_after_upload_preference");
        // A click toggles a check box; the sort entry ends up false, which the true default in the
        // read proves was stored.
        click(a, "sorttype_ascend_preference");

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("30", p.getString("timeout_preference", null));
        assertEquals("4", p.getString("max_nbr_retries_preference", null));
        assertEquals("9", p.getString("delay_between_failed_login_preference", null));
        assertEquals("5", p.getString("max_simultaneous_transfers_preference", null));
        // The two delete-after settings are read back through the application's transfer
        // preferences.
        assertTrue(MainApplication.getInstance().getDownloadPreferences().isDeleteAfterTransfer());
        assertTrue(MainApplication.getInstance().getUploadPreferences().isDeleteAfterTransfer());
        assertFalse(p.getBoolean("sorttype_ascend_preference", true));
    }

    @Test
    public void badNumbersAreRefusedWithTheirMessages() {
        PreferenceActivity a = settings();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
        type(a, "max_nbr_retries_preference", "");
        assertEquals(a.getString(R.string.err_value_must_be_integer), ShadowToast.getTextOfLatestToast());
        // The empty value is refused, and the stored value stays at 3.
        assertEquals("3", p.getString("max_nbr_retries_preference", null));

        type(a, "max_simultaneous_transfers_preference", "x");
        assertEquals(a.getString(R.string.err_value_must_be_integer), ShadowToast.getTextOfLatestToast());
        // 0 and 6 lie outside 1 to 5; the toast is reset so each round checks its own message.
        for (String outside : new String[] {"0", "6"}) {
            ShadowToast.reset();
            type(a, "max_simultaneous_transfers_preference", outside);
            assertEquals(a.getString(R.string.err_value_must_be_integer_between_1_5), ShadowToast.getTextOfLatestToast());
        }
        // All three bad values leave the setting at 2.
        assertEquals("2", p.getString("max_simultaneous_transfers_preference", null));
    }

    @Test
    public void descendingSettingReversesBothLists() throws Exception {
        // The same three names go into the local downloads folder and onto the server, so both
        // tabs have the same names to sort.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        server = new FtpTestServer(false);
        for (String name : new String[] {"b.txt", "a.txt", "c.txt"}) {
            new File(dir, name).createNewFile();
            server.file(name, name);
        }
        // Turned off before the session starts, so both lists are built already descending.
        click(settings(), "sorttype_ascend_preference");
        dual = Robolectric.buildActivity(DualListActivity.class, server.sessionIntent(MainApplication.getInstance())).setup();
        DualListActivity a = dual.get();
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names(a, false));
        // The server tab is checked first, then position 0 switches to the local tab.
        a.selectTab(0);
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names(a, true));
    }

    /** The names that the tab's list shows, once it shows three. */
    private static List<String> names(DualListActivity a, boolean local) throws Exception {
        // Can yield null before the tab's list exists; the wait allows for that.
        Callable<List<String>> names = () -> FtpTestServer.names(local ? a.getLocalBrowser() : a.getServerBrowser());
        waitFor("three listed", () -> names.call() != null && names.call().size() >= 3);
        return names.call();
    }

    @Test
    public void aboutBugReportAndBannerEntriesStartTheirScreens() {
        PreferenceActivity a = settings();
        click(a, "about_preference");
        // Each click's started intent is taken off in turn, so the next assertion sees only its
        // own.
        assertEquals(About.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, "bug_report_preference");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.author_email), mail.getDataString());
        assertEquals(a.getString(R.string.app_name) + ": Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(a, "banner_preference");
        Intent banner = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals(a.getString(R.string.banner_peldeza_url), banner.getDataString());

        // From here on, an intent that no installed activity handles cannot be started, so the bug
        // report shows its toast instead.
        shadowOf(a.getApplication()).checkActivities(true);
        click(a, "bug_report_preference");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersionAndItsLinksOpen() {
        About a = Robolectric.buildActivity(About.class).setup().get();
        // The name and version lines of the about screen.
        assertEquals("AndroFTP\n1.0", ((TextView) a.findViewById(R.id.product_version)).getText().toString());

        TextView home = a.findViewById(R.id.author_home);
        assertTrue(home.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) home.getText()).getSpans(0, home.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(home);
        assertEquals("http://" + a.getString(R.string.author_home), shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.peldeZaLogo).performClick();
        assertEquals(a.getString(R.string.banner_peldeza_url), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.buy_link).performClick();
        assertEquals(a.getString(R.string.premium_peldeza_url), shadowOf(a).getNextStartedActivity().getDataString());
        // Opening the links also closes the about screen.
        assertTrue(a.isFinishing());
    }

    static PreferenceActivity settings() {
        return Robolectric.buildActivity(PreferenceActivity.class).setup().get();
    }

    /** Taps the entry in the settings list, as the user does. */
    private static void click(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Finds the entry by identity with the preference for the key, then taps it with a
            // freshly built row view.
            if (adapter.getItem(i) == a.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Lets the click's dialog or intent be processed before the caller checks it.
        idle();
    }

    /** Opens the entry's dialog, types the value and presses OK. */
    static void type(PreferenceActivity a, String key, String value) {
        // Opens the entry's edit dialog; the typed text is checked only when OK is pressed.
        click(a, key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the change handling, so a refused value's toast is there to be read.
        idle();
    }
}
