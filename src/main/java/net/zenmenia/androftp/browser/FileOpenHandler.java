/*
 * Receives the result of a file request and opens the file in another app through an ACTION_VIEW
 * intent whose URI points at an HTTP server on localhost. It acts only on results whose ServiceTag
 * is "ok" and that carry a filename. For video or flash files, every file in the app's files
 * directory is attached as subtitle extras. The intent names one particular player activity when
 * that activity is on top and the file is a video; otherwise it starts a new task. Audio and video
 * MIME types are widened to a wildcard.
 */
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

class FileOpenHandler implements ResultListener {

  final AbstractManagerFragment fragment;

  FileOpenHandler(AbstractManagerFragment parent) {
    fragment = parent;
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    Log.v("AbstractManagerFragment", "onReceiveResult: " + resultData.toString());

    String serviceTag = resultData.getString("ServiceTag");
    Log.v("AbstractManagerFragment", "received result from Service=" + serviceTag);

    // Any other tag ends the callback with no action.
    if (serviceTag.equals("ok")) {
      String filename = resultData.getString("filename");

      //filename is empty??? skip that
      if (filename == null) {
        Log.v("AbstractManagerFragment", "onReceiveResult: filename empty?");
        return;
      }

      // The MIME type is looked up from the plain filename, before it is URL-encoded.
      String mimetype = MimeTypeRegistry.getInstance().getMimeType(filename);

      // the file is served by the local http server
      String playUrl;
      try {
        // The name is URL-encoded so reserved characters survive in the path; for example "my
        // clip.mp4" becomes "my+clip.mp4".
        playUrl = "http://localhost:" + 19568 + "/" + URLEncoder.encode(filename, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        // Java always supports UTF-8, so this raw-name fallback is not expected to run.
        playUrl = "http://localhost:" + 19568 + "/" + filename;
      }

      Intent intent = new Intent(Intent.ACTION_VIEW);

      String fileNames[] = null;
      // A detached fragment has no activity; the exception is swallowed and fileNames stays null,
      // which skips the subtitle extras.
      try {
        fileNames = fragment.getActivity().getFilesDir().list();
      } catch (NullPointerException e) {
      }

      if (AppUtils.isVideoOrFlash(filename) && fileNames != null) {
        intent.putExtra("subsfolder", fragment.getActivity().getFilesDir().getPath());
        intent.putExtra("subspath", fileNames);

        // pass each file of the files dir as a subtitle uri: file://<dir>/<name>#<name>
        String[] subtitleNames = fragment.getActivity().getFilesDir().list();
        if (subtitleNames != null && subtitleNames.length > 0) {
          Parcelable[] subtitleUris = new Parcelable[subtitleNames.length];
          for (int i = 0; i < subtitleNames.length; ++i) {
            String suburi = "file://" + fragment.getActivity().getFilesDir().getPath() + "/" + subtitleNames[i] + "#"
                + subtitleNames[i];
            Log.v("AbstractManagerFragment", "subs: " + suburi);
            subtitleUris[i] = Uri.parse(suburi);
          }
          intent.putExtra("subs", subtitleUris);
        }
      }

      // check whether InnoPlayer is the top activity
      boolean innoFlag = false;
      Context context = fragment.getActivity();
      // Locking on AppUtils.class serialises this query with any other code that synchronises on
      // the same class.
      synchronized (AppUtils.class) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
          // Only the front task is requested, and its top activity's class name is compared with
          // the player's.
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
        intent.setClassName("com.peldeza.innoplayer", "com.peldeza.innoplayer.InnoVideoPlayerActivity");
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
      try {
        intent.setDataAndType(Uri.parse(playUrl), mimetype);
        fragment.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Log.v("AbstractManagerFragment", "ActivityNotFoundException: " + intent);
        Toast.makeText(MainApplication.getInstance(), R.string.application_not_available, Toast.LENGTH_SHORT).show();
      }
    }

  }
}
