/*
 * Keeps an in-memory list of TransferItem records and runs them as AsyncTasks, with at most
 * maxSimultaneous of them in status 2 at once. addTransfer appends items in status 0 and acquires
 * the service wake lock. processTransferQueue moves status 0 items to status 2 in list order and
 * starts a TransferTask for each. onEndTransfer handles items that reached status 3: it refreshes
 * the listing, notifies the UI handler, starts more queued work and releases the wake lock once
 * nothing is active. Every access that locks uses the list itself as the monitor. loadPreferences
 * must run before processTransferQueue, or maxSimultaneous stays 0 and nothing starts.
 */
package net.zenmenia.androftp.transfer2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.browser.task.FileEntry;
import net.zenmenia.androftp.browser.task.FtpConnection;
import net.zenmenia.androftp.util.AppUtils;

public class TransferManager {
    /**
     * List order is start order, and list indexes are what getTransfer and onCheckChanged address.
     */
    private final List<TransferItem> transfers;
    /**
     * Pre-incremented in addTransfer, so ids start at 1 and are not reused while this manager
     * lives.
     */
    private int transferCounter = 0;
    /**
     * Tracks whether acquireWakeLock has been called without a matching releaseWakeLock, so
     * repeated addTransfer calls acquire the lock only once.
     */
    private boolean wakeLockHeld = false;
    private int maxSimultaneous;
    private Handler statusHandler;
    private Handler uiHandler;
    /**
     * Time of the last UI message sent by throttleUpdate.
     */
    private long lastUpdate = 0;

    /**
     * Only an item with the given id and status 3 is refreshed. Any call still notifies the UI,
     * tries to start queued items and may release the wake lock.
     */
    public void onEndTransfer(int transferId) {
        // Defaults to DOWNLOAD so the UI message carries a type even when the id is missing or its
        // status is not 3.
        TransferType transferType = TransferType.DOWNLOAD;
        synchronized (this.transfers) {
            Log.v("TransferManager", "onEndTransfer " + transferId);
            Iterator<TransferItem> iter = this.transfers.iterator();
            synchronized (this.transfers) {
                while (iter.hasNext()) {
                    TransferItem item = iter.next();
                    if (item.getId() == transferId) {
                        Log.v("TransferManager", transferId + " status = " + item.getStatus());
                        if (item.getStatus() == 3) {
                            Log.v("TransferManager", "remove  " + transferId);

                            TransferType type = item.getType();
                            MainApplication.getTransferService().cancelTransfer(transferId);
                            //刷新本次处理的文件
                            String localPath = TransferType.DOWNLOAD == type ? item.getTargetPath() : null;
                            String fileName = TransferType.DOWNLOAD == type ? item.getName() : item.getTargetPath();
                            MainApplication.getTransferService().refreshListing(fileName, localPath);

                            transferType = type;
                        }
                        // Stops at the first match; ids from transferCounter do not repeat.
                        break;

                    }
                }
            }
        }
        if (this.uiHandler != null) {
            uiHandler.sendMessage(this.uiHandler.obtainMessage(0, transferType));
        }

        // Queued items are started before the active count is checked, so the wake lock is
        // released only if nothing new began.
        processTransferQueue();

        if ((wakeLockHeld) && (getActiveCount() <= 0)) {
            if (statusHandler != null) {
                this.statusHandler.sendEmptyMessage(0);
            }
            MainApplication.getTransferService().updateNotification(false, null, false);
            if (wakeLockHeld) {
                Log.v("TransferManager", "Wake lock Disenabled");
                this.wakeLockHeld = false;
                MainApplication.getTransferService().releaseWakeLock();

            }
        }

    }



