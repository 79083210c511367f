/*
 * Holds one queued transfer: its direction, its source and target folders, a file name shared by
 * both sides, its size, its status and options such as deleting the source. The path on each side
 * joins that side's folder with the name. TransferTask reads these paths, replaces the size with a
 * folder total for folder items, and writes the status codes.
 */
package net.zenmenia.androftp.transfer2;

import java.io.File;

public class TransferItem {

	private TransferType type;
	private boolean checked;
	private boolean deleteSource = false;
	private boolean folder;
	/**
	 * For a folder item, TransferTask overwrites this with the summed size of the whole tree
	 * before transferring.
	 */
	private long size;
	private int id;
	/**
	 * Starts at 0; TransferTask sets 3 for a finished transfer and 4 for any other outcome.
	 */
	private int status;
	private String targetDir;
	private String sourceDir;
	private String name;

	public String title;
	public String label;
	public String note;
	public TransferTask task;
	public FtpSecurityMode securityMode;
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

	public String getTargetDir() {
		return targetDir;
	}

	public TransferType getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Adds a separator only when targetDir lacks one. A null targetDir throws NullPointerException
	 * at endsWith.
	 */
	public String getTargetPath(){
		StringBuilder sb = new StringBuilder();
		sb.append(targetDir);
		if ( !targetDir.endsWith(File.separator)) sb.append(File.separator);
		sb.append(name);
		return sb.toString();
	}

	/**
	 * Built the same way from sourceDir, and throws NullPointerException when sourceDir is null.
	 */
	public String getSourcePath(){
		StringBuilder sb = new StringBuilder();
		sb.append(sourceDir);
		if ( !sourceDir.endsWith(File.separator)) sb.append(File.separator);
		sb.append(name);
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public int getStatus() {
		return status;

	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isUpload() {
		return this.type == TransferType.UPLOAD;

	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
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

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public void setStatus(int status) {
		this.status = status;

	}

	/**
	 * Downloads land on the device, so only DOWNLOAD is labelled Local and any other type FTP; a
	 * null type is labelled FTP on both sides. Example: a DOWNLOAD into "/sdcard" named "a.txt"
	 * gives "Local:/sdcard/a.txt".
	 */
	public String describeTarget() {
		return (type == TransferType.DOWNLOAD ? "Local:" : "FTP:") + getTargetPath();
	}

	/**
	 * Mirrors describeTarget: only an UPLOAD has a local source.
	 */
	public String describeSource() {
		return (type == TransferType.UPLOAD ? "Local:" : "FTP:") + getSourcePath();
	}

}
