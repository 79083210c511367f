/*
 * Downloads one remote file into the app's files directory for the document reader, off the main
 * thread. doInBackground gets a client from the application's server manager in binary mode,
 * changes to activity.filePath when needed, checks that exactly one entry matches
 * activity.fileName and copies the stream in 8192-byte chunks, stopping when cancelled. Any
 * failure sets failed, which makes onPostExecute finish the activity; success sends message 0 to
 * the activity's handler. Both onPostExecute and onCancelled pass the client to a ConnectionCloser
 * thread to disconnect.
 */
package net.zenmenia.androftp;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;

import net.zenmenia.androftp.browser.task.FtpConnection;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.TransferRateLogger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class RemoteDocDownloadTask extends AsyncTask<String, Integer, String> {
	FtpClient connection;
	/**
	 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	boolean failed = false;
	final RemoteDocReaderActivity activity;
	
	RemoteDocDownloadTask(RemoteDocReaderActivity activity, RemoteDocAdListener listener) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... remoteFile) {
		Log.v("RemoteDocReaderActivity", "Download starts: " + activity.fileName);
		
		try {
			// lastPath is set before any network work, so a cancelled copy deletes the partial
			// file at that same path.
			activity.lastPath = activity.getFilesDir() + "/" + activity.fileName;
			
			activity.deleteLocalFile(activity.lastPath);
			
			FtpConnection serverManager = (FtpConnection) MainApplication.getInstance().getServerManager();
			
			Log.v("RemoteDocReaderActivity", "Start connection...");
			connection = serverManager.createClient(null);
			connection.setFileType(FTP.BINARY_FILE_TYPE);

			String currentPath = connection.printWorkingDirectory();
			if (!currentPath.equals(activity.filePath)) {
				connection.changeWorkingDirectory(activity.filePath);
			}

			// Zero matches or several matches both count as missing.
			if (connection.listFilesNamed(activity.fileName).length != 1) {
				Log.v("RemoteDocReaderActivity", "Remote file not exist");
				failed = true;
				return null;
			}

			String localTarget = activity.getFilesDir() + "/" + activity.fileName;
			activity.deleteLocalFile(localTarget);
			
			Log.v("RemoteDocReaderActivity", "Start downloading..." + activity.fileName);
			InputStream inputStream = new BufferedInputStream(connection.retrieveFileStream(activity.fileName));

			FileOutputStream fileOutput = new FileOutputStream(localTarget);

			Log.v("RemoteDocReaderActivity", "Save to: " + activity.lastPath);

			byte[] buffer = new byte[8192];
			int bytesRead;
			TransferRateLogger rateLogger = new TransferRateLogger("RemoteDocReaderActivity", true, 3);
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				// Cancellation is checked after each read, so the last block read is dropped
				// without being written.
				if (isCancelled()) {
					Log.v("RemoteDocReaderActivity", "User cancel download...");
					break;
				}
				
				rateLogger.recordTransfer(bytesRead, 0);
				fileOutput.write(buffer, 0, bytesRead);
			}

			// closes the streams
			fileOutput.flush();
			fileOutput.close();
			inputStream.close();
			// A false noop result marks the download failed even when every byte was written.
			if (!connection.noop()) {
				Log.v("RemoteDocReaderActivity", "completePendingCommand failed.");
				failed = true;
			}
			// A cancelled download removes the partial file; failed keeps whatever value it
			// already had.
			if (isCancelled()) {
				activity.deleteLocalFile(activity.lastPath);
				return null;
			}

			Log.v("RemoteDocReaderActivity", "Download complete: " + activity.fileName);
		} catch (IOException e) {
				Log.v("RemoteDocReaderActivity", "Download failed: " + e.toString());
				failed = true;
		} catch (Exception e) {
				Log.v("RemoteDocReaderActivity", "Download failed: " + e.toString());
				failed = true;
		}		

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		new Thread(new ConnectionCloser(this)).start();

		if (failed) {
			activity.finish();
		} else {
			activity.handler
					.sendEmptyMessageDelayed(0, 0);
		}
	}

	@Override
	protected void onCancelled(String result) {
		// A cancelled task gets no onPostExecute, so its client is disconnected here.
		new Thread(new ConnectionCloser(this)).start();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute() {
		// Clears any client left from an earlier run before the worker starts.
		connection = null;
		super.onPreExecute();
	}
}
