package net.zenmenia.androftp.transfer2;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

/**
 * Accepts an entry only when getName() equals firstName or secondName exactly. A null entry, a null
 * getName(), or isDirectory() returning true is rejected. Both names must be non-null.
 */
class NamePairFilter implements FTPFileFilter {
    final String firstName;
    final String secondName;

    NamePairFilter(FtpClient ftpClient, String firstName, String secondName) {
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
