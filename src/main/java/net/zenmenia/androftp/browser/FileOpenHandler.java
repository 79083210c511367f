package net.zenmenia.androftp.browser;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.util.AppUtils;
import net.zenmenia.androftp.util.MimeTypeRegistry;
import net.zenmenia.httpd.ResultListener;

/**
 * Opens a served file in a viewer app, using its localhost URL and a mime type.
 */
class FileOpenHandler implements ResultListener {

  final AbstractManagerFragment fragment;

  FileOpenHandler(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    Log.v("AbstractManagerFragment", "onReceiveResult: " + resultData.toString());

    // A ServiceTag is expected; only "ok" results are acted on, others are ignored.
    String ServiceTag = resultData.getString("ServiceTag");
    Log.v("AbstractManagerFragment", "received result from Service=" + ServiceTag);

    if (ServiceTag.equals("ok")) {
      String filename = resultData.getString("filename");

      //filename is empty??? skip that
      if (filename == null) {
        Log.v("AbstractManagerFragment", "onReceiveResult: filename empty?");
        return;
      }

      MimeTypeRegistry registry = MimeTypeRegistry.getInstance();
      String mimetype = registry.getMimeType(filename);

      // the file is served by the local http server
      String playUrl;
      try {
        playUrl = "http://localhost:" + 19568 + "/" + URLEncoder.encode(filename, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        playUrl = "http://localhost:" + 19568 + "/" + filename;
      }

      Intent intent2 = new Intent(Intent.ACTION_VIEW);

      String subchmod[] = null;
      try {
        // If there is no activity, the list stays null and the subtitle extras are skipped.
        subchmod = fragment.getActivity().getFilesDir().list();
      } catch (NullPointerException e) {
      }

      if (AppUtils.isVideoOrFlash(filename) && subchmod != null) {
        intent2.putExtra("subsfolder", fragment.getActivity().getFilesDir().getPath());
        intent2.putExtra("subspath", subchmod);

        // pass each file of the files dir as a subtitle uri: file://<dir>/<name>#<name>
        String[] str = fragment.getActivity().getFilesDir().list();
        if (str != null && str.length > 0) {
          Parcelable[] parcelable = new Parcelable[str.length];
          for (int tmpi = 0; tmpi < str.length; ++tmpi) {
            String suburi = "file://" + fragment.getActivity().getFilesDir().getPath() + "/" + str[tmpi] + "#"
                + str[tmpi];
            Log.v("AbstractManagerFragment", "subs: " + suburi);
            parcelable[tmpi] = Uri.parse(suburi);
          }
          intent2.putExtra("subs", parcelable);
        }
      }

      // check whether InnoPlayer is the top activity
      boolean innoFlag = false;
      Context context = fragment.getActivity();
      synchronized (AppUtils.class) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
          // Only the top task is read; a NullPointerException leaves the flag false.
          ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
          Log.v("util_func",
              "Current Top is: " + topActivity.getPackageName() + "//" + topActivity.getClassName());
          if (topActivity.getClassName().equals("com.peldeza.innoplayer.InnoVideoPlayerActivity")) {
            innoFlag = true;
          }
        } catch (NullPointerException e) {
        }
      }

      // play videos in InnoPlayer when it is already on top
      if (innoFlag && AppUtils.isVideo(filename)) {
        intent2.setClassName("com.peldeza.innoplayer", "com.peldeza.innoplayer.InnoVideoPlayerActivity");
      } else {
        // Otherwise any matching app may handle the intent, in a new task.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      if (AppUtils.isFlash(filename)) {
        mimetype = "video/*";
      }
      if (mimetype.startsWith("audio")) {
        mimetype = "audio/*";
      }
      if (mimetype.startsWith("video")) {
        mimetype = "video/*";
      }
      // When no app handles the type, a short toast is shown instead.
      try {
        intent2.setDataAndType(Uri.parse(playUrl), mimetype);
        fragment.startActivity(intent2);
      } catch (ActivityNotFoundException e) {
        Log.v("AbstractManagerFragment", "ActivityNotFoundException: " + intent2);
        Toast.makeText(MainApplication.getInstance(), R.string.application_not_available, Toast.LENGTH_SHORT).show();
      }
    }

  }
}
