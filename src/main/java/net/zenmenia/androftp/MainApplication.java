package net.zenmenia.androftp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.zenmenia.androftp.browser.task.AbstractFileManager;
import net.zenmenia.androftp.browser.task.FileOperation;
import net.zenmenia.androftp.browser.task.FtpConnection;
import net.zenmenia.androftp.browser.task.LocalFileManager;
import net.zenmenia.androftp.transfer2.TransferManager;
import net.zenmenia.androftp.util.AppUtils;
import net.zenmenia.androftp.util.FileType;
import net.zenmenia.androftp.util.MimeTypeRegistry;
import net.zenmenia.androftp.util.iRemoteImageDownloader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The application and its one session: the server manager (primaryManager, an FtpConnection),
 * the local manager (secondaryManager) and the transfer queue (session). It also stands in for
 * the transfer service: getTransferService() returns this instance.
 */
public class MainApplication extends Application {
    private static MainApplication instance = null;

    /**
     * Indexed by the server list's charset choice (AppUtils.getDefaultCharset). FtpClient asks the
     * server for UTF-8 for the first two.
     */
    public final String[] charsets = {"UTF-8", "GBK", "BIG5", "Shift_JIS", "EUC-KR", "ISO-8859-1"};

    AbstractFileManager primaryManager = null;
    AbstractFileManager secondaryManager = null;
    private TransferManager session = null;
    private Bundle sessionBundle = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectTask connectTask = null;

    private final SparseIntArray transferProgress = new SparseIntArray();
    private PowerManager.WakeLock wakeLock = null;
    private final LoadingViews loadingViews = new LoadingViews();

    private static final String TRANSFER_CHANNEL = "transfers";
    private static final int TRANSFER_NOTIFICATION_ID = 3;

    /**
     * The image views whose loading startLoading announced and stopLoading has not yet ended.
     */
    public static class LoadingViews {
        private final Set<ImageView> views = new HashSet<ImageView>();

        synchronized void add(ImageView view) {
            views.add(view);
        }

        synchronized void remove(ImageView view) {
            views.remove(view);
        }

        /**
         * Cancels the display task of every view still loading, as a screen with images is left.
         */
        public synchronized void cancelAll() {
            for (Iterator<ImageView> iter = views.iterator(); iter.hasNext(); ) {
                ImageLoader.getInstance().cancelDisplayTask(iter.next());
            }
            views.clear();
        }
    }

    /**
     * The delete-after-transfer setting of one direction.
     */
    public static class TransferPreferences {
        private final boolean deleteAfterTransfer;

        TransferPreferences(boolean deleteAfterTransfer) {
            this.deleteAfterTransfer = deleteAfterTransfer;
        }

        public boolean isDeleteAfterTransfer() {
            return deleteAfterTransfer;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The image viewer and wall load ftp:/ and local:/ addresses through this downloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new iRemoteImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);

        // AppUtils' type checks read the registry through getInstance, which stays null until
        // this first parse.
        MimeTypeRegistry.getOrCreate(this);

