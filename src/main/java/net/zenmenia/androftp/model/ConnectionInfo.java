package net.zenmenia.androftp.model;

import net.zenmenia.androftp.transfer2.FtpSecurityMode;

/**
 * Defaults are port 21, NORMAL user type and FTP_NORMAL protocol; the other fields stay null until
 * set.
 */
public class ConnectionInfo {

    /**
     * -1 until setLastModified is called.
     */
    private long lastModified = -1;

    private UserType userType = UserType.NORMAL;


    private String name;

    private String path;

    private String username;

    private String password;

    private int port = 21;

    private FtpSecurityMode protocol = FtpSecurityMode.FTP_NORMAL;



    public String getPath() {
        return this.path;
    }

    public String getUsername() {
        return this.username;
    }

    public int getPort() {
        return this.port;
    }

    public FtpSecurityMode getProtocol() {
        return this.protocol;
    }

    public String getPassword() {
        return this.password;
    }



    /**
     * Returns the lastModified value, so -1 until it is set.
     */
    public long getServerIndex() {
        return lastModified;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * Returns the value stored by setName.
     */
    public String goToParentDirectory() {
        return name;
    }

    //Setters
    public void setPath(String path) {
        this.path = path;
    }
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setUserType(UserType n) {
        userType = n;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String mUsername) {
        this.username = mUsername;
    }

    public void setPort(int mPort) {
        this.port = mPort;
    }

    public void setProtocol(FtpSecurityMode mProtocol) {
        this.protocol = mProtocol;
    }
    public void setPassword(String mPassword) {
        this.password = mPassword;
    }
}
