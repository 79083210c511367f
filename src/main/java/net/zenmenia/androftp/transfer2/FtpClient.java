/*
 * Wraps one Apache Commons Net FTP session, either a plain FTPClient or an explicit-mode
 * FTPSClient chosen in the constructor by FtpSecurityMode, and forwards operations to whichever of
 * the two exists, with most methods throwing SocketException for any other mode. Around the raw
 * commands it keeps session state: the remote directory path, the server system name learned in
 * connect and the greeting reply. Many name-taking operations call a try method with the name as
 * given and, if the server rejects it, again with the name's bytes in the app's FTP charset reread
 * as ISO-8859-1 chars. appendFileStream chooses its name form from the system name that connect
 * records.
 */
package net.zenmenia.androftp.transfer2;

import android.util.Log;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.FileTask;
import net.zenmenia.androftp.util.AppUtils;

public class FtpClient {

    /**
     * Maps a stored code to a mode: 1 gives FTP_SSL, while 0, 2 and any other value, negatives
     * included, give FTP_NORMAL, so an unrecognised code never fails.
     */
    public static FtpSecurityMode ftpTypeOf(int code){
        switch (code){
            case 0:
            case 2:
                return FtpSecurityMode.FTP_NORMAL;
            case 1:
                return FtpSecurityMode.FTP_SSL;
            default:
                return FtpSecurityMode.FTP_NORMAL;

        }
    }

    /**
     * The constructor creates only the one of these two that matches ftpType and leaves the other
     * null; every dispatch reads ftpType to pick the live one.
     */
    FTPClient plainClient=null;
    FTPSClient sslClient=null;

    private FtpSecurityMode ftpType;
    /**
     * Set only by connect after a 2xx reply; appendFileStream reads it to decide whether to
     * re-encode names.
     */
    private String serverSystemName;
    /**
     * Client-side record of the remote directory, starting at "/"; changed by connect,
     * changeWorkingDirectory, changeToParentDirectory and printWorkingDirectory, and only the last
     * asks the server for it.
     */
    private String workingDirectory;
    private String connectReply;

