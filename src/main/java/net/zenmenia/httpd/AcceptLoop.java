/*
 * Accepts connections on the server's socket in an endless loop, handing each to a new
 * HttpSession, until accept throws IOException.
 */
package net.zenmenia.httpd;

import android.util.Log;

import java.io.IOException;

class AcceptLoop implements Runnable {
	final HttpServer server;

	AcceptLoop(HttpServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		try {
			while (true)
				new HttpSession(server, server.serverSocket.accept());
		} catch (IOException e) {
			Log.v("HTTPD", "End Server socket! ");
		}
	}
}
