/*
 * Runs a prepared Room query on the DAO's database and turns the first row's "usage" column into a
 * UsageTime, or returns null when no row comes back. The cursor is closed even when reading fails,
 * and the query is released when this loader is finalized.
 */
package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class LatestUsageLoader implements Callable<UsageTime> {

    public final RoomSQLiteQuery query;
    public final AppEventDaoImpl source;

    public LatestUsageLoader(AppEventDaoImpl source, RoomSQLiteQuery query) {
        this.source = source;
        this.query = query;
    }

    @Override
    public UsageTime call() {
        UsageTime _result = null;
        final Cursor _cursor = DBUtil.query(source.database, query, false, null);
        try {
            // Throws when the result has no "usage" column; only the first row is ever read.
            final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
            if (_cursor.moveToFirst()) {
                final long tmpUsage;
                tmpUsage = _cursor.getLong(_cursorIndexOfUsage);
                _result = new UsageTime(tmpUsage);
            }
        } finally {
            _cursor.close();
        }
        return _result;
    }
    @Override
    public void finalize() {
        query.release();
    }
}