    /**
     * Builds only the library client for the given mode and sizes both its socket receive buffer
     * and its transfer buffer to bufferSize; a null or unknown mode falls through every comparison
     * and throws before any client exists.
     */
    public FtpClient(FtpSecurityMode ftpType,FileTask taskCaller, int bufferSize) throws SocketException {
        workingDirectory = "/";
        this.ftpType=ftpType;
        if (ftpType==FtpSecurityMode.FTP_NORMAL){
            plainClient = new FTPClient();
            // The plain client autodetects UTF-8 by the app charset setting, while the SSL client
            // always does.
            plainClient.setAutodetectUTF8(AppUtils.getDefaultCharset() <=1);
            plainClient.setReceiveBufferSize(bufferSize);
            plainClient.setBufferSize(bufferSize);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            // false selects explicit mode, where TLS is negotiated over the ordinary control
            // connection instead of from its first byte.
            sslClient = new FTPSClient(false);
            sslClient.setAutodetectUTF8(true);
            sslClient.setReceiveBufferSize(bufferSize);
            sslClient.setBufferSize(bufferSize);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Lists the current directory through initiateListParsing with no parser key and no path, so
     * the library picks the parser; NON_NULL drops entries it could not parse. A
     * NullPointerException in the call is swallowed, leaving files null, which nonNullFiles turns
     * into an empty array, so callers can loop without a null check.
     */
    public FTPFile[] listFiles() throws IOException {
        FTPFile[] files=null;
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                files =plainClient.initiateListParsing(null, null).getFiles(FTPFileFilters.NON_NULL);
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                files =sslClient.initiateListParsing(null, null).getFiles(FTPFileFilters.NON_NULL);
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        } catch (NullPointerException e) {
        }
        return nonNullFiles(files);
    }

    /**
     * Same listing as listFiles but with the caller's filter and without catching
     * NullPointerException.
     */
    public FTPFile[] listFilesFiltered(String directory,FTPFileFilter filter) throws IOException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            return nonNullFiles(plainClient.initiateListParsing(null, null).getFiles(filter));
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            return nonNullFiles(sslClient.initiateListParsing(null, null).getFiles(filter));
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Turns a null listing into a new zero-length array; a non-null array is returned as is.
     */
    public FTPFile[] nonNullFiles(FTPFile[] files) {
        if (files != null) {
            return files;
        }
        return new FTPFile[0];
    }

    /**
     * Sends QUIT and ignores its reply code; a NullPointerException from the call is swallowed so
     * quit returns normally.
     */
    public void quit() throws IOException {
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                plainClient.sendCommand(FTPCmd.QUIT,null);
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                sslClient.sendCommand(FTPCmd.QUIT,null);
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns the raw reply code rather than a boolean, so callers can tell, for example, a 220
     * greeting from a 421 refusal; only a 2xx code leads to the system type query that fills
     * serverSystemName.
     */
    public int connect(String hostname,int port) throws IOException {
        int status;
        // Cleared before connecting so a failed or rejected connect leaves no stale name, and
        // appendFileStream then re-encodes.
        serverSystemName=null;
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.connect(hostname,port);
            status = plainClient.getReplyCode();
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.connect(hostname,port);
            status = sslClient.getReplyCode();
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
        // kept before the system type is asked for, whose reply replaces it
        connectReply = getReplyString();
        // Reset whatever the status, since a new session starts at the root. The system name is
        // only asked for when FTPReply.isPositiveCompletion accepts the status.
        workingDirectory = "/";
        if (FTPReply.isPositiveCompletion(status)) {
            if (ftpType==FtpSecurityMode.FTP_NORMAL) {
                serverSystemName = plainClient.getSystemName();
            }else if (ftpType==FtpSecurityMode.FTP_SSL) {
                serverSystemName = sslClient.getSystemName();
            }
            Log.d("iFTPClient", "Systemname: " + serverSystemName);
        }
        return status;
    }

    /**
     * The server's reply to connect (its greeting), as the connecting dialog shows it.
     */
    public String getConnectReply() {
        return connectReply;
    }

    /**
     * The server's last reply, as the connecting dialog shows it.
     */
    public String getReplyString() {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.getReplyString();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.getReplyString();
        }else{
            return null;
        }
    }

    public boolean changeToParentDirectory() throws IOException {
        boolean ret;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            // CDUP is sent as a raw command, and the local path is trimmed only after a 2xx reply:
            // "/a/b" becomes "/a", and "/a" becomes "/".
            ret=FTPReply.isPositiveCompletion(plainClient.sendCommand(FTPCmd.CDUP,null));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            ret=FTPReply.isPositiveCompletion(sslClient.sendCommand(FTPCmd.CDUP,null));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        if (ret) {
            // the root has no parent; stay there instead of losing the path
            String parent = new File(workingDirectory).getParent();
            workingDirectory = parent != null ? parent : "/";
        }
        Log.d("iFTPClient", "changeToParentDirectory: " + workingDirectory);
        return ret;
    }

    public boolean noop() throws IOException {
        // Called after a transfer: the first reply read is the transfer's own, the pending one
        // the NOOP's. Both are read, and both must be positive.
        if (ftpType==FtpSecurityMode.FTP_NORMAL){
            // The non-short-circuit & makes completePendingCommand run even after a negative NOOP
            // reply, keeping replies aligned for the next command.
            return FTPReply.isPositiveCompletion(plainClient.sendCommand(FTPCmd.NOOP,null)) & plainClient.completePendingCommand();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return FTPReply.isPositiveCompletion(sslClient.sendCommand(FTPCmd.NOOP,null)) & sslClient.completePendingCommand();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Returns false for null without sending anything. The stored path is the name as given even
     * when only the re-encoded form succeeded: with a UTF-8 FTP charset, "é" is sent as the two
     * chars "Ã©" but remembered as "é".
     */
    public boolean changeWorkingDirectory(String pathname) throws IOException {
        boolean retVal=false;
        if (pathname == null) {
            return false;
        }
        // retry with the path re-encoded in the server charset
        if (!tryChangeWorkingDirectory(pathname)) {
            if (tryChangeWorkingDirectory(new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"))) {
                retVal=true;
            }
        }else{
            retVal= true;
        }
        if (retVal) {
            this.workingDirectory = pathname;
        }
        Log.v("iFTPClient", "changeWorkingDirectory: [" + pathname + "] >> [" + this.workingDirectory + "]");
        return retVal;
    }

    /**
     * Sends CWD with the name unchanged and reports only whether the reply is 2xx; it leaves
     * workingDirectory alone.
     */
    public boolean tryChangeWorkingDirectory(String pathname) throws IOException {
        Log.v("iFTPClient", "tryChangeWorkingDirectory: " + pathname);
        int reply;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            reply=plainClient.sendCommand("CWD", pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            reply=sslClient.sendCommand("CWD", pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        return FTPReply.isPositiveCompletion(reply);
    }

    /**
     * First renames to "iftpTMP" plus finalName, so "b.txt" becomes "iftpTMPb.txt", then scans the
     * listing: if the temporary name appears as given, a second rename to finalName finishes and
     * returns true. Any listed entry starting with "iftpTMP" becomes the new source, so a
     * temporary entry stored under a differently encoded name is the one renamed below.
     */
    public boolean renameFile(String pathname,String finalName) throws IOException {
        // rename via a temporary name and check the listing to see which encoding the server accepted
        String tempname="iftpTMP"+finalName;
        if (tryRename(pathname,tempname)){
            for (FTPFile entry: listFiles()) {
                Log.v("iFTPClient","tryCreateFile check: " + entry.getName());
                if (entry.getName().equals(new File(tempname).getName()) && tryRename(tempname,finalName)){
                    return true;
                }
                if (entry.getName().startsWith("iftpTMP")){
                    pathname=entry.getName();
                }
            }
        }
        // Reached when the first rename failed or no listed entry matched; both names are
        // re-encoded and the result of this last rename is returned.
        pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        finalName = new String(finalName.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        return tryRename(pathname,finalName);
    }

    /**
     * A single rename attempt through the library's rename, which sends the from and to names
     * unchanged.
     */
    public boolean tryRename(String from, String to) throws IOException {
        Log.v("iFTPClient","tryRename: "+from+" >> "+to);
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.rename(from,to);
        } else if (ftpType==FtpSecurityMode.FTP_SSL) {
            return sslClient.rename(from,to);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Returns the library's login result; unlike file names, the credentials are never re-encoded.
     */
    public boolean login(String username, String password) throws IOException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.login(username,password);
        } else if (ftpType==FtpSecurityMode.FTP_SSL) {
            return sslClient.login(username,password);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public boolean createDirectory(String pathname) throws IOException {
        // The MKD reply is not used; success is decided by the name appearing as a folder in the
        // current directory listing. For "/x/new", the match is on "new".
        tryMakeDirectory(pathname);
        for (FTPFile entry: listFiles()) {
            Log.v("iFTPClient","trymakeDirectory check: " + entry.getName() +"/"+new File(pathname).getName());
            if (entry.isDirectory() && entry.getName().equals(new File(pathname).getName())){
                return true;
            }
        }
        // the name did not show up as given; drop it and retry re-encoded
        removeDirectory(pathname);
        pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        // Only the reply to the re-encoded MKD decides the result; the listing is not checked
        // again.
        return tryMakeDirectory(pathname);
    }

    /**
     * Sends MKD with the name unchanged; the result is whether the reply is 2xx.
     */
    public boolean tryMakeDirectory(String pathname) throws IOException {
        Log.v("iFTPClient","trymakeDirectory: " + pathname);
        int reply;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            reply=plainClient.sendCommand("MKD", pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            reply=sslClient.sendCommand("MKD", pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        return FTPReply.isPositiveCompletion(reply);
    }

    /**
     * Tries RMD with the given name and, only if that fails, with the re-encoded name; true if
     * either reply is 2xx.
     */
    public boolean removeDirectory(String pathname) throws IOException {
        if (!tryRemoveDirectory(pathname)) {
            return tryRemoveDirectory(new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"));
        } else {
            return true;
        }
    }

    public boolean tryRemoveDirectory(String pathname) throws IOException {
        boolean ret;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            ret=FTPReply.isPositiveCompletion(plainClient.sendCommand("RMD", pathname));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            ret=FTPReply.isPositiveCompletion(sslClient.sendCommand("RMD", pathname));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        Log.v("iFTPClient","tryRemoveDirectory: " + ret+ " > " + pathname);
        return ret;
    }

    /**
     * Same two-step pattern as removeDirectory, using DELE.
     */
    public boolean deleteFile(String pathname) throws IOException {

        if (!tryDeleteFile(pathname)) {
            return tryDeleteFile(new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"));
        } else {
            return true;
        }
    }

    public boolean tryDeleteFile(String pathname) throws IOException {
        Log.v("iFTPClient","tryDeleteFile: " + pathname);
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return FTPReply.isPositiveCompletion(plainClient.sendCommand("DELE", pathname));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return FTPReply.isPositiveCompletion(sslClient.sendCommand("DELE", pathname));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Opens a data stream that appends to the remote file. Unlike the other name-taking methods it
     * does not try the raw name first but picks one form up front; a null serverSystemName, as
     * before connect or after a refused one, means the re-encoded form is used. The reply to the
     * append stays pending after the stream closes, and noop reads it.
     */
    public OutputStream appendFileStream(String pathname) throws IOException {
        // FileZilla servers take the name as it is
        if (serverSystemName !=null && serverSystemName.contains("FileZilla")) {
            Log.v("iFTPClient", "makeDirectory: FileZilla mode!");
        } else {
            pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        }
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.appendFileStream(pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.appendFileStream(pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public FTPFile[] listFilesNamed(String name) throws IOException {
        // Both filters get this client plus the name in raw and re-encoded form. The plain
        // and SSL paths use different filter classes.
        String encoded = new String(name.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return nonNullFiles(plainClient.listFiles(null, new NamePairFilter(this,name,encoded)));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return nonNullFiles(sslClient.listFiles(null, new SecondNamePairFilter(this,name,encoded)));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Tries the name as given and, only when the library returns null because the transfer could
     * not start, the re-encoded name; null from both is passed on to the caller.
     */
    public InputStream retrieveFileStream(String remote) throws IOException{
        InputStream stream;
        stream=tryRetrieveFileStream(remote);
        if (stream==null){
            stream=tryRetrieveFileStream(new String(remote.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"));
        }
        return stream;
    }

    public InputStream tryRetrieveFileStream(String remote) throws IOException{
        Log.v("iFTPClient","tryRetrieveFileStream: "+remote);
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.retrieveFileStream(remote);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.retrieveFileStream(remote);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void disconnect() throws IOException{
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.disconnect();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.disconnect();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void enterLocalPassiveMode() throws SocketException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.enterLocalPassiveMode();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.enterLocalPassiveMode();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Unlike most methods here, an unknown mode yields false rather than an exception.
     */
    public boolean isConnected() {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.isConnected();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.isConnected();
        }else {
            return false;
        }
    }

    /**
     * Asks the server with PWD, then rereads the reply's chars as ISO-8859-1 bytes decoded as
     * UTF-8, the reverse of the re-encoding used elsewhere: "Ã©" becomes "é". If the library
     * throws ArrayIndexOutOfBoundsException, dir keeps "/". The decoded value replaces
     * workingDirectory.
     */
    public String printWorkingDirectory() throws IOException {
        String dir="/";
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                dir = plainClient.printWorkingDirectory();
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                dir = sslClient.printWorkingDirectory();
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        }catch (ArrayIndexOutOfBoundsException ignored){
        }
        this.workingDirectory = new String(dir.getBytes("ISO-8859-1"), "UTF-8");
        Log.d("iFTPClient","printWorkingDirectory: "+ dir + " >> "+this.workingDirectory);
        return this.workingDirectory;
    }

    /**
     * Never throws: an IOException or an unknown mode both yield 99, which is below 200, so
     * FTPReply.isPositiveCompletion treats it as a failure.
     */
    public int sendCommand(String command,String arguments) {
        try {
            if (ftpType==FtpSecurityMode.FTP_NORMAL) {
                return plainClient.sendCommand(command,arguments);
            }else if (ftpType==FtpSecurityMode.FTP_SSL){
                return sslClient.sendCommand(command,arguments);
            }
        } catch (IOException e) {
        }
        return 99;
    }

    /**
     * Sets the charset the library uses for every command and reply, which decides the bytes a
     * re-encoded name reaches the server as.
     */
    public void setControlEncoding(String encoding) throws SocketException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.setControlEncoding(encoding);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.setControlEncoding(encoding);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * fileType is a library constant such as FTP.BINARY_FILE_TYPE, and the library sends TYPE to
     * the server right away.
     */
    public void setFileType(int fileType) throws IOException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.setFileType(fileType);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.setFileType(fileType);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Uses one value, in milliseconds, for both the connect timeout and the default socket
     * timeout; both take effect on the next connect.
     */
    public void setTimeout(int timeout) throws SocketException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.setConnectTimeout(timeout);
            plainClient.setDefaultTimeout(timeout);
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.setConnectTimeout(timeout);
            sslClient.setDefaultTimeout(timeout);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Byte offset the library sends as REST before the next transfer, so a retrieval or append can
     * resume partway.
     */
    public void setRestartOffset(long offset) throws SocketException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.setRestartOffset(offset);
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.setRestartOffset(offset);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }
}
