/*
 * Base for the file managers: it holds the current directory, its file listing, a subtitle list
 * and a set of listeners. Each public request first checks the listing, for example for name
 * clashes. It then starts a BackgroundOperationTask on the AsyncTask thread pool, and that task
 * calls back into one of the abstract hooks. Results reach the UI as ConnectionEvents, which
 * postMessage stamps with this manager as source and delivers to every listener. release clears
 * and drops the listeners and both lists.
 */
package net.zenmenia.androftp.browser.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zenmenia.androftp.util.AppUtils;
import net.zenmenia.httpd.HttpResultReceiver;

public abstract class AbstractFileManager
{
	private static final String TAG= "AbstractFileManager";
	/**
	 * Kept in a HashSet, so a listener added twice is stored and notified once.
	 */
	protected Set<ConnectionListener> listeners;
	protected boolean disconnected;
	protected String currentDirectory;
	/**
	 * Shared with the background sort. setSortOrder changes its field in place, so the next
	 * orderBy run uses the new field.
	 */
	protected FileComparator sortOrder;
	protected void postMessages(List<ConnectionEvent> messages){
		for(ConnectionEvent message : messages){
			postMessage(message);
		}
	}
	/**
	 * Events are silently dropped when there are no listeners.
	 */
	protected void postMessage(ConnectionEvent msg){
		if(listeners != null && !listeners.isEmpty()){
			msg.setSource(this);
			for(ConnectionListener listener : listeners){
				listener.onConnectionEvent(msg);
			}
		}
	}
	protected boolean busy;
	protected String rootPath;
	public AbstractFileManager(){
		subtitleFiles= new ArrayList<FileEntry>();
		listeners= new HashSet<ConnectionListener>();
		busy= false;
		disconnected= true;
		currentDirectory= null;
		// 所以列表排序的前提，所有生成FileComparator类的时候都要指定SortField
		sortOrder= new FileComparator(SortField.NAME);
		files= null;
	}
	
