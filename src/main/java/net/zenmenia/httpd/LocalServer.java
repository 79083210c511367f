/*
 * Serves files from an FTP server over local HTTP, turning a request for a registered file name
 * into an FTP download, with byte ranges for seeking. registerFile maps a file name to its remote
 * directory; serve takes the last path segment of the URI as that name, and openFile and
 * processSeekRequest get an FtpClient for it from a pool keyed by name. One instance is built by
 * startServer and torn down by stopServer, which IdleShutdownTask calls once no requests are
 * active; teardown clears the registered names, frees every pooled client on background threads
 * and stops the service.
 */
package net.zenmenia.httpd;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.FtpConnection;
import net.zenmenia.androftp.transfer2.FtpClient;

public class LocalServer extends HttpServer {

	/** 服务器对象 */
	private static LocalServer instance;

	/** 远端路径列表 */
	private Map<String, String> remoteBasePaths;
	/** 服务引用 */
	private ServiceHandle service;
	/** ftp连接 */
	private Map<String, FtpClient> clients;
	/** 新建的ftp连接数量 */
	private int clientCount = 0;
	/** 定义seek使用连接的等待时间 */
	public static int seekWaitMillis = 5000;
	/** 自我关闭时间 */
	public static int selfCloseMillis = 60 * 1000;

	/**
	 * 构造函数
	 * 
	 * @param port
	 * @throws IOException
	 */
	public LocalServer(int port) throws IOException {
		super(port, new File("/sdcard/download/"));

		remoteBasePaths = new HashMap<>();
		clients = new HashMap<>();
		
		// 重新以0开始计算有效的连接数量
		activeRequests = 0;
		
		/*
		 * Idle call awake when connection hang up
		 */
		Thread thread = new Thread(new IdleShutdownTask(this));
		// The watcher starts at once, so a server that gets no request within its first 10 seconds
		// stops itself.
		thread.start();
	}

	/**
	 * 响应请求
	 */
	@Override
	public Response serve(String uri, String method, Properties header,
			Properties parms, Properties files) {
		// The header is looked up under the lower-case key "range"; any request that has it,
		// whatever its method, takes the range path.
		String range = header.getProperty("range");
		Log.i("LocalServer", "Response serve: " + method + " '" + uri + "' " + range);
		if (range != null) {
			// process the byte range request
			return processSeekRequest(uri, header);
		} else if ("GET".equals(method)) {
			// internal streaming
			Log.v("LocalServer", method + " " + uri);
			// A plain GET downloads from offset 0; a null stream, from an unregistered name, no
			// client or an FTP error, becomes 404.
			InputStream stream = openFile(getFileName(uri), 0);
			if (stream == null)
				return new Response(this, "404 Not Found", "text/plain", "");
			return new Response(this, "200 OK", "application/octet-stream",
					new BufferedInputStream(stream));
		} else {
			// default response
			String html = "<html><body><h1>Hello server</h1>\n";
			html += "<p>Hello!</p>";
			html += "</body></html>\n";
			// Any method other than GET without a range header gets this fixed page.
			return new Response(this, "200 OK", "text/html", html);
		}
	}

	/**
	 * 处理seek请求
	 * 
	 * @param uri
	 * @param header
	 * @return
	 */
	private Response processSeekRequest(String uri,
			Properties header) {
		String fileName;
		String remoteDir;
		long remoteFileSize = 0;
		String etag = "";

		Log.v("LocalServer", "ProcessSeekRequest: " + uri);
		fileName = getFileName(uri);
		remoteDir = remoteBasePaths.get(fileName);

		// This client is used only to read the remote size and timestamp; openFile later replaces
		// it, because both pass reconnect=true and getFtpClient disconnects the pooled client
		// before creating another.
		FtpClient client = getFtpClient(fileName, remoteDir, true);
		try {
			if (client != null) {
				if (client.printWorkingDirectory() == null
						|| !client.printWorkingDirectory().equals(
								remoteDir)) {
					client.changeWorkingDirectory(remoteDir);
				}
				FTPFile[] files = client.listFilesNamed(fileName);
				// Zero or several matches leave remoteFileSize at 0 and etag empty, and with a
				// size of 0 every range start fails the check below and gets 416.
				if (files.length == 1) {
					remoteFileSize = files[0].getSize();
					long modifiedTime = files[0].getTimestamp().getTimeInMillis();
					try {
						// The tag is the hex String hash of the directory with a trailing
						// separator, the name, the modification millis and the size, so a change
						// in size or timestamp changes the tag.
						etag = Integer.toHexString((""
								+ withTrailingSeparator(remoteDir) + fileName
								+ modifiedTime + remoteFileSize).hashCode());
					} catch (NullPointerException npe) {
						Log.v("LocalServer", "???: " + npe.toString());
						etag = "";
					}
				} else {
					Log.v("LocalServer", "Remote file not exist");
				}
			} else {
				Log.v("LocalServer", "mFTPClient null???");
			}
		} catch (IOException ioe) {
			Log.v("LocalServer", "003 " + ioe.toString());
		}

		// Handle range request
		long rangeStart = 0;
		long rangeEnd = -1;
		Response res;
		String rangeHeader = header.getProperty("range");
		// "bytes=100-" sets start 100, then parseLong of the empty end throws and is ignored,
		// leaving end -1; "bytes=-500" has the dash at index 0, so nothing is parsed and start
		// stays 0.
		if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
			rangeHeader = rangeHeader.substring("bytes=".length());
			int dashIndex = rangeHeader.indexOf('-');
			try {
				if (dashIndex > 0) {
					rangeStart = Long.parseLong(rangeHeader
							.substring(0, dashIndex));
					rangeEnd = Long.parseLong(rangeHeader.substring(dashIndex + 1));
				}
			} catch (NumberFormatException ignoreException) {
			}
		}
		// Change return code and add Content-Range header when
		// skipping is requested
		Log.v("LocalServer", "ProcessSeekRequest: startFrom=" + rangeStart
				+ ", endAt=" + rangeEnd);

