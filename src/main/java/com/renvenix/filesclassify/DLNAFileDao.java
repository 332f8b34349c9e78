/*
 * Stores and reads file records in a local SQLite table, where each row holds a device UUID, a
 * DLNA type, file metadata and the time it was recorded. The public fields act as shared query
 * state. deviceUUID scopes every method except removeAllRecordInfo, which takes its UUID as an
 * argument. dlnaType filters the typed listings, sortFiled and sortOrder are spliced into ORDER BY
 * clauses, and total, fileIndex and requestDateStr drive paged reads. Each method sets up
 * DatabaseManager with this DAO's helper, takes a database, and calls closeDatabase in a finally
 * block once a database was obtained; read methods map each cursor row to a DLNAFileDBInfo the
 * same way.
 */
package com.renvenix.filesclassify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvenix.bean.FileInfo;
import com.renvenix.utils.UtilTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Query parameters live in instance fields rather than method arguments, so callers set
 * deviceUUID, dlnaType and the sort fields before reading, and each read uses whatever values the
 * fields hold at call time.
 */
public class DLNAFileDao {

    private static final String TAG = "DLNAFileDao";
    /**
     * Row count for the current paged listing, set only when getDlnaFileDBInfoListWithStartIndex
     * is called with startIndex 0.
     */
    public int total;
    /**
     * Row offset used as the LIMIT start for the next page; it is reset to 0 on the first page but
     * never advanced here, so the caller must increase it between pages.
     */
    public int fileIndex;
    /**
     * Filter value concatenated as a number into the typed listing queries, not bound as a
     * parameter.
     */
    public int dlnaType;
    DLNAOpenHelper mHelper;
    /**
     * Cutoff for paging: rows are listed only if their recordTime string compares below it, so
     * rows recorded after the first page was requested stay out of later pages.
     */
    public String requestDateStr;
    /**
     * An empty value makes several methods return null, false or nothing before touching the
     * database.
     */
    public String deviceUUID;
    /**
     * Column name spliced unquoted into ORDER BY with NOCASE collation; it defaults to fileName.
     */
    public String sortFiled;
    /**
     * Expected to be SortOrderASC or SortOrderDESC and appended after the collation; it defaults
     * to DESC.
     */
    public String sortOrder;
    /**
     * Table and column names shared by every statement below; they are mutable statics, so
     * changing one changes it for all instances.
     */
    public static String DLNADBTableNameKey = "dlnafile";
    public static String DLNADBDlnaTypeKey = "dlnaType";
    public static String DLNADBFileNameKey = "fileName";
    public static String DLNADBFilePathKey = "filePath";
    public static String DLNADBFileTimeKey = "fileTime";
    public static String DLNADBFileTypeKey = "fileType";
    public static String DLNADBFileSizeKey = "fileSize";
    public static String DLNADBRecordTimeKey = "recordTime";
    public static String DLNADBDeviceUUIDKey = "deviceUUID";

    public static String SortOrderASC = "ASC";
    public static String SortOrderDESC = "DESC";

    /**
     * Starts with name-descending order, a cutoff at the creation time and the literal UUID
     * "uuid", so callers working with a real device must overwrite deviceUUID before querying.
     */
    public DLNAFileDao(Context context) {
        this.sortFiled = DLNADBFileNameKey;
        this.sortOrder = SortOrderDESC;
        this.requestDateStr = UtilTools.dateFormat(new Date());
        this.deviceUUID = "uuid";
        this.mHelper = new DLNAOpenHelper(context);
        Log.d(TAG, "DLNAFileDao context" + context);
    }

