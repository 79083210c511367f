/*
 * Extends the image loader's downloader with two URI schemes. "ftp:" URIs are fetched through a
 * fresh FtpClient into the app's files directory, with up to three attempts, and then served from
 * that copy. "local:" URIs are opened as files. Any other scheme is passed to the base class. A
 * cached copy, once present, is returned without contacting the server again.
 */
package net.zenmenia.androftp.util;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.apache.commons.net.ftp.FTP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.FtpConnection;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.TransferRateLogger;

public class iRemoteImageDownloader extends BaseImageDownloader {
    private static final boolean DEBUG = true;
    public static final String PROTOCOL_FTP = "ftp";
    public static final String PROTOCOL_LOCAL = "local";
    public static final String PROTOCOL_SAMBA = "smb";
    private static final String TAG = "RemoteImageDownloader";
    private Context context = null;

    public iRemoteImageDownloader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Makes at most three attempts (attempt 0, 1 and 2), each a full getFtpStream call, and
     * returns null once all have failed.
     */
    private InputStream createFtpStream(String url) {
        int attempt = 0;
        if (url == null) {
            return null;
        }
        Log.v(TAG, "CreateFtpStream: " + url);
        // Try the download up to three times
        while (true) {
            if (attempt >= 3) {
                return null;
            }
            InputStream ftpStream = getFtpStream(url);
            if (ftpStream != null) {
                return ftpStream;
            }
            Log.v(TAG, "CreateFtpStream: retry" + attempt + "1");
            attempt = attempt + 1;
        }
    }

    private void deleteFile(String path) {
        Log.v(TAG, "DeleteFile: " + path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Dropping the four characters "ftp:" leaves the remote path: "ftp:/photos/a.jpg" gives parent
     * "/photos" and name "a.jpg".
     */
    private InputStream getFtpStream(String url) {
        File file = new File(url.substring(4));
        String parent = file.getParent();
        String name = file.getName();
        // The cache file is named after a digest of the remote path and the file name, so files
        // with the same name in different remote directories get copies of their own.
        String cacheName = UUID.nameUUIDFromBytes(file.getPath().getBytes(StandardCharsets.UTF_8)) + "_" + name;
        String localPath = MainApplication.getInstance().getFilesDir() + "/" + cacheName;
        FtpClient client = null;
        InputStream remoteIn = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            Log.v(TAG, "Download starts: " + name);
            // An existing copy is served directly, and no connection is made.
            if (new File(localPath).exists()) {
                return new FileInputStream(localPath);
            }
            FtpConnection connection = (FtpConnection) MainApplication.getInstance().getConnection();
            Log.v(TAG, "Start connection...");
            client = connection.createClient(null);
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // The directory is changed only when the current one differs from the parent, and the
            // client then works with the bare name.
            if (!client.printWorkingDirectory().equals(parent)) {
                client.changeWorkingDirectory(parent);
            }
            // The name must list as exactly one entry; anything else counts as missing and
            // triggers a retry in createFtpStream.
            if (client.listFilesNamed(name).length != 1) {
                Log.v(TAG, "Remote file not exist");
                return null;
            }
            Log.v(TAG, "Start downloading..." + name);
            remoteIn = client.retrieveFileStream(name);
            // The file is overwritten in the directory that localPath points into.
            bufferedOutputStream = new BufferedOutputStream(MainApplication.getInstance().openFileOutput(cacheName, Context.MODE_PRIVATE));
            Log.v(TAG, "Save to: " + localPath);
            byte[] buffer = new byte[8192];
            TransferRateLogger transferRateLogger = new TransferRateLogger(name, true, 3);
            while (true) {
                int read = remoteIn.read(buffer);
                if (read == -1) {
                    break;
                }
                transferRateLogger.recordTransfer(read, 0);
                bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedOutputStream.close();
            remoteIn.close();
            // The copy is served only if a NOOP succeeds after the transfer. Otherwise it is
            // deleted and null triggers another attempt.
            if (client.noop()) {
                Log.v(TAG, "Download complete: " + name);
                return new BufferedInputStream(new FileInputStream(localPath), 8192);
            }
            Log.v(TAG, "completePendingCommand failed.");
            deleteFile(localPath);
            return null;
        } catch (IOException e) {
            Log.v(TAG, "Download failed: " + e.toString());
            // a partly written copy must not be served later
            deleteFile(localPath);
            return null;
        } catch (Exception e) {
            Log.v(TAG, "Download failed: " + e.toString());
            deleteFile(localPath);
            return null;
        } finally {
            // The streams are closed and the connection, opened for this download alone, is
            // released whatever the outcome.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (remoteIn != null) {
                    remoteIn.close();
                }
                if (client != null) {
                    client.disconnect();
                }
            } catch (IOException e) {
                Log.v(TAG, "Close failed: " + e.toString());
            }
        }
    }

    /**
     * Returns null for a null path instead of throwing.
     */
    protected InputStream getStreamFromFile(String path) throws FileNotFoundException {
        if (path == null) {
            return null;
        }
        Log.v(TAG, "getStreamFromFile: " + path);
        return new BufferedInputStream(new FileInputStream(path), 8192);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // The scheme is the text before the first ':'. A URI with no colon makes substring throw
        // StringIndexOutOfBoundsException.
        String scheme = imageUri.substring(0, imageUri.indexOf(':'));
        if (PROTOCOL_FTP.equals(scheme)) {
            return createFtpStream(imageUri);
        }
        if (PROTOCOL_LOCAL.equals(scheme)) {
            return getStreamFromFile(imageUri.substring(7));
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
