/*
 * Keeps a per-product browsing record in a local SQLite table, one row per product id with a visit
 * count, the last visit time in milliseconds and that day's date as text. The shared instance
 * opens the database through its inner SQLiteOpenHelper on every call, runs the work in a
 * transaction, then closes it, so calls never share an open handle. update records a visit and
 * then notifies Observable observers; get pages rows newest first; getVisitDate, delete and clear
 * read or remove rows without notifying.
 */
package com.zalleren.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BrowseHistoryData;
import com.zalleren.android.model.ProductInfo;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class BrowseHistory extends Observable {
    private static final ILogger logger = LoggerFactory.getLogger("BrowseHistory");

    private static BrowseHistory mInstance = null;

    private DBHelper mDBHelper = null;

    private BrowseHistory() {
        mDBHelper = new DBHelper(BoxApplication.getInstance());
    }

    /**
     * Creates the instance lazily on first call; its helper is built from the application object,
     * so that object must exist before this runs.
     */
    public static BrowseHistory getInstance() {
        if (mInstance == null) {
            mInstance = new BrowseHistory();
        }
        return mInstance;
    }

    /**
     * Inserts a row with times 1 for an unseen pid, or raises times by one and overwrites
     * visit_time and visit_date for a known pid; a pid seen 3 times becomes 4 with the current
     * time. The lookup and the write share one transaction, so they apply together or not at all.
     */
    public int update(String pid) {
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            long visit_time = System.currentTimeMillis();
            // The date uses the device's default time zone, so a visit near midnight is filed
            // under the local day.
            String visit_date = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(visit_time));
            ContentValues values = new ContentValues();
            values.put("visit_time", visit_time);
            values.put("visit_date", visit_date);
            try {
                db.beginTransaction();
                String _query_where = "pid=?";
                String[] _columns = {"times"};
                Cursor _cursor = SQLiteInstrumentation.query(db, "browse_history", _columns, _query_where, new String[] {pid}, null, null, null, null);
                if (_cursor.getCount() == 0) {
                    values.put("pid", pid);
                    values.put("times", 1);
                    SQLiteInstrumentation.insertOrThrow(db, "browse_history", null, values);
                } else {
                    // pid is the primary key, so there is exactly one matching row here, and
                    // column 0 is times.
                    _cursor.moveToNext();
                    values.put("times", _cursor.getInt(0) + 1);
                    String _update_where = "pid=?";
                    SQLiteInstrumentation.update(db, "browse_history", values, _update_where, new String[] {pid});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } finally {
                db.endTransaction();
                db.close();
            }
            // Observers are told of a change whenever a database was obtained, including when the
            // transaction rolled back.
            mInstance.setChanged();
            mInstance.notifyObservers();
        }
        return result;

    }

    /**
     * Returns null only when the database cannot be opened; on a query error it returns the rows
     * read so far, possibly none.
     */
    public List<BrowseHistoryData> get(int page, int page_size) {
        List<BrowseHistoryData> list = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            list = new ArrayList<BrowseHistoryData>(page_size);
            try {
                db.beginTransaction();
                // In SQLite "LIMIT a,b" skips a rows and returns at most b, so page acts as a row
                // offset: get(20, 10) yields the 21st to 30th most recent visits.
                String _raw_query_sql = "SELECT * FROM browse_history ORDER BY visit_time DESC LIMIT " + page + "," + page_size + ";";
                Cursor _cursor = SQLiteInstrumentation.rawQuery(db, _raw_query_sql, null);
                logger.d("browse_history has " + _cursor.getCount() + " row");
                while (_cursor.moveToNext()) {
                    BrowseHistoryData _data = new BrowseHistoryData();
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter; visit_date is not copied.
                    _data.pid = _cursor.getString(_cursor.getColumnIndex("pid"));
                    _data.times = _cursor.getInt(_cursor.getColumnIndex("times"));
                    _data.visitTime = _cursor.getLong(_cursor.getColumnIndex("visit_time"));
                    list.add(_data);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns the yyyy-MM-dd date of the pid's last visit, or null when the pid has no row, the
     * query fails or the database cannot be opened.
     */
    public String getVisitDate(String pid) {
        String visit_date = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                String _query_where = "pid=?";
                String[] _columns = {"visit_date"};
                Cursor _cursor = SQLiteInstrumentation.query(db, "browse_history", _columns, _query_where, new String[] {pid}, null, null, null, null);
                if (_cursor.getCount() > 0) {
                    _cursor.moveToNext();
                    visit_date = _cursor.getString(0);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                visit_date = null;
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return visit_date;
    }

    /**
     * Deletes one row per item, matching each item's item_id as text against pid, all in one
     * transaction so a failure rolls every deletion back. The returned value is the count from the
     * last item's delete; -1 means the list was empty or null, or a step threw.
     */
    public int delete(List<ProductInfo> items) {
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                for (ProductInfo item : items) {
                    String where = "pid=?";
                    result = SQLiteInstrumentation.delete(db, "browse_history", where, new String[] {String.valueOf(item.item_id)});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * A delete with no where clause removes every row and returns how many were removed, or -1 on
     * failure.
     */
    public int clear() {
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                result = SQLiteInstrumentation.delete(db, "browse_history", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Turns any failure to open the database into null, which each public method checks before
     * doing anything else.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
        }
        return db;
    }

    /**
     * Takes the database name and version from the match interface, so raising the version there
     * runs onUpgrade on the next open.
     */
    private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, MatchInterfaceFactory.getMatchInterface().getDatabaseName(), null, MatchInterfaceFactory.getMatchInterface()
                    .getDatabaseVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // pid as primary key keeps one row per product; the UNIQUE index on visit_time also
            // forbids two rows with the same millisecond timestamp while serving the newest-first
            // order in get.
            String sql = "CREATE TABLE browse_history" + " (" + "pid TEXT PRIMARY KEY," + "times INTEGER NOT NULL,"
                    + "visit_time INTEGER NOT NULL," + "visit_date TEXT NOT NULL)";
            SQLiteInstrumentation.execSQL(db, sql);
            sql = "CREATE UNIQUE INDEX browse_history_index on browse_history (visit_time DESC)";
            SQLiteInstrumentation.execSQL(db, sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs the same statements as onCreate, only when the version rises; the table and index
            // of the older version are kept with their rows.
            if (newVersion > oldVersion) {
                // IF NOT EXISTS makes both statements do nothing when the table and index already
                // exist, so the upgrade does not fail on them.
                String sql = "CREATE TABLE IF NOT EXISTS browse_history" + " (" + "pid TEXT PRIMARY KEY," + "times"
                        + " INTEGER NOT NULL," + "visit_time INTEGER NOT NULL," + "visit_date TEXT NOT NULL)";
                SQLiteInstrumentation.execSQL(db, sql);
                sql = "CREATE UNIQUE INDEX IF NOT EXISTS browse_history_index on browse_history (visit_time DESC)";
                SQLiteInstrumentation.execSQL(db, sql);
            }
        }
    }
}
