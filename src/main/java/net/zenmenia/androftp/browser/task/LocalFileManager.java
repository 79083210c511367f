/*
 * Browses the device's local files, or a fixed set of files chosen through content URIs, and fills
 * the inherited files list with FileEntry objects. restoreState must run first: it sets the sort
 * order, the root and current paths and the optional URI selection. The navigation and editing
 * methods then change currentDirectory or the disk and call loadFiles, which lists, types and
 * sorts the entries. In URI mode the list is built once, and later deletes and renames patch it in
 * place. serveFile hands a file to the image viewer or another app through a FileProvider URI.
 */
package net.zenmenia.androftp.browser.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.zenmenia.androftp.ImageViewerActivity;
import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;
import net.zenmenia.androftp.util.FileType;
import net.zenmenia.httpd.HttpResultReceiver;

public class LocalFileManager extends AbstractFileManager {

   /**
    * Non-null only while URI-selected files are shown; uriToFile needs it to resolve each URI, and
    * loadFiles drops it once no URI entries remain.
    */
   private Activity activity;

    /**
     * Makes the URI-backed list build only once after each restoreState; later loadFiles calls
     * keep the list in memory.
     */
    private boolean filesLoaded = false;

    @Override
    protected void changeToHomeDirectory(FileTask task) {
        // disconnected is true exactly when the current directory equals the root path in
        // rootPath, so going home always sets it.
        currentDirectory = rootPath;
        disconnected = rootPath.equals(currentDirectory);

        loadFiles();
    }

    // Returns 1 when the file and its plain children could be deleted, 0 otherwise.
    private int deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so such an argument
        // goes straight to its own delete.
        File[] children = file.listFiles();
        int result = 1;
        if (children != null && children.length != 0) {
            for (final File child : children) {
                if (child.isDirectory()) {
                    // The nested result is not kept, but a subdirectory that could not be emptied
                    // makes its own delete fail, and so its parent's delete fails too.
                    deleteRecursively(child);
                } else {
                    // Multiplying keeps result at 0 once any file fails, while the loop still
                    // tries the remaining children.
                    result *= child.delete() ? 1 : 0;
                }
            }
        }