		if (rangeHeader != null && rangeStart >= 0) {
			// A start at or beyond the size, e.g. 5000 on a 4096-byte file, answers 416 with
			// "bytes 0-0/4096".
			if (rangeStart >= remoteFileSize) {
				Log.v("LocalServer",
						"ProcessSeekRequest: HTTP_RANGE_NOT_SATISFIABLE!");
				res = new Response(this, "416 Requested Range Not Satisfiable", "text/plain",
						"");
				res.headers.put("Content-Range", "bytes 0-0/" + remoteFileSize);
			} else {
				Log.v("LocalServer",
						"ProcessSeekRequest: HTTP_PARTIALCONTENT!");
				// Example: "bytes=1000-" on a 4096-byte file gives end 4095 and length 4095 - 1000
				// + 1 = 3096; an end past the file is clipped the same way.
				if (rangeEnd < 0 || rangeEnd >= remoteFileSize)
					rangeEnd = remoteFileSize - 1;
				long streamLength = rangeEnd - rangeStart + 1;
				// An end before the start, e.g. "bytes=500-100", gives 100 - 500 + 1 = -399,
				// clamped to 0.
				if (streamLength < 0) {
					streamLength = 0;
				}
				// The FTP download begins at rangeStart via the restart offset, and the wrapper
				// reports streamLength as available.
				InputStream inputStream = new FixedLengthInputStream(this,
						openFile(fileName, rangeStart), streamLength);
				
				res = new Response(this, "206 Partial Content", "application/octet-stream",
						inputStream);
				res.headers.put("Content-Length", "" + streamLength);
				res.headers.put("Content-Range", "bytes " + rangeStart + "-"
						+ rangeEnd + "/" + remoteFileSize);
			}
			res.headers.put("ETag", etag);
		} else {
			// A matching If-None-Match tag answers 304 with no body.
			if (etag.equals(header.getProperty("if-none-match")))
				res = new Response(this, "304 Not Modified", "application/octet-stream", "");
			else {
				res = new Response(this, "200 OK", "application/octet-stream",
						new BufferedInputStream(openFile(fileName, 0)));
				res.headers.put("Content-Length", "" + remoteFileSize);
				res.headers.put("ETag", etag);
			}
		}
		res.headers.put("Accept-Ranges", "bytes"); // Announce that the file
													// server accepts partial
													// content requestes
		return res;
	}

	/**
	 * 打开文件，返回流
	 * 
	 * @param fileName
	 *            本地鏡象文件名
	 * @param offset
	 *            偏移位置
	 * @return
	 */
	private InputStream openFile(String fileName, long offset) {
		InputStream stream = null;
		// A null name, an unregistered name, no client, or an exception while opening all return
		// null.
		if (fileName == null)
			return null;
		Log.v("LocalServer", "CreateFile " + fileName + " " + offset);

		// Only names registered through registerFile can be opened; others yield null.
		String remoteDir = remoteBasePaths.get(fileName);
		
		if (remoteDir == null) {
			Log.i("LocalServer", "remoteFilePath null??? " + fileName);
			return null;
		}

		try {
			FtpClient client = getFtpClient(fileName, remoteDir, true);
			
			if (client == null) {
				Log.v("LocalServer", "getFTPClient failed!");
				return null;
			}
			// A positive offset is set as the FTP restart offset before the retrieve, so the
			// transfer starts at that byte.
			if (offset > 0) {
				client.setRestartOffset(offset);
			}
			// The name is fetched relative to remoteDir, the working directory getFtpClient set.
			stream = client.retrieveFileStream(fileName);

			Log.v("LocalServer", "retrieveFileStream ready: " + stream);
		} catch (SocketException e) {
			Log.i("LocalServer", "001 " + e.toString());
		} catch (Exception e) {
			Log.i("LocalServer", "002 " + e.toString());
		}
		return stream;
	}

	/**
	 * 关闭所有的连接
	 */
	private void closeClients() {
		if (clients != null) {
			// Each client is disconnected on a new thread and the map is cleared without waiting,
			// so this returns before any disconnect finishes.
			Iterator<String> keys = clients.keySet().iterator();
			while (keys.hasNext()) {
				FtpClient client = clients.get(keys.next());
				Thread thread = new Thread(new FreeClientTask(this, client));
				thread.start();
			}
			clients.clear();
		}
	}

	/**
	 * 根据已缓存鏡象文件信息、从连接池获取連接
	 */
	private FtpClient getFtpClient(String fileName, String remoteDir,
			boolean reconnect) {
		// The pool holds at most one client per file name.
		FtpClient client = clients.get(fileName);

		// With reconnect set, the pooled client is disconnected but stays under its key until the
		// put below overwrites it.
		if (reconnect && client != null) {
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
		}
		
		if (client == null) {
			clientCount++;
			Log.i("LocalServer", "Create new connection: " + fileName);
			FtpConnection connection = null;
			try {
				// Each new client comes from the application's current connection, cast to
				// FtpConnection; any other type throws ClassCastException, which the catch below
				// logs.
				connection = (FtpConnection) MainApplication.getInstance().getConnection();
				Log.v("LocalServer","Start connection...");
				client = connection.createClient(null);
				client.setFileType(FTP.BINARY_FILE_TYPE);
				if (client.printWorkingDirectory() == null
						|| !client.printWorkingDirectory().equals(
								remoteDir)) {
					client.changeWorkingDirectory(remoteDir);
				}
				FTPFile[] files = client.listFilesNamed(fileName);
				// The client is pooled only when exactly one remote entry matches the name;
				// otherwise it is disconnected and null is returned.
				if (files.length == 1) {
					clients.put(fileName, client);
				} else {
					client.disconnect();
					client = null;
					Log.v("LocalServer", "Remote file not exist:" + fileName);
				}
			} catch (SocketException e) {
				Log.i("LocalServer", "001 " + e.toString());
			} catch (Exception e) {
				Log.i("LocalServer", "002 " + e.toString());
			}
			// A client whose set-up failed after it connected is neither pooled nor returned.
			if (client != null && !clients.containsValue(client)) {
				new FreeClientTask(this, client).run();
				client = null;
			}
		}
		return client;
	}

	/**
	 * 获取URL最后的文件名
	 * 
	 * @param uri
	 * @return
	 */
	public static synchronized String getFileName(String uri) {
		// Example: "/stream/a.mp3" gives "a.mp3"; "/dir/" gives "dir" because split drops trailing
		// empty strings; "/" splits to an empty array and yields null.
		if (uri == null) { 
			return null;
		}
		String[] parts = uri.split("/");
		String fileName = null;
		if (parts != null && parts.length > 0) {
			fileName = parts[parts.length - 1];
		} else {
			Log.e("LocalServer", "Bad file name: " + uri);
		}
		return fileName;
	}
	
	/**
	 * 对象初始化
	 * 
	 * @param port
	 * @return
	 */
	public static synchronized LocalServer startServer(int port,
			ServiceHandle service) {
		// A running instance is returned as is, and the new port and service are ignored; if
		// construction throws IOException, null is returned and instance stays null.
		if (instance == null) {
			try {
				instance = new LocalServer(port);
				MainApplication.getInstance().onServerStarted();
				instance.service = service;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * 关闭服务
	 * 
	 * @param server
	 */
	static void stopServer(LocalServer server) {
		// Works on the static instance, not the argument, which must be non-null here or the first
		// field access throws NullPointerException.
		LocalServer current = server.instance;
		Log.v("LocalServer", "stop() : ");
		if (current.remoteBasePaths != null) {
			current.remoteBasePaths.clear();
		}
		current.closeClients();
		MainApplication.getInstance().onServerStopped();
		if (current.service != null) {
			((ServiceHandleImpl) current.service).service.stopSelf();
			current.service = null;
		}
		current.stop();
		// Clearing instance lets the next startServer build a fresh server.
		current.instance = null;
	}

	/**
	 * Example: "/music" becomes "/music/" and "/music/" stays as is; a null dir makes the
	 * StringBuilder constructor throw NullPointerException, which the etag code catches.
	 */
	private String withTrailingSeparator(String remoteDir) {
		final StringBuilder path = new StringBuilder(remoteDir);
		if (!remoteDir.endsWith(File.separator)) {
			path.append(File.separator);
		}
		return path.toString();
	}

	public void registerFile(String remoteDir, String fileName) {
		Log.v("LocalServer", "SetSMBInfo: " + remoteDir + "\n" + fileName);
		// All pooled clients are closed first. fileName becomes the key of its remote directory.
		closeClients();
		// Registering a name again replaces its directory, since the map is keyed by file name
		// alone.
		this.remoteBasePaths.put(fileName, remoteDir);
	}
}
