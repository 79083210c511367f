/*
 * getInstance hands out one shared repository bound to the application context, so every caller
 * reaches the same DatabaseHelper. getServers reads every row through readServer, and saveServer
 * and deleteServer write ConnectionInfo fields back by row id. Each method opens the database
 * through the helper inside its own locked block and closes it in a finally, so no connection
 * stays open between calls.
 */
package net.zenmenia.androftp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenmenia.androftp.transfer2.FtpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved servers, one row each in andro_ftp_db. A server's row id is its index, kept in
 * ConnectionInfo.serverIndex; -1 means not saved yet. Fields are stored as ConnectionInfo holds
 * them. Each access runs under DatabaseHelper.lock and closes the database afterwards, so the file
 * that the backup agent copies is complete.
 */
public class ServerRepository {
    private static ServerRepository sInstance;

    private final Context context;
    private final DatabaseHelper helper;

    private ServerRepository(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    public static synchronized ServerRepository getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Any context is swapped for its application context. A repository made for a different
        // application context is replaced rather than reused.
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new ServerRepository(appContext);
        }
        return sInstance;
    }

    /**
     * Every saved server, in the order they were added.
     */
    public List<ConnectionInfo> getServers() {
        List<ConnectionInfo> servers = new ArrayList<ConnectionInfo>();
        synchronized (DatabaseHelper.lock) {
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                // Rows are sorted by _id ascending, and AUTOINCREMENT ids only grow, so this gives
                // insertion order.
                Cursor cursor = db.query(DatabaseHelper.TABLE_SERVERS, null, null, null, null, null,
                        DatabaseHelper.COLUMN_ID);
                try {
                    while (cursor.moveToNext()) {
                        servers.add(readServer(cursor));
                    }
                } finally {
                    // The cursor is closed before the outer finally closes the helper and the
                    // database under it.
                    cursor.close();
                }
            } finally {
                helper.close();
            }
        }
        return servers;
    }

    /**
     * Inserts a new server (index -1) and gives it its index, or updates the saved one.
     */
    public void saveServer(ConnectionInfo server) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_NAME, server.getName());
        values.put(DatabaseHelper.COLUMN_HOST, server.getHost());
        values.put(DatabaseHelper.COLUMN_PORT, server.getPort());
        // The protocol is stored by getValue and read back with FtpClient.ftpTypeOf. The user type
        // is stored by ordinal and read back by position, so reordering UserType's constants
        // changes what saved rows mean.
        values.put(DatabaseHelper.COLUMN_PROTOCOL, server.getProtocol().getValue());
        values.put(DatabaseHelper.COLUMN_LOGONTYPE, server.getUserType().ordinal());
        values.put(DatabaseHelper.COLUMN_USERNAME, server.getUsername());
        values.put(DatabaseHelper.COLUMN_PASSWORD, server.getPassword());
        synchronized (DatabaseHelper.lock) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                if (server.getServerIndex() < 0) {
                    // insert returns the new row id, or -1 on failure. After a failure the index
                    // stays negative, and the next save inserts again.
                    server.setServerIndex(db.insert(DatabaseHelper.TABLE_SERVERS, null, values));
                } else {
                    // If no row has this id, for example after deleteServer, nothing is changed
                    // and no row is inserted.
                    db.update(DatabaseHelper.TABLE_SERVERS, values, DatabaseHelper.COLUMN_ID + " = ?",
                            new String[]{String.valueOf(server.getServerIndex())});
                }
            } finally {
                helper.close();
            }
        }
    }

    public void deleteServer(ConnectionInfo server) {
        synchronized (DatabaseHelper.lock) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // A server with index -1 matches no row, so nothing is deleted.
                db.delete(DatabaseHelper.TABLE_SERVERS, DatabaseHelper.COLUMN_ID + " = ?",
                        new String[]{String.valueOf(server.getServerIndex())});
            } finally {
                helper.close();
            }
        }
    }

    private static ConnectionInfo readServer(Cursor cursor) {
        ConnectionInfo server = new ConnectionInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks that column.
        server.setServerIndex(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_ID)));
        server.setName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_NAME)));
        server.setHost(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_HOST)));
        server.setPort(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PORT)));
        server.setProtocol(FtpClient.ftpTypeOf(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PROTOCOL))));
        // A stored ordinal outside UserType's range throws ArrayIndexOutOfBoundsException, and
        // getServers then fails as a whole.
        server.setUserType(UserType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_LOGONTYPE))]);
        server.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_USERNAME)));
        server.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PASSWORD)));
        return server;
    }
}
