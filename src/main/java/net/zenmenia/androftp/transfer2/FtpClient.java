package net.zenmenia.androftp.transfer2;

import android.util.Log;

import c.a.a.a.f.l;
import c.a.a.a.f.n;
import c.a.a.a.f.p;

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
     * Codes 0 and 2 and any unknown code map to plain FTP; only 1 selects FTP_SSL, so a bad stored
     * value never fails here.
     */
    public static FtpSecurityMode ftpTypeOf(int ftp_mode){
        switch (ftp_mode){
            case 0:
            case 2:
                return FtpSecurityMode.FTP_NORMAL;
            case 1:
                return FtpSecurityMode.FTP_SSL;
            default:
                return FtpSecurityMode.FTP_NORMAL;

        }
    }

    c.a.a.a.f.e plainClient=null;
    p sslClient=null;

    private FtpSecurityMode ftpType;
    private String serverSystemName;
    private String workingDirectory;
    private String connectReply;

    /**
     * Exactly one of plainClient and sslClient is created, matching ftpType, which is set only
     * here. Every method below switches on ftpType to reach that one client. A type that is
     * neither value throws, so no other field combination can be built.
     */
    public FtpClient(FtpSecurityMode ftpType,FileTask taskCaller, int bufferSize) throws SocketException {
        workingDirectory = "/";
        this.ftpType=ftpType;
        if (ftpType==FtpSecurityMode.FTP_NORMAL){
            plainClient = new c.a.a.a.f.e();
            // The plain client gets J from the app charset setting, while the SSL client always
            // gets J(true).
            plainClient.J(AppUtils.getDefaultCharset() <=1);
            plainClient.k(bufferSize);
            plainClient.K(bufferSize);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient = new p();
            sslClient.J(true);
            sslClient.k(bufferSize);
            sslClient.K(bufferSize);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public c.a.a.a.f.i[] listFiles() throws IOException {
        c.a.a.a.f.i[] files=null;
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                files =plainClient.D(null, null).a(n.a);
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                files =sslClient.D(null, null).a(n.a);
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        } catch (NullPointerException e) {
        }
        // Callers always get an array, empty when the listing gave null.
        return nonNullFiles(files);
    }

    public c.a.a.a.f.i[] listFilesFiltered(String directory,l filter) throws IOException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            return nonNullFiles(plainClient.D(null, null).a(filter));
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            return nonNullFiles(sslClient.D(null, null).a(filter));
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public c.a.a.a.f.i[] nonNullFiles(c.a.a.a.f.i[] files) {
        if (files != null) {
            return files;
        }
        return new c.a.a.a.f.i[0];
    }

    public void quit() throws IOException {
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                plainClient.u(c.a.a.a.f.g.QUIT,null);
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                sslClient.u(c.a.a.a.f.g.QUIT,null);
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        } catch (NullPointerException e) {
        }
    }

    public int connect(String hostname,int port) throws IOException {
        int status;
        // Cleared before connecting so a failed or rejected connect leaves no stale name, and
        // openWriteStream then re-encodes.
        serverSystemName=null;
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.b(hostname,port);
            status = plainClient.r();
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.b(hostname,port);
            status = sslClient.r();
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
        // kept before the system type is asked for, whose reply replaces it
        connectReply = getReplyString();
        // Reset whatever the status, since a new session starts at the root. The system name is
        // only asked for when b.a.a.e.b accepts the status.
        workingDirectory = "/";
        if (b.a.a.e.b(status)) {
            if (ftpType==FtpSecurityMode.FTP_NORMAL) {
                serverSystemName = plainClient.A();
            }else if (ftpType==FtpSecurityMode.FTP_SSL) {
                serverSystemName = sslClient.A();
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
            return plainClient.s();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.s();
        }else{
            return null;
        }
    }

    public boolean changeToParentDirectory() throws IOException {
        boolean ret;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            ret=b.a.a.e.b(plainClient.u(c.a.a.a.f.g.CDUP,null));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            ret=b.a.a.e.b(sslClient.u(c.a.a.a.f.g.CDUP,null));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        // Updated only on success. File("/a/b").getParent() gives "/a", and File("/") gives null.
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
            return b.a.a.e.b(plainClient.u(c.a.a.a.f.g.NOOP,null)) & plainClient.y();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return b.a.a.e.b(sslClient.u(c.a.a.a.f.g.NOOP,null)) & sslClient.y();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public boolean changeWorkingDirectory(String pathname) throws IOException {
        boolean retVal=false;
        // A null path returns false without sending anything.
        if (pathname == null) {
            return false;
        }
        // retry with the path re-encoded in the server charset
        if (!tryChangeWorkingDirectory(pathname)) {
            // Each byte of the path in the FTP charset becomes one char of the same value. For
            // example, UTF-8 "é" is bytes C3 A9, giving the two-char string "Ã©".
            if (tryChangeWorkingDirectory(new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"))) {
                retVal=true;
            }
        }else{
            retVal= true;
        }
        // The readable pathname is stored, not the re-encoded form, whichever attempt worked.
        if (retVal) {
            this.workingDirectory = pathname;
        }
        Log.v("iFTPClient", "changeWorkingDirectory: [" + pathname + "] >> [" + this.workingDirectory + "]");
        return retVal;
    }

    public boolean tryChangeWorkingDirectory(String pathname) throws IOException {
        Log.v("iFTPClient", "tryChangeWorkingDirectory: " + pathname);
        int src;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            src=plainClient.t("CWD", pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            src=sslClient.t("CWD", pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        // Only the reply code is checked; any exception from the client passes through.
        return b.a.a.e.b(src);
    }

    public boolean createFile(String pathname,String finalName) throws IOException {
        // rename via a temporary name and check the listing to see which encoding the server accepted
        String tempname="iftpTMP"+finalName;
        if (tryRename(pathname,tempname)){
            for (c.a.a.a.f.i dir: listFiles()) {
                Log.v("iFTPClient","tryCreateFile check: " + dir.a());
                if (dir.a().equals(new File(tempname).getName()) && tryRename(tempname,finalName)){
                    return true;
                }
                // The last listed entry starting with the prefix becomes the source for the
                // fallback rename below.
                if (dir.a().startsWith("iftpTMP")){
                    pathname=dir.a();
                }
            }
        }
        // If the first rename failed, the listing is skipped and both names go out re-encoded.
        pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        finalName = new String(finalName.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        return tryRename(pathname,finalName);
    }

    public boolean tryRename(String from, String to) throws IOException {
        Log.v("iFTPClient","tryRename: "+from+" >> "+to);
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.H(from,to);
        } else if (ftpType==FtpSecurityMode.FTP_SSL) {
            return sslClient.H(from,to);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public boolean rename(String from, String to) throws IOException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.F(from,to);
        } else if (ftpType==FtpSecurityMode.FTP_SSL) {
            return sslClient.F(from,to);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public boolean createDirectory(String pathname) throws IOException {
        // The MKD reply is not used; success is decided by the name appearing as a folder in the
        // current directory listing. For "/x/new", the match is on "new".
        tryMakeDirectory(pathname);
        for (c.a.a.a.f.i dir: listFiles()) {
            Log.v("iFTPClient","trymakeDirectory check: " + dir.a() +"/"+new File(pathname).getName());
            if (dir.d() && dir.a().equals(new File(pathname).getName())){
                return true;
            }
        }
        // the name did not show up as given; drop it and retry re-encoded
        removeDirectory(pathname);
        // This last attempt's reply is the result.
        pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        return tryMakeDirectory(pathname);
    }

    public boolean tryMakeDirectory(String pathname) throws IOException {
        Log.v("iFTPClient","trymakeDirectory: " + pathname);
        int src;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            src=plainClient.t("MKD", pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            src=sslClient.t("MKD", pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        return b.a.a.e.b(src);
    }

    public boolean removeDirectory(String pathname) throws IOException {
        if (!tryRemoveDirectory(pathname)) {
            // The raw name is tried first, and the re-encoded name only when that fails.
            return tryRemoveDirectory(new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"));
        } else {
            return true;
        }
    }

    public boolean tryRemoveDirectory(String pathname) throws IOException {
        boolean ret;
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            ret=b.a.a.e.b(plainClient.t("RMD", pathname));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            ret=b.a.a.e.b(sslClient.t("RMD", pathname));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
        Log.v("iFTPClient","tryRemoveDirectory: " + ret+ " > " + pathname);
        return ret;
    }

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
            return b.a.a.e.b(plainClient.t("DELE", pathname));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return b.a.a.e.b(sslClient.t("DELE", pathname));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public OutputStream openWriteStream(String pathname) throws IOException {
        // FileZilla servers take the name as it is
        if (serverSystemName !=null && serverSystemName.contains("FileZilla")) {
            Log.v("iFTPClient", "makeDirectory: FileZilla mode!");
        } else {
            // Outside FileZilla mode the path is always re-encoded, with no raw attempt first.
            // Unlike the other operations, there is no second try.
            pathname = new String(pathname.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        }
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.x(pathname);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.x(pathname);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public c.a.a.a.f.i[] listFilesIn(String directory) throws IOException {
        // Both filters get this client plus the directory in raw and re-encoded form. The plain
        // and SSL paths use different filter classes.
        String encoded = new String(directory.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1");
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return nonNullFiles(plainClient.E(null, new NamePairFilter(this,directory,encoded)));
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return nonNullFiles(sslClient.E(null, new SecondNamePairFilter(this,directory,encoded)));
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public InputStream retrieveFileStream(String remote) throws IOException{
        InputStream src;
        src=tryRetrieveFileStream(remote);
        // A null stream counts as failure and triggers the re-encoded retry. A null from both
        // attempts is returned as is.
        if (src==null){
            src=tryRetrieveFileStream(new String(remote.getBytes(MainApplication.getInstance().getFtpCharset()), "ISO-8859-1"));
        }
        return src;
    }

    public InputStream tryRetrieveFileStream(String remote) throws IOException{
        Log.v("iFTPClient","tryRetrieveFileStream: "+remote);
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.I(remote);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.I(remote);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void disconnect() throws IOException{
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.c();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.c();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void logout() throws SocketException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.z();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.z();
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    /**
     * Unlike the other methods, an unknown type returns false here instead of throwing.
     */
    public boolean isConnected() {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            return plainClient.j();
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            return sslClient.j();
        }else {
            return false;
        }
    }

    public String printWorkingDirectory() throws IOException {
        String dir="/";
        try {
            if (ftpType == FtpSecurityMode.FTP_NORMAL) {
                dir = plainClient.G();
            } else if (ftpType == FtpSecurityMode.FTP_SSL) {
                dir = sslClient.G();
            } else {
                throw new SocketException("Unknown FTP TYPE");
            }
        }catch (ArrayIndexOutOfBoundsException ignored){
        }
        // This reverses the byte-per-char form, always decoding as UTF-8 rather than the FTP
        // charset. For example, "Ã©" becomes "é".
        this.workingDirectory = new String(dir.getBytes("ISO-8859-1"), "UTF-8");
        Log.d("iFTPClient","printWorkingDirectory: "+ dir + " >> "+this.workingDirectory);
        return this.workingDirectory;
    }

    /**
     * Never throws: an IOException or an unknown type both return 99.
     */
    public int sendCommand(String ftp_command,String arguments) {
        try {
            if (ftpType==FtpSecurityMode.FTP_NORMAL) {
                return plainClient.t(ftp_command,arguments);
            }else if (ftpType==FtpSecurityMode.FTP_SSL){
                return sslClient.t(ftp_command,arguments);
            }
        } catch (IOException e) {
        }
        // Reached only when the command threw or the type matched neither branch.
        return 99;
    }

    public void setFileType(String type) throws SocketException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.v(type);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.v(type);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void setBufferSize(int size) throws IOException {
        if (ftpType==FtpSecurityMode.FTP_NORMAL) {
            plainClient.L(size);
        }else if (ftpType==FtpSecurityMode.FTP_SSL){
            sslClient.L(size);
        }else{
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void setTimeout(int timeout) throws SocketException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.setTimeout(timeout);
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.setTimeout(timeout);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }

    public void setDataTimeout(long timeout) throws SocketException {
        if (ftpType == FtpSecurityMode.FTP_NORMAL) {
            plainClient.M(timeout);
        } else if (ftpType == FtpSecurityMode.FTP_SSL) {
            sslClient.M(timeout);
        } else {
            throw new SocketException("Unknown FTP TYPE");
        }
    }
}
