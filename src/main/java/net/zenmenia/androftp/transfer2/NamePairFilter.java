package net.zenmenia.androftp.transfer2;

import c.a.a.a.f.l;

/**
 * Accepts an entry only when a() equals firstName or secondName exactly. A null entry, a null a(),
 * or d() returning true is rejected. Both names must be non-null.
 */
class NamePairFilter implements l {
    final String firstName;
    final String secondName;

    NamePairFilter(FtpClient ftpClient, String firstName, String secondName) {
        this.firstName = firstName;
        this.secondName = secondName;
    }

    @Override
    public boolean a(c.a.a.a.f.i file) {
        if (file == null) {
            return false;
        }
        if (file.d()) {
            return false;
        }
        String fileName = file.a();
        if (fileName == null) {
            return false;
        }
        return (firstName.equals(fileName)) || (secondName.equals(fileName));
    }
}
