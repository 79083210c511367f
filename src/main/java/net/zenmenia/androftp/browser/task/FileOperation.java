/*
 * Defines the fixed, shared FileOperation instances, each pairing an OperationType with the events
 * posted before it starts and after it succeeds. The instances and their lists are built once in
 * the static block and reused by every task, so changing a returned list changes every later run
 * of that operation.
 */
package net.zenmenia.androftp.browser.task;

import java.util.ArrayList;
import java.util.List;

public class FileOperation {
	public static FileOperation parentDirectory;
	public static FileOperation homeDirectory;
	public static FileOperation workingDirectory;
	public static FileOperation orderBy;
	public static FileOperation refreshOp;
	public static FileOperation deleteOp;
	public static FileOperation connectOp;
	public static FileOperation createFolderOp;
	public static FileOperation renameOp;
	private List<ConnectionEvent> leadingMessages;
	private List<ConnectionEvent> messages;
	private OperationType type;
	private FileOperation(OperationType type, boolean reportsLoading){
		leadingMessages= new ArrayList<ConnectionEvent>();
		messages= new ArrayList<ConnectionEvent>();
		this.type= type;
		// Operations that report loading post event 16 before they start and 17 first after
		// success.
		if(reportsLoading){
			leadingMessages.add(new ConnectionEvent(16));
			addMessage(17);
		}
	}
	private void addMessage(int code){
		messages.add(new ConnectionEvent(code));
	}
	public List<ConnectionEvent> getLeadingMessages(){ return leadingMessages; }
	public List<ConnectionEvent> getMessages(){ return messages; }
	public OperationType getType(){ return type; }
	
	static{
		parentDirectory= new FileOperation(OperationType.CHANGE_TO_PARENT_DIRECTORY_ID,true);
		homeDirectory= new FileOperation(OperationType.CHANGE_TO_HOME_DIRECTORY_ID,true);
		workingDirectory= new FileOperation(OperationType.CHANGE_WORKING_DIRECTORY_ID,true);
		orderBy= new FileOperation(OperationType.CHANGE_ORDER_BY_ID,true);
		refreshOp= new FileOperation(OperationType.REFRESH_ID,true);
		
		// Connect skips the loading pair and instead posts 0 before, then 4 and 1 in that order
		// after success.
		connectOp= new FileOperation(OperationType.CONNECT_ID,false);
		connectOp.leadingMessages.add(new ConnectionEvent(0));
		connectOp.addMessage(4);
		connectOp.addMessage(1);
		
		deleteOp= new FileOperation(OperationType.DELETE_FILES_ID,true);
		// Added after the loading event, so a successful delete posts 17 and then 33.
		deleteOp.addMessage(33);
		
		createFolderOp= new FileOperation(OperationType.CREATE_NEW_FOLDER_ID,true);
		createFolderOp.addMessage(32);
		
		renameOp= new FileOperation(OperationType.RENAME_FILE_ID,true);
		renameOp.addMessage(35);		
	}
}