        return result * (file.delete() ? 1 : 0);
    }

    @Override
    protected void changeToParentDirectory(FileTask task) {
        File f = new File(currentDirectory);
        // getParent returns null at the file system root, so going up from / stays at /.
        currentDirectory = f.getParent();
        if (currentDirectory == null)
            currentDirectory = "/";
        disconnected = rootPath.equals(currentDirectory);

        loadFiles();
    }


    @Override
    protected void openDirectory(FileTask task, FileEntry item) {
        File f = new File(item.getPath());

        // Entries that are unreadable or not directories are ignored, with no reload and no error.
        if (f.canRead() && f.isDirectory()) {
            currentDirectory = f.getAbsolutePath();
            disconnected = false;

            loadFiles();
        }

    }

    /**
     * Mount points read for a single listing; an entry with a leading * marks removable storage.
     * The set is released after each load.
     */
    private HashSet mountPaths;

    @Override
    protected void connect(FileTask task) {
        // In URI mode the current directory is ignored and the fixed selection is loaded instead.
        if (hasUris()) {
            loadFiles();
            busy = true;
            return;
        }

        File f = new File(currentDirectory);

        // A missing or unreadable start directory leaves files as they were, but busy is still
        // set.
        if (f.canRead() && f.isDirectory()) {

            loadFiles();

        }

        busy = true;
    }

    private void loadFiles() {
        // Locks on an interned string literal, so every LocalFileManager instance shares this one
        // lock.
        synchronized ("LocalFileManager") {
            if (!hasUris()) {
                net.zenmenia.androftp.util.AppUtils.setLastLocalPath(currentDirectory);

                // LocalFileFilter, given this manager, decides which children are listed;
                // listFiles yields null when the directory cannot be read.
                File[] subFiles = new File(currentDirectory).listFiles(new LocalFileFilter(this));

                // Clearing first means an empty or unreadable directory shows an empty list rather
                // than the previous directory's entries.
                if (files != null) files.clear();
                if (subFiles != null && subFiles.length > 0) {
                    mountPaths = net.zenmenia.androftp.util.AppUtils.listMountPoints();

                    if (files != null) {
                        files.clear();
                        files = null;
                    }

                    files = new ArrayList<FileEntry>();
                    for (final File sf : subFiles) {

                        final FileEntry fe = new FileEntry();

                        Log.v("LocalFileManager", "sf: " + sf.getAbsolutePath());

                        fe.setName(sf.getName());
                        fe.setPath(sf.getAbsolutePath());
                        fe.setParent(currentDirectory);
                        fe.setSize(sf.length());

                        // A directory listed in mountPaths with a leading * becomes a USB folder
                        // when its name contains usb in any case, and otherwise an SD folder;
                        // listed without the * it becomes a NAND folder; all other entries get
                        // their type from FileType.fromFile.
                        fe.setFileType(sf.isDirectory() ? mountPaths != null && mountPaths.contains("*" + sf.getAbsolutePath()) ?
                                (sf.getName().toLowerCase().contains("usb") ? FileType.FOLDER_USB : FileType.FOLDER_SD) :
                                (mountPaths != null && mountPaths.contains(sf.getAbsolutePath())) ? FileType.FOLDER_NAND :
                                        FileType.fromFile(sf) : FileType.fromFile(sf));

                        fe.setLastModified(sf.lastModified());

                        files.add(fe);
                    }

                    if (files != null && !files.isEmpty()) {
                        try {
                            // Sorts with the current comparator, then reverses the whole list for
                            // descending order, which reverses the name tie-breaks and the
                            // directory-first grouping as well.
                            Collections.sort(files, sortOrder);
                            if (!net.zenmenia.androftp.util.AppUtils.isSortAscending())
                                Collections.reverse(files);
                        } catch (ConcurrentModificationException ex) {
                            Log.v("LocalFileManager", "ConcurrentModificationException " + ex.toString());
                        }
                    }

                }

                if (mountPaths != null) {
                    mountPaths.clear();
                    mountPaths = null;
                }


                int uriEntryCount = 0;
                if (files != null)
                    for (FileEntry file : files) {
                        if (file.isFromUri()) uriEntryCount++;
                    }

                // Once the list holds no entry marked as coming from a URI, the selection and
                // activity are dropped, so hasUris is false on later calls.
                if (uriEntryCount == 0) {
                    selectedUris = null;
                    activity = null;
                }
            } else {
                // Built only on the first call after restoreState; later calls keep the list that
                // removeFiles and renameFile edit directly.
                if (!filesLoaded) {
                    Log.v("LocalFileManager", "#####Total: " + selectedUris.size());

                    net.zenmenia.androftp.util.AppUtils.logUris(activity,selectedUris);

                    if (files != null) files.clear();

                    files = new ArrayList<FileEntry>();

                    for (Uri uri : selectedUris) {

                        File uriFile = net.zenmenia.androftp.util.AppUtils.uriToFile(activity,uri);

                        Log.v("LocalFileManager", "#####loadFiles: " + uriFile.getName() + " >> " +
                                uriFile.getAbsolutePath());

                        // URIs whose files do not exist are skipped, so the list can be shorter
                        // than the selection.
                        if (uriFile.exists()) {
                            FileEntry fe = new FileEntry();
                            fe.setName(uriFile.getName());
                            fe.setPath(uriFile.getAbsolutePath());
                            fe.setParent(uriFile.getParent());
                            fe.setSize(uriFile.length());
                            fe.setLastModified(uriFile.lastModified());
                            fe.setFromUri(true);

                            fe.setFileType(uriFile.isDirectory() ?
                                    FileType.fromFile(uriFile) : FileType.fromFile(uriFile));

                            Log.v("LocalFileManager", "#####Add: " + fe.getPath());

                            files.add(fe);
                        }
                    }

                    filesLoaded = true;

                }

            }
        }
    }

    private ArrayList<Uri> selectedUris;

    /**
     * URI mode needs both the activity and a non-empty selection; restoreState sets them and
     * loadFiles can clear them.
     */
    private boolean hasUris() {
        return activity != null && selectedUris != null && !selectedUris.isEmpty();
    }

    @Override
    protected void createFolder(FileTask task, FileEntry item) throws FileManagerException {
        File f = new File(item.getPath());

        // mkdir fails when the folder already exists or its parent is missing; the task then gets
        // an error code and no reload happens.
        if (!f.mkdir())
            throw new FileManagerException(48);

        loadFiles();
    }

    @Override
    protected void removeFiles(FileTask task, FileEntry[] items) throws FileManagerException {

        // Items are deleted in order, and the first failure throws, leaving earlier deletions done
        // and the list not reloaded.
        for (FileEntry item : items) {
            File f = new File(item.getPath());

            if (deleteRecursively(f) == 0) {
                // Directories and plain files fail with different error codes.
                if (item.isDirectory())
                    throw new FileManagerException(50);
                else
                    throw new FileManagerException(49);
            }
        }

        // loadFiles does not rebuild the URI list, so deleted entries are removed from it here by
        // matching path.
        if (hasUris())
            for (FileEntry item : items) {
                for (Iterator<FileEntry> it = files.iterator(); it.hasNext(); ) {
                    if (item.getPath().equals(it.next().getPath()))
                        it.remove();
                }
            }

        loadFiles();


    }

    @Override
    protected void refresh(FileTask task) {
        loadFiles();
    }

    @Override
    protected void renameFile(FileTask task, FileEntry oldItem, FileEntry newItem) throws FileManagerException {
        // In URI mode newItem's path is appended to the old file's parent with no separator added,
        // so it must start with one: parent /sdcard plus /b.txt gives /sdcard/b.txt.
        if (hasUris()) {
            File oldFile = new File(oldItem.getPath());

            newItem.setPath(new StringBuilder(oldFile.getParent())
                    .append(newItem.getPath()).toString());
        }

        Log.v("LocalFileManager", "doRenameFile: " + oldItem.getPath() + " >> " + newItem.getPath());

        File dstFile = new File(newItem.getPath());
        File srcFile = new File(oldItem.getPath());
        // renameTo reports failure by returning false; directory and file failures use different
        // error codes.
        if (!srcFile.renameTo(dstFile)) {
            if (oldItem.isDirectory())
                throw new FileManagerException(52);
            else
                throw new FileManagerException(51);
        }


        // Only the first entry whose path matches the old path is updated, because loadFiles will
        // not rebuild the URI list.
        if (hasUris()) {
            for (FileEntry item : files) {
                Log.v("LocalFileManager", "doRenameFile2: " + item.getPath() + " >> " + oldItem.getPath());

                if (item.getPath().equals(oldItem.getPath())) {
                    Log.v("LocalFileManager", "update mFilelist: " + newItem.getPath());
                    item.setPath(newItem.getPath());
                    item.setName(newItem.getName());
                    break;

                }
            }
        }

        loadFiles();
    }

    /**
     * Sets the URI selection, sort order and paths from the saved bundle, which must not be null;
     * the other operations rely on this state.
     */
    @Override
    public void restoreState(Bundle savedInstanceState, ArrayList uris, Activity activity) {

        selectedUris = uris;
        filesLoaded = false;
        this.activity = activity;

        // Without a saved order, sortOrder keeps its inherited value.
        if (savedInstanceState.containsKey("local.orderBy"))
            sortOrder = new FileComparator((SortField) savedInstanceState.get("local.orderBy"));

        rootPath = savedInstanceState.containsKey("local.rootPath") ?
                savedInstanceState.getString("local.rootPath") : net.zenmenia.androftp.util.AppUtils.getDownloadPath();

        currentDirectory = savedInstanceState.containsKey("local.currentPath") ?
                savedInstanceState.getString("local.currentPath") : rootPath;

        if (rootPath == null)
            rootPath = "/mnt";

        if (currentDirectory == null)
            currentDirectory = rootPath;

        if (rootPath != null) {
            File root = new File(rootPath);

            // The root moves up one level unless that would reach /: /storage/emulated/0/Download
            // becomes /storage/emulated/0, while /mnt stays as it is.
            if (root.exists() &&
                    root.getParent() != null &&
                    !root.getParent().equals("/")) {
                rootPath = root.getParent();
            }
        }

        Log.v("LocalFileManager", "mRootPath: " + rootPath);

        // currentDirectory was chosen before the root moved up, so when the root has moved, a
        // defaulted start directory no longer equals rootPath here.
        disconnected = rootPath.equals(currentDirectory);

        // URI mode blanks both paths and counts as disconnected, since its list comes from the
        // selection rather than from a directory.
        if(hasUris()) {
            disconnected = true;
            rootPath="";
            currentDirectory="";
        }

    }

    @Override
    public void serveFile(FileEntry entry, Context context, HttpResultReceiver receiver) {
        Log.v("LocalFileManager", "LocalFilemanager: " + entry.getPath());

        File file = new File(entry.getPath());
        String filename = entry.getName();

        Intent intent = new Intent();
        // set flag for getting permission to display the requested file
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority is the package name plus .files and has to match the FileProvider that the
        // app declares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);

        String mimetype;

        if (net.zenmenia.androftp.util.AppUtils.isImage(filename)) {

            // Launch image viewer
            intent.setClass(context, ImageViewerActivity.class);
            intent.setData(uri);

            // Read and write access to the content URI is granted to each package whose activity
            // resolves the intent.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            List<String> urls = new ArrayList<String>();
            int position = 0;
            int imageCount = 0;

            // If the current browsing directory contains images, we will
            // assemble
            // a new image list, so that user can Prev/Next through the images.
            if (files != null && !files.isEmpty()) {
                // Collects the image files of the current listing as local:/ plus their path;
                // position is the index among images of the entry with the same name, the last one
                // if names repeat, or 0 if none matches. For example, [dir, a.jpg, b.txt, c.png]
                // opening c.png gives two URLs and position 1.
                for (int x = 0; x < files.size(); x++) {
                    FileEntry f = files.get(x);
                    if (!f.isDirectory()) {
                        String fileName = f.getName();
                        if (net.zenmenia.androftp.util.AppUtils.isImage(fileName)) {
                            urls.add("local:/" + f.getPath());
                            if (fileName.equals(filename)) {
                                position = imageCount;
                            }
                            imageCount += 1;
                        }
                    }
                }
            }

            // Send image list to new activity
            intent.putExtra("strings", urls.toArray(new String[0]));
            intent.putExtra("position", position);

            // Launch new activity
            context.startActivity(intent);
        } else {

            // Get MimeType from helper routine.
            mimetype = net.zenmenia.androftp.util.MimeTypeRegistry.getInstance().getMimeType(entry.getName());

            // Force a generic video mimetype
            if (net.zenmenia.androftp.util.AppUtils.isFlash(entry.getName())) {
                mimetype = "video/*";
            }

            // Use a generic audio mimetype
            if (mimetype.startsWith("audio")) {
                mimetype = "audio/*";
            }

            if (mimetype.startsWith("video")) {
                mimetype = "video/*";
            }
            Log.v("LocalFileManager", "mimetype: " + mimetype);

            // Display the file using best activity available.

            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimetype);

            List<ResolveInfo> resInfoList = MainApplication.getContext().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                MainApplication.getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            try {
                // In this branch a missing handler is caught and reported to the user with a short
                // toast.
                MainApplication.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Give up and indicate failure.
                Log.v("LocalFileManager", "ActivityNotFoundException: " + intent);
                Toast.makeText(MainApplication.getContext(), R.string.application_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
