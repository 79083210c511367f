/*
 * Base fragment that shows two file lists side by side: a wide list driven by wideManager and a
 * small list driven by smallManager, both assigned by a subclass before it calls onCreateView.
 * While its view exists it listens to both managers and redraws each list from the manager's
 * directory and files when loading starts or finishes. Selections in the wide list drive a support
 * action mode whose title and menu items follow the checked count. Transfers of checked files are
 * delegated to the subclass through transferItems. After a file operation finishes, a delayed
 * refresh runs on the activity's active manager.
 */
package net.zenmenia.androftp.browser;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.zenmenia.androftp.DualListActivity;
import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.ConnectionEvent;
import net.zenmenia.androftp.browser.task.ConnectionListener;
import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.browser.task.FileOperation;
import net.zenmenia.androftp.browser.task.SortField;
import net.zenmenia.androftp.transfer2.TransferManager;
import net.zenmenia.httpd.HttpResultReceiver;

/**
 * Implements the listener interfaces itself, so one instance handles manager events, button and
 * checkbox clicks, sort spinner selections and item clicks for both lists.
 */
abstract public class AbstractManagerFragment extends Fragment 
    implements ConnectionListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private static final String TAG_MODULE = "AbstractManagerFragment";

	/**
	 * Fetched from the application in onCreateView, so it is null until the view has been created;
	 * subclasses use it in transferItems.
	 */
	protected TransferManager transferManager;
    /**
     * Created in onCreate with a FileOpenHandler and passed to serveFile for every file opened
     * from either list, including by the media runnables.
     */
    public HttpResultReceiver resultReceiver;
    /**
     * Bound to the thread that constructs the fragment; runs the 500 ms delayed refresh and the
     * delayed transfer-tab display.
     */
    Handler handler = new Handler();

   /**
    * Must be set by the subclass constructor, because onCreateView inflates it.
    */
   protected int layoutResId;

    /**
     * Both managers stay null until the subclass onCreateView assigns them; only the wide manager
     * drives selection, sorting and the refresh menu item.
     */
    protected AbstractFileManager wideManager = null;
    protected AbstractFileManager smallManager = null;
    /**
     * Shared by both lists: any manager's loading-started event sets it and any loading-finished
     * event clears it; while it is set, onOptionsItemSelected ignores menu clicks.
     */
    private boolean loading = false;

    protected CheckBox selectAllBox;
    protected ImageButton wideGoParentButton;
    protected LinearLayout wideLoadingView;
    protected TextView wideCwdView;
    protected Spinner orderBySpinner;
    protected ListView wideFileList;
    protected WideFileAdapter wideAdapter;
    
    protected ImageButton smallGoParentButton;
    protected LinearLayout smallLoadingView;
    protected TextView smallCwdView;
    protected ListView smallFileList;
    protected SmallFileAdapter smallAdapter;
    /*action menu support*/
    protected ActionMode actionMode;
    /**
     * True when more than one item is checked; updateActionMenu reads it to disable rename and
     * detail.
     */
    protected boolean multiSelect;
    protected ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	
	/*
     * on File Connection Event, update UI item with new content
     * (non-Javadoc)
     * @see net.zenmenia.androftp.browser.task.ConnectionListener#onConnectionEvent(net.zenmenia.androftp.browser.task.ConnectionEvent)
     */
    @Override
    public void onConnectionEvent(ConnectionEvent e) {
        // The event's manager is compared by identity with wideManager and smallManager to choose
        // which set of views to update.
        int event = e.getEventType();
    	AbstractFileManager manager = e.getManager();

        switch(event) {
        case 16: // loading started
        	loading = true;
        	if(manager == wideManager) {
                wideCwdView.setText(getString(R.string.loading));
                // Empties the list while the new directory loads, and hides the parent button in
                // favour of the progress view.
                wideAdapter.setItems(null);
                wideGoParentButton.setVisibility(View.GONE);
                wideLoadingView.setVisibility(View.VISIBLE);
                // Select-all stays disabled until loading finishes with a non-empty listing.
                selectAllBox.setEnabled(false);
        	}else if(manager == smallManager) {
                smallCwdView.setText(getString(R.string.loading));
                smallAdapter.setItems(null);
                smallGoParentButton.setVisibility(View.GONE);
                smallLoadingView.setVisibility(View.VISIBLE);
        	}
            break;

        // Event 4 follows the same path as loading finished.
        case 4:
        case 17: // loading finished
        	loading = false;
            // Skips all view updates once onDestroy has released the adapter.
            if(wideAdapter != null) {
	            if(manager == wideManager) {
	                    wideCwdView.setText(manager.getCurrentDirectory());
	                    wideAdapter.setItems(manager.getFiles());
	                    wideLoadingView.setVisibility(View.GONE);
	                    wideGoParentButton.setVisibility(View.VISIBLE);
	                    // The parent button is re-enabled only if the manager reports a
	                    // connection.
	                    wideGoParentButton.setEnabled(wideManager.isConnected());
	                    selectAllBox.setEnabled(manager.getFiles() != null && !manager.getFiles().isEmpty());
	                    // If the adapter still reports checked rows after setItems, the action
	                    // mode is updated to that count; a count of 0 leaves it untouched.
	                    int checked = wideAdapter.getCheckedCount();
	                    if (checked > 0) {
	                        updateSelection(checked);
	                    }
	            }else if(manager == smallManager) {
	                    smallCwdView.setText(manager.getCurrentDirectory());
	                    smallAdapter.setItems(manager.getFiles());
	                    smallLoadingView.setVisibility(View.GONE);
	                    smallGoParentButton.setVisibility(View.VISIBLE);
	                    smallGoParentButton.setEnabled(smallManager.isConnected());
	            }
            }
            break;

        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54: // file operation finished, refresh shortly
        	// Posted 500 ms later. It refreshes the activity's active manager rather than the
        	// event's manager, and finishes the action mode of whichever browser fragment shows
        	// that manager.
        	handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	// The fragment may be detached by the time the runnable fires.
                	if(getActivity() == null)
                		return;
                	AbstractFileManager activeManager = ((DualListActivity)getActivity()).getActiveManager();
                	AbstractManagerFragment fragment = null;
                	// Identity with the application's local manager selects the local browser; any
                	// other manager is treated as the server browser.
                	if(activeManager == MainApplication.getInstance().getLocalManager()) {
                		fragment = ((DualListActivity)getActivity()).getLocalBrowser();
                	}else {
                		fragment = ((DualListActivity)getActivity()).getServerBrowser();
                	}
                    activeManager.executeOperation(FileOperation.refreshOp);
                	if(fragment.actionMode != null)
                		fragment.actionMode.finish();
                }
            }, 500);
        	break;

        	
        }
        
        
    }

    @Override
    public void onClick(View v) {
        // Parent buttons navigate, and select-all checks or unchecks every wide row. Any other
        // clicked view recounts the wide adapter's checked rows and syncs select-all and the
        // action mode.
        switch(v.getId()) {
        case R.id.small_browser_go_parent:
        	smallManager.goToParentDirectory();
            break;
        case R.id.wide_browser_go_parent:
            // Leaving the wide directory ends the selection first, because the checked rows belong
            // to the old listing.
            if(actionMode != null)
                actionMode.finish();
            wideManager.goToParentDirectory();
            break;
        case R.id.wide_browser_select_all:
            boolean isChecked = selectAllBox.isChecked();
	        wideAdapter.setAllChecked(isChecked);
            int total = wideAdapter.getCount();
	        // With 7 rows, checking select-all passes 7; unchecking passes 0, which finishes the
	        // action mode.
	        updateSelection(isChecked ? total : 0);
            break;
        default:
            total = wideAdapter.getCount();
            int count = wideAdapter.getCheckedCount();
            // For example, 3 of 3 checked ticks select-all and 2 of 3 unticks it.
            selectAllBox.setChecked(total == count);
            updateSelection(count);
        	break; 
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Spinner positions 0, 1 and 2 map to name, type and time; any other position falls back
        // to size.
        SortField field = SortField.SIZE;
        switch(position) {
        case 0:
            field = SortField.NAME;
            break;
        case 1:
            field = SortField.TYPE;
            break;
        case 2:
            field = SortField.TIME;
            break;
        }
        // Sorting only affects the wide list's manager.
        wideManager.setSortOrder(field);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the refresh and new-folder items.
        setHasOptionsMenu(true);
        Log.v(TAG_MODULE, "onCreate");
        // A Handler created without a Looper binds to the current thread, so the receiver's
        // callbacks to FileOpenHandler arrive on that thread.
        resultReceiver = new HttpResultReceiver(new Handler());
        resultReceiver.setListener(new FileOpenHandler(this));
   }
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	Log.v(TAG_MODULE, "onCreateView ");
        // The inflated layout must contain both the wide and the small view sets, because each
        // lookup below is used directly.
        View layout = inflater.inflate(layoutResId, container, false);
        selectAllBox = layout.findViewById(R.id.wide_browser_select_all);
        selectAllBox.setOnClickListener(this);

        wideGoParentButton =
            layout.findViewById(R.id.wide_browser_go_parent);
        wideGoParentButton.setOnClickListener(this);
        // Requires wideManager to be assigned already; the button starts enabled only when the
        // manager is connected.
        wideGoParentButton.setEnabled(wideManager.isConnected());

        wideLoadingView =
            layout.findViewById(R.id.wide_browser_loading_progress);
        wideLoadingView.setVisibility(View.GONE);

        wideCwdView = layout.findViewById(R.id.wide_browser_cwd);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.order_by_list, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderBySpinner =
           layout.findViewById(R.id.wide_browser_order_by);
        orderBySpinner.setAdapter(spinnerAdapter);
        orderBySpinner.setOnItemSelectedListener(this);

        wideFileList = layout.findViewById(R.id.wide_browser_files);
        wideFileList.setOnItemClickListener(this);
        // Adapters live in fields and are built only the first time, so they survive view
        // recreation until onDestroy releases them.
        if (wideAdapter == null) wideAdapter = new WideFileAdapter(getActivity(), this);
        wideFileList.setAdapter(wideAdapter);

        smallGoParentButton =
            layout.findViewById(R.id.small_browser_go_parent);
        smallGoParentButton.setOnClickListener(this);
        smallGoParentButton.setEnabled(smallManager.isConnected());

        smallCwdView = layout.findViewById(R.id.small_browser_cwd);

        smallLoadingView =
        layout.findViewById(R.id.small_browser_loading_progress);
        smallLoadingView.setVisibility(View.GONE);

        smallFileList = layout.findViewById(R.id.small_browser_files);
        smallFileList.setOnItemClickListener(this);
        if (smallAdapter == null) smallAdapter = new SmallFileAdapter(getActivity());
        smallFileList.setAdapter(smallAdapter);
        
        // Paired with the removal in onDestroyView, so manager events reach this fragment only
        // while its views exist.
        wideManager.addListener(this);
        smallManager.addListener(this);
        transferManager = MainApplication.getInstance().getTransferManager();
        // Applies the orientation layout once at creation; onConfigurationChanged repeats it on
        // rotation.
        adjustListView(getResources().getConfiguration().orientation, layout);
        return layout;
    }
  
    @Override
    public void onDestroyView() {
    	wideManager.removeListener(this);
    	smallManager.removeListener(this);
    	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
    	Log.v(TAG_MODULE, "onDestroy");
    	// Clears each adapter's backing list and detaches it from its ListView; afterwards the
    	// null check in onConnectionEvent skips further updates.
    	if(wideAdapter != null) {
    		List<FileEntry> list = wideAdapter.items;
    		if(list != null) {
	    		list.clear();
	    		wideAdapter.items = null;
    		}
    		wideAdapter = null;
    	}
    	if(wideFileList != null) {
    		wideFileList.setAdapter(null);
    		wideFileList = null;
    	}
    	
    	if(smallAdapter != null) {
    		List<FileEntry> list = smallAdapter.items;
    		if(list != null) {
    			list.clear();
    			smallAdapter.items = null;
    		}
    		smallAdapter = null;
    	}
    	if(smallFileList != null) {
    		smallFileList.setAdapter(null);
    		smallFileList = null;
    	}
    	super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	if(MainApplication.getInstance() == null)
    		throw new NullPointerException();

      if (parent == wideFileList) {
          // Any click in the wide list ends the current selection before navigating or opening.
          if(actionMode != null)
              actionMode.finish();
          // position indexes straight into the adapter's items. A directory is entered by its
          // name; any other entry is served by the manager, which reports back through
          // resultReceiver.
          FileEntry entry = wideAdapter.items.get(position);
          if (entry.isDirectory()) {
              wideManager.changeWorkingDirectory(entry.getName());
          } else {
          	wideManager.serveFile(entry, getActivity(), resultReceiver);
          }
          // Enabled after every click, whereas loading-finished sets it from the connection state.
          wideGoParentButton.setEnabled(true);
      } else if (parent == smallFileList) {
    	  FileEntry entry = smallAdapter.items.get(position);
    	  if (entry.isDirectory()) {
    	 	  smallManager.changeWorkingDirectory(entry.getName());
    	  }else{
    		  smallManager.serveFile(entry, getActivity(), resultReceiver);
    	  }
          smallGoParentButton.setEnabled(true);
      }
    }
   
    /**
     * Implementations queue the wide adapter's checked files as transfers, passing the delete flag
     * to each one.
     */
    protected abstract void transferItems(boolean deleteAfterTransfer);

    /**
     * Always returns true. Subclasses inflate their own menu first and then call this to add the
     * shared items.
     */
    protected boolean inflateActionMenu(Menu menu) {
        
        getActivity().getMenuInflater().inflate(R.menu.abstract_action_menu, menu);
    	return true;
    }
    	/**
         * @param menu The {@link Menu} to update.
         * @return True if menu changed and needs to be updated,
         *         otherwise false.
         */
    protected boolean updateActionMenu(Menu menu) {

        MenuItem rename = menu.findItem(R.id.abstract_rename_menu);
        MenuItem detail = menu.findItem(R.id.abstract_detail_menu);
        if (multiSelect)  {
            if (rename.isEnabled()) {
                rename.setIcon(R.drawable.ic_action_rename_off);
                detail.setIcon(R.drawable.ic_action_detail_off);
                rename.setEnabled(false);
                detail.setEnabled(false);
                return true;
            }
        } else {
            if (!rename.isEnabled()) {
                rename.setIcon(R.drawable.ic_action_rename);
                detail.setIcon(R.drawable.ic_action_detail);
                rename.setEnabled(true);
                detail.setEnabled(true);
                return true;
            }
        }
        return false;
    }    
    public void finishActionMode() {
        if(actionMode != null)
            actionMode.finish();
    }
    /**
     * Queues the checked items, ends the action mode, then after 500 ms asks the activity to show
     * the transfer tab if the fragment is still attached.
     */
    public void startMenuTransfer(boolean deleteAfterTransfer) {
    	Log.v(TAG_MODULE, "onStartMenuTransfer: "+deleteAfterTransfer);
    	
        transferItems(deleteAfterTransfer);
        if(actionMode != null)
            actionMode.finish();

        handler.postDelayed(new Runnable(){
             @Override
             public void run() {
                 if(getActivity() != null)
                     ((DualListActivity)getActivity()).showTransferTabOption();
            }
       }, 500);
    }
    /**
     * A count of 0 ends the action mode. Otherwise it starts one on the first selection or
     * invalidates the existing one, then sets a singular or counted title; for example, 3 gives
     * multiSelect true and a title built with 3.
     */
    public void updateSelection(int count) {
        // Update action mode title
    	if(count == 0) {
            if(actionMode != null)
                actionMode.finish();
    	}else {
        // Set before invalidate so that updateActionMenu sees the new selection size.
        multiSelect = count > 1;
        if(actionMode == null) {
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
        }else{
            actionMode.invalidate();
        }

        if (!multiSelect) {
            actionMode.setTitle(getString(R.string.msg_1_element_selected));
        } else {
            actionMode.setTitle(getString(R.string.msg_n_element_selected, count));
        }
    	}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	Log.v(TAG_MODULE, "onOptionsItemSelected");
    	//ignore item click while loading
    	if(loading) {
    		Log.v(TAG_MODULE, "skiped while loading!");
    		return false;
    	}
        switch (item.getItemId()) {
	        case R.id.abstract_refresh_menu:
	        	// Refresh targets only the wide manager.
	        	wideManager.executeOperation(FileOperation.refreshOp);
	        	return true;
            case R.id.abstract_createnew_menu:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.menu_newfolder);
                final EditText editText = new EditText(getActivity());
                builder.setView(editText);
                // The confirm listener receives the EditText so it can read the typed folder name.
                builder.setPositiveButton(getString(android.R.string.yes), new CreateFolderListener(this, editText));
                builder.setNegativeButton(getString(android.R.string.no), new IgnoreClickListener(this));
                builder.show();
                return true;
            default:
	        	break;
        }
        return false;
    }
 
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
    	/*action bar*/
    	inflater.inflate(R.menu.abstract_menu, menu);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    	// Reapplies the orientation layout to the current view before delegating to the
    	// superclass.
    	adjustListView(config.orientation, getView());
        super.onConfigurationChanged(config);
    }
    /**
     * Portrait hides the small lists and gives the wide lists MATCH_PARENT width; landscape shows
     * the small lists and sets the wide widths to 0. Each small list is optional in the layout.
     */
    private void adjustListView(int orientation, View layout) {

     	  	View serverSmallList = layout.findViewById(R.id.server_small_list);
     	  	View serverWideList = layout.findViewById(R.id.server_wide_list);
     	  	View localSmallList = layout.findViewById(R.id.local_small_list);
     	  	View localWideList = layout.findViewById(R.id.local_wide_list);
    		Log.v(TAG_MODULE,"adJustListView: "+serverSmallList);
     	  	int wideWidth;
     	  	/*serverSmallList == null means has only one row, and fill parent*/
     	  	if(orientation == Configuration.ORIENTATION_PORTRAIT) {
     	  		wideWidth = ViewGroup.LayoutParams.MATCH_PARENT;
     	  		if(serverSmallList != null) {
     	  			serverSmallList.setVisibility(View.GONE);
     	  			ViewGroup.LayoutParams params = serverWideList.getLayoutParams();
     	  			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
     	  			serverWideList.setLayoutParams(params);
     	  		}
         	  		
     	  		// Without a local small list the method returns here, leaving the local wide
     	  		// list's width unchanged.
     	  		if(localSmallList == null) return;
     	  		localSmallList.setVisibility(View.GONE);
     	  	}else{
     	  		wideWidth = 0;
     	  		if(serverSmallList != null) {
     	  			serverSmallList.setVisibility(View.VISIBLE);
     	  			ViewGroup.LayoutParams params = serverWideList.getLayoutParams();
     	  			params.width = 0;
     	  			serverWideList.setLayoutParams(params);
     	  		}
     	  		if(localSmallList == null) return;
     	  		localSmallList.setVisibility(View.VISIBLE);
     	  	}
     	  	
     	  	// Reached only when the local small list exists: portrait gives MATCH_PARENT and
     	  	// landscape gives 0.
     	  	ViewGroup.LayoutParams params = localWideList.getLayoutParams();
     	  	params.width = wideWidth;
     	  	localWideList.setLayoutParams(params);

   }

}
