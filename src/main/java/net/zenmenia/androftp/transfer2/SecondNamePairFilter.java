package net.zenmenia.androftp.transfer2;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

/**
 * Matches an entry only on an exact, case-sensitive equality of getName() with either name. It
 * rejects null, a null getName(), or isDirectory() being true. Neither name may be null.
 */
class SecondNamePairFilter implements FTPFileFilter {
    final String firstName;
    final String secondName;

    SecondNamePairFilter(FtpClient ftpClient, String firstName, String secondName) {
        this.firstName = firstName;
        this.secondName = secondName;
    }

    @Override
    public boolean accept(FTPFile file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        String fileName = file.getName();
        if (fileName == null) {
            return false;
        }
        return (firstName.equals(fileName)) || (secondName.equals(fileName));
    }
}
