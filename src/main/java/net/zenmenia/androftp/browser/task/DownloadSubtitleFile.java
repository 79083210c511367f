/*
 * Downloads each entry in the owner's subtitleFiles list into the app's private files directory,
 * opening a new FTP client for each file, and removes an entry from the list once its copy exists
 * locally. When done, onPostExecute starts iHttpService with the name and path of the entry passed
 * to execute and with the stored receiver, then clears the owner's downloading flag. configure
 * must be called before the task runs, because onPostExecute uses the context and receiver it
 * stores.
 */
package net.zenmenia.androftp.browser.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.transfer2.FtpClient;
import net.zenmenia.androftp.transfer2.TransferRateLogger;
import net.zenmenia.httpd.HttpResultReceiver;
import net.zenmenia.httpd.iHttpService;

class DownloadSubtitleFile extends AsyncTask{
	private Context context;
	private HttpResultReceiver receiver;
	private FileEntry currentFile;

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params){
		FileEntry[] entries= (FileEntry[]) params;
		// The first parameter is the file to be served afterwards, not one of the subtitles.
		currentFile= entries[0];
		String remoteDir = null;
		Iterator<FileEntry> itr;
		// Stops between files once the task is cancelled; AsyncTask then skips onPostExecute.
		for (itr = owner.subtitleFiles.iterator(); itr.hasNext() && !isCancelled();) {
			boolean downloaded= false;
			FtpClient client = null;
			InputStream input = null;
			FileOutputStream out = null;
			FileEntry file= itr.next();
			remoteDir = file.getPath();
			String filename = file.getName();
			Log.v("FTPFileManager", "Download starts: "+ filename);
			try {
				String localPath = MainApplication.getInstance()
					.getFilesDir() + "/" + filename;
				File localFile = new File(localPath);
				// A file already in local storage counts as downloaded without contacting the
				// server.
				if (!localFile.exists()) {
					FtpConnection fileManager = (FtpConnection)MainApplication.getInstance().getFileManager();
					Log.v("FTPFileManager","Start connection...");
					client = fileManager.createClient(null);
					client.setFileType(FTP.BINARY_FILE_TYPE);
					// Changes directory only when the server's working directory differs from the
					// entry's path.
					if(!client.printWorkingDirectory().equals(remoteDir)){
						client.changeWorkingDirectory(remoteDir);
					}
					// The download runs only when listing the name returns exactly one match;
					// otherwise the entry stays pending.
					if(client.listFilesNamed(filename).length == 1){
						Log.v("FTPFileManager","Start downloading..."+filename);
						input = client.retrieveFileStream(filename);
						out = MainApplication.getInstance()
							.openFileOutput(filename, Context.MODE_PRIVATE);
						
						Log.v("FTPFileManager", "Save to: " + localPath);
						
						byte[] buffer = new byte[8192];
						TransferRateLogger rateLogger = new TransferRateLogger(filename, true, 3);
						for (int read = 0; (read = input.read(buffer)) != -1;) {
							rateLogger.recordTransfer(read, 0);
							out.write(buffer, 0, read);
							out.flush();
						}

						out.flush();
						out.close();
						input.close();
						// The NOOP after closing the streams must succeed before the copy is
						// marked downloaded.
						if(client.noop()){
							Log.v("FTPFileManager", "Download complete: "
									+ filename);
							downloaded= true;
						}else{
							Log.v("FTPFileManager","completePendingCommand failed.");
						}
						
					}else{
						Log.v("FTPFileManager","Remote file not exist:"+filename);
					}
				} else {
					// already downloaded, drop it from the cache list
					downloaded= true;
				}

			} catch (IOException ex) {
				Log.v("FTPFileManager", "Download failed: " + ex.toString());
			} catch (Exception ex) {
				Log.v("FTPFileManager", "Download failed: " + ex.toString());
			} finally {
				// closes what a failed copy left open, and this file's connection
				try {
					if (out != null) out.close();
					if (input != null) input.close();
				} catch (IOException ex) {
					Log.v("FTPFileManager", ex.toString());
				}
				// Runs for every entry, even after a failure, so each one's connection is closed
				// before the next entry is processed.
				new ClientDisconnector(owner, client).run();
				// a partly written copy would pass for a downloaded one next time
				if (!downloaded && out != null)
					MainApplication.getInstance().deleteFile(filename);
			}
			// Entries that failed stay in the list for a later run. Removing through the iterator
			// avoids a ConcurrentModificationException.
			if(downloaded)
				itr.remove();
		}	// end for
		
		return null;
	}	//doInBackground

	@Override
	protected void onPostExecute(Object result) {
		Intent intent = new Intent(context, iHttpService.class);
		intent.putExtra("filename", currentFile.getName());
		intent.putExtra("filepath", currentFile.getPath());
		intent.putExtra("receiverTag", receiver);
		context.startService(intent);
		// The owner's flag is cleared only here, after the service has been started.
		owner.downloading = false;
	}

	public DownloadSubtitleFile(FtpConnection fileManager,ClientDisconnector client) {
		super();
		owner= fileManager;
	}

	public void configure(Context context,HttpResultReceiver receiver) {
		this.context = context;
		this.receiver = receiver;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		Log.v("FTPFileManager","DownloadSubtitleFile onPreExecute");
	}

	final FtpConnection owner;

	@Override
	protected void onProgressUpdate(Object[] messages){
	}
}
