package net.zenmenia.androftp.browser.task;

/**
 * A failed file operation; the code is the ConnectionEvent code that reports it.
 */
public class FileManagerException extends Exception {
	private int code;
	public FileManagerException(int code){
		super("code " + code);
		this.code= code;
	}
	public int getCode(){ return code; }
}
