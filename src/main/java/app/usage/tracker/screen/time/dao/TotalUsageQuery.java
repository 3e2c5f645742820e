package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import j.b.a.o_2;

import java.util.concurrent.Callable;

/**
 * Reads the usage column of the first row, or returns null when there are no rows. The query is
 * released in finalize rather than after call(), so repeated calls can reuse it.
 */
public class TotalUsageQuery implements Callable {

    public final AppEventDaoImpl dao;
    public final j.r.j_2 sqlQuery;

    public TotalUsageQuery(AppEventDaoImpl dao, j.r.j_2 sqlQuery) {
        this.dao = dao;
        this.sqlQuery = sqlQuery;
    }

    @Override
    public Object call() {
        final Cursor _cursor = j.r.r.b.a(dao.database, sqlQuery, false, null);
        try {
            final int _cursorIndexOfUsage = o_2.i.a(_cursor, "usage");
            final UsageTime _result;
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
        sqlQuery.b();
    }
}
