/*
 * Serves as the callable behind the timeline Flowable. Each call runs the stored query against the
 * DAO's database and turns every row into an AppEvent, returning the list as a raw Object. The
 * query is bound once by its creator and reused across calls, so each run closes only its cursor
 * and leaves the query to finalize.
 */
package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AppEventQuery implements Callable {

    public final AppEventDaoImpl dao;
    public final RoomSQLiteQuery sqlQuery;

    public AppEventQuery(AppEventDaoImpl dao, RoomSQLiteQuery sqlQuery) {
        this.dao = dao;
        this.sqlQuery = sqlQuery;
    }

    @Override
    public Object call() {
        final Cursor _cursor = DBUtil.query(dao.database, sqlQuery, false, null);
        try {
            // Columns are found by name, so their order in SELECT * does not matter.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final List<AppEvent> _result = new ArrayList<AppEvent>(_cursor.getCount());
            // No matching rows give an empty list, which is still emitted.
            while (_cursor.moveToNext()) {
                final AppEvent _item;
                final Integer _tmpEventId;
                // isNull guards the nullable id so that a NULL stays null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpEventId = null;
                } else {
                    _tmpEventId = _cursor.getInt(_cursorIndexOfId);
                }
                final java.lang.String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpBegin;
                _tmpBegin = _cursor.getLong(_cursorIndexOfBegin);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _item = new AppEvent(_tmpEventId, _tmpPackageName, _tmpBegin, _tmpEnd);
                _result.add(_item);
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
