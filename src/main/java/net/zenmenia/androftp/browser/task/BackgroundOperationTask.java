/*
 * Runs one FileOperation for an AbstractFileManager as an AsyncTask. onPreExecute posts the
 * operation's leading events on the UI thread. doInBackground picks the manager hook by the
 * operation's type id and records the outcome in an OperationResult. onPostExecute then posts the
 * success events or the error events. Hooks get this task as their FileTask and can send events in
 * between through publishMessages, which AsyncTask delivers to onProgressUpdate on the UI thread.
 */
package net.zenmenia.androftp.browser.task;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;

import net.zenmenia.androftp.util.AppUtils;

class BackgroundOperationTask extends AsyncTask implements FileTask
{
	private FileOperation operation;
	
	/**
	 * Hooks running on the background thread call this; the events are posted to listeners later
	 * on the UI thread.
	 */
	public void publishMessages(ConnectionEvent... messages){
		publishProgress(messages);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		fileManager.postMessages(operation.getLeadingMessages());
	}

	@Override
	protected Object doInBackground(Object[] objects)
	{
		FileEntry[] params= (FileEntry[]) objects;
		OperationResult result;
		// The lock is this task object, and every request builds a new task, so this block does
		// not order separate operations against each other.
		synchronized(this){
			result= new OperationResult();
			Log.v(TAG, "BackgroundOperationTask: doInBackground: "+operation.getType());
			try{
				// ids as defined in OperationType
				switch (operation.getType().getId()){
				case 0:{ // CONNECT_ID
					fileManager.connect(this);
					break;
				}
				case 1:{ // CHANGE_TO_PARENT_DIRECTORY_ID
					fileManager.changeToParentDirectory(this);
					break;
				}
				case 8:{ // CHANGE_TO_HOME_DIRECTORY_ID
					fileManager.changeToHomeDirectory(this);
					break;
				}
				case 2:{ // CHANGE_WORKING_DIRECTORY_ID
					/**
					 * 在子线程中被执行
					 * */
					if(params != null)
						fileManager.openDirectory(this, params[0]);
					else
						Log.v(TAG,"params == null ?? 1");
					break;
				}
				case 3:{ // CHANGE_ORDER_BY_ID
					// Sorts the manager's shared list on the background thread, ascending by the
					// comparator, and reverses it afterwards when the app setting asks for
					// descending order.
					Collections.sort(fileManager.files,fileManager.sortOrder);
					if(!AppUtils.isSortAscending()){
						Collections.reverse(fileManager.files);
					}
					break;
				}
				case 4:{ // DELETE_FILES_ID
					if(params != null)
						fileManager.removeFiles(this, params);
					else
						Log.v(TAG,"params == null ?? 2");
					break;
				}
				case 5:{ // CREATE_NEW_FOLDER_ID
					if(params != null)
						fileManager.createFolder(this, params[0]);
					else
						Log.v(TAG,"params == null ??3");
					break;
				}
				case 6:{ // RENAME_FILE_ID
					if(params != null)
						fileManager.renameFile(this, params[0], params[1]);
					else
						Log.v(TAG,"params == null ??4");
					break;
				}
				case 7:{ // REFRESH_ID
					fileManager.refresh(this);
					break;
				}
				default: break;
				}
				// Reached only when no hook threw. A FileManagerException instead becomes a single
				// error event that carries its code.
				result.setSuccess(true);
			}catch(FileManagerException ex){
				Log.v(TAG,"FileManagerException: "+ex.toString());
				result.setSuccess(false);
				result.addError(new ConnectionEvent(ex.getCode()));
			}
			Log.v(TAG, "BackgroundOperationTask: doInBackground exit: "+operation.getType());
		}
		return result;
	}
	@Override
	protected void onPostExecute(Object obj)
	{
		OperationResult result= (OperationResult) obj;
		super.onPostExecute(result);
		Log.v(TAG, "BackgroundOperationTask: onPostExecute: "+operation.getType());
		// Success posts the operation's own events. Errors are posted separately, so a failed run
		// posts only its error event.
		if(result.isSuccess()){
			fileManager.postMessages(operation.getMessages());
		}
		if(!result.getErrors().isEmpty()){
			fileManager.postMessages(result.getErrors());
		}
	}
	@Override
	protected void onProgressUpdate(Object[] values)
	{		
		ConnectionEvent[] messages= (ConnectionEvent[]) values;
		super.onProgressUpdate(messages);
		for(ConnectionEvent message : messages){
			fileManager.postMessage(message);
		}
	}
	
	final AbstractFileManager fileManager;
	public BackgroundOperationTask(final AbstractFileManager fileManager, FileOperation operation)
	{
		super();
		this.fileManager= fileManager;
		Log.v(TAG,"BackgroundOperationTask: "+operation.getType());
		this.operation= operation;
	}
	
	private static final String TAG= "AbstractFileManager";
}
