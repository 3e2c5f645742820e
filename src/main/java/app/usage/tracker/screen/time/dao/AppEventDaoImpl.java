/*
 * Reads and writes rows of the AppEvent table, each a package name with begin and end values,
 * through Room's prepared statements. Writes go through one insertion adapter inside a
 * transaction, so a row whose packageName and begin match an existing row replaces it. One-shot
 * reads run on the caller's thread: they acquire a pooled query, bind it, map the cursor, then
 * close the cursor and release the query. Stream reads wrap one bound query in a Flowable that
 * re-runs whenever Room reports that AppEvent changed. Usage totals and rankings count only rows
 * with end above zero, and they pick rows by begin alone.
 */
package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each blocking method calls assertNotSuspendingTransaction before it touches the database on the
 * calling thread. The Flowable methods skip that check because their queries run later, inside
 * RxRoom.
 */
public final class AppEventDaoImpl implements UsageMarker {
    /**
     * Shared with the callables AppEventQuery and TotalUsageQuery, which read this field to run
     * their queries.
     */
    public final RoomDatabase database;

    /**
     * Holds one reusable insert statement. Both insert() and insertAll() go through it, so its
     * query text sets the conflict rule for every write.
     */
    public final AppEventInsertionAdapter insertionAdapter;

    public AppEventDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        // INSERT OR REPLACE acts on the primary key (packageName, begin). Inserting a package with
        // begin 1000 and end 0, then again with begin 1000 and end 5000, leaves a single row whose
        // end is 5000.
        this.insertionAdapter = new AppEventInsertionAdapter(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AppEvent` (`id`,`packageName`,`begin`,`end`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppEvent value) {
                // Values are bound in the column order of the query text, at indices 1 to 4. The
                // nullable Integer id becomes SQL NULL instead of failing on unboxing, and a set
                // id is widened to a long for binding.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.id.intValue());
                }
                if (value.packageName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.packageName);
                }
                // begin and end are primitives, so they are always bound as values. An end of 0
                // marks a row that the sums and rankings leave out.
                statement.bindLong(3, value.begin);
                statement.bindLong(4, value.end);
            }
        };
        new EntityDeletionOrUpdateAdapter<AppEvent>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AppEvent` WHERE `packageName` = ? AND `begin` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppEvent value) {
                statement.bindString(1, value.packageName);
                statement.bindLong(2, value.begin);
            }
        };
        new EntityDeletionOrUpdateAdapter<AppEvent>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `AppEvent` SET `id` = ?,`packageName` = ?,`begin` = ?,`end` = ? WHERE `packageName` = ? AND `begin` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppEvent value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.id.intValue());
                }
                statement.bindString(2, value.packageName);
                statement.bindLong(3, value.begin);
                statement.bindLong(4, value.end);
                statement.bindString(5, value.packageName);
                statement.bindLong(6, value.begin);
            }
        };
    }

    @Override
    public void insert(AppEvent event) {
        // Room's check that rejects this blocking call while a suspending transaction is active.
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. It commits only if setTransactionSuccessful is
        // reached; an exception skips that call, so endTransaction rolls back.
        database.beginTransaction();
        try {
            AppEventInsertionAdapter adapter = this.insertionAdapter;
            // The adapter hands out its shared statement, which must go back through release on
            // every path. That includes both failure paths below, which release before rethrowing.
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, event);
            } catch (Throwable t) {
                adapter.release(statement);
                throw t;
            }
            // executeInsert runs the bound INSERT OR REPLACE. The row id it returns is not used.
            FrameworkSQLiteStatement frameworkStatement = (FrameworkSQLiteStatement) statement;
            try {
                frameworkStatement.executeInsert();
            } catch (Throwable t) {
                adapter.release(statement);
                throw t;
            }
            // 释放语句，以便复用
            adapter.release(statement);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<AppEvent> getLatestEventFlowable() {
        // Acquired once and bound to nothing. The same query object serves every re-run of the
        // callable below, so it is released in finalize rather than after each call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppEvent ORDER BY `begin` DESC LIMIT 1 ", 0);
        // RxRoom.createFlowable runs call() on subscribe and again each time the AppEvent table is
        // invalidated, so subscribers receive the newest event after every write.
        return RxRoom.createFlowable(database, false, new String[]{"AppEvent"}, new Callable<AppEvent>() {
            @Override
            public AppEvent call() {
                final RoomDatabase _database = AppEventDaoImpl.this.database;
                // Each run queries afresh on RxRoom's scheduler rather than on the subscriber's
                // thread.
                Cursor _cursor = DBUtil.query(_database, _statement, false, null);
                try {
                    // Columns are found by name, so their order in SELECT * does not matter.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
                    int _cursorIndexOfBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin");
                    int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
                    // Stays null on an empty table. RxRoom builds each emission with
                    // Maybe.fromCallable, so a null result yields no emission for that refresh.
                    AppEvent _result = null;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmpEventId;
                        // isNull is checked before getInt so that a NULL id stays null instead of
                        // turning into a number.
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
                        _result = new AppEvent(_tmpEventId, _tmpPackageName, _tmpBegin, _tmpEnd);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; the query stays bound for the next
                    // invalidation.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public UsageTime getTotalUsage(long from, long to) {
        // SUM without GROUP BY always yields exactly one row, so moveToFirst succeeds and a
        // UsageTime is returned even when no rows match. Rows are picked by begin alone. With from
        // 100 and to 300, a row from 250 to 400 adds 150 in full, while a row from 50 to 150 adds
        // nothing.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ?", 2);
        int _argIndex = 1;
        // Placeholders are 1-based. Index 1 is the lower bound on begin and index 2 the upper
        // bound, and both bounds are inclusive.
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        // maybeCopy is false and no cancellation signal is passed, so the live cursor is returned.
        Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            // This lookup finds the alias usage from the SQL. Renaming one without the other makes
            // getColumnIndexOrThrow throw.
            int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
            UsageTime _result = null;
            if (_cursor.moveToFirst()) {
                final long _tmpUsage;
                _tmpUsage = _cursor.getLong(_cursorIndexOfUsage);
                _result = new UsageTime(_tmpUsage);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to Room's pool, on success and on
            // failure alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public UsageTime getTotalUsageForPackage(long from, long to, String pkgName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ?", 3);
        int _argIndex = 1;
        // A null name binds SQL NULL. Since packageName = NULL is never true, the sum then covers
        // no rows.
        if (pkgName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkgName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        _argIndex = 3;
        _statement.bindLong(_argIndex, to);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        final Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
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
            _statement.release();
        }
    }

    @Override
    public List<AppUsageTime> getUsageRanking(long from, long to, int limit) {
        // Groups the rows by package and sums the closed-session lengths, longest first. With rows
        // A 0–60, A 100–130 and B 10–80 inside the range, A totals 90 and B totals 70, giving [A,
        // B]; a limit of 1 keeps only A.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent " +
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        _argIndex = 3;
        // limit is bound as a long. A limit of 0 returns an empty list, and SQLite treats a
        // negative value as no cap.
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        final Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            // These lookups use the aliases packageName and time from the SELECT.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            // Sized from the row count so the list does not grow while it fills.
            final List<AppUsageTime> _result = new ArrayList<AppUsageTime>(_cursor.getCount());
            // moveToNext starts before the first row, so it visits each row once. An empty range
            // gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final AppUsageTime _item = new AppUsageTime(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppUsageTime> getUsageRankingForPackage(long from, long to, String pkg, int limit) {
        // The same ranking restricted to one package, so the result holds at most one element
        // whatever the limit. A null pkg matches nothing and gives an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ? GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 4);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        _argIndex = 3;
        _statement.bindLong(_argIndex, to);
        _argIndex = 4;
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        final Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final List<AppUsageTime> _result = new ArrayList<AppUsageTime>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageTime _item = new AppUsageTime(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<List<AppUsageTime>> observeUsageRanking(long from, long to, int limit) {
        // from, to and limit are bound once here. Every re-run after an AppEvent change reuses
        // these bounds, so a moving window needs a new Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent "+
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        // The callable reads database straight from the enclosing instance. Like the other stream
        // queries, it closes its cursor on each run but keeps the query for the next one.
        return RxRoom.createFlowable(database, false, new String[]{"AppEvent"}, new Callable<List<AppUsageTime>>() {
            @Override
            public List<AppUsageTime> call() {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
                    int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    List<AppUsageTime> _result = new ArrayList<AppUsageTime>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        AppUsageTime _item = new AppUsageTime(_cursor.getString(_cursorIndexOfPackageName),
                                _cursor.getLong(_cursorIndexOfTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<PackageUsage> getUsageCountRanking(long from, long to, int limit) {
        // Counts rows per package, not time. With three closed rows for A and one for B in range,
        // the result is A 3 then B 1. COUNT(packageName) counts every row because the column is
        // NOT NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `packageName`, COUNT(`packageName`) as times FROM AppEvent " +
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `times` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        final Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
            final List<PackageUsage> _result = new ArrayList<PackageUsage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PackageUsage _item = new PackageUsage(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTimes));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PackageUsage> getUsageCountRankingForPackage(long from, long to, String pkg, int limit) {
        // Returns at most one element, holding how many closed rows of pkg begin within [from,
        // to].
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `packageName`, COUNT(`packageName`) as times FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ? GROUP BY `packageName` ORDER BY `times` DESC LIMIT ?", 4);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        _argIndex = 3;
        _statement.bindLong(_argIndex, to);
        _argIndex = 4;
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final RoomDatabase _database = this.database;
        final Cursor _cursor = DBUtil.query(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
            final List<PackageUsage> _result = new ArrayList<PackageUsage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PackageUsage _item = new PackageUsage(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTimes));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<AppEvent> events) {
        database.assertNotSuspendingTransaction();
        // One transaction covers the whole list. A failure on any element rolls back the elements
        // already written, and an empty list commits nothing.
        database.beginTransaction();
        try {
            // The adapter acquires its shared statement once, binds and executes it for each
            // element, then releases it. A later element with the same (packageName, begin)
            // replaces an earlier one.
            insertionAdapter.insert(events);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public AppEvent getLast() {
        // The stored event with the latest begin; an empty table gives null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppEvent ORDER BY `begin` DESC LIMIT 1", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // LIMIT 1 leaves readEvents at most one element, so index 0 or null is the whole
            // answer.
            final List<AppEvent> _result = readEvents(_cursor);
            return _result.isEmpty() ? null : _result.get(0);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppEvent> getEventsForTypes(long from, long to, String pkg) {
        // One package's events whose begin lies in [from, to], latest first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppEvent WHERE `packageName` = ? AND `begin` >= ? AND `begin` <= ? ORDER BY `begin` DESC", 3);
        // Unlike the sums, this query has no end filter, so an event that is still open, with end
        // 0, is included.
        _statement.bindString(1, pkg);
        _statement.bindLong(2, from);
        _statement.bindLong(3, to);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return readEvents(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Flowable<List<AppEvent>> getTimelineEventsFlowable() {
        // Closed sessions and screen markers, latest first; rows with end 0 are still open.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppEvent WHERE `end` > 0 ORDER BY `begin` DESC", 0);
        // AppEventQuery maps each row to an AppEvent and holds this query until it is finalized.
        return RxRoom.createFlowable(database, false, new String[]{"AppEvent"}, new AppEventQuery(this, _statement));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Flowable<UsageTime> usageQuery(long from, long to) {
        // The stream form of getTotalUsage.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ?", 2);
        // The bounds are fixed when the Flowable is built. Each emission re-sums the same window
        // after any AppEvent change.
        _statement.bindLong(1, from);
        _statement.bindLong(2, to);
        // TotalUsageQuery always produces a UsageTime, because the aggregate returns one row.
        return RxRoom.createFlowable(database, false, new String[]{"AppEvent"}, new TotalUsageQuery(this, _statement));
    }

    @Override
    public Flowable<UsageTime> getUsage(long from, long to, String pkgName) {
        // The stream form of getTotalUsageForPackage.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ?", 3);
        if (pkgName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, pkgName);
        }
        // As in usageQuery, the package name and the window are fixed when the Flowable is built
        // and are reused on every refresh.
        _statement.bindLong(2, from);
        _statement.bindLong(3, to);
        return RxRoom.createFlowable(database, false, new String[]{"AppEvent"}, new LatestUsageLoader(this, _statement));
    }

    /**
     * Resolves the column indices by name once, before the loop, then builds one AppEvent per row
     * in the cursor's order. The callers set that order with ORDER BY begin DESC.
     */
    private static List<AppEvent> readEvents(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin");
        final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
        final List<AppEvent> _result = new ArrayList<AppEvent>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // isNull is checked first so that a NULL id becomes null rather than a number.
            final Integer _tmpEventId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
            _result.add(new AppEvent(_tmpEventId, _cursor.getString(_cursorIndexOfPackageName),
                    _cursor.getLong(_cursorIndexOfBegin), _cursor.getLong(_cursorIndexOfEnd)));
        }
        return _result;
    }

    /**
     * The insertion adapter with bind reachable from insert(), which binds and executes the shared
     * statement itself.
     */
    public abstract static class AppEventInsertionAdapter extends EntityInsertionAdapter<AppEvent> {
        public AppEventInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        /**
         * Anonymous subclasses must supply bind here, and they also provide createQuery.
         */
        @Override
        public abstract void bind(SupportSQLiteStatement statement, AppEvent value);
    }
}
