/*
 * Server-side browser: the wide list shows the server manager and the small list the local
 * manager, and checked server files are queued as downloads. A broadcast receiver registered with
 * the activity handles next and previous media actions. The static play methods scan the wide
 * manager's listing for video names and post a runnable on mediaHandler that serves the chosen
 * entry.
 */
package net.zenmenia.androftp.browser;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.transfer2.TransferType;
import net.zenmenia.androftp.util.AppUtils;

public class ServerManagerFragment extends AbstractManagerFragment {

	private static final String TAG_MODULE = "ServerManagerFragment";

	/**
	 * Registered with the activity in onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver intentReceiver = new MediaIntentReceiver(this);
	private Handler mediaHandler = new Handler();
	
	/**
	 * Matches by substring: the first video whose name contains path marks the current one, and
	 * the following video is chosen. If nothing follows or nothing matches, it wraps to the first
	 * video. For example, with videos a, b, c, path b plays c and path c plays a.
	 */
	static void playNextMedia(ServerManagerFragment fragment, String path, int delay) {
		
		AbstractFileManager wideManager = fragment.wideManager;
		if(wideManager != null) {
			Log.v(TAG_MODULE,"PlayNextMedia() "+path);
	        List<FileEntry> list = wideManager.getFiles();
	        FileEntry first = null;
	        FileEntry next = null;
	        if(list != null && !list.isEmpty()) {
		          boolean found = false;
		          Handler handler = null; Runnable runnable = null;
	        	  for (FileEntry file : list) {
	        		  // Non-video entries are skipped and can never be chosen.
	        		  if(!AppUtils.isVideo(file.getName())) continue;
					  if(first == null)
						  first = file;
	        		  if(found) {
	        			  next = file;
	        			  handler = fragment.mediaHandler;
	        			  runnable = new NextMediaRunnable(fragment, next);
	        			  break;
	        		  }
	    			  // found is set after the next-entry check, so the chosen video is the one
	    			  // after the match rather than the match itself.
	    			  if(file.getName().indexOf(path) >= 0) {
	    				  found = true;
	    			  }
	        	  }
	          if(handler == null) {
	        	  handler = fragment.mediaHandler;
	        	  runnable = new FirstMediaRunnable(fragment, first);
	          }
	          handler.postDelayed(runnable, delay);
	        }
		}
	}

	/**
	 * Walks the videos in order, remembering the last one seen, and at the first name containing
	 * path plays the video before it. If the match is the first video it plays the match; if
	 * nothing matches it plays the last video. For example, with videos a, b, c: path b plays a,
	 * path a plays a, path x plays c.
	 */
	static void playPrevMedia(ServerManagerFragment fragment, String path, int delay) {
		AbstractFileManager wideManager = fragment.wideManager;
		if(wideManager != null) {

	        List<FileEntry> list = wideManager.getFiles();
	        FileEntry previous = null;
	        Log.v(TAG_MODULE,"PlayPrevMedia() "+path);
	        if(list != null && !list.isEmpty()) {
	        	  Handler handler = null; Runnable runnable = null;
	        	  for (FileEntry file : list) {
	        		  if(!AppUtils.isVideo(file.getName())) continue;
	        		  if(file.getName().indexOf(path) >= 0) {
	        			  if(previous != null) {
	        				  handler = fragment.mediaHandler;
	        				  runnable = new PrevMediaRunnable(fragment, previous);
	        				  break;
	        			  }
	        			  // no earlier media: play the matched one
	        			  previous = file;
	        			  break;
	        		  }
	        		  previous = file;
	        	  }
	        	  if(handler == null) {
	        		  handler = fragment.mediaHandler;
	        		  runnable = new LastMediaRunnable(fragment, previous);
	        	  }
	        	  handler.postDelayed(runnable, delay);
	        }
		}
	}
	
	public ServerManagerFragment() {
		super();
		layoutResId = R.layout.fragment_server_browsers;
	}
    @Override
    protected void transferItems(boolean deleteAfterTransfer)  {
    	Log.v(TAG_MODULE, "onMenuTransfer:"+deleteAfterTransfer);
    	
        List<FileEntry> files = wideAdapter.getCheckedFiles();

        for (FileEntry file : files) {
        	Log.v(TAG_MODULE, "onMenuTransfer "+file.getName());
        	
        	// Each checked wide entry becomes one download with the delete flag; the queue is
        	// started once, after the loop.
        	transferManager.addTransfer(TransferType.DOWNLOAD, file, deleteAfterTransfer);
        }

        files.clear();
        transferManager.processTransferQueue();
    }
    @Override
    protected boolean inflateActionMenu(Menu menu) {
        
        getActivity().getMenuInflater().inflate(R.menu.serverm_action_menu, menu);
        super.inflateActionMenu(menu);
    	return true;
    }
    @Override
    protected boolean updateActionMenu(Menu menu) {

        MenuItem download = menu.findItem(R.id.serverm_download_menu);
        
        // Shows the download item if it is hidden; the return value comes only from the base
        // class's rename/detail check.
        if(download != null && !download.isVisible()){
        		download.setVisible(true);
        }
        return super.updateActionMenu(menu);
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Both managers must be assigned before super.onCreateView, which uses them directly.
    	wideManager = MainApplication.getInstance().getServerManager(); 
    	smallManager = MainApplication.getInstance().getLocalManager();
    	
        Log.v(TAG_MODULE, "Register receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("peldeza.smb.action.next");
        intentFilter.addAction("peldeza.smb.action.previous");
        getActivity().registerReceiver(intentReceiver, intentFilter);
        
    	return super.onCreateView(inflater, container, savedInstanceState);

    }
    @Override
    public void onDestroy() {
    	Log.v(TAG_MODULE,"unregisterReceiver");
    	getActivity().unregisterReceiver(intentReceiver);
    	super.onDestroy();
    }
}
