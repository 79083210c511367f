package net.zenmenia.httpd;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Base of the local http server: listens on localhost at the given port and starts one HttpSession
 * per connection (AcceptLoop). Subclasses answer each request in serve. The root folder argument
 * is not stored.
 */
public abstract class HttpServer {

	/** Requests being served now; IdleShutdownTask stops the server when none is left. */
	static volatile int activeRequests = 0;

	final ServerSocket serverSocket;
	private final Thread acceptThread;

	public HttpServer(int port, File wwwroot) throws IOException {
		serverSocket = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
		acceptThread = new Thread(new AcceptLoop(this));
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/**
	 * Answers one request. uri is decoded and without its query; header names are lower case.
	 */
	public abstract Response serve(String uri, String method, Properties header,
			Properties parms, Properties files);

	/**
	 * Closes the server socket, which ends the accept loop, and waits for the loop to end.
	 */
	public void stop() {
		try {
			serverSocket.close();
			acceptThread.join();
		} catch (IOException e) {
			Log.v("HTTPD", "stop: " + e.toString());
		} catch (InterruptedException e) {
			Log.v("HTTPD", "stop: " + e.toString());
		}
	}
}
