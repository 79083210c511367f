/*
 * Runs the contextual action bar for a file list fragment: menu creation and menu refresh go to
 * the fragment, and each action item opens a dialog or schedules a transfer prompt. The delete,
 * rename and detail dialogs give their buttons to small listener objects that act on the
 * fragment's wide manager and end the action mode. Upload and download first switch the activity's
 * tab, then post a runnable 500 ms later. When the mode ends, the fragment's reference to it is
 * cleared and every check is removed, so the next selection starts empty.
 */
package net.zenmenia.androftp.browser;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.view.ActionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.zenmenia.androftp.DualListActivity;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.util.AppUtils;

class ActionModeCallback implements ActionMode.Callback {

  /**
   * Owning fragment; the posted runnables reach it through this field, so it is package-visible.
   */
  final AbstractManagerFragment fragment;

  ActionModeCallback(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    return fragment.inflateActionMenu(menu);
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Each handled item returns true so the click counts as consumed; an unknown id falls through
    // to false.
    switch (item.getItemId()) {
      case R.id.abstract_delete_menu: {
        // The checked list is taken now and passed to the confirm listener, so the deletion uses
        // the selection as it was when the dialog opened.
        List selected = fragment.wideAdapter.getCheckedFiles();
        int count = selected.size();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.menu_delete);
        // One item gets a fixed message; for 3 items, the count 3 is formatted into the
        // multi-delete message.
        if (count == 1) {
          builder.setMessage(R.string.msg_delete_confirm);
        } else {
          builder.setMessage(fragment.getString(R.string.msg_multidelete_confirm, count));
        }
        builder.setPositiveButton(fragment.getString(android.R.string.yes),
            new DeleteConfirmListener(fragment, selected));
        builder.setNegativeButton(fragment.getString(android.R.string.no), new CancelDeleteListener(fragment));
        builder.show();
        return true;
      }
      case R.id.abstract_rename_menu: {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.menu_rename);
        // Rename works on the first checked entry only.
        String oldName = fragment.wideAdapter.getFirstChecked().getName();
        EditText input = new EditText(fragment.getActivity());
        input.setText(oldName);
        // The old name is filled in and fully selected, so typing replaces it at once.
        input.selectAll();
        builder.setView(input);
        builder.setPositiveButton(fragment.getString(android.R.string.yes),
            new RenameConfirmListener(fragment, input, oldName, oldName));
        builder.setNegativeButton(fragment.getString(android.R.string.no), new CancelRenameListener(fragment));
        builder.show();
        return true;
      }
      case R.id.abstract_detail_menu: {
        FileEntry entry = fragment.wideAdapter.getFirstChecked();
        // Four label/value rows, keyed to match the "label" and "value" keys given to the
        // SimpleAdapter below.
        ArrayList<HashMap<String, Object>> details = new ArrayList<>();
        HashMap<String, Object> nameRow = new HashMap<>(2);
        nameRow.put("label", fragment.getString(R.string.detail_title_name));
        nameRow.put("value", entry.getName());
        details.add(nameRow);
        HashMap<String, Object> formatRow = new HashMap<>(2);
        formatRow.put("label", fragment.getString(R.string.detail_title_format));
        formatRow.put("value", entry.getFormat().getLabel());
        details.add(formatRow);
        HashMap<String, Object> locationRow = new HashMap<>(2);
        locationRow.put("label", fragment.getString(R.string.detail_title_location));
        locationRow.put("value", entry.getLocation());
        details.add(locationRow);
        HashMap<String, Object> dateRow = new HashMap<>(2);
        dateRow.put("label", fragment.getString(R.string.detail_title_lastdate));
        // The last-modified value is read as epoch milliseconds and shown day-first in the
        // device's default time zone.
        dateRow.put("value", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(entry.getLastModified())));
        details.add(dateRow);
        ListView detailList = new ListView(fragment.getActivity());
        detailList.setAdapter(new SimpleAdapter(fragment.getActivity(), details, R.layout.simple_list_item_2,
            new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
        AppUtils.isSupported();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.menu_detail);
        builder.setView(detailList);
        builder.setPositiveButton(fragment.getString(android.R.string.ok), new CloseDialogListener(fragment));
        builder.show();
        return true;
      }
      case R.id.localm_upload_menu:
        ((DualListActivity) fragment.getActivity()).selectTab(0);
        fragment.handler.postDelayed(new UploadRunnable(this), 500);
        return true;
      case R.id.serverm_download_menu:
        ((DualListActivity) fragment.getActivity()).selectTab(1);
        fragment.handler.postDelayed(new DownloadRunnable(this), 500);
        return true;
    }
    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clearing the reference marks that no mode is active; the dialog listeners call
    // actionMode.finish() and depend on it being set while their dialog is open.
    fragment.actionMode = null;
    fragment.selectAllBox.setChecked(false);
    fragment.wideAdapter.setAllChecked(false);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return fragment.updateActionMenu(menu);
  }

}
