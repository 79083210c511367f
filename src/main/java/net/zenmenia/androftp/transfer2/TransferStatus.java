/*
 * Enumerates outcomes of directory creation, new and resumed uploads, remote deletion and user
 * cancellation.
 */
package net.zenmenia.androftp.transfer2;

public enum TransferStatus {
	Create_Directory_Fail,
	Create_Directory_Success,
	Upload_New_File_Success,
	Upload_New_File_Failed,
	File_Exits,
	Remote_Bigger_Local,
	Upload_From_Break_Success,
	Upload_From_Break_Failed,
	Delete_Remote_Faild,
	User_Cancel,		
}
