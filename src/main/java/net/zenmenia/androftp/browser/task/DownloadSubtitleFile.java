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
		FileEntry[] filelist= (FileEntry[]) params;
		currentFile= filelist[0];
		String filepath = null;
		Iterator itr;
		for (itr = owner.subtitleFiles.iterator(); itr.hasNext() && !isCancelled();) {
			boolean ret= false;
			FtpClient controlClient = null;
			InputStream input = null;
			FileOutputStream fo = null;
			FileEntry file= (FileEntry)itr.next();
			filepath = file.getPath();
			String filename = file.getName();
			Log.v("FTPFileManager", "Download starts: "+ filename);
			try {
				String localPath = MainApplication.getInstance()
					.getFilesDir() + "/" + filename;
				File localFile = new File(localPath);
				if (!localFile.exists()) {
					FtpConnection fileManager = (FtpConnection)MainApplication.getInstance().getFileManager();
					Log.v("FTPFileManager","Start connection...");
					controlClient = fileManager.createClient(null);
					controlClient.setFileType(FTP.BINARY_FILE_TYPE);
					if(!controlClient.printWorkingDirectory().equals(filepath)){
						controlClient.changeWorkingDirectory(filepath);
					}
					if(controlClient.listFilesNamed(filename).length == 1){
						Log.v("FTPFileManager","Start downloading..."+filename);
						input = controlClient.retrieveFileStream(filename);
						fo = MainApplication.getInstance()
							.openFileOutput(filename, 0);
						
						Log.v("FTPFileManager", "Save to: " + localPath);
						
						byte[] buffer = new byte[8192];
						TransferRateLogger rateLogger = new TransferRateLogger(filename, true, 3);
						for (int i = 0; (i = input.read(buffer)) != -1;) {
							rateLogger.recordTransfer(i, 0);
							fo.write(buffer, 0, i);
							fo.flush();
						}

						fo.flush();
						fo.close();
						input.close();
						if(controlClient.noop()){
							Log.v("FTPFileManager", "Download complete: "
									+ filename);
							ret= true;
						}else{
							Log.v("FTPFileManager","completePendingCommand failed.");
						}
						
					}else{
						Log.v("FTPFileManager","Remote file not exist:"+filename);
					}
				} else {
					// already downloaded, drop it from the cache list
					ret= true;
				}

			} catch (IOException ex) {
				Log.v("FTPFileManager", "Download failed: " + ex.toString());
			} catch (Exception ex) {
				Log.v("FTPFileManager", "Download failed: " + ex.toString());
			} finally {
				// closes what a failed copy left open, and this file's connection
				try {
					if (fo != null) fo.close();
					if (input != null) input.close();
				} catch (IOException ex) {
					Log.v("FTPFileManager", ex.toString());
				}
				new ClientDisconnector(owner, controlClient).run();
				// a partly written copy would pass for a downloaded one next time
				if (!ret && fo != null)
					MainApplication.getInstance().deleteFile(filename);
			}
			if(ret)
				itr.remove();
		}	// end for
		
		return null;
	}	//doInBackground

	@Override
	protected void onPostExecute(Object obj) {
		String fileName= (String)obj;

		Intent intent = new Intent(context, iHttpService.class);
		intent.putExtra("filename", currentFile.getName());
		intent.putExtra("filepath", currentFile.getPath());
		intent.putExtra("receiverTag", receiver);
		context.startService(intent);
		owner.downloading = false;
	}

	public DownloadSubtitleFile(FtpConnection fileManager,ClientDisconnector client) {
		super();
		owner= fileManager;
	}

	public void configure(Context conf,HttpResultReceiver receiver) {
		context = conf;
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
		Integer newMsgs[] = (Integer[]) messages;
		
	}
}
