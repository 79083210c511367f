/*
 * A Runnable that disconnects the given FTP client only when it is non-null and still connected.
 * It logs an IOException rather than throwing it.
 */
package net.zenmenia.androftp.browser.task;

import android.util.Log;

import java.io.IOException;

import net.zenmenia.androftp.transfer2.FtpClient;

class ClientDisconnector implements Runnable{
	@Override
	public void run(){
		try
		{
			// The null check lets callers pass a client whose creation never happened or failed.
			if(client != null && client.isConnected())
				client.disconnect();
		} catch (IOException ex){
			Log.v("FTPFileManager",ex.toString());
		}
	}
	ClientDisconnector(FtpConnection connection, FtpClient client){
		this.client= client;
	}
	final FtpClient client;
}
