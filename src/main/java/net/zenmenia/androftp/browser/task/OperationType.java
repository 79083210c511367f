/*
 * The ids are the case labels in BackgroundOperationTask's switch, so changing one requires
 * changing that case too. The declaration order does not match the id order for home, which is 8.
 */
package net.zenmenia.androftp.browser.task;

public enum OperationType {
	CONNECT_ID(0),
	CHANGE_TO_PARENT_DIRECTORY_ID(1), 
	CHANGE_WORKING_DIRECTORY_ID(2),
	CHANGE_ORDER_BY_ID(3),
	DELETE_FILES_ID(4),
	CREATE_NEW_FOLDER_ID(5),
	RENAME_FILE_ID(6),
	REFRESH_ID(7),
	CHANGE_TO_HOME_DIRECTORY_ID(8);
	private int id;
	private OperationType(int i){id= i;}
	public int getId(){return id;}
}
