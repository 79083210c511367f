/*
 * Runs as an Android foreground service that serves files through a LocalServer on port 19568.
 * onCreate posts the ongoing notification that foreground status needs, creating a silent channel
 * first on Android 8.0 and later. Each start request reads filename and filepath extras and calls
 * LocalServer.startServer with a ServiceHandle wrapping this service. It then registers the file
 * and replies "ok", or replies "cancel" when no server comes back. The server reference is static,
 * so it is shared by all instances and replaced on every start request.
 */
package net.zenmenia.httpd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;

public class iHttpService extends Service
{
    private ServiceHandle serviceHandle = new ServiceHandleImpl(this);
    /**
     * Null until the first start request with an intent, then overwritten by each such request.
     */
    private static LocalServer currentServer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("HttpService", "##Service Started.. ");
        // Android 8.0 and later need a channel before a notification can be shown; IMPORTANCE_NONE
        // keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "";
            String channelName = "";
            // The package name is the channel id, so the builder below must pass the same id.
            channelId = MainApplication.getInstance().getPackageName();
            channelName = "My Background Service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // startForeground rejects an id of zero; this branch uses 2, the older branch uses 1.
            startForeground(2, notification);

        } else {
            Notification notification = new Notification();
            startForeground(1, notification);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        Log.v("HttpService", "onDestroy ");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.v("HttpService", "onStartCommand " + startId);
        // A null intent only stops the service; no server is started and no reply is sent.
        if(intent == null){
            Log.v("HttpService", "onStartCommand NULL intent" + startId);
            stopSelf();
        }else {
            // This value only reaches super.onStartCommand; the return statement decides restart
            // behaviour.
            flags = START_NOT_STICKY;
            ResultReceiver receiver = intent.getParcelableExtra("receiverTag");

            Bundle bundle = new Bundle();
            String filename = intent.getStringExtra("filename");
            String filepath = intent.getStringExtra("filepath");
            bundle.putString("filename", filename);
            bundle.putString("filepath", filepath);
            Log.v("HttpService", "onHandleIntent() "+filepath+"-"+filename);

            // A null return skips registration, so the caller is told "cancel".
            currentServer = LocalServer.startServer(19568, serviceHandle);

            String result = "cancel";

            if(currentServer!=null) {
                currentServer.registerFile(filepath,filename);
                result = "ok";
            }

            // The reply carries result code 0, the two extras and ServiceTag; without a receiver
            // extra nothing is sent.
            bundle.putString("ServiceTag", result);
            if(receiver!=null) {
                receiver.send(0, bundle);
            }
        }
        super.onStartCommand(intent, flags, startId);
        // Not sticky: a killed process does not bring the service back with a null intent.
        return START_NOT_STICKY;
    }

}