    /**
     * Returns early without dumping the list when no item is in status 0.
     */
    public void processTransferQueue() {
        Log.v("TransferManager", "processTransferQueue ");
        synchronized (this.transfers) {
            int queuedCount = 0;
            synchronized (this.transfers) {
                if ((this.transfers == null) || (this.transfers.isEmpty())) {
                    queuedCount = 0;
                } else {
                    Iterator<TransferItem> iter = this.transfers.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getStatus() == 0) {
                            queuedCount++;
                        }
                    }
                }
            }
            if (queuedCount <= 0) {
                return;
            }
            // Each pass starts the first status 0 item in list order. For example, with a limit of
            // 3 and one item active, two passes run and two items start.
            while (getActiveCount() < this.maxSimultaneous) {
                Log.v("TransferManager", "processTransferQueue " + getActiveCount() + "/" + this.maxSimultaneous);

                TransferItem current = null;
                Iterator<TransferItem> iter = this.transfers.iterator();
                while (iter.hasNext()) {
                    TransferItem item = iter.next();
                    if (item.getStatus() == 0) {
                        current = item;
                        // Setting status 2 before the task starts makes the next getActiveCount
                        // include this item and the next pass skip it.
                        current.setStatus(2);
                        break;
                    }
                }
                // Leaves the loop when the queue is drained, even if slots remain.
                if (current == null) {
                    break;
                }
                current.task = new TransferTask(this, current);
                AppUtils.isSupported();
                // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one at a time on the
                // default serial executor.
                current.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TransferItem[0]);
            }
        }
        dumpTransferList();
        Log.v("TransferManager", "processTransferQueue exit");
    }

    public TransferManager(Context context) {
        Log.v("TransferManager", "onCreate");



        this.transferCounter = 0;


        this.transfers = new ArrayList<>();

        this.lastUpdate = System.currentTimeMillis();
    }

    public void dumpTransferList() {
        if ((this.transfers == null) || (this.transfers.isEmpty())) {
            return;
        }
        Log.v("TransferManager", "#####Dump Current TransferList");
        for (Iterator<TransferItem> iter = this.transfers.iterator(); iter.hasNext(); ) {
            TransferItem xfer = iter.next();
            Log.v("TransferManager", xfer.getId() + ": " + MainApplication.getTransferService().getTransferLabel(xfer.getId()) + " " + xfer.getName() + ", Status=" + xfer.getStatus() + ", checked:" + xfer.isChecked());
        }
    }

    // Insert a new TransferItem to the transfers list
    public void addTransfer(TransferType type, FileEntry fileEntry, boolean deleteSrc) {
        // Items added here only wait in status 0; processTransferQueue must be called to start
        // them.
        TransferItem newTransferItem = new TransferItem(++this.transferCounter);

        newTransferItem.setStatus(0);
        newTransferItem.setName(fileEntry.getName());
        newTransferItem.setType(type);
        if (fileEntry.isFolder()) {
            // A folder is always recorded with size 0, whatever the entry reports.
            newTransferItem.setSize(0);
        } else {
            newTransferItem.setSize(fileEntry.getSize());
        }
        newTransferItem.setFolder(fileEntry.isFolder());
        newTransferItem.setDeleteSource(deleteSrc);
        // An upload takes the entry's parent directory as its source, while a download uses the
        // entry's own path.
        newTransferItem.setSourceDir(type == TransferType.UPLOAD ? fileEntry.getParent() : fileEntry.getPath());
        ((FtpConnection) MainApplication.getTransferService().getRemoteFtp()).registerTransfer(newTransferItem);
        // The target is the remote current directory for an upload and the local one for a
        // download, captured when the item is queued.
        newTransferItem.setTargetDir((newTransferItem.isUpload()
                ? MainApplication.getTransferService().getRemoteFtp()
                : MainApplication.getTransferService().getLocalFtp()).getCurrentDirectory());

        synchronized (this.transfers) {
            this.transfers.add(newTransferItem);
        }
        // Acquired on the first add after a release; onEndTransfer releases it when the active
        // count drops to zero.
        if (!wakeLockHeld) {
            Log.v("TransferManager", "Wake lock enabled");
            //获取唤醒锁
            wakeLockHeld = true;
            MainApplication.getTransferService().acquireWakeLock();
        }
    }

    /**
     * Drops every status 3 item from the list.
     */
    public void removeFinished() {
        Iterator<TransferItem> iter = this.transfers.iterator();
        synchronized (this.transfers) {
            while (iter.hasNext()) {
                if (iter.next().getStatus() == 3) {
                    iter.remove();
                }
            }
        }
    }

    public int getTransferCount() {
        if (this.transfers == null) {
            return 0;
        }
        synchronized (this.transfers) {
            return this.transfers.size();
        }
    }

    public int getFinishedCount() {
        synchronized (this.transfers) {

            int finished = 0;
            if ((this.transfers != null) && (!this.transfers.isEmpty())) {
                Iterator<TransferItem> iter = this.transfers.iterator();
                while (iter.hasNext()) {
                    if (iter.next().getStatus() == 3) {
                        finished++;
                    }
                }
            }
            return finished;
        }
    }

    /**
     * Returns null when location is past the end; a negative location makes ArrayList.get throw.
     */
    public TransferItem getTransfer(int location) {
        if (this.transfers == null) {
            return null;
        }
        synchronized (this.transfers) {
            if (this.transfers.size() > location) {
                return this.transfers.get(location);
            }
            return null;
        }

    }

    /**
     * Counts status 2 items; processTransferQueue compares this count against maxSimultaneous.
     */
    public int getActiveCount() {
        synchronized (this.transfers) {

            int active = 0;
            if ((this.transfers != null) && (!this.transfers.isEmpty())) {
                Iterator<TransferItem> iter = this.transfers.iterator();
                while (iter.hasNext()) {
                    if (iter.next().getStatus() == 2) {
                        active++;
                    }
                }
            }
            return active;
        }
    }

    public int getCheckedCount() {
        if (this.transfers == null) {
            return 0;
        }
        synchronized (this.transfers) {
            int checked = 0;
            for (Iterator<TransferItem> iter = this.transfers.iterator(); iter.hasNext(); ) {
                if (iter.next().isChecked()) {
                    checked++;
                }
            }
            return checked;
        }
    }

    /**
     * Returns the live list, not a copy, so callers see every later change.
     */
    public List<TransferItem> getTransfers() {
        return this.transfers;
    }

    public void loadPreferences(Bundle currentPreferences) {
        // Bundle.getInt yields 0 for a missing key, which leaves no slots for transfers.
        this.maxSimultaneous = currentPreferences.getInt("preference.max_simultaneous_transfers");
    }

    public void onBeginTransfer(int transferId) {
        Log.v("TransferManager", "onBeginTransfer " + transferId);
        if (this.uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sends at most one UI message per second. For example, with the last send at 10,000 ms, a
     * call at 10,400 is dropped and a call at 11,000 sends.
     */
    public void throttleUpdate() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastUpdate >= 1000L) {
            this.lastUpdate = currentTime;
            if (this.uiHandler != null) {
                uiHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Cancels and removes every item whose checked flag is set; onCheckChanged and setAllChecked
     * write that flag.
     */
    public void cancelChecked() {
        if (this.transfers == null) {
            return;
        }
        dumpTransferList();

        Iterator<TransferItem> iter = this.transfers.iterator();
        synchronized (this.transfers) {
            while (iter.hasNext()) {
                TransferItem item = iter.next();
                if (item.isChecked()) {
                    int transferId = item.getId();
                    if (item.task != null) {
                        // cancel(false) asks the task to stop without interrupting its thread.
                        item.task.cancel(false);
                        item.task = null;
                    }
                    // Removing through the iterator avoids ConcurrentModificationException during
                    // the loop.
                    iter.remove();
                    MainApplication.getTransferService().cancelTransfer(transferId);
                }
            }
        }
    }

    /**
     * Only items that are both checked and in status 4 go back to status 0; unchecked failures
     * stay in place.
     */
    public void retryFailed() {
        if (this.transfers == null) {
            return;
        }
        dumpTransferList();
        Iterator<TransferItem> iter = this.transfers.iterator();
        synchronized (this.transfers) {
            while (iter.hasNext()) {
                TransferItem item = iter.next();
                if ((item.isChecked()) && (item.getStatus() == 4)) {
                    int transferId = item.getId();
                    item.setStatus(0);
                    MainApplication.getTransferService().cancelTransfer(transferId);
                }
            }
            // Restarts queued items up to the limit, including the ones just reset.
            processTransferQueue();
        }
    }

    public void onCheckChanged(View v) {
        if (this.transfers == null) {
            return;
        }
        synchronized (this.transfers) {
            // The view tag must be an Integer list index, and the view must be a CheckBox.
            TransferItem transfer = this.transfers.get(((Integer) v.getTag()).intValue());
            transfer.setChecked(((CheckBox) v).isChecked());
        }
    }

    public void setStatusHandler(Handler handler) {
        this.statusHandler = handler;
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
        // A newly attached handler gets an immediate refresh when items already exist.
        if ((this.transfers != null) && (!this.transfers.isEmpty()) &&
                (uiHandler != null)) {
            uiHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Sets or clears the checked flag on every item; cancelChecked and retryFailed act on that
     * flag.
     */
    public void setAllChecked(boolean checkedState) {
        synchronized (this.transfers) {
            if (this.transfers != null) {
                Iterator<TransferItem> iter = this.transfers.iterator();
                while (iter.hasNext()) {
                    iter.next().setChecked(checkedState);
                }
            }

        }
    }
}
