// Stand-in for the list parse engine of the obfuscated FTP library (what c.a.a.a.f.e.D returns):
// hands on to Apache Commons Net's FTPListParseEngine.
package c.a.a.a.f;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPListParseEngine;

public class o {
    private final FTPListParseEngine engine;

    o(FTPListParseEngine engine) {
        this.engine = engine;
    }

    /** getFiles(filter) */
    public i[] a(l filter) throws IOException {
        return i.of(engine.getFiles(i.filterOf(filter)));
    }
}
