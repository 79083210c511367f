package net.zenmenia.androftp;

import android.util.Log;

import java.io.IOException;

/**
 * Runs on its own thread, away from onPostExecute or onCancelled on the main thread. Errors are
 * only logged.
 */
class ConnectionCloser implements Runnable {
	final RemoteDocDownloadTask task;

	ConnectionCloser(RemoteDocDownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			if (task.connection != null) {
				if (task.connection.isConnected()) {
					task.connection.disconnect();
					// The field is cleared only after a connected client disconnects without
					// error.
					task.connection = null;
				}
			}
		} catch (IOException e) {
			Log.v("RemoteDocReaderActivity", e.toString());
		}
	}
}
