package net.zenmenia.androftp.browser.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import net.zenmenia.androftp.ImageViewerActivity;
import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.RemoteDocReaderActivity;
import net.zenmenia.androftp.model.UserType;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.FtpSecurityMode;
import net.zenmenia.androftp.transfer2.TransferItem;
import net.zenmenia.androftp.util.AppUtils;
import net.zenmenia.androftp.util.FileType;
import net.zenmenia.httpd.HttpResultReceiver;

/**
 * Browses the FTP server of the session bundle's server.* keys over one connection of its own.
 * Every other job (transfers, streaming, images, documents) gets a new connection through
 * createClient. A remote entry's path is the folder that holds it.
 */
public class FtpConnection extends AbstractFileManager {

    private String host;
    private int port;
    private UserType logonType;
    private String username;
    private String password;
    private FtpSecurityMode protocol;
    /** The Timeout setting in ms: connecting and waiting for each reply; 0 waits for ever. */
    private int timeout;

    /**
     * The buffer size of every connection, as the readers here use.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The browsing connection; null until connect succeeds and after disconnect.
     */
    private FtpClient client;

    /**
     * Set while DownloadSubtitleFile fetches the subtitles of a media file; it clears it.
     */
    boolean downloading = false;

    /**
     * Opens a new connection to the session's server, logged in and in passive mode. The server's
     * replies go to the task as details (5); any failure is a failed connection (2).
     */
    public FtpClient createClient(FileTask task) throws FileManagerException {
        return openClient(task, protocol);
    }

    /**
     * A new connection for a transfer, with the protocol that registerTransfer gave the item.
     */
    public static FtpClient createClient(FileTask task, TransferItem item) throws FileManagerException {
        return ((FtpConnection) MainApplication.getInstance().getServerManager()).openClient(task, item.securityMode);
    }

    /**
     * Gives a queued transfer the session's protocol, which its connection is opened with.
     */
    public void registerTransfer(TransferItem item) {
        item.securityMode = protocol;
    }

    private FtpClient openClient(FileTask task, FtpSecurityMode mode) throws FileManagerException {
        FtpClient ftp = null;
        try {
            ftp = new FtpClient(mode, task, BUFFER_SIZE);
            // the control encoding takes effect on connect
            ftp.setControlEncoding(MainApplication.getInstance().getFtpCharset());
            ftp.setTimeout(timeout);
            int reply = ftp.connect(host, port);
            publishDetails(task, ftp.getConnectReply());
            if (!FTPReply.isPositiveCompletion(reply)) {
                throw new IOException("Connect refused: " + reply);
            }
            boolean loggedIn = logonType == UserType.NORMAL
                    ? ftp.login(username, password)
                    : ftp.login("anonymous", "");
            publishDetails(task, ftp.getReplyString());
            if (!loggedIn) {
                throw new IOException("Login failed");
            }
            ftp.enterLocalPassiveMode();
        } catch (IOException ex) {
            Log.v("FTPFileManager", "createClient: " + ex.toString());
            if (ftp != null) {
                new ClientDisconnector(this, ftp).run();
            }
            throw new FileManagerException(2);
        }
        return ftp;
    }

    private void publishDetails(FileTask task, String text) {
        if (task != null && text != null) {
            ConnectionEvent msg = new ConnectionEvent(5);
            msg.setDetails(text);
            ((BackgroundOperationTask) task).publishMessages(msg);
        }
    }

    /**
     * Closes the browsing connection on a thread of its own. A later operation finds it closed,
     * which is a lost connection.
     */
    public void disconnect() {
        if (client != null) {
            new Thread(new ClientDisconnector(this, client)).start();
        }
        disconnected = true;
    }

    @Override
    protected synchronized void connect(FileTask task) throws FileManagerException {
        // a retry after a lost connection replaces the old one
        if (client != null) {
            new ClientDisconnector(this, client).run();
            client = null;
        }
        disconnected = true;
        FtpClient ftp;
        try {
            ftp = createClient(task);
        } catch (FileManagerException ex) {
            // Only the first connect fails (2); a retry that fails again is still a lost
            // connection (3), so that DualListActivity retries as often as its setting says.
            throw currentDirectory == null ? ex : new FileManagerException(3);
        }
        try {
            // A reconnect goes back to the folder it was in; the first one starts in the login
            // folder, which is also the home folder.
            if (currentDirectory == null || !ftp.changeWorkingDirectory(currentDirectory)) {
                currentDirectory = ftp.printWorkingDirectory();
            }
            if (rootPath == null) {
                rootPath = currentDirectory;
            }
        } catch (IOException ex) {
            Log.v("FTPFileManager", "connect: " + ex.toString());
            new ClientDisconnector(this, ftp).run();
            throw new FileManagerException(currentDirectory == null ? 2 : 3);
        }
        client = ftp;
        disconnected = false;
        loadFiles();
        busy = true;
    }

