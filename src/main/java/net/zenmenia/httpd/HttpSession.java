package net.zenmenia.httpd;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * One connection on its own thread: reads one request, hands it to the server's serve and writes
 * the response, then closes the connection. It counts as an active request until then.
 */
class HttpSession implements Runnable {
	final HttpServer server;
	private final Socket socket;

	HttpSession(HttpServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		synchronized (HttpServer.class) {
			HttpServer.activeRequests++;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

			// Request line: method, uri and version.
			String line = in.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line == null ? "" : line);
			if (tokenizer.countTokens() < 2) {
				sendResponse(new Response(server, "400 Bad Request", "text/plain", "BAD REQUEST"));
				return;
			}
			String method = tokenizer.nextToken();
			String uri = tokenizer.nextToken();

			int queryIndex = uri.indexOf('?');
			if (queryIndex >= 0)
				uri = uri.substring(0, queryIndex);
			// The player gets the name URL-encoded (FileOpenHandler).
			uri = URLDecoder.decode(uri, "UTF-8");

			// Header names are kept in lower case: serve reads "range" and "if-none-match".
			Properties header = new Properties();
			while ((line = in.readLine()) != null && line.length() > 0) {
				int colonIndex = line.indexOf(':');
				if (colonIndex > 0)
					header.put(line.substring(0, colonIndex).trim().toLowerCase(Locale.US), line.substring(colonIndex + 1).trim());
			}

			Response response = server.serve(uri, method, header, new Properties(), new Properties());
			if (response == null)
				response = new Response(server, "500 Internal Server Error", "text/plain", "SERVER INTERNAL ERROR");
			sendResponse(response);
		} catch (IOException e) {
			Log.v("HTTPD", "session: " + e.toString());
		} catch (IllegalArgumentException e) {
			// a malformed %-escape in the uri
			Log.v("HTTPD", "session: " + e.toString());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (HttpServer.class) {
				HttpServer.activeRequests--;
			}
		}
	}

	/**
	 * Writes the status line, the headers and the body. A FixedLengthInputStream's available()
	 * gives the length of its part, and only that much is sent; any other stream is sent to its end.
	 */
	private void sendResponse(Response response) throws IOException {
		OutputStream out = socket.getOutputStream();
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.0 ").append(response.status).append("\r\n");
		if (response.mimeType != null)
			head.append("Content-Type: ").append(response.mimeType).append("\r\n");
		for (Enumeration e = response.headers.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			head.append(key).append(": ").append(response.headers.getProperty(key)).append("\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes("UTF-8"));

		InputStream data = response.data;
		if (data != null) {
			try {
				long pending = data instanceof FixedLengthInputStream ? data.available() : Long.MAX_VALUE;
				byte[] buff = new byte[8192];
				while (pending > 0) {
					int read = data.read(buff, 0, (int) Math.min(pending, buff.length));
					if (read <= 0)
						break;
					out.write(buff, 0, read);
					pending -= read;
				}
			} finally {
				data.close();
			}
		}
		out.flush();
	}
}
