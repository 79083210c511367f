package net.zenmenia.androftp.transfer2;

import c.a.a.a.f.l;

/**
 * Matches an entry only on an exact, case-sensitive equality of a() with either name. It rejects
 * null, a null a(), or d() being true. Neither name may be null.
 */
class SecondNamePairFilter implements l {
    final String firstName;
    final String secondName;

    SecondNamePairFilter(FtpClient ftpClient, String firstName, String secondName) {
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
