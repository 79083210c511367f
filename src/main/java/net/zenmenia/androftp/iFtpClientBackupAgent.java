package net.zenmenia.androftp;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

import net.zenmenia.androftp.model.DatabaseHelper;

/**
 * A class to backup the preferences and the database file to the Android
 * BackupService.
 */
public class iFtpClientBackupAgent extends BackupAgentHelper {

    /**
     * Backup runs under DatabaseHelper.lock, the same lock onRestore takes. Backup and restore
     * never overlap, and other holders of that lock are excluded while files are copied.
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        Log.d("iFtpClientBackupAgent", "onBackup called");

        synchronized (DatabaseHelper.lock) {
            super.onBackup(oldState, data, newState);
        }
        Log.d("iFtpClientBackupAgent", "onBackup exit");
    }

    @Override
    public void onCreate() {
        Log.d("iFtpClientBackupAgent", "onCreate called");
        // Back up the shared preferences: the helper takes preference file names, the settings
        // screen's default file and the one that holds the charset and the last local path.
        SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(
                this, getPackageName() + "_preferences", "ftpclient.preference");
        // The helper keys identify the data sets inside a backup. Renaming them stops existing
        // backups from matching on restore.
        addHelper("andro_ftp_pref", prefsHelper);

        // Back up the SQLite Database File
        FileBackupHelper fileHelper = new FileBackupHelper(this, "../databases/andro_ftp_db");
        addHelper("andro_ftp_db", fileHelper);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        Log.d("iFtpClientBackupAgent", "onRestore called");
        synchronized (DatabaseHelper.lock) {
            Log.d("iFtpClientBackupAgent", "onRestore in-lock");
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
