// Stand-in for the listing entry of the obfuscated FTP library (c.a.a.a.f.i): hands on to Apache
// Commons Net's FTPFile.
package c.a.a.a.f;

import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class i {
    private final FTPFile file;

    public i(FTPFile file) {
        this.file = file;
    }

    /** getName */
    public String a() {
        return file.getName();
    }

    /** getSize */
    public long b() {
        return file.getSize();
    }

    /** getTimestamp, null when the listing gave no time */
    public Calendar c() {
        return file.getTimestamp();
    }

    /** isDirectory */
    public boolean d() {
        return file.isDirectory();
    }

    /** isSymbolicLink */
    public boolean e() {
        return file.isSymbolicLink();
    }

    static i[] of(FTPFile[] files) {
        i[] entries = new i[files.length];
        for (int k = 0; k < files.length; k++) {
            entries[k] = files[k] == null ? null : new i(files[k]);
        }
        return entries;
    }

    /** The library sees an l as its own filter; an entry it could not parse reaches l as null. */
    static FTPFileFilter filterOf(l filter) {
        return file -> filter.a(file == null ? null : new i(file));
    }
}
