// Stand-in for the FTPS client of the obfuscated FTP library (c.a.a.a.f.p): the same calls as
// c.a.a.a.f.e, handed on to Apache Commons Net's FTPSClient (explicit TLS, AUTH TLS on connect).
package c.a.a.a.f;

import org.apache.commons.net.ftp.FTPSClient;

public class p extends e {
    public p() {
        super(new FTPSClient(false));
    }
}
