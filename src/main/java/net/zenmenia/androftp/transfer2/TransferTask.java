/*
 * Performs one upload or download of a TransferItem over FTP on an AsyncTask background thread,
 * for a single file or a whole folder tree. doInBackground opens a client, sizes the work, then
 * walks folders recursively through downloadFolder and downloadFile, or uploadFolder, uploadFile
 * and uploadStream. These calls share the client's working directory and the mTransferred and
 * mLastProgress counters. Each byte loop turns the running count into a percentage, stores it in
 * the application and publishes it, and onProgressUpdate forwards it to the manager. The item's
 * status ends as 3 or 4, the manager's onEndTransfer is called, and the connection is closed.
 */
package net.zenmenia.androftp.transfer2;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.FileManagerException;
import net.zenmenia.androftp.browser.task.FtpConnection;

/**
 * Runs one TransferItem on a background thread. mTransferred counts bytes across every file of the
 * item, so a folder reports one combined percentage.
 */
public class TransferTask extends AsyncTask {
	/**
	 * Receives the begin, throttled progress and end callbacks for this item.
	 */
	protected TransferManager mManager;
	/**
	 * Created in doInBackground when null, and set back to null after disconnecting.
	 */
	private FtpClient mFtp;
	protected TransferItem mItem;
	/**
	 * Last percentage published; a new update is sent only when the computed value differs from
	 * it.
	 */
	protected long mLastProgress;
	protected long mTransferred;

