package net.zenmenia.androftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** An FTP server on 127.0.0.1 for the tests: user "user"/"secret" and anonymous, one home folder. */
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
        File f = new File(home, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /** Slows the data transfers of "user" logins made from now on to bytesPerSecond each way. */
    public void limitRate(int bytesPerSecond) throws Exception {
        BaseUser user = (BaseUser) userManager.getUserByName("user");
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(),
                new TransferRatePermission(bytesPerSecond, bytesPerSecond)));
        userManager.save(user);
    }

    public void stop() {
        server.stop();
    }
}
