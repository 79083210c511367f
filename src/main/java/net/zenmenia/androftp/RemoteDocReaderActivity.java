/*
 * Shows a fullscreen, screen-on spinning icon while a background task fetches the document named
 * by the launching VIEW intent's "filename" and "filepath" extras, then hands the local copy to
 * another app through a FileProvider content URI. An interstitial ad is requested at start-up. The
 * launched flag lets openFile start a viewer at most once, and handled makes onResume clear the
 * private files and close this activity once the user comes back. Destroying the activity cancels
 * the download task.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import net.zenmenia.androftp.util.AppUtils;

import java.io.File;
import java.util.List;

public class RemoteDocReaderActivity extends Activity {

  private static final String TAG = "RemoteDocReaderActivity";
  /**
   * Set once openFile gets past the file-existence check, whether the viewer started or failed;
   * onResume then cleans up and finishes.
   */
  private boolean handled = false;
  /**
   * After the first successful launch attempt, any further openFile call just finishes the
   * activity.
   */
  private boolean launched = false;
  private ImageView refreshIcon;
  InterstitialAd interstitialAd;

  String fileName = null;
  String filePath = null;
  String lastPath = null;

  private RemoteDocDownloadTask loadTask;

  boolean adRequested = false;

  public Handler handler = new RemoteDocHandler(this);

  /**
   * A null path finishes the activity, but a path whose file does not exist returns without
   * touching any flag, so a later call can still open it.
   */
  static void openFile(final RemoteDocReaderActivity docReaderActivity, String toPath) {
    if (docReaderActivity.launched || toPath == null) {
      docReaderActivity.finish();
      return;
    }
    File newFile = new File(toPath);
    if (!newFile.exists()) {
      return;
    }
    docReaderActivity.launched = true;

    Intent newIntent = new Intent(Intent.ACTION_VIEW);
    newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      // The authority is the package name plus ".files"; getUriForFile throws if that provider is
      // not found or the file lies outside its paths, which lands in the catch below.
      Uri uriToFile =
          FileProvider.getUriForFile(
              docReaderActivity,
              docReaderActivity.getPackageName() + ".files", newFile);
      newIntent.setDataAndType(uriToFile, docReaderActivity.getMimeType(toPath));
      // setFlags replaces the earlier read-grant flag rather than adding to it, so read and write
      // access reach each matching app only through the grantUriPermission loop below.
      newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      List<ResolveInfo> resInfoList =
          docReaderActivity.getPackageManager().queryIntentActivities(newIntent,
              PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        docReaderActivity.grantUriPermission(packageName, uriToFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      // With no app for the type this throws ActivityNotFoundException, so the catch shows a
      // toast, deletes the private copies and finishes.
      docReaderActivity.startActivity(newIntent);
    } catch (Exception e) {
      Log.v(TAG, "File not handled: " + Uri.parse(toPath) + " " + e.toString());
      Log.v(TAG, "----------------: " + docReaderActivity.getMimeType(toPath));
      Toast.makeText(docReaderActivity, docReaderActivity.getString(R.string.application_not_available),
          Toast.LENGTH_SHORT).show();
      AppUtils.clearPrivateFiles();
      docReaderActivity.finish();
    }
    // Also reached after the catch path.
    docReaderActivity.handled = true;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.remote_reader);

    MobileAds.initialize(this, getString(R.string.ads_app_id));

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(MainApplication.getInstance().getString(R.string.ads_unit_id_interstitial));
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.setAdListener(new RemoteDocAdListener(this));
    interstitialAd.loadAd(adRequest);
    adRequested = true;

    refreshIcon = findViewById(R.id.refreshicon);

    launched = false;
    Intent intent = getIntent();
    // Only a VIEW intent starts the download; any other action leaves just the spinner on screen.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      fileName = intent.getStringExtra("filename");
      filePath = intent.getStringExtra("filepath");
      loadTask = new RemoteDocDownloadTask(this, null);
      AppUtils.isSupported();
      // The thread-pool executor lets this task run alongside other AsyncTasks instead of queuing
      // behind them on the serial default.
      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // 3600 degrees over 7500 ms is ten turns, one every 750 ms, pivoting on the icon's centre at
    // constant speed and repeating forever.
    RotateAnimation rotate =
        new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
    rotate.setDuration(7500);
    rotate.setRepeatCount(Animation.INFINITE);
    rotate.setInterpolator(new LinearInterpolator());
    refreshIcon.startAnimation(rotate);
  }

  /**
   * A missing file is a no-op, and the result of delete is ignored.
   */
  public void deleteLocalFile(String filePath) {
    Log.v(TAG, "DeleteFile: " + filePath);
    File file = new File(filePath);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * The URI string is lower-cased before the lookup, so "Report.PDF" gives extension "pdf" and
   * "application/pdf"; an unknown or absent extension yields null.
   */
  public String getMimeType(String url) {
    Uri uri = Uri.fromFile(new File(url));
    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase());
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Log.v(TAG, "onConfigurationChanged");
  }

  @Override protected void onDestroy() {
    if (loadTask != null) {
      // true allows the worker thread to be interrupted.
      loadTask.cancel(true);
    }
    Log.v(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    Log.v(TAG, "onResume");
    // handled is still false on the first resume, so this only fires when the user returns from
    // the viewer app.
    if (handled) {
      AppUtils.clearPrivateFiles();
      finish();
    }
    super.onResume();
  }
}
