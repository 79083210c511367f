/*
 * Static helpers for the app. They find a download directory, either from public storage or from
 * the output of the `mount` command. They classify file names through MimeTypeRegistry and a fixed
 * subtitle list, check connectivity, and adjust the system UI. They also resolve content URIs to
 * files and read or write a few values in the "ftpclient.preference" store. Most methods lock
 * AppUtils.class, so they run one at a time. The file-type checks call
 * MimeTypeRegistry.getInstance(), so MimeTypeRegistry.getOrCreate must already have built the
 * registry before any of them is used.
 */
package net.zenmenia.androftp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;

public class AppUtils {
    /**
     * All entries are lowercase, and isSubtitle lowercases the path before taking its extension,
     * so matching ignores case.
     */
    private static String[] SUBTITLE_EXTENSIONS = {"idx", "sub", "srt", "ssa", "ass", "smi", "utf", "utf8", "utf-8", "rt", "aqt", "txt", "usf", "jss", "cdg", "psb", "mpsub", "mpl2", "pjs", "dks", "stl"};
    public static final boolean hideNavigationSupported;

    static {
        // Computed once when the class loads. It is false only when Build.MODEL exactly equals one
        // of these four strings, and the comparison is case-sensitive.
        HashSet<String> lowProfileModels = new HashSet<>();
        lowProfileModels.add("HTC One V");
        lowProfileModels.add("HTC One S");
        lowProfileModels.add("HTC One X");
        lowProfileModels.add("HTC One XL");
        hideNavigationSupported = !lowProfileModels.contains(Build.MODEL);
    }

    /**
     * Returns the public Downloads directory, creating it if needed. If that directory is null or
     * still missing after mkdirs, it picks from listMountPoints. It returns null when neither
     * gives a path.
     */
    public static synchronized String getDownloadPath() {
        MainApplication.getInstance().getSharedPreferences("ftpclient.preference", Context.MODE_PRIVATE).getString("last_local_path", null);
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (externalStoragePublicDirectory != null) {
            String path = externalStoragePublicDirectory.getPath();
            Log.v("util_func", "getExternalStorageDownloadPath(): " + path);
            if (!externalStoragePublicDirectory.exists()) {
                externalStoragePublicDirectory.mkdirs();
            }
            if (externalStoragePublicDirectory.exists()) {
                return path;
            }
        }
        HashSet<String> mountPoints = listMountPoints();
        // HashSet order is unspecified. With no starred entry, the result is whichever entry the
        // loop visits last.
        if (mountPoints.size() > 0) {
            String[] mountPaths = mountPoints.toArray(new String[mountPoints.size()]);
            if (mountPaths != null) {
                String mountPath = null;
                // Prefer the first mount point marked with "*"
                for (int i = 0; i < mountPaths.length; i++) {
                    mountPath = mountPaths[i];
                    if (mountPath.startsWith("*")) {
                        mountPath = mountPath.substring(1);
                        break;
                    }
                }
                if (mountPath != null) {
                    Log.v("util_func", "getExternalStorageDownloadPath(): " + mountPath);
                    mountPoints.clear();
                    return mountPath;
                }
            }
        }
        mountPoints.clear();
        return null;
    }

    /**
     * Returns the last segment after splitting on "/", so "/a/b/c.txt" gives "c.txt". String.split
     * drops trailing empty strings, so "/a/b/" gives "b". "/" splits into zero segments and yields
     * null, which is logged.
     */
    public static synchronized String getFileName(String path) {
        String fileName;
        synchronized (AppUtils.class) {
            String[] segments = path.split("/");
            fileName = (segments == null || segments.length <= 0) ? null : segments[segments.length - 1];
            if (fileName == null) {
                Log.e("util_func", "Bad file name: " + path);
            }
        }
        return fileName;
    }

    public static synchronized boolean isImage(String fileName) {
        boolean result;
        synchronized (AppUtils.class) {
            result = MimeTypeRegistry.getInstance().getMimeType(fileName).indexOf("image") == 0;
        }
        return result;
    }

