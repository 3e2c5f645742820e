/*
 * Serves as the callable behind usageQuery's Flowable. Each call re-runs the stored sum and wraps
 * its single value in a UsageTime. The cursor is closed every time, while the query is released
 * only in finalize.
 */
package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class TotalUsageQuery implements Callable {

    public final AppEventDaoImpl dao;
    public final RoomSQLiteQuery sqlQuery;

    public TotalUsageQuery(AppEventDaoImpl dao, RoomSQLiteQuery sqlQuery) {
        this.dao = dao;
        this.sqlQuery = sqlQuery;
    }

    @Override
    public Object call() {
        final Cursor _cursor = DBUtil.query(dao.database, sqlQuery, false, null);
        try {
            final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
            final UsageTime _result;
            // An aggregate without GROUP BY always returns one row, so this branch is the one
            // taken.
            if (_cursor.moveToFirst()) {
                final long _tmpUsage;
                _tmpUsage = _cursor.getLong(_cursorIndexOfUsage);
                _result = new UsageTime(_tmpUsage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        sqlQuery.release();
    }
}