    /**
     * Lists the current folder. A failing control connection is a lost connection (3).
     */
    private void loadFiles() throws FileManagerException {
        if (client == null) {
            return;
        }
        try {
            FTPFile[] list = client.listFilesFiltered(currentDirectory, new VisibleEntryFilter(this));

            List<FileEntry> entries = new ArrayList<FileEntry>();
            for (FTPFile f : list) {
                FileEntry fe = new FileEntry();
                fe.setName(f.getName());
                fe.setPath(currentDirectory);
                fe.setParent(currentDirectory);
                fe.setSize(f.getSize());
                fe.setFileType(FileType.fromItem(f));
                fe.setLastModified(f.getTimestamp() != null ? f.getTimestamp().getTimeInMillis() : 0);
                entries.add(fe);
            }
            try {
                // If sorting fails, the entries stay in listing order.
                Collections.sort(entries, sortOrder);
                if (!AppUtils.isSortAscending())
                    Collections.reverse(entries);
            } catch (ConcurrentModificationException ex) {
                Log.v("FTPFileManager", "ConcurrentModificationException " + ex.toString());
            }
            files = entries;
        } catch (IOException ex) {
            lost(ex);
        }
    }

    private void lost(IOException ex) throws FileManagerException {
        Log.v("FTPFileManager", "Connection lost: " + ex.toString());
        disconnected = true;
        throw new FileManagerException(3);
    }

    private static String fullPath(String folder, String name) {
        return folder + (folder.endsWith(File.separator) ? "" : File.separator) + name;
    }

    @Override
    protected synchronized void changeToHomeDirectory(FileTask task) {
        try {
            if (client != null && client.changeWorkingDirectory(rootPath)) {
                currentDirectory = rootPath;
            }
            loadFiles();
        } catch (IOException ex) {
            Log.v("FTPFileManager", "changeToHomeDirectory: " + ex.toString());
        } catch (FileManagerException ex) {
            Log.v("FTPFileManager", "changeToHomeDirectory: " + ex.toString());
        }
    }

    @Override
    protected synchronized void changeToParentDirectory(FileTask task) throws FileManagerException {
        if (client == null) {
            return;
        }
        try {
            // At the root the server refuses, and the folder stays as it is.
            if (client.changeToParentDirectory()) {
                String parent = new File(currentDirectory).getParent();
                currentDirectory = parent != null ? parent : "/";
            }
        } catch (IOException ex) {
            lost(ex);
        }
        loadFiles();
    }

    @Override
    protected synchronized void openDirectory(FileTask task, FileEntry item) throws FileManagerException {
        if (client == null) {
            return;
        }
        String path = fullPath(item.getPath(), item.getName());
        try {
            // A folder that can't be entered leaves the current folder and listing unchanged.
            if (client.changeWorkingDirectory(path)) {
                currentDirectory = path;
            }
        } catch (IOException ex) {
            lost(ex);
        }
        loadFiles();
    }

    /**
     * The entry comes from createNewFolder, whose path is the new folder's full path.
     */
    @Override
    protected synchronized void createFolder(FileTask task, FileEntry item) throws FileManagerException {
        if (client == null) {
            return;
        }
        try {
            if (!client.createDirectory(item.getPath())) {
                throw new FileManagerException(48);
            }
        } catch (IOException ex) {
            lost(ex);
        }
        loadFiles();
    }

    /**
     * Deletes the folder's contents, then the folder. The result is the folder's own removal,
     * which fails when anything is left in it.
     */
    private boolean removeFolder(String path) throws IOException {
        if (client.changeWorkingDirectory(path)) {
            FTPFile[] children = client.listFilesFiltered(path, new VisibleEntryFilter(this));
            for (FTPFile child : children) {
                String childPath = fullPath(path, child.getName());
                if (child.isDirectory()) {
                    removeFolder(childPath);
                } else {
                    client.deleteFile(childPath);
                }
            }
            // leave the folder before it is removed
            client.changeWorkingDirectory(currentDirectory);
        }
        return client.removeDirectory(path);
    }

