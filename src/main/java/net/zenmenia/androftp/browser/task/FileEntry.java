/*
 * Holds one listing row's name, location, size, time, type and check state. The directory tests
 * depend on fileType.
 */
package net.zenmenia.androftp.browser.task;

import android.graphics.drawable.Drawable;

import net.zenmenia.androftp.util.FileType;

/**
 * One entry of a listing. A remote entry's path is the folder that holds it; a local one's is
 * its full path.
 */
public class FileEntry {
	private String name;
	private String path;
	/**
	 * Returned by getLocation as well.
	 */
	private String parent;
	private long size;
	private long lastModified;
	private FileType fileType;
	private boolean checked;
	/**
	 * Set for entries that came from a shared uris list rather than a listing.
	 */
	private boolean fromUri;
	public FileEntry(){
	}
	public FileEntry(String name){
		this.name= name;
	}
	public String getName(){ return name; }
	public void setName(String name){ this.name= name; }
	public String getPath(){ return path; }
	public void setPath(String path){ this.path= path; }
	public String getParent(){ return parent; }
	public void setParent(String parent){ this.parent= parent; }
	public long getSize(){ return size; }
	public void setSize(long size){ this.size= size; }
	public long getLastModified(){ return lastModified; }
	public void setLastModified(long lastModified){ this.lastModified= lastModified; }
	public FileType getFileType(){ return fileType; }
	public void setFileType(FileType fileType){ this.fileType= fileType; }
	public FileType getFormat(){ return fileType; }
	/**
	 * fileType must be set first; the icon comes from the type.
	 */
	public Drawable getIcon(){ return fileType.getIcon(); }
	public String getLocation(){ return parent; }
	public boolean isChecked(){ return checked; }
	public void setChecked(boolean checked){ this.checked= checked; }
	public boolean isFromUri(){ return fromUri; }
	public void setFromUri(boolean fromUri){ this.fromUri= fromUri; }
	/**
	 * Exactly the five folder types count as directories. Any other type, or a null fileType,
	 * makes this false.
	 */
	public boolean isDirectory(){
		return fileType == FileType.FOLDER || fileType == FileType.FOLDER_SYM || fileType == FileType.FOLDER_SD
			|| fileType == FileType.FOLDER_NAND || fileType == FileType.FOLDER_USB;
	}
	/**
	 * Same result as isDirectory.
	 */
	public boolean isFolder(){ return isDirectory(); }
}
