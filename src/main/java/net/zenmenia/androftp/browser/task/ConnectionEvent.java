package net.zenmenia.androftp.browser.task;

/**
 * A message from a file manager to its listeners. Codes: 0 connecting, 1 connected, 2 failed,
 * 3 lost, 4 listing ready, 5 details text, 16/17 loading started/done, 32/33/35 folder
 * created/deleted/renamed, 48-54 errors.
 */
public class ConnectionEvent {
	private int code;
	private AbstractFileManager source;
	private String details;
	public ConnectionEvent(int code){
		this.code= code;
	}
	public int getCode(){ return code; }
	public int getEventType(){ return code; }
	public void setSource(AbstractFileManager source){ this.source= source; }
	public AbstractFileManager getManager(){ return source; }
	public void setDetails(String details){ this.details= details; }
	public String getDetails(){ return details; }
}