    @Override
    protected synchronized void removeFiles(FileTask task, FileEntry[] items) throws FileManagerException {
        if (client == null) {
            return;
        }
        try {
            for (FileEntry item : items) {
                String path = fullPath(item.getPath(), item.getName());
                // Stops at the first failure; items deleted earlier stay deleted. A link is
                // deleted as a file, not followed. Code 50 is for a folder, 49 for a file.
                if (item.getFileType() == FileType.FOLDER) {
                    if (!removeFolder(path))
                        throw new FileManagerException(50);
                } else if (!client.deleteFile(path)) {
                    if (item.isDirectory())
                        throw new FileManagerException(50);
                    else
                        throw new FileManagerException(49);
                }
            }
        } catch (IOException ex) {
            lost(ex);
        }
        loadFiles();
    }

    @Override
    protected synchronized void refresh(FileTask task) throws FileManagerException {
        loadFiles();
    }

    /**
     * The old entry is a listed one (path is its folder); the new one comes from renameEntry, whose
     * path is the full new path.
     */
    @Override
    protected synchronized void renameFile(FileTask task, FileEntry oldItem, FileEntry newItem) throws FileManagerException {
        if (client == null) {
            return;
        }
        String from = fullPath(oldItem.getPath(), oldItem.getName());
        Log.v("FTPFileManager", "doRenameFile: " + from + " >> " + newItem.getPath());
        try {
            // Code 52 is for a folder, 51 for a file.
            if (!client.tryRename(from, newItem.getPath())) {
                if (oldItem.isDirectory())
                    throw new FileManagerException(52);
                else
                    throw new FileManagerException(51);
            }
        } catch (IOException ex) {
            lost(ex);
        }
        loadFiles();
    }

    /**
     * Reads the server.* keys that DualListActivity puts on the session's first creation; a
     * bundle without them leaves the server as it was.
     */
    @Override
    public void restoreState(Bundle bundle, ArrayList uris, Activity activity) {
        if (bundle.containsKey("server.host")) {
            host = bundle.getString("server.host");
            port = bundle.getInt("server.port");
            logonType = (UserType) bundle.getSerializable("server.logontype");
            username = bundle.getString("server.username");
            password = bundle.getString("server.password");
            protocol = (FtpSecurityMode) bundle.getSerializable("server.protocol");
        }
        timeout = bundle.getInt("preference.timeout") * 1000;
        Log.v("FTPFileManager", "restoreState: " + host + ":" + port + " " + protocol);
    }

    /**
     * Media are streamed by the local http server once the subtitles beside them are fetched;
     * images open in the viewer with the folder's images; any other file opens as a document.
     */
    @Override
    public void serveFile(FileEntry entry, Context context, HttpResultReceiver receiver) {
        String filename = entry.getName();
        Log.v("FTPFileManager", "serveFile: " + entry.getPath() + " " + filename);

        if (AppUtils.isVideo(filename)) {
            // one media file at a time
            if (downloading) {
                return;
            }
            downloading = true;

            // The subtitles share the media file's name without its extension.
            String baseName = AppUtils.stripExtension(filename);
            subtitleFiles.clear();
            if (files != null && baseName != null) {
                for (FileEntry f : files) {
                    if (!f.isDirectory() && AppUtils.isSubtitle(f.getName()) && f.getName().startsWith(baseName)) {
                        subtitleFiles.add(f);
                    }
                }
            }

            DownloadSubtitleFile task = new DownloadSubtitleFile(this, null);
            task.configure(context, receiver);
            AppUtils.isSupported();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[]{entry});
        } else if (AppUtils.isImage(filename)) {
            List<String> urls = new ArrayList<String>();
            int position = 0;
            int imageCount = 0;

            // The folder's images, so that the viewer can page through them.
            if (files != null && !files.isEmpty()) {
                for (int x = 0; x < files.size(); x++) {
                    FileEntry f = files.get(x);
                    if (!f.isDirectory() && AppUtils.isImage(f.getName())) {
                        urls.add("ftp:/" + fullPath(f.getPath(), f.getName()));
                        if (f.getName().equals(filename)) {
                            position = imageCount;
                        }
                        imageCount += 1;
                    }
                }
            }

            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtra("strings", urls.toArray(new String[0]));
            intent.putExtra("position", position);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, RemoteDocReaderActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("filename", filename);
            intent.putExtra("filepath", entry.getPath());
            context.startActivity(intent);
        }
    }
}
