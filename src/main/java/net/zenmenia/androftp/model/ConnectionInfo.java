/*
 * Holds one server's connection settings as a mutable bean with getters and setters. New instances
 * use port 21, the plain FTP security mode and the NORMAL user type, and keep server index -1
 * until setServerIndex assigns one.
 */
package net.zenmenia.androftp.model;

import net.zenmenia.androftp.transfer2.FtpSecurityMode;

public class ConnectionInfo {

    /**
     * -1 until setServerIndex is called.
     */
    private long serverIndex = -1;

    /**
     * NORMAL unless set; the other choice is an anonymous login.
     */
    private UserType userType = UserType.NORMAL;


    private String name;

    private String host;

    private String username;

    private String password;

    /**
     * The standard FTP control port; setPort stores whatever value it is given.
     */
    private int port = 21;

    /**
     * Plain FTP unless setProtocol chooses another FtpSecurityMode.
     */
    private FtpSecurityMode protocol = FtpSecurityMode.FTP_NORMAL;



    public String getHost() {
        return this.host;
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
     * -1 until it is set.
     */
    public long getServerIndex() {
        return serverIndex;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getName() {
        return name;
    }

    //Setters
    public void setHost(String host) {
        this.host = host;
    }
    public void setServerIndex(long serverIndex) {
        this.serverIndex = serverIndex;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(FtpSecurityMode protocol) {
        this.protocol = protocol;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}
