/*
 * Disconnects one FTP client if it is still connected, logging any IOException instead of throwing
 * it; it can run on its own thread or be called inline.
 */
package net.zenmenia.httpd;

import android.util.Log;

import java.io.IOException;

import net.zenmenia.androftp.transfer2.FtpClient;

class FreeClientTask implements Runnable {
	final FtpClient client;
	FreeClientTask(LocalServer server, FtpClient client) {
		this.client = client;
	}
	@Override
	public void run() {
		try {
			Log.v("LocalServer", "free: " + client);
			if (client.isConnected()) {
				client.disconnect();
			}
		} catch (IOException e) {
			Log.v("LocalServer", e.toString());
		}
	}
}