    /**
     * A network that is still connecting already counts as available.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        boolean result = false;
        synchronized (AppUtils.class) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The path becomes a lowercased file URI before MimeTypeMap extracts the extension, so
     * "/x/Movie.SRT" yields "srt" and returns true. The loop keeps running after a match, but
     * result only ever moves from false to true.
     */
    public static synchronized boolean isSubtitle(String path) {
        boolean result;
        synchronized (AppUtils.class) {
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString().toLowerCase());
            result = false;
            for (String extension : SUBTITLE_EXTENSIONS) {
                if (extension.equals(fileExtensionFromUrl)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static synchronized boolean isSupported() {
        return true;
    }

    /**
     * True for any type beginning with "video" or "audio", or for the flash type, so "audio/mpeg"
     * also returns true here.
     */
    public static synchronized boolean isVideo(String fileName) {
        boolean result;
        synchronized (AppUtils.class) {
            String mimeType = MimeTypeRegistry.getInstance().getMimeType(fileName);
            int videoIndex = mimeType.indexOf("video");
            int audioIndex = mimeType.indexOf("audio");
            result = videoIndex == 0 || audioIndex == 0 || mimeType.equals("application/x-flash-video");
        }
        return result;
    }

    /**
     * Unlike isVideo, audio types return false.
     */
    public static synchronized boolean isVideoOrFlash(String fileName) {
        boolean result;
        synchronized (AppUtils.class) {
            String mimeType = MimeTypeRegistry.getInstance().getMimeType(fileName);
            result = mimeType.indexOf("video") == 0 || mimeType.equals("application/x-flash-video");
        }
        return result;
    }

    /**
     * Looks only at the Wi-Fi network and requires it to be fully connected. A null NetworkInfo
     * gives false.
     */
    public static synchronized boolean isWifiConnected(Context context) {
        boolean result;
        synchronized (AppUtils.class) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = networkInfo != null && networkInfo.isConnected();
        }
        return result;
    }

    /**
     * Keeps mount lines whose mount path starts with the first segment of the external storage
     * path; for "/storage/emulated/0" that prefix is "/storage". Lines mentioning "secure" or
     * "asec" are dropped. Lines containing "fat", which includes "vfat", are kept with a "*"
     * prefix, and other lines containing "fuse" are kept as is. The set comes back empty when
     * storage is missing; on an IOException it holds whatever was collected before the failure.
     */
    public static synchronized HashSet<String> listMountPoints() {
        Runtime runtime = Runtime.getRuntime();
        HashSet<String> mountPoints = new HashSet<>();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null && externalStorageDirectory.exists()) {
            String[] segments = externalStorageDirectory.getPath().split("/");
            if (segments != null && segments.length >= 2) {
                String rootPrefix = "/" + segments[1];
                Process process = null;
                try {
                    process = runtime.exec("mount");
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line.contains("secure") || line.contains("asec")) {
                            continue;
                        }
                        String mountPoint;
                        // "fat" is tested first, so a line mentioning both "fat" and "fuse" is
                        // stored starred.
                        if (line.contains("fat")) {
                            String[] fields = line.split(" ");
                            if (fields == null || fields.length <= 1) {
                                continue;
                            }
                            // Field 0 is the device, so "/dev/x /mnt/sdcard vfat rw" yields
                            // "/mnt/sdcard".
                            String mountPath = findMountPath(fields);
                            if (mountPath == null || !mountPath.startsWith(rootPrefix)) {
                                continue;
                            }
                            Log.v("util_func", "ListMount(): *" + mountPath);
                            // FAT mounts are marked with a leading "*"
                            mountPoint = "*" + mountPath;
                        } else {
                            if (!line.contains("fuse")) {
                                continue;
                            }
                            String[] fields = line.split(" ");
                            if (fields == null || fields.length <= 1) {
                                continue;
                            }
                            mountPoint = findMountPath(fields);
                            if (mountPoint == null || !mountPoint.startsWith(rootPrefix)) {
                                continue;
                            }
                            Log.v("util_func", "ListMount(): " + mountPoint);
                        }
                        mountPoints.add(mountPoint);
                    }
                    if (inputStream != null) {
                        bufferedReader.close();
                        inputStream.close();
                    }
                    return mountPoints;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // ends the child if need be and closes its streams, on failure too
                    if (process != null) {
                        process.destroy();
                    }
                }
                return mountPoints;
            }
            return mountPoints;
        }
        return mountPoints;
    }

    /**
     * Not declared synchronized, but it still locks AppUtils.class for the flag change.
     */
    public static void setLowProfileMode(View view, boolean enabled) {
        synchronized (AppUtils.class) {
            isSupported();
            if (enabled) {
                // Hides the navigation bar on most models and only dims it on the listed ones;
                // SYSTEM_UI_FLAG_VISIBLE clears all flags.
                view.setSystemUiVisibility(hideNavigationSupported ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".hidden" gives "". A name with no dot
     * gives null.
     */
    public static synchronized String stripExtension(String fileName) {
        String result;
        synchronized (AppUtils.class) {
            int dotIndex = fileName.lastIndexOf(".");
            result = dotIndex >= 0 ? fileName.substring(0, dotIndex) : null;
        }
        return result;
    }

    /**
     * Returns null when uri or its path is null.
     */
    public static File uriToFile(Activity activity, Uri uri) {
        File file = null;
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                // Paths under "/external" are resolved through the "_data" column, which holds the
                // file's plain path; any other path is used as is. managedQuery ties the cursor to
                // the activity's lifecycle.
                if (path.startsWith("/external")) {
                    String data = null;
                    synchronized (AppUtils.class) {
                        Cursor cursor = activity.managedQuery(uri, new String[]{"_data"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        }
                    }
                    // Without a row the URI path is kept.
                    if (data != null) {
                        path = data;
                    }
                }
                file = new File(path);
            }
        }
        return file;
    }

    /**
     * Deletes each entry listed in the app's files directory. That directory is also where
     * iRemoteImageDownloader keeps its downloaded copies.
     */
    public static void clearPrivateFiles() {
        for (String fileName : MainApplication.getInstance().getFilesDir().list()) {
            MainApplication.getInstance().deleteFile(fileName);
        }
    }

    /**
     * Returns 0 until setDefaultCharset has stored a value under the same key.
     */
    public static int getDefaultCharset() {
        return MainApplication.getInstance().getSharedPreferences("ftpclient.preference", Context.MODE_PRIVATE).getInt("ftp_default_charset", 0);
    }

    /**
     * Takes the shorter screen side and scales it: 480 or less keeps five sixths (480 gives 400),
     * larger keeps two thirds (a 1280x720 screen gives 480). Integer division truncates.
     */
    public static synchronized int getPreferredSize(Activity activity) {
        int width;
        synchronized (AppUtils.class) {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            width = defaultDisplay.getWidth() > defaultDisplay.getHeight() ? defaultDisplay.getHeight() : defaultDisplay.getWidth();
            if (width <= 480) {
                width = (width * 5) / 6;
            } else if (width > 480) {
                width = (width * 2) / 3;
            }
        }
        return width;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Defaults to ascending when the preference was never set.
     */
    public static boolean isSortAscending() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance()).getBoolean("sorttype_ascend_preference", true);
    }

    /**
     * Matches only the exact type "application/x-flash-video".
     */
    public static synchronized boolean isFlash(String fileName) {
        boolean result;
        synchronized (AppUtils.class) {
            result = MimeTypeRegistry.getInstance().getMimeType(fileName).equals("application/x-flash-video");
        }
        return result;
    }

    /**
     * Elements are cast to Uri one by one, so a non-Uri element throws ClassCastException partway
     * through the loop.
     */
    public static void logUris(Activity activity, ArrayList uris) {
        if (uris == null) {
            return;
        }
        for (Uri uri : (ArrayList<Uri>) uris) {
            File file = uriToFile(activity, uri);
            if (file != null) {
                Log.v("util_func", "Url: " + file.getPath());
            }
        }
    }

    /**
     * commit writes synchronously, so the value is stored by the time the method returns.
     */
    public static void setDefaultCharset(int charset) {
        SharedPreferences.Editor editor = MainApplication.getInstance().getSharedPreferences("ftpclient.preference", Context.MODE_PRIVATE).edit();
        editor.putInt("ftp_default_charset", charset);
        editor.commit();
    }

    public static void setLastLocalPath(String path) {
        SharedPreferences.Editor editor = MainApplication.getInstance().getSharedPreferences("ftpclient.preference", Context.MODE_PRIVATE).edit();
        editor.putString("last_local_path", path);
        editor.commit();
    }

    /**
     * Scans from index 1 and returns the first field starting with "/". For "tmpfs /dev tmpfs"
     * that is "/dev". It returns null when no such field exists.
     */
    public static synchronized String findMountPath(String[] fields) {
        String field = null;
        synchronized (AppUtils.class) {
            if (fields.length >= 1) {
                int i = 1;
                while (true) {
                    if (i < fields.length) {
                        field = fields[i];
                        if (field.startsWith("/")) {
                            break;
                        }
                        i++;
                    } else {
                        field = null;
                        break;
                    }
                }
            }
        }
        return field;
    }
}
