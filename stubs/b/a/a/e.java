// Stand-in for the reply-code helper of the obfuscated FTP library (b.a.a.e): hands on to Apache
// Commons Net's FTPReply.
package b.a.a;

import org.apache.commons.net.ftp.FTPReply;

public final class e {
    private e() {
    }

    /** isPositiveCompletion: a 2xx reply */
    public static boolean b(int reply) {
        return FTPReply.isPositiveCompletion(reply);
    }
}
