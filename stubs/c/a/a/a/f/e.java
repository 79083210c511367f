// Stand-in for the FTP client of the obfuscated FTP library (c.a.a.a.f.e): hands every call on to
// Apache Commons Net's FTPClient.
package c.a.a.a.f;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;

public class e {
    final FTPClient client;

    public e() {
        this(new FTPClient());
    }

    e(FTPClient client) {
        this.client = client;
    }

    /** connect */
    public void b(String hostname, int port) throws SocketException, IOException {
        client.connect(hostname, port);
    }

    /** disconnect */
    public void c() throws IOException {
        client.disconnect();
    }

    /** isConnected */
    public boolean j() {
        return client.isConnected();
    }

    /** setConnectTimeout and setDefaultTimeout (each reply's wait), in ms */
    public void setTimeout(int millis) {
        client.setConnectTimeout(millis);
        client.setDefaultTimeout(millis);
    }

    /** setReceiveBufferSize */
    public void k(int size) throws SocketException {
        client.setReceiveBufferSize(size);
    }

    /** getReplyCode */
    public int r() {
        return client.getReplyCode();
    }

    /** getReplyString: the server's last reply, as the connecting dialog shows it */
    public String s() {
        return client.getReplyString();
    }

    /** sendCommand */
    public int t(String command, String args) throws IOException {
        return client.sendCommand(command, args);
    }

    /** sendCommand */
    public int u(g command, String args) throws IOException {
        return client.sendCommand(command.cmd, args);
    }

    /** setControlEncoding */
    public void v(String encoding) {
        client.setControlEncoding(encoding);
    }

    /** appendFileStream: the upload resumes by appending after the bytes already sent */
    public OutputStream x(String remote) throws IOException {
        return client.appendFileStream(remote);
    }

    /** completePendingCommand */
    public boolean y() throws IOException {
        return client.completePendingCommand();
    }

    /** enterLocalPassiveMode */
    public void z() {
        client.enterLocalPassiveMode();
    }

    /** getSystemName: null when the server refuses SYST (callers check for null) */
    @SuppressWarnings("deprecation")
    public String A() throws IOException {
        return client.getSystemName();
    }

    /** initiateListParsing */
    public o D(String parserKey, String pathname) throws IOException {
        return new o(client.initiateListParsing(parserKey, pathname));
    }

    /** listFiles */
    public i[] E(String pathname, l filter) throws IOException {
        return i.of(client.listFiles(pathname, i.filterOf(filter)));
    }

    /** login */
    public boolean F(String username, String password) throws IOException {
        return client.login(username, password);
    }

    /** printWorkingDirectory */
    public String G() throws IOException {
        return client.printWorkingDirectory();
    }

    /** rename */
    public boolean H(String from, String to) throws IOException {
        return client.rename(from, to);
    }

    /** retrieveFileStream */
    public InputStream I(String remote) throws IOException {
        return client.retrieveFileStream(remote);
    }

    /** setAutodetectUTF8 */
    public void J(boolean autodetect) {
        client.setAutodetectUTF8(autodetect);
    }

    /** setBufferSize */
    public void K(int size) {
        client.setBufferSize(size);
    }

    /** setFileType */
    public boolean L(int fileType) throws IOException {
        return client.setFileType(fileType);
    }

    /** setRestartOffset */
    public void M(long offset) {
        client.setRestartOffset(offset);
    }
}