        // FileType finds by extension only the types registered here; any other file is UNKNOWN.
        XmlResourceParser types = getResources().getXml(R.xml.filetypes);
        try {
            for (int eventType = types.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = types.next()) {
                if (eventType == XmlPullParser.START_TAG && types.getName().equals("type")) {
                    FileType.register(types.getAttributeValue(null, "name"), types.getAttributeIntValue(null, "rank", 3000),
                            types.getAttributeValue(null, "extension"), types.getAttributeValue(null, "icon"),
                            types.getAttributeValue(null, "label"), types.getAttributeValue(null, "flag"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static MainApplication getTransferService() {
        return instance;
    }

    public static LoadingViews getLoadingViews() {
        return instance.loadingViews;
    }

    /**
     * Starts a session: puts the settings into the bundle, restores both managers from it and
     * creates the transfer queue. The activity hears both managers' events.
     */
    public void initSession(DualListActivity activity, Bundle bundle, ArrayList uploadUris) {
        Log.v("MainApplication", "initSession");
        readPreferences(bundle);
        sessionBundle = bundle;

        secondaryManager = new LocalFileManager();
        secondaryManager.restoreState(bundle, uploadUris, activity);
        primaryManager = new FtpConnection();
        primaryManager.restoreState(bundle, uploadUris, activity);
        primaryManager.addListener(activity);
        secondaryManager.addListener(activity);

        session = new TransferManager(this);
        session.loadPreferences(bundle);
    }

    private void readPreferences(Bundle bundle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bundle.putInt("preference.timeout",
                Integer.parseInt(prefs.getString("timeout_preference", "20")));
        bundle.putInt("preference.max_nbr_retries",
                Integer.parseInt(prefs.getString("max_nbr_retries_preference", "3")));
        bundle.putInt("preference.max_simultaneous_transfers",
                Integer.parseInt(prefs.getString("max_simultaneous_transfers_preference", "2")));
    }

    /**
     * Runs the connect operation of both managers after delay ms. A connect still pending is
     * replaced.
     */
    public void connect(int delay) {
        if (connectTask != null) {
            handler.removeCallbacks(connectTask);
        }
        connectTask = new ConnectTask(this);
        handler.postDelayed(connectTask, delay);
    }

    public boolean isConnected() {
        return primaryManager != null && primaryManager.isConnected();
    }

    /**
     * Ends the session. Its transfers are cancelled: a queued one would find no server manager.
     */
    public void closeSession() {
        Log.v("MainApplication", "closeSession");
        if (connectTask != null) {
            handler.removeCallbacks(connectTask);
            connectTask = null;
        }
        if (primaryManager != null) {
            ((FtpConnection) primaryManager).disconnect();
            primaryManager.release();
            primaryManager = null;
        }
        if (secondaryManager != null) {
            secondaryManager.release();
            secondaryManager = null;
        }
        if (session != null) {
            session.setAllChecked(true);
            session.cancelChecked();
            session.setStatusHandler(null);
            session.setUiHandler(null);
            session = null;
        }
        sessionBundle = null;
    }

    public TransferManager getSession() {
        return session;
    }

    public TransferManager getTransferManager() {
        return session;
    }

    /**
     * A screen that needs the session found none (the transfer notification outlived it): the
     * notification goes and the server list opens.
     */
    public void handleMissingSession() {
        Log.v("MainApplication", "handleMissingSession");
        updateTransferNotification(false, null, false);
        Intent intent = new Intent(this, InnoFTPClientActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public AbstractFileManager getServerManager() {
        return primaryManager;
    }

    public AbstractFileManager getServerFileManager() {
        return getServerManager();
    }

    public AbstractFileManager getFileManager() {
        return getServerManager();
    }

    public AbstractFileManager getConnection() {
        return getServerManager();
    }

    public AbstractFileManager getLocalManager() {
        return secondaryManager;
    }

    public AbstractFileManager getLocalFileManager() {
        return getLocalManager();
    }

    public String getFtpCharset() {
        return charsets[AppUtils.getDefaultCharset()];
    }

    public String getAdUnitId() {
        return getString(R.string.ads_unit_id_banner);
    }

    public TransferPreferences getUploadPreferences() {
        return new TransferPreferences(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("delete_after_upload_preference", false));
    }

    public TransferPreferences getDownloadPreferences() {
        return new TransferPreferences(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("delete_after_download_preference", false));
    }

    /**
     * Starts the queued transfers, with the number at once as the settings now say, after
     * setting the notification as the arguments say.
     */
    public void startTransfers(boolean show, String name, boolean download) {
        if (session == null) {
            return;
        }
        updateTransferNotification(show, name, download);
        readPreferences(sessionBundle);
        session.loadPreferences(sessionBundle);
        session.processTransferQueue();
    }

    public synchronized void setTransferProgress(int transferId, int progress) {
        transferProgress.put(transferId, progress);
    }

    public synchronized int getTransferProgress(int transferId) {
        return transferProgress.get(transferId, 0);
    }

    /**
     * Shows the ongoing transfer notification for the file name, or removes it when show is
     * false. A tap opens the transfer queue.
     */
    public void updateTransferNotification(boolean show, String name, boolean download) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            manager.cancel(TRANSFER_NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TRANSFER_CHANNEL,
                    getString(R.string.main_tab_transfers), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, DownloadQueueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TRANSFER_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(download ? R.string.menu_download : R.string.menu_upload) + ": " + name)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        manager.notify(TRANSFER_NOTIFICATION_ID, builder.build());
    }

    public void updateNotification(boolean show, String name, boolean download) {
        updateTransferNotification(show, name, download);
    }

    /**
     * The transfer is done with: its progress is forgotten.
     */
    public synchronized void cancelTransfer(int transferId) {
        transferProgress.delete(transferId);
    }

    /**
     * Refreshes the list that received a finished transfer: the local one for a download (which
     * comes with its local path), else the server one.
     */
    public void refreshListing(String fileName, String localPath) {
        Log.v("MainApplication", "refreshListing " + fileName + " " + localPath);
        final AbstractFileManager manager = localPath != null ? secondaryManager : primaryManager;
        if (manager == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.executeOperation(FileOperation.refreshOp);
            }
        });
    }

    public synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AndroFTP:transfers");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public AbstractFileManager getRemoteFtp() {
        return primaryManager;
    }

    public AbstractFileManager getLocalFtp() {
        return secondaryManager;
    }

    public String getTransferLabel(int transferId) {
        return getTransferProgress(transferId) + "%";
    }

    public void onServerStarted() {
        Log.v("MainApplication", "HTTP server started");
    }

    public void onServerStopped() {
        Log.v("MainApplication", "HTTP server stopped");
    }

    public void startLoading(ImageView view) {
        loadingViews.add(view);
    }

    public void stopLoading(ImageView view) {
        loadingViews.remove(view);
    }
}
