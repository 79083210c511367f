package net.zenmenia.androftp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An FTP server on 127.0.0.1 for the tests: user "user"/"secret" and anonymous, one home folder;
 * and the helpers that the tests share.
 */
public class FtpTestServer {
    public final File home;
    public final int port;
    private final FtpServer server;
    private final UserManager userManager;

    public FtpTestServer(boolean explicitTls) throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        if (explicitTls) {
            File keystore = new File(home.getParentFile(), "ftp-" + port + ".jks");
            new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "ftp", "-dname", "CN=localhost",
                    "-keystore", keystore.getPath(), "-storepass", "password", "-keypass", "password",
                    "-validity", "2").inheritIO().start().waitFor();
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystorePassword("password");
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(false);
        }
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        File usersFile = new File(home.getParentFile(), "ftp-" + port + ".users");
        usersFile.createNewFile();
        users.setFile(usersFile);
        factory.setUserManager(users.createUserManager());
        for (String name : new String[] {"user", "anonymous"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(name.equals("user") ? "secret" : null);
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        userManager = factory.getUserManager();
        server = factory.createServer();
        server.start();
    }

    public File file(String path, String content) throws Exception {
        return write(new File(home, path), content);
    }

    /** The intent with which the server list opens a session here: "user"/"secret", plain FTP. */
    public Intent sessionIntent(Context c) {
        return new Intent(c, DualListActivity.class).putExtra("host", "127.0.0.1").putExtra("port", port)
                .putExtra("logontype", UserType.NORMAL).putExtra("username", "user")
                .putExtra("password", "secret").putExtra("protocol", FtpSecurityMode.FTP_NORMAL);
    }

    /** Slows the data transfers of "user" logins made from now on to bytesPerSecond each way. */
    public void limitRate(int bytesPerSecond) throws Exception {
        BaseUser user = (BaseUser) userManager.getUserByName("user");
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(),
                new TransferRatePermission(bytesPerSecond, bytesPerSecond)));
        userManager.save(user);
    }

    /** Closes every open transfer and, with control, the sessions too, as a dropped network would. */
    public void dropConnections(boolean control) {
        for (FtpIoSession s : ((DefaultFtpServer) server).getListener("default").getActiveSessions()) {
            s.getDataConnection().closeDataConnection();
            if (control) s.closeNow();
        }
    }

    public void stop() {
        server.stop();
    }

    /** The number of clients connected now. */
    public int connections() {
        return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due; it stands still otherwise. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper (moving its clock on by stepMs) until the condition holds, up to 15 s. */
    public static void waitFor(String what, long stepMs, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (stepMs > 0) advance(stepMs);
            else idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        waitFor(what, 0, cond);
    }

    public static File write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    public static File write(File f, String text) throws Exception {
        return write(f, text.getBytes("UTF-8"));
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The names of the entries that a browser tab lists, or null while it shows no list. */
    public static List<String> names(Fragment tab) {
        if (tab == null || tab.getView() == null) return null;
        ListView list = tab.getView().findViewById(R.id.wide_browser_files);
        List<String> names = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) names.add(((FileEntry) list.getItemAtPosition(p)).getName());
        return names;
    }

    /** Taps the tab's entry of that name. */
    public static void open(Fragment tab, String name) {
        int p = names(tab).indexOf(name);
        if (p < 0) throw new AssertionError(name + " not listed");
        ((ListView) tab.getView().findViewById(R.id.wide_browser_files)).performItemClick(null, p, p);
        idle();
    }

    /** Types the text, if any, into the latest dialog's field and presses its positive button. */
    public static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The action mode that ticking entries started in a tab or the queue. */
    public static ActionMode actionMode(Fragment f) {
        return ReflectionHelpers.getField(f, "actionMode");
    }
}