	public TransferTask(TransferManager manager, TransferItem transferItem) {
		mManager = manager;
		mItem = transferItem;
		Log.v("TransferTask", "TransferTask create");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Log.v("FTPTransferTask", "doInBackground start");
		if (mItem != null) {

			MainApplication.getInstance().setTransferProgress(mItem.getId(), 0);

			// Both counters start from zero, and every file of a folder adds to the same
			// mTransferred.
			mTransferred = 0;
			mLastProgress = 0;


			// A -1 in the progress slot is the begin signal: onProgressUpdate calls
			// onBeginTransfer instead of throttleUpdate.
			publishProgress(new Integer[]{mItem.getId(), -1});

			MainApplication.getInstance().updateTransferNotification(true, mItem.getName(), mItem.getType() == TransferType.DOWNLOAD);

			// download section
			if (mItem.getType() == TransferType.DOWNLOAD) {
				Log.v("FTPTransferTask", "doInBackgroundDownload:[" + mItem.getName() + "][" + mItem.getSourceDir() + "]");
				try {
					// start ftp part
					if (mFtp == null) {
						try {
							// A FileManagerException leaves mFtp null, so the transfer body is
							// skipped and the status falls to 4 below.
							mFtp = FtpConnection.createClient(null, mItem);
						} catch (FileManagerException fme) {
							fme.printStackTrace();
						}
					}
					if (mFtp != null) {
						// Passive mode and binary type are set before any listing or data
						// transfer, so file bytes are passed without ASCII line-ending conversion.
						mFtp.enterLocalPassiveMode();
						mFtp.setFileType(FTP.BINARY_FILE_TYPE);
						if (mItem.isFolder()) {
							Log.v("FTPTransferTask", "doInBackgroundDownload 1 " + mItem.toString());
							// The remote root joins the source folder and the name, e.g. "/pub"
							// and "docs" give "/pub/docs".
							String rootDir = mItem.getSourceDir();
							rootDir = withSeparator(rootDir);
							rootDir += mItem.getName();

							long totalSize = 0;
							try {
								// getFolderSize recurses once per subfolder; a tree deep enough to
								// overflow the stack is logged and totalSize stays 0, which makes
								// downloadFile measure each file against its own size.
								totalSize = getFolderSize(mFtp, rootDir);
							} catch (StackOverflowError soe) {
								Log.v("FTPTransferTask", "StackOverflowError: " + soe.toString());
							}
							mItem.setSize(totalSize);

							File localRootDir = new File(mItem.getTargetDir(), mItem.getName());

							// An existing local root folder is reused; only a failed mkdir aborts,
							// through the IOException handler below.
							if (!localRootDir.exists()) {
								if (!localRootDir.mkdir())
									throw new IOException("mkdir error!");
							}

							downloadFolder(mFtp, rootDir, localRootDir.getPath(), totalSize);
							if (mItem.isDeleteSource() && !isCancelled()) mFtp.removeDirectory(localRootDir.getPath());
						} else {
							Log.v("FTPTransferTask", "doInBackgroundDownload 2 " + mItem.toString());
							downloadFile(mFtp, mItem.getSourceDir(), mItem.getName(),
									mItem.getTargetPath(), 0);
							if (mItem.isDeleteSource() && !isCancelled()) {
								mFtp.deleteFile(mItem.getName());
							}
						}
						// 3: transfer finished
						mItem.setStatus(3);
					}
				} catch (SocketException e) {
					Log.v("FTPTransferTask", "001 " + e.toString());
				} catch (IOException e) {
					Log.v("FTPTransferTask", "002 " + e.toString());
				}
			} else {
				TransferStatus resumedOk = TransferStatus.Upload_From_Break_Success;
				TransferStatus newFileOk = TransferStatus.Upload_New_File_Success;
				// upload section
				try {

					if (mFtp == null) {
						try {
							mFtp = FtpConnection.createClient(null, mItem);
						} catch (FileManagerException fme) {
							fme.printStackTrace();
						}
					}

					if (mFtp != null) {
						mFtp.enterLocalPassiveMode();
						mFtp.setFileType(FTP.BINARY_FILE_TYPE);
						// Skips the change-directory command when the server is already in the
						// target folder.
						if (!mFtp.printWorkingDirectory().equals(mItem.getTargetDir())) {
							mFtp.changeWorkingDirectory(mItem.getTargetDir());
						}

						TransferStatus ret;
						if (mItem.isFolder()) {
							Log.v("FTPTransferTask", "doInBackgroundDownload 1 " + mItem.toString());
							String localRoot = mItem.getSourcePath();
							String rootDir = mItem.getTargetDir();
							rootDir = withSeparator(rootDir);
							rootDir += mItem.getName();
							// The local tree is sized first so every uploadStream call reports its
							// percentage against the whole folder.
							long totalSize = getLocalFolderSize(new File(mItem.getSourcePath()));
							mItem.setSize(totalSize);

							// createRemoteDir also reports success for a folder that already
							// exists, so uploading into one adds to its contents.
							ret = createRemoteDir(mFtp, rootDir);
							if (ret == TransferStatus.Create_Directory_Success) {
								ret = uploadFolder(mFtp, rootDir, localRoot, totalSize);
							}
							if (mItem.isDeleteSource()) {
								if (ret == newFileOk || ret == resumedOk) {
									new File(mItem.getSourcePath()).delete();
								}
							}
						} else {
							Log.v("FTPTransferTask", "doInBackgroundDownload 2 " + mItem.toString());
							ret = uploadFile(mFtp, mItem.getTargetDir(),
									mItem.getName(), mItem.getSourcePath(), 0);
						}

						// Any other status, including a failed folder creation, becomes a
						// SocketException so the catch below logs it and the item ends as failed.
						if (ret == newFileOk || ret == resumedOk) {
							mItem.setStatus(3);
						} else {
							Log.v("FTPTransferTask", "Upload result " + ret);
							throw new SocketException("Upload Transfer failed");
						}
					}
				} catch (SocketException e) {
					Log.v("FTPTransferTask", "003 " + e.toString());
				} catch (IOException e) {
					Log.v("FTPTransferTask", "004 " + e.toString());
				}
			} // end upload

			// anything but a finished transfer (3) is marked as failed (4)
			if (mItem.getStatus() != 3) {
				mItem.setStatus(4);
			}
			mManager.onEndTransfer(mItem.getId());
		}

		Log.v("FTPTransferTask", "doInBackground almost done");
		// Runs whether the transfer succeeded or not; disconnect errors are only printed.
		if (mFtp != null && mFtp.isConnected()) {
			try {
				mFtp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFtp = null;
		}

		Log.v("FTPTransferTask", "doInBackground end");
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v("TransferManager", "onBeginTransferTask " + this);
	}

	/**
	 * Uploads localRoot recursively into rootDir. Throws if localRoot cannot be listed, and throws
	 * on the first file or remote subfolder that fails. An empty folder returns
	 * Upload_New_File_Success.
	 */
	private TransferStatus uploadFolder(FtpClient ftp, String rootDir,
			String localRoot, long totalSize) throws IOException {
		TransferStatus retFinal = TransferStatus.Upload_New_File_Success;
		Log.v("FTPTransferTask", "UploadFolder [" + localRoot + "] to [" + rootDir + "]");
		TransferStatus resumedOk = TransferStatus.Upload_From_Break_Success;
		TransferStatus newFileOk = TransferStatus.Upload_New_File_Success;
		// Moving into rootDir makes the relative names and listings in uploadFile address this
		// folder.
		if (!ftp.printWorkingDirectory().equals(rootDir)) {
			ftp.changeWorkingDirectory(rootDir);
		}
		File[] files = new File(localRoot).listFiles();
		if (files == null) {
			throw new SocketException("UploadSingleFile Transfer failed");
		} else {
			retFinal = newFileOk;
		}
		for (File file : files) {
			if (file.isFile()) {
				retFinal = uploadFile(ftp, rootDir, file.getName(),
						file.getPath(), totalSize);
				if (retFinal == newFileOk || retFinal == resumedOk) {
				} else {
					Log.v("FTPTransferTask", "Upload result " + retFinal);
					throw new SocketException("UploadSingleFile Transfer failed");
				}
			} else {
				// Each subfolder is created remotely before recursing into it; a creation failure
				// stops the whole upload.
				String subRootDir = withSeparator(rootDir) + file.getName();
				retFinal = createRemoteDir(ftp, subRootDir);
				if (retFinal == TransferStatus.Create_Directory_Success) {
					retFinal = uploadFolder(ftp, subRootDir, file.getPath(),
							totalSize);
				} else {
					throw new SocketException("Create remote folder failed: " + subRootDir);
				}
			}
		}
		// File.delete removes a directory only when it is already empty, so this succeeds only
		// once its files and subfolders were deleted by the calls above.
		if (mItem.isDeleteSource()) {
			if (retFinal == newFileOk || retFinal == resumedOk) {
				new File(localRoot).delete();
			}
		}
		Log.v("FTPTransferTask", "UploadFolder [" + localRoot + "] to [" + rootDir + "], result:" + retFinal);
		return retFinal;
	}

	/**
	 * Uploads one file, resuming when the server already holds a shorter copy. Example: remote 40
	 * bytes against local 100 resumes at offset 40; a remote copy of 100 bytes or more is deleted
	 * first and sent from 0. If a resumed send fails, the remote copy is deleted and the file is
	 * sent again from 0. A failed delete at either point returns Delete_Remote_Faild. With no
	 * single listing match, the file is sent whole.
	 */
	private TransferStatus uploadFile(FtpClient ftp, String rootDir,
			String remoteFile, String localFile, long totalSize)
					throws IOException {
		Log.v("FTPTransferTask", "UploadSingleFile [" + localFile + "] to [" + withSeparator(rootDir) + remoteFile + "]");
		TransferStatus ret;
		if (!ftp.printWorkingDirectory().equals(rootDir)) {
			ftp.changeWorkingDirectory(rootDir);
		}
		long remoteSize = 0;
		File f;
		// check file size
		FTPFile[] files = ftp.listFilesNamed(remoteFile);
		if (files.length == 1) {
			remoteSize = files[0].getSize();
			f = new File(localFile);
			if (remoteSize >= f.length()) {
				Log.v("FTPTransferTask", "Try delete remote file " + remoteFile);
				if (ftp.deleteFile(remoteFile)) {
					remoteSize = 0;
				} else {
					return TransferStatus.Delete_Remote_Faild;
				}
			}
			// After a deletion remoteSize is 0, so this call uses the new-file statuses and cannot
			// return Upload_From_Break_Failed.
			ret = uploadStream(remoteFile, f, ftp, remoteSize, totalSize);
			if (ret == TransferStatus.Upload_From_Break_Failed) {
				if (!ftp.deleteFile(remoteFile)) {
					return TransferStatus.Delete_Remote_Faild;
				}
			}else{
				return ret;
			}
		}else{
			f = new File(localFile);
		}
		return uploadStream(remoteFile, f, ftp, 0, totalSize);
	}

	/**
	 * Downloads remoteDir into localDir recursively. totalSize is passed down unchanged so the
	 * percentage covers the whole folder.
	 */
	private void downloadFolder(FtpClient ftp, String remoteDir, String localDir, long totalSize)
			throws IOException {
		Log.v("FTPTransferTask", "downloadFoler [" + remoteDir + "] to [" + localDir + "]" + totalSize);
		if (!ftp.printWorkingDirectory().equals(remoteDir)) {
			ftp.changeWorkingDirectory(remoteDir);
		}
		// Entries come from the working directory set just above.
		FTPFile[] entries = ftp.listFiles();

		if (entries.length > 0) {
			for (FTPFile entry : entries) {
				// Canonical paths resolve ".." and symbolic links. A listed name that would land
				// anywhere but directly inside localDir is skipped.
				if (!isDirectChild(localDir, entry.getName())) {
					Log.v("FTPTransferTask", "Skip entry outside local folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					File localFolder = new File(localDir, entry.getName());
					// An existing local folder is reused; otherwise mkdir must succeed.
					if (localFolder.isDirectory() || localFolder.mkdir()) {
						String newRemoteDir = withSeparator(remoteDir) + entry.getName();
						downloadFolder(ftp, newRemoteDir, localFolder.getPath(), totalSize);
					} else {
						throw new IOException("mkdir error!");
					}
				} else {
					String localFile = withSeparator(localDir) + entry.getName();
					downloadFile(ftp, remoteDir, entry.getName(), localFile, totalSize);
				}
			}
		}
		if ( mItem.isDeleteSource() && !isCancelled() ) {
			// servers refuse to remove the working directory: leave it first
			ftp.changeToParentDirectory();
			mFtp.removeDirectory(remoteDir);
		}
	}

	/**
	 * Downloads one remote file, appending to a shorter local file when one exists. Example:
	 * remote 1,000 bytes and local 400 sets the restart offset to 400, adds 400 to mTransferred
	 * and appends the rest; a local file of 1,000 bytes or more returns at once, before the
	 * delete-source step. A missing remote name, or one listed more than once, is only logged.
	 * IOExceptions are logged and rethrown.
	 */
	private void downloadFile(FtpClient ftp, String rootDir, String remoteFile, String localFile, long totalSize)
			throws IOException {
		Log.v("FTPTransferTask", "downloadSingleFile [" + rootDir + "][" + remoteFile + "] to [" + localFile + "]" + mTransferred);
		try {
			if (!ftp.printWorkingDirectory().equals(rootDir)) {
				ftp.changeWorkingDirectory(rootDir);
			}
			FTPFile[] files = ftp.listFilesNamed(remoteFile);
			if (files.length != 1) {
				Log.v("FTPTransferTask", "Remote file not exist");
			} else {
				long remoteSize = files[0].getSize();
				// A zero totalSize, as for a single-file item, makes this file's size the 100%
				// mark.
				if (totalSize == 0) totalSize = remoteSize;
				File localTarget;
				Log.v("FTPTransferTask", "downloadSingleFile: " + mTransferred + "/" + totalSize);
				localTarget = new File(localFile);
				if (!localTarget.exists()) {
					BufferedOutputStream bout = new BufferedOutputStream(
							new FileOutputStream(localTarget));
					InputStream instream = ftp.retrieveFileStream(remoteFile);
					if (instream != null) {
						byte buff[] = new byte[8192];
						int read;
						// Example: totalSize 250,000 gives 2,500 bytes per percent, so 50,000
						// bytes read reports 20. A total under 100 makes bytesPerPercent 0, and
						// progress then stays 0.
						long bytesPerPercent = totalSize / 100;
						long progress = 0;
						TransferRateLogger rateLogger = new TransferRateLogger(
								String.valueOf(mItem.getId()), true, 3);

						while ((read = instream.read(buff)) != -1) {
							bout.write(buff, 0, read);
							mTransferred += read;
							if (bytesPerPercent != 0)
								progress = mTransferred / bytesPerPercent;
							else
								progress = 0;
							rateLogger.recordTransfer(read, (int) progress);
							if (mLastProgress != progress) {
								Log.v("FTPTransferTask", "Transfer progress: " + progress
										+ "%  " + mTransferred + "/" + bytesPerPercent);
								MainApplication.getInstance().setTransferProgress(mItem.getId(), (int) progress);
								mLastProgress = progress;
								publishProgress(new Integer[]{mItem.getId(), (int) progress});
							}
							// Cancelling breaks out after the current buffer; the streams are
							// still closed and the partial file stays on disk, where the append
							// branch picks it up if the same file is downloaded again.
							if (isCancelled()) {
								Log.v("FTPTransferTask", "User canceled 1");
								break;
							}
						}
						Log.v("FTPTransferTask", "Transfer read done: " + remoteFile);
						instream.close();
						bout.close();
						// A failed NOOP reply after the data stream closes is taken as a failed
						// transfer.
						if (!ftp.noop()) {
							throw new SocketException("downloadSingleFile Transfer failed 2");
						}
					} else {
						bout.close();
						throw new SocketException("retrieveFileStream == null");
					}
				} else {
					Log.v("FTPTransferTask", "Continue download " + remoteFile);
					long localLength = localTarget.length();
					if (localLength >= remoteSize) {
						Log.v("FTPTransferTask", "local size large than remote");
						return;
					} else {
						// Bytes already on disk count as transferred, so the percentage continues
						// instead of restarting at zero.
						mTransferred = mTransferred + localLength;
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(localTarget,true));
						ftp.setRestartOffset(localLength);
						InputStream instream = new BufferedInputStream(
								ftp.retrieveFileStream(remoteFile));
						byte buf[] = new byte[8192];
						long bytesPerPercent = totalSize / 100;
						long progress = 0;
						int read;
						TransferRateLogger rateLogger = new TransferRateLogger(
								String.valueOf(mItem.getId()), true, 3);
						while ((read = instream.read(buf)) != -1) {
							bos.write(buf, 0, read);
							mTransferred = mTransferred + read;
							if (bytesPerPercent != 0)
								progress = mTransferred / bytesPerPercent;
							else
								progress = 0;
							rateLogger.recordTransfer(read, (int) progress);
							if (mLastProgress != progress) {
								Log.v("FTPTransferTask",
										"Transfer progress: " + progress + "%  "
												+ mTransferred + "/" + bytesPerPercent);
								MainApplication.getInstance().setTransferProgress(mItem.getId(), (int) progress);
								mLastProgress = progress;
								publishProgress(new Integer[]{mItem.getId(), (int) progress});
							}
							if (isCancelled()) {
								Log.v("FTPTransferTask", "User canceled 1");
								break;
							}
						}
						instream.close();
						bos.close();
						if (!ftp.noop()) {
							throw new SocketException("downloadSingleFile Transfer failed 1");
						}
					}
				}
				Log.v("FTPTransferTask", "Transfer completed: " + remoteFile);
				// The remote delete runs in the working directory entered at the start of this
				// method.
				if (mItem.isDeleteSource() && !isCancelled()) {
					ftp.deleteFile(remoteFile);
				}
			}
		} catch (IOException e) {
			Log.v("FTPTransferTask", "IOException " + e.toString());
			throw e;
		}
	}

	/**
	 * Get directory total size
	 *
	 * @param rootDir
	 */

	private long getFolderSize(FtpClient ftp, String rootDir) throws IOException {
		Log.v("FTPTransferTask", "getFolderSize " + rootDir);
		// Changes into each folder it visits and never returns to the parent, so the caller is
		// left in the deepest folder listed last; downloadFolder moves back to its own root first.
		if (!ftp.printWorkingDirectory().equals(rootDir)) {
			ftp.changeWorkingDirectory(rootDir);
		}
		FTPFile[] files = ftp.listFiles();
		long size = 0;
		for (FTPFile entry : files) {
			if (entry.isDirectory()) {
				// Example: a folder with files of 10 and 20 bytes and a subfolder holding 5 bytes
				// returns 35.
				size += getFolderSize(ftp, withSeparator(rootDir) + entry.getName());
			} else {
				size += entry.getSize();
			}
		}
		Log.v("FTPTransferTask", "getFolderSize exit.");
		return size;
	}

	/**
	 * Sums regular file lengths under dir recursively. listFiles returns null for a non-directory or
	 * an unreadable one, which adds 0.
	 */
	private static long getLocalFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size = size + file.length();
				} else {
					size += getLocalFolderSize(file);
				}
			}
		}
		return size;
	}

	/**
	 * Example: base "/sdcard/d" with name "a.txt" resolves to parent "/sdcard/d" and passes;
	 * "../a.txt" resolves to parent "/sdcard" and "x/a.txt" to "/sdcard/d/x", so both fail.
	 * Canonicalising can throw an IOException, which aborts the folder download.
	 */
	private boolean isDirectChild(String dir, String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return base.equals(target.getParentFile());
	}

	/**
	 * Example: "/pub" becomes "/pub/", while "/pub/" is returned unchanged; remote paths are
	 * joined with File.separator as well.
	 */
	private String withSeparator(String path) {
		StringBuilder sb = new StringBuilder(path);
		if (!path.endsWith(File.separator))
			sb.append(File.separator);
		return sb.toString();
	}

	/**
	 * Sends f to remoteFile, skipping the first offset bytes when offset is above 0. fullSize 0
	 * means the file's own length is used. The result is verified by the noop reply and by the
	 * listing for remoteFile, and the status pair is picked by whether offset was set.
	 */
	private TransferStatus uploadStream(String remoteFile, File f, FtpClient ftp, long offset, long fullSize) throws IOException{
		TransferStatus ret = TransferStatus.Upload_New_File_Failed;
		if (fullSize == 0) fullSize = f.length();
		long bytesPerPercent = fullSize / 100;
		// The data transfer is opened in append mode, so a send from offset 0 depends on
		// uploadFile having found no remote copy or deleted it.
		OutputStream remoteOut = ftp.appendFileStream(remoteFile);

		if (remoteOut != null) {

			BufferedOutputStream bout = new BufferedOutputStream(remoteOut);
			BufferedInputStream bin = new BufferedInputStream(
					new FileInputStream(f));

			// resume after the part that is already on the server
			if (offset > 0) {
				ftp.setRestartOffset(offset);
				bin.skip(offset);
				// Counting the skipped bytes keeps the percentage aligned with the whole file.
				mTransferred = mTransferred + offset;
			}

			byte buff[] = new byte[8192];
			int read;
			long progress = 0;

			Log.v("FTPTransferTask", "uploadFile: " + mTransferred + "/" + fullSize);
			TransferRateLogger rateLogger = new TransferRateLogger(
					String.valueOf(mItem.getId()), true, 3);
			while ((read = bin.read(buff)) != -1) {
				bout.write(buff, 0, read);
				mTransferred += read;
				if (bytesPerPercent != 0)
					progress = mTransferred / bytesPerPercent;
				else
					progress = 0;
				rateLogger.recordTransfer(read, (int) progress);
				if (mLastProgress != progress) {
					MainApplication.getInstance().setTransferProgress(mItem.getId(), (int) progress);
					publishProgress(new Integer[]{mItem.getId(), (int) progress});
					mLastProgress = (int) progress;
				}
				if (isCancelled()) {
					Log.v("FTPTransferTask", "User canceled 1");
					break;
				}
			}
			Log.v("FTPTransferTask","uploadFile: read finished:" + mItem.getId());
			bout.flush();
			bin.close();
			bout.close();
			Log.v("FTPTransferTask","uploadFile: completePendingCommand:" + mItem.getId());
			// Both the NOOP reply and the listed size must agree for success; e.g. a 100-byte
			// local file listed at 99 bytes counts as failed.
			boolean uploadOk = ftp.noop();
			Log.v("FTPTransferTask","uploadFile: checksize:" + mItem.getId() + ":" + remoteFile);
			FTPFile[] remoteFiles = ftp.listFilesNamed(remoteFile);
			if (remoteFiles.length != 1 || remoteFiles[0].getSize() != f.length() ){
				Log.v("FTPTransferTask","upload size incorrect");
				uploadOk = false;
			}
			if (offset > 0) {
				ret = uploadOk ? TransferStatus.Upload_From_Break_Success : TransferStatus.Upload_From_Break_Failed;
			} else {
				ret = uploadOk ? TransferStatus.Upload_New_File_Success : TransferStatus.Upload_New_File_Failed;
			}
			Log.v("FTPTransferTask","uploadFile: rename:" + mItem.getId());
			// remoteFiles[0] is read only when uploadOk is true, and that requires a listing with
			// exactly one entry.
			if (uploadOk) {
				String listedName = remoteFiles[0].getName();
				if (!listedName.equals(remoteFile)) {
					ftp.renameFile(listedName, remoteFile);
				}
			}
			// The local file is removed only after the reply and size checks pass.
			if (mItem.isDeleteSource()) {
				if (uploadOk) {
					f.delete();
				}
			}
		}

		return ret;
	}

	/**
	 * Tries to enter remotePath first, so an existing folder counts as success and becomes the
	 * working directory; otherwise it is created without entering it, and uploadFolder changes
	 * into it next.
	 */
	public TransferStatus createRemoteDir(FtpClient ftp, String remotePath)
			throws IOException {
		Log.v("FTPTransferTask", "CreateDirecroty: " + remotePath);
		TransferStatus ret = TransferStatus.Create_Directory_Success;
		if (!ftp.changeWorkingDirectory(remotePath)) {
			if (!ftp.createDirectory(remotePath)) {
				Log.v("FTPTransferTask", "Create remote folder failed: " + remotePath);
				ret = TransferStatus.Create_Directory_Fail;
			}
		}
		return ret;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate((Integer[]) values);
		Integer[] progress = (Integer[]) values;

		int id = progress[0];
		if (progress[1] != -1) {
			mManager.throttleUpdate();
		} else {
			mManager
			.onBeginTransfer(id);
		}
	}

	@Override
	protected void onCancelled() {
		Log.v("FTPTransferTask", "onCancelled");
		super.onCancelled();
	}

}
