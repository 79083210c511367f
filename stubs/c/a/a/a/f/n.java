// Stand-in for the stock filters of the obfuscated FTP library (c.a.a.a.f.n): Apache Commons Net's
// FTPFileFilters; a is its NON_NULL filter (every parsed entry, so callers can read each element).
package c.a.a.a.f;

public final class n {
    public static final l a = file -> file != null;

    private n() {
    }
}
