// Stand-in for the FTP command names of the obfuscated FTP library (c.a.a.a.f.g): each hands on to
// Apache Commons Net's FTPCmd.
package c.a.a.a.f;

import org.apache.commons.net.ftp.FTPCmd;

public enum g {
    CDUP(FTPCmd.CDUP),
    NOOP(FTPCmd.NOOP),
    QUIT(FTPCmd.QUIT);

    final FTPCmd cmd;

    g(FTPCmd cmd) {
        this.cmd = cmd;
    }
}
