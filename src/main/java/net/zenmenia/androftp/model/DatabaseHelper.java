package net.zenmenia.androftp.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SQLite database andro_ftp_db, which holds the saved servers. iFtpClientBackupAgent
 * copies that file under lock; ServerRepository takes the same lock around every access.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Held while the database file is read or written, by ServerRepository and by the backup agent.
     */
    public static final Object lock = new Object();

    static final String DATABASE_NAME = "andro_ftp_db";
    static final int DATABASE_VERSION = 1;

    static final String TABLE_SERVERS = "servers";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_HOST = "host";
    static final String COLUMN_PORT = "port";
    static final String COLUMN_PROTOCOL = "protocol";
    static final String COLUMN_LOGONTYPE = "logontype";
    static final String COLUMN_USERNAME = "username";
    static final String COLUMN_PASSWORD = "password";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_HOST + " TEXT, "
                + COLUMN_PORT + " INTEGER, "
                + COLUMN_PROTOCOL + " INTEGER, "
                + COLUMN_LOGONTYPE + " INTEGER, "
                + COLUMN_USERNAME + " TEXT, "
                + COLUMN_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
