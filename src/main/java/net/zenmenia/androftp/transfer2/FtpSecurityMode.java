/*
 * Enum of two FTP security modes, each carrying a fixed integer code.
 */
package net.zenmenia.androftp.transfer2;

public enum FtpSecurityMode {
    FTP_NORMAL(0), FTP_SSL(1);

    private int value;

    FtpSecurityMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
