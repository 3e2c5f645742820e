package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import j.b.a.o_2;

import java.util.concurrent.Callable;

/**
 * Reads a single usage value. Returns null when the query yields no rows, and reads only the first
 * row when there are several.
 */
public class LatestUsageLoader implements Callable<UsageTime> {

    public final j.r.j_2 query;
    public final AppEventDaoImpl source;

    public LatestUsageLoader(AppEventDaoImpl source, j.r.j_2 query) {
        this.source = source;
        this.query = query;
    }

    @Override
    public UsageTime call() {
        UsageTime _result = null;
        final Cursor _cursor = j.r.r.b.a(source.database, query, false, null);
        try {
            final int _cursorIndexOfUsage = o_2.i.a(_cursor, "usage");
            if (_cursor.moveToFirst()) {
                final long tmpUsage;
                tmpUsage = _cursor.getLong(_cursorIndexOfUsage);
                _result = new UsageTime(tmpUsage);
            }
        } finally {
            // Runs even if reading throws, so the cursor is closed on every path.
            _cursor.close();
        }
        return _result;
    }
    @Override
    public void finalize() {
        query.b();
    }
}