	public void addListener(ConnectionListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
			// Only the newly added listener gets this event 4, right away. Code 4 is also what
			// connectOp posts after a successful connect.
			ConnectionEvent msg= new ConnectionEvent(4);
			msg.setSource(this);
			listener.onConnectionEvent(msg);
		}
	}
	public void removeListener(ConnectionListener listener){
		if(listeners != null)
			listeners.remove(listener);
	}
	/**
	 * 是否已连接FTP
	 * */
	public boolean isConnected(){
		return !disconnected;
	}
	
	/**
	 * 设置排序属性，并重新排序
	 * */
	public void setSortOrder(SortField order){
		// The field is updated even when the list is empty. It then only takes effect on a later
		// orderBy run.
		sortOrder.sortField= order;
		if(files != null && !files.isEmpty()){
			executeOperation(FileOperation.orderBy);
		}
		
	}
	
	/**
	 * 取消子目录，如在子目录中，返回上级目录
	 * */
	public void goToParentDirectory(){
		// Ignored while disconnected, with no event posted.
		if(!disconnected){
			executeOperation(FileOperation.parentDirectory);
		}
	}
	
	/**
	 * 打开文件(夹),
	 * == 作用于当前目录 ==
	 * */
	public void changeWorkingDirectory(String dirName){
		FileEntry dir= null;
		Iterator<FileEntry> itr;
		// The match is exact and case-sensitive, and the first match wins. files must already hold
		// a listing here.
		for(itr= files.iterator();itr.hasNext();)
		{
			FileEntry f= itr.next();
			if(dirName.equals(f.getName()))
			{
				dir= f;
				break;
			}
		}
		// An unknown name is only logged. No task runs and listeners are not told.
		if(dir == null){
			Log.v(TAG,"changeWorkingDirectory: dir == null ??");
		}else{
			AppUtils.isSupported();
			new BackgroundOperationTask(this, FileOperation.workingDirectory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[]{dir});
		}
	}
	
	/**
	 * 在当前目录下创建新目录
	 * */
	public void createNewFolder(String name){
		// The clash check ignores case, so "Docs" blocks "docs". It posts event 54 and starts no
		// task.
		if(files != null && !files.isEmpty()){
			String lowerCaseName= name.toLowerCase();
			for(FileEntry f : files){
				if(lowerCaseName.equals(f.getName().toLowerCase())){
					
					postMessage(new ConnectionEvent(54));
					return;
				}
			}
		}
		
		FileEntry newFolder= new FileEntry(name);
		// A separator is added only when needed: "/pub" with "x" gives "/pub/x", and "/" with "x"
		// gives "/x".
		newFolder.setPath(currentDirectory + (currentDirectory.endsWith(File.separator)?"": File.separator)+ name);
		AppUtils.isSupported();
		new BackgroundOperationTask(this, FileOperation.createFolderOp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[]{newFolder});
	}
	
	public void deleteFiles(List entries){
		// The list is raw, so every element must be a FileEntry for toArray into a FileEntry array
		// to succeed.
		FileEntry[] entryArray= new FileEntry[entries.size()];
		entries.toArray(entryArray);
		AppUtils.isSupported();
		new BackgroundOperationTask(this, FileOperation.deleteOp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entryArray);
	}
	
	protected abstract void changeToHomeDirectory(FileTask fileTask);
	protected abstract void changeToParentDirectory(FileTask fileTask) throws FileManagerException;
	protected abstract void openDirectory(FileTask fileTask, FileEntry fileEntry) throws FileManagerException;
	protected abstract void connect(FileTask fileTask) throws FileManagerException;
	protected abstract void createFolder(FileTask fileTask, FileEntry fileEntry) throws FileManagerException;
	protected abstract void removeFiles(FileTask fileTask, FileEntry[] entries) throws FileManagerException;
	protected abstract void refresh(FileTask fileTask) throws FileManagerException;
	public abstract void serveFile(FileEntry entry, Context context, HttpResultReceiver receiver);
	protected abstract void renameFile(FileTask fileTask, FileEntry oldEntry,FileEntry newEntry) throws FileManagerException;
	/**
	 * 获取当前目录
	 * */
	public String getCurrentDirectory() { return currentDirectory; }
	protected List<FileEntry> subtitleFiles;
	protected List<FileEntry> files= null;
	/**
	 * 获取当前文件夹列表
	 * */
	public List<FileEntry> getFiles() { return files; }
	public abstract void restoreState(Bundle bundle, ArrayList uris, Activity activity);
	public boolean isBusy() { return busy; }
	
	public void release(){
		if(listeners != null){
			listeners.clear();
			listeners= null;
		}
		if(files != null){
			files.clear();
			files= null;
		}
		if(subtitleFiles != null){
			subtitleFiles.clear();
			subtitleFiles= null;
		}		
	}
	public void renameEntry(String oldName,String newName){
		String lowerCaseName= newName.toLowerCase();
				
		// A change of case only, such as "a.txt" to "A.TXT", counts as no change and returns
		// without a task.
		if(lowerCaseName.equals(oldName.toLowerCase())){
			// no change applied
			return;
		}
		FileEntry oldEntry= null;
		// One pass both finds the entry named oldName and checks newName against every name while
		// ignoring case. A clash posts 54 for a directory and 53 for a file, and no task starts.
		for(FileEntry f : files){
			if(oldEntry == null && oldName.equals(f.getName()))
				oldEntry= f;
			
			if(lowerCaseName.equals(f.getName().toLowerCase())){
				
				if(f.isDirectory()){
					postMessage(new ConnectionEvent(54));
				}
				else{
					postMessage(new ConnectionEvent(53));
				}
				return;
			}
		}
		FileEntry newEntry = new FileEntry(newName);
		newEntry.setPath(currentDirectory + (currentDirectory.endsWith(File.separator)?"": File.separator)+ newName);
		AppUtils.isSupported();
		// The task expects the old entry first and the new entry second.
		new BackgroundOperationTask(this, FileOperation.renameOp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[]{oldEntry,newEntry});
	}
	public void executeOperation(FileOperation operation){
		AppUtils.isSupported();
		// Passes an empty array rather than null, so the task's null checks pass for operations
		// that take no entries.
		new BackgroundOperationTask(this, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[0]);
	}
}
