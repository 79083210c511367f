// Stand-in for the listing filter of the obfuscated FTP library (c.a.a.a.f.l): Apache Commons
// Net's FTPFileFilter, which c.a.a.a.f.e and c.a.a.a.f.o hand on to it.
package c.a.a.a.f;

public interface l {
    /** accept */
    boolean a(i file);
}
