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

/**
 * Single instance made through startServer. remoteBasePaths maps a served file name to its remote
 * directory.
 */
public class LocalServer extends HttpServer {

	/** 服务器对象 */
	private static LocalServer instance;

	/** 远端路径列表 */
	private Map remoteBasePaths;
	/** 服务引用 */
	private ServiceHandle service;
	/** ftp连接 */
	private Map clients;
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

		remoteBasePaths = new HashMap();
		clients = new HashMap();
		
		// 重新以0开始计算有效的连接数量
		activeRequests = 0;
		
		/*
		 * Idle call awake when connection hang up
		 */
		Thread t = new Thread(new IdleShutdownTask(this));
		// The idle task starts at once, so the server stops itself if no request arrives in the
		// first 10 s.
		t.start();
	}

	/**
	 * 响应请求
	 */
	@Override
	public Response serve(String uri, String method, Properties header,
			Properties parms, Properties files) {
		String val = header.getProperty("range");
		String msg = "Response serve: " + method + " '" + uri + "' " + val;
		Log.i("LocalServer", msg);
		// Any Range header takes the seek path, even one not starting with "bytes=".
		if (val != null) {
			// process the byte range request
			return processSeekRequest(uri, header);
		} else if ("GET".equals(method)) {
			// internal streaming
			Log.v("LocalServer", method + " " + uri);
			InputStream stream = openFile(getFileName(uri), 0);
			if (stream == null)
				return new Response(this, "404 Not Found", "text/plain", "");
			return new Response(this, "200 OK", "application/octet-stream",
					new BufferedInputStream(stream));
		} else {
			// default response
			String r = "<html><body><h1>Hello server</h1>\n";
			r += "<p>Hello!</p>";
			r += "</body></html>\n";
			return new Response(this, "200 OK", "text/html", r);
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
		String mFileName;
		String remoteFilePath;
		long remoteFileSize = 0;
		String remoteFileHash = "";

		Log.v("LocalServer", "ProcessSeekRequest: " + uri);
		mFileName = getFileName(uri);
		remoteFilePath = (String) remoteBasePaths.get(mFileName);

		// With reconnect true, any pooled client for this name is dropped and a fresh connection
		// is made.
		FtpClient mFTPClient = getFtpClient(mFileName, remoteFilePath, true);
		try {
			if (mFTPClient != null) {
				if (mFTPClient.printWorkingDirectory() == null
						|| !mFTPClient.printWorkingDirectory().equals(
								remoteFilePath)) {
					mFTPClient.changeWorkingDirectory(remoteFilePath);
				}
				FTPFile[] files = mFTPClient.listFilesNamed(mFileName);
				// Size and ETag are set only for exactly one listing entry; otherwise size stays
				// 0, so every range gets 416.
				if (files.length == 1) {
					remoteFileSize = files[0].getSize();
					long modifiedTime = files[0].getTimestamp().getTimeInMillis();
					try {
						// Path "/pub", name "a.mp4", time 1000, size 2048 hash the string
						// "/pub/a.mp410002048".
						remoteFileHash = Integer.toHexString((""
								+ withTrailingSeparator(remoteFilePath) + mFileName
								+ modifiedTime + remoteFileSize).hashCode());
					} catch (NullPointerException npe) {
						// A null remote path throws inside withTrailingSeparator; the ETag is then
						// empty.
						Log.v("LocalServer", "???: " + npe.toString());
						remoteFileHash = "";
					}
				} else {
					Log.v("LocalServer", "Remote file not exist");
				}
			} else {
				Log.v("LocalServer", "mFTPClient null???");
			}
		} catch (IOException ioe) {
			String msg = "003 " + ioe.toString();
			Log.v("LocalServer", msg);
		}

		// Handle range request
		long mRangeStart = 0;
		long mRangeEnd = -1;
		Response res;
		String rangeHeader = header.getProperty("range");
		if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
			rangeHeader = rangeHeader.substring("bytes=".length());
			int minus = rangeHeader.indexOf('-');
			try {
				// Only "start-end" forms are read. For "bytes=500-" the start is set before the
				// empty end fails to parse, so the end stays -1. For "bytes=-500" the index is 0,
				// so the whole file is served.
				if (minus > 0) {
					mRangeStart = Long.parseLong(rangeHeader
							.substring(0, minus));
					mRangeEnd = Long.parseLong(rangeHeader.substring(minus + 1));
				}
			} catch (NumberFormatException ignoreException) {
			}
		}
		// Change return code and add Content-Range header when
		// skipping is requested
		Log.v("LocalServer", "ProcessSeekRequest: startFrom=" + mRangeStart
				+ ", endAt=" + mRangeEnd);
		String etag = remoteFileHash;

		if (rangeHeader != null && mRangeStart >= 0) {
			if (mRangeStart >= remoteFileSize) {
				Log.v("LocalServer",
						"ProcessSeekRequest: HTTP_RANGE_NOT_SATISFIABLE!");
				res = new Response(this, "416 Requested Range Not Satisfiable", "text/plain",
						"");
				res.headers.put("Content-Range", "bytes 0-0/" + remoteFileSize);
			} else {
				Log.v("LocalServer",
						"ProcessSeekRequest: HTTP_PARTIALCONTENT!");
				if (mRangeEnd < 0 || mRangeEnd >= remoteFileSize)
					mRangeEnd = remoteFileSize - 1;
				long streamLength = mRangeEnd - mRangeStart + 1;
				if (streamLength < 0) {
					// An end before the start yields an empty body, not a negative length.
					streamLength = 0;
				}
				InputStream inputStream = new FixedLengthInputStream(this,
						openFile(mFileName, mRangeStart), streamLength);
				
				res = new Response(this, "206 Partial Content", "application/octet-stream",
						inputStream);
				res.headers.put("Content-Length", "" + streamLength);
				res.headers.put("Content-Range", "bytes " + mRangeStart + "-"
						+ mRangeEnd + "/" + remoteFileSize);
			}
			res.headers.put("ETag", etag);
		} else {
			if (etag.equals(header.getProperty("if-none-match")))
				res = new Response(this, "304 Not Modified", "application/octet-stream", "");
			else {
				res = new Response(this, "200 OK", "application/octet-stream",
						new BufferedInputStream(openFile(mFileName, 0)));
				res.headers.put("Content-Length", "" + remoteFileSize);
				res.headers.put("ETag", etag);
			}
		}
		// Sent on every response from this path.
		res.headers.put("Accept-Ranges", "bytes"); // Announce that the file
													// server accepts partial
													// content requestes
		return res;
	}

	/**
	 * 打开文件，返回流
	 * 
	 * @param filePath
	 *            本地鏡象文件名
	 * @param offset
	 *            偏移位置
	 * @return
	 */
	private InputStream openFile(String filePath, long offset) {
		InputStream stream = null;
		if (filePath == null)
			return null;
		Log.v("LocalServer", "CreateFile " + filePath + " " + offset);

		// Only names registered through registerFile can be opened; others yield null.
		String remoteFilePath = (String) remoteBasePaths.get(filePath);
		
		if (remoteFilePath == null) {
			Log.i("LocalServer", "remoteFilePath null??? " + filePath);
			return null;
		}

		try {
			FtpClient mFTPClient = getFtpClient(filePath, remoteFilePath, true);
			
			if (mFTPClient == null) {
				Log.v("LocalServer", "getFTPClient failed!");
				return null;
			}
			if (offset > 0) {
				mFTPClient.setRestartOffset(offset);
			}
			// Each call opens a new connection, because getFtpClient is asked to reconnect.
			stream = mFTPClient.retrieveFileStream(filePath);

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
			Iterator items = clients.keySet().iterator();
			while (items.hasNext()) {
				FtpClient old = (FtpClient) clients.get(items.next());
				Thread t2 = new Thread(new FreeClientTask(this, old));
				t2.start();
			}
			// The map is cleared at once; the started threads alone now hold the old clients.
			clients.clear();
		}
	}

	/**
	 * 根据已缓存鏡象文件信息、从连接池获取連接
	 */
	private FtpClient getFtpClient(String mFileName, String remoteFilePath,
			boolean reconnect) {
		FtpClient mFTPClient = null;
		mFTPClient = (FtpClient) clients.get(mFileName);

		if (reconnect && mFTPClient != null) {
			try {
				mFTPClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFTPClient = null;
		}
		
		if (mFTPClient == null) {
			// Counts every attempt, including ones that fail.
			clientCount++;
			Log.i("LocalServer", "Create new connection: " + mFileName);
			FtpConnection mConn = null;
			try {
				mConn = (FtpConnection) MainApplication.getInstance().getConnection();
				Log.v("LocalServer","Start connection...");
				mFTPClient = mConn.createClient(null);
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				if (mFTPClient.printWorkingDirectory() == null
						|| !mFTPClient.printWorkingDirectory().equals(
								remoteFilePath)) {
					mFTPClient.changeWorkingDirectory(remoteFilePath);
				}
				FTPFile[] files = mFTPClient.listFilesNamed(mFileName);
				if (files.length == 1) {
					// Pooled only when the name lists exactly one entry; otherwise it is
					// disconnected and null is returned.
					clients.put(mFileName, mFTPClient);
				} else {
					mFTPClient.disconnect();
					mFTPClient = null;
					Log.v("LocalServer", "Remote file not exist:" + mFileName);
				}
			} catch (SocketException e) {
				String msg = "001 " + e.toString();
				Log.i("LocalServer", msg);
			} catch (Exception e) {
				String msg = "002 " + e.toString();
				Log.i("LocalServer", msg);
			}
			// A client whose set-up failed after it connected is neither pooled nor returned.
			if (mFTPClient != null && !clients.containsValue(mFTPClient)) {
				new FreeClientTask(this, mFTPClient).run();
				mFTPClient = null;
			}
		}
		return mFTPClient;
	}

	/**
	 * 获取URL最后的文件名
	 * 
	 * @param uri
	 * @return
	 */
	public static synchronized String getFileName(String uri) {
		if (uri == null) { 
			return null;
		}
		// "/a/b.mp4" gives "b.mp4". Trailing empty parts are dropped, so "/a/" gives "a" and "/"
		// gives none, then null.
		String[] sps = uri.split("/");
		String fileName = null;
		if (sps != null && sps.length > 0) {
			fileName = sps[sps.length - 1];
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
		// Later calls return the existing instance and ignore port and service. After an
		// IOException the result is null.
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
		// Acts on the static instance, not the argument. Clearing it at the end lets the next
		// startServer build a new server.
		LocalServer ss = server.instance;
		Log.v("LocalServer", "stop() : ");
		if (ss.remoteBasePaths != null) {
			ss.remoteBasePaths.clear();
		}
		ss.closeClients();
		MainApplication.getInstance().onServerStopped();
		if (ss.service != null) {
			((ServiceHandleImpl) ss.service).service.stopSelf();
			ss.service = null;
		}
		ss.stop();
		ss.instance = null;
	}

	private String withTrailingSeparator(String remoteFilePath) {
		final StringBuilder path = new StringBuilder(remoteFilePath);
		// "/pub" becomes "/pub/"; "/pub/" is left as is.
		if (!remoteFilePath.endsWith(File.separator)) {
			path.append(File.separator);
		}
		return path.toString();
	}

	public void registerFile(String remoteDir, String fileName) {
		Log.v("LocalServer", "SetSMBInfo: " + remoteDir + "\n" + fileName);
		// All pooled clients are closed first. fileName becomes the key of its remote directory.
		closeClients();
		this.remoteBasePaths.put(fileName, remoteDir);
	}
}
