/*
 * Local-side browser: the wide list shows the local manager and the small list the server manager.
 * Checked local files are queued as uploads, and the action menu adds an upload item to the shared
 * ones.
 */
package net.zenmenia.androftp.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.transfer2.TransferType;

public class LocalBrowserFragment extends AbstractManagerFragment {

	public LocalBrowserFragment() {
		super();
		layoutResId = R.layout.fragment_local_browsers;
	}
    @Override
    protected void transferItems(boolean deleteAfterTransfer)  {

        // Each checked wide entry becomes one upload carrying the delete flag; the queue is
        // processed once, after all entries have been added.
        List<FileEntry> files = wideAdapter.getCheckedFiles();

        for (FileEntry file : files) {
        	transferManager.addTransfer(TransferType.UPLOAD, file, deleteAfterTransfer);
        }

        files.clear();
        transferManager.processTransferQueue();
    }
    @Override
    protected boolean inflateActionMenu(Menu menu) {
        
        getActivity().getMenuInflater().inflate(R.menu.localm_action_menu, menu);
        super.inflateActionMenu(menu);
    	return true;
    }
    
    @Override
    protected boolean updateActionMenu(Menu menu) {

        MenuItem upload = menu.findItem(R.id.localm_upload_menu);
        
        // Shows the upload item if it is hidden, but only the base class's rename/detail changes
        // decide the return value.
        if(upload != null && !upload.isVisible()){
        		upload.setVisible(true);
        }

        return super.updateActionMenu(menu);
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Both managers must be assigned before super.onCreateView, which uses them directly.
    	wideManager = MainApplication.getInstance().getLocalManager();
    	smallManager = MainApplication.getInstance().getServerManager();
    	
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
}