    /**
     * 得到所有文件信息。
     *
     * @return List<DLNAFileDBInfo>
     */
    public List<DLNAFileDBInfo> getAllDBInfoList() {
        SQLiteDatabase db = null;
        try {
            // Every method makes this call before getInstance, so none relies on another method
            // having run first.
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            Log.d(TAG, "getAllDBInfoList db" + db);
            // Lists every row for deviceUUID regardless of dlnaType or record time, in whatever
            // order SQLite returns them since no ORDER BY is given.
            String selectionStatement = DLNADBDeviceUUIDKey + "=?";
            Cursor cursor = db.query(DLNADBTableNameKey, null, selectionStatement, new String[]{this.deviceUUID}
                    , null, null, null);
            List<DLNAFileDBInfo> returnList = new ArrayList<>();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DLNAFileDBInfo info = new DLNAFileDBInfo();
                    info.fileName = cursor.getString(cursor.getColumnIndex(DLNADBFileNameKey));
                    info.filePath = cursor.getString(cursor.getColumnIndex(DLNADBFilePathKey));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(DLNADBFileSizeKey));
                    info.fileTime = cursor.getString(cursor.getColumnIndex(DLNADBFileTimeKey));
                    info.fileType = cursor.getString(cursor.getColumnIndex(DLNADBFileTypeKey));
                    // dlnaType is read as text and parsed; a null or non-numeric value would throw
                    // NumberFormatException and abort the whole read.
                    info.dlnaType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DLNADBDlnaTypeKey)));
                    returnList.add(info);
                }
            }
            return returnList;
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns one page of rows for the current dlnaType and deviceUUID, sorted by the sort fields,
     * or null when deviceUUID is empty.
     */
    public List<DLNAFileDBInfo> getDlnaFileDBInfoListWithStartIndex(
            int startIndex, int count) {
        if (this.deviceUUID.length() == 0) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            // A zero start index begins a new listing: it refreshes the cutoff, counts the
            // matching rows into total and resets fileIndex. Any other value reuses the previous
            // cutoff, so later pages see the same set of rows as the first.
            if (startIndex == 0) {
                this.requestDateStr = UtilTools.dateFormat(new Date());
                String sqlcount = "select count(*) " + " from " + DLNADBTableNameKey + " where" +
                        " " + DLNADBDlnaTypeKey + "=" + this.dlnaType + " and " +
                        DLNADBDeviceUUIDKey + "=?" + " and " +
                        DLNADBRecordTimeKey + "<?";
                // The count uses the same type, device and cutoff filters as the page query below,
                // so total equals the number of rows that paging can return.
                cursor = db.rawQuery(sqlcount, new String[]{this.deviceUUID, this.requestDateStr});
                while (cursor.moveToNext()) {
                    this.total = cursor.getInt(0);
                }
                cursor.close();
                this.fileIndex = 0;
            }
            // The offset comes from fileIndex, not from startIndex; for example, fileIndex 20 and
            // count 10 give "limit 20,10", which yields the 21st to 30th matching rows in sort
            // order.
            String selectStatement = "select * from " + DLNADBTableNameKey + " where" +
                    " " + DLNADBDlnaTypeKey + "=" + this.dlnaType + " and" + " " +
                    DLNADBDeviceUUIDKey + "=?" + " and " +
                    DLNADBRecordTimeKey + "<?" + " " +
                    "order by " + this.sortFiled +
                    " COLLATE" +
                    " NOCASE " + this.sortOrder + " limit " + this.fileIndex +
                    "," + count;

            cursor = db.rawQuery(selectStatement, new String[]{this.deviceUUID, this.requestDateStr});
            List<DLNAFileDBInfo> returnList = new ArrayList<>();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DLNAFileDBInfo info = new DLNAFileDBInfo();
                    info.fileName = cursor.getString(cursor.getColumnIndex(DLNADBFileNameKey));
                    info.filePath = cursor.getString(cursor.getColumnIndex(DLNADBFilePathKey));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(DLNADBFileSizeKey));
                    info.fileTime = cursor.getString(cursor.getColumnIndex(DLNADBFileTimeKey));
                    info.fileType = cursor.getString(cursor.getColumnIndex(DLNADBFileTypeKey));
                    info.dlnaType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DLNADBDlnaTypeKey)));
                    returnList.add(info);
                }
            }
            return returnList;

        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same type and device filters as the paged query but no record-time cutoff or limit,
     * so it returns every row of the current dlnaType for deviceUUID.
     */
    public List<DLNAFileDBInfo> getDlnaFileDBInfoList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DLNAFileDBInfo> returnList = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            // COLLATE NOCASE makes the sort ignore ASCII letter case, so "apple" and "Apple" are
            // ordered as equal.
            String sql = "select * from " + DLNADBTableNameKey + " where " +
                    DLNADBDlnaTypeKey + "=" + this.dlnaType +
                    " and " + DLNADBDeviceUUIDKey + "=?" + " order" +
                    " by " + this.sortFiled + " COLLATE NOCASE " + this.sortOrder;
            cursor = db.rawQuery(sql, new String[]{this.deviceUUID});
            returnList = new ArrayList<>();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DLNAFileDBInfo info = new DLNAFileDBInfo();
                    info.fileName = cursor.getString(cursor.getColumnIndex(DLNADBFileNameKey));
                    info.filePath = cursor.getString(cursor.getColumnIndex(DLNADBFilePathKey));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(DLNADBFileSizeKey));
                    info.fileTime = cursor.getString(cursor.getColumnIndex(DLNADBFileTimeKey));
                    info.fileType = cursor.getString(cursor.getColumnIndex(DLNADBFileTypeKey));
                    info.dlnaType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DLNADBDlnaTypeKey)));
                    returnList.add(info);
                }
            }

        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    public List<DLNAFileDBInfo> getSearchDBInfoList(String fileName, String searchPath,
                                                    int type) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DLNAFileDBInfo> returnList = null;
        try {
            // Forces a trailing slash so the path pattern matches only that folder segment; for
            // example, "/movies" becomes "/movies/" and the pattern "%/movies/%", which does not
            // match "/movies2/a.mp4".
            if (!searchPath.substring(searchPath.length() - 1).equals("/")) {
                searchPath = searchPath.concat("/");
            }
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sql = "select * from " + DLNADBTableNameKey + " where " +
                    DLNADBDeviceUUIDKey + " = ?" +
                    " and " + DLNADBFileNameKey + " like ?" +
                    " and " + DLNADBFilePathKey + " like ?" +
                    " order by " + this.sortFiled + " COLLATE NOCASE " + this.sortOrder;
            // Both LIKE patterns wrap the input in %, giving substring matches; % or _ inside
            // fileName are not escaped, so they act as wildcards.
            cursor = db.rawQuery(sql, new String[]{this.deviceUUID, "%" + fileName + "%", "%" + searchPath + "%"});
            returnList = new ArrayList<>();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DLNAFileDBInfo info = new DLNAFileDBInfo();
                    info.fileName = cursor.getString(cursor.getColumnIndex(DLNADBFileNameKey));
                    info.filePath = cursor.getString(cursor.getColumnIndex(DLNADBFilePathKey));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(DLNADBFileSizeKey));
                    info.fileTime = cursor.getString(cursor.getColumnIndex(DLNADBFileTimeKey));
                    info.fileType = cursor.getString(cursor.getColumnIndex(DLNADBFileTypeKey));
                    info.dlnaType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DLNADBDlnaTypeKey)));
                    returnList.add(info);
                }
            }

        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    /**
     * Inserts a new row for fileInfo under deviceUUID, stamped with the current time; it returns
     * false for an empty UUID, a null fileInfo or a failed insert.
     */
    public boolean addRecordWithFileInfo(FileInfo fileInfo) {
        SQLiteDatabase db = null;
        try {
            if (this.deviceUUID.length() == 0) {
                return false;
            }
            if (fileInfo == null) {
                return false;
            }
            DLNAFileDBInfo info = new DLNAFileDBInfo();
            // The stored metadata, dlnaType included, comes from DLNAFileDBInfo.initWithFileInfo
            // rather than from this DAO's dlnaType field.
            info.initWithFileInfo(fileInfo);
            String dateString = UtilTools.dateFormat(new Date());
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DLNADBDlnaTypeKey, info.dlnaType);
            values.put(DLNADBFileNameKey, info.fileName);
            values.put(DLNADBFilePathKey, info.filePath);
            values.put(DLNADBFileTimeKey, info.fileTime);
            values.put(DLNADBFileTypeKey, info.fileType);
            values.put(DLNADBFileSizeKey, info.fileSize);
            // The paged listing compares this stamp against its cutoff, so a row added after a
            // first-page request stays hidden until the next call with startIndex 0.
            values.put(DLNADBRecordTimeKey, dateString);
            values.put(DLNADBDeviceUUIDKey, this.deviceUUID);
            // SQLiteDatabase.insert reports failure as -1 instead of throwing; this method does
            // not check whether a row with the same path already exists.
            long returnValue = db.insert(DLNADBTableNameKey, null, values);
            if (returnValue != -1) {
                Log.d(TAG, "addRecordWithFileInfo File insert success！");
                return true;
            } else {
                Log.d(TAG, "addRecordWithFileInfo File insert failed！");
                return false;
            }

        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Rewrites the row whose stored path equals filePath using fileInfo's values, so the new
     * filePath may differ and rename the record; dlnaType stays as stored and recordTime is
     * refreshed.
     */
    public boolean updateRecordForFilePath(String filePath,
                                           FileInfo fileInfo) {
        SQLiteDatabase db = null;

        try {
            if (this.deviceUUID.length() == 0) {
                return false;
            }
            if (fileInfo == null) {
                return false;
            }
            DLNAFileDBInfo info = new DLNAFileDBInfo();
            info.initWithFileInfo(fileInfo);
            String dateString = UtilTools.dateFormat(new Date());
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DLNADBFileNameKey, info.fileName);
            values.put(DLNADBFilePathKey, info.filePath);
            values.put(DLNADBFileSizeKey, info.fileSize);
            values.put(DLNADBFileTimeKey, info.fileTime);
            values.put(DLNADBFileTypeKey, info.fileType);
            values.put(DLNADBRecordTimeKey, dateString);
            values.put(DLNADBDeviceUUIDKey, this.deviceUUID);

            // Matches on the old path and the current device only, leaving the same path under
            // other devices untouched.
            String whereSql = DLNADBFilePathKey + "=?" + " and " + DLNADBDeviceUUIDKey + "=?";
            long effected = db.update(DLNADBTableNameKey, values, whereSql, new String[]{filePath, this.deviceUUID});
            if (effected != -1) {
                Log.d(TAG, "updateRecordForFilePath File update success！");
                return true;
            } else {
                Log.d(TAG, "updateRecordForFilePath File update failed！");
                return false;
            }
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Returns true only if at least one row with this exact path and deviceUUID was deleted; an
     * empty deviceUUID is not rejected first, unlike in the add and update methods.
     */
    public boolean removeRecordForFilePath(String filePath) {
        SQLiteDatabase db = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getWritableDatabase();
            String whereSql = DLNADBFilePathKey + "=?" + " and " + DLNADBDeviceUUIDKey + "=?";
            long effected = db.delete(DLNADBTableNameKey, whereSql,
                    new String[]{filePath, this.deviceUUID});
            if (effected != 0) {
                Log.d(TAG, "removeRecordForFilePath File delete success！");
                return true;
            } else {
                Log.d(TAG, "removeRecordForFilePath File delete failed！");
                return false;
            }
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Deletes every row of the given UUID whatever its dlnaType, using the argument rather than
     * the deviceUUID field; false means no rows matched.
     */
    public boolean removeAllRecordInfo(String deviceUUID) {
        SQLiteDatabase db = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getWritableDatabase();
            String whereSql = DLNADBDeviceUUIDKey + "=?";
            long effected2 = db.delete(DLNADBTableNameKey, whereSql,
                    new String[]{deviceUUID});
            if (effected2 != 0) {
                Log.d(TAG, "removeAllRecordInfo File remove success！");
                return true;
            } else {
                Log.d(TAG, "removeAllRecordInfo File remove failed！");
                return false;
            }

        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Deletes every row stored under dirPath for deviceUUID, but not a row whose path is dirPath
     * itself.
     */
    public void removeRecordForDir(String dirPath) {
        if (this.deviceUUID.length() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            // Wildcards are escaped with a backslash before "/%" is added, so the directory part
            // matches literally; for example, "/a_b" becomes "/a\_b/%", which matches "/a_b/x.mp4"
            // but neither "/aXb/x.mp4" nor "/a_b".
            dirPath = dirPath.replace("%", "\\%");
            dirPath = dirPath.replace("_", "\\_");
            dirPath = dirPath.concat("/%");
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            // The escape clause tells SQLite that a backslash marks the escaped % and _ added
            // above.
            String sql = "delete from " + DLNADBTableNameKey + " where " +
                    DLNADBDeviceUUIDKey +
                    "=?" + " and " +
                    DLNADBFilePathKey + " like ?" + " escape '\\'";
            db.execSQL(sql, new Object[]{this.deviceUUID, dirPath});
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Replaces filePath with desDir on rows whose path equals srcDir exactly. Files nested under
     * srcDir keep their paths, and no other column, recordTime included, changes.
     */
    public boolean updateRecordForSrcDir(String srcDir,
                                         String desDir) {
        SQLiteDatabase db = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            ContentValues values = new ContentValues();
            // Literal column name with the same value as DLNADBFilePathKey.
            values.put("filePath", desDir);
            String whereSql = DLNADBFilePathKey + "=?" + " and " + DLNADBDeviceUUIDKey + " =?";
            long effected = db.update(DLNADBTableNameKey, values, whereSql,
                    new String[]{srcDir, this.deviceUUID});
            if (effected != -1) {
                Log.d(TAG, "updateRecordForSrcDir File update success！");
                return true;
            } else {
                Log.d(TAG, "updateRecordForSrcDir File update failed！");
                return false;
            }
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Returns the rows whose path equals filePath for deviceUUID, unsorted. An empty list means no
     * match, and the result is a list because the query does not limit matches to one.
     */
    public List<DLNAFileDBInfo> queryFile(String filePath) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseManager.initializeInstance(mHelper);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String selection = DLNADBDeviceUUIDKey + "=?" + " and " + DLNADBFilePathKey + "=?";
            cursor = db.query(DLNADBTableNameKey, null, selection,
                    new String[]{this.deviceUUID, filePath}, null, null, null);
            List<DLNAFileDBInfo> returnList = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DLNAFileDBInfo info = new DLNAFileDBInfo();
                    info.fileName = cursor.getString(cursor.getColumnIndex(DLNADBFileNameKey));
                    info.filePath = cursor.getString(cursor.getColumnIndex(DLNADBFilePathKey));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(DLNADBFileSizeKey));
                    info.fileTime = cursor.getString(cursor.getColumnIndex(DLNADBFileTimeKey));
                    info.fileType = cursor.getString(cursor.getColumnIndex(DLNADBFileTypeKey));
                    info.dlnaType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DLNADBDlnaTypeKey)));
                    returnList.add(info);
                }
            }
            return returnList;
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
