package net.zenmenia.androftp.transfer2;

import java.io.File;

/**
 * One queued transfer and its settings. The status starts at 0, and TransferTask sets 3 when the
 * transfer finishes or 4 when it fails.
 */
public class TransferItem {

	private TransferType type;
	private boolean recursive;
	private boolean deleteSource = false;
	private boolean folder;
	private long size;
	private int id;
	private int status;
	private String localDir;
	private String remoteDir;
	private String name;

	public String title;
	public String label;
	public String note;
	public TransferTask task;
	public FtpSecurityMode extra;
	public int retryLimit;
	public int retryCount;
	public int progressMax;
	public int priority;

	public TransferItem(int id) {
		this.id = id;
		this.status = 0;
	}

	public boolean isDeleteSource() {
		return deleteSource;
	}

	public String getLocalDir() {
		return localDir;
	}

	public TransferType getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Adds a separator only when localDir lacks one. A null localDir throws NullPointerException
	 * at endsWith.
	 */
	public String getLocalPath(){
		StringBuilder sb = new StringBuilder();
		sb.append(localDir);
		if ( !localDir.endsWith(File.separator)) sb.append(File.separator);
		sb.append(name);
		return sb.toString();
	}

	/**
	 * Built the same way from remoteDir, and throws NullPointerException when remoteDir is null.
	 */
	public String getRemotePath(){
		StringBuilder sb = new StringBuilder();
		sb.append(remoteDir);
		if ( !remoteDir.endsWith(File.separator)) sb.append(File.separator);
		sb.append(name);
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemoteDir() {
		return remoteDir;
	}

	public int getStatus() {
		return status;

	}

	public boolean isRecursive() {
		return recursive;
	}

	public boolean isFolder() {
		return folder;
	}

	/**
	 * A null type counts as not an upload.
	 */
	public boolean isUpload() {
		return this.type == TransferType.UPLOAD;

	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	public void setLocalDir(String localPath) {
		this.localDir = localPath;
	}

	public void setType(TransferType type) {
		this.type = type;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	public void setStatus(int status) {
		this.status = status;

	}

	public String describeSource() {
		return (type == TransferType.DOWNLOAD ? "Local:" : "FTP:") + getLocalPath();
	}

	public String describeTarget() {
		return (type == TransferType.UPLOAD ? "Local:" : "FTP:") + getRemotePath();
	}

}
