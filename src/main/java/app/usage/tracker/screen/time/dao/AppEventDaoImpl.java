package app.usage.tracker.screen.time.dao;

import android.database.Cursor;

import j.b.a.o_2;
import j.r.l_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO over AppEvent. Blocking reads release their statement in finally. Observable reads release
 * it in the callable's finalize instead, because call() may run more than once on the same
 * statement.
 */
public final class AppEventDaoImpl implements UsageMarker {
    public final j.r.h database;

    public final j.r.c_2<AppEvent> insertionAdapter;

    public AppEventDaoImpl(j.r.h database) {
        super();
        this.database = database;
        this.insertionAdapter = new j.r.c_2<AppEvent>(database) {
            @Override
            public String c() {
                // OR REPLACE means a new row with an existing (packageName, begin) overwrites the
                // old row, including end. Re-recording the same start therefore updates a row
                // instead of adding one.
                return "INSERT OR REPLACE INTO `AppEvent` (`id`,`packageName`,`begin`,`end`) VALUES (?,?,?,?)";
            }

            @Override
            public void a(j.t.a.f statement, AppEvent value) {
                // Placeholders 1 to 4 follow the column order id, packageName, begin, end, and
                // this binding must keep that order. A null id is bound as NULL, which id allows
                // because it is not part of the key.
                if (value.getEventId() == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.getEventId().intValue());
                }
                // A null packageName is bound as NULL. Because the column is NOT NULL with no
                // default, the insert then fails when it executes.
                if (value.packageName == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.packageName);
                }
                statement.a(3, value.begin);
                statement.a(4, value.end);
            }
        };
        new j.r.b<AppEvent>(database) {
            @Override
            public String c() {
                return "DELETE FROM `AppEvent` WHERE `packageName` = ? AND `begin` = ?";
            }
        };
        new j.r.b<AppEvent>(database) {
            @Override
            public String c() {
                return "UPDATE OR ABORT `AppEvent` SET `id` = ?,`packageName` = ?,`begin` = ?,`end` = ? WHERE `packageName` = ? AND `begin` = ?";
            }
        };
    }

    /**
     * database.m() is reached only when binding and executing both succeed. database.e() runs on
     * every path.
     */
    public void insert(AppEvent event) {
        database.b();
        database.c();
        try {
            j.r.c_2<AppEvent> adapter = this.insertionAdapter;
            j.t.a.f statement = adapter.a();
            try {
                adapter.a(statement, event);
            } catch (Throwable t) {
                // Both failure paths hand the statement back to the adapter before rethrowing, so
                // a bind or execute error does not skip that step.
                adapter.a(statement);
                throw t;
            }
            j.t.a.g.f frameworkStatement = (j.t.a.g.f) statement;
            try {
                frameworkStatement.a();
            } catch (Throwable t) {
                adapter.a(statement);
                throw t;
            }
            // 释放语句，以便复用
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            database.m();
        } finally {
            database.e();
        }
    }

    public m.a.c_2<AppEvent> observeLatestEvent() {
        // Takes no arguments. ORDER BY begin DESC with LIMIT 1 picks the event with the latest
        // begin across all packages.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT * FROM AppEvent ORDER BY `begin` DESC LIMIT 1 ", 0);
        return l_2.a(database, false, new String[]{"AppEvent"}, new Callable<AppEvent>() {
            @Override
            public AppEvent call() {
                final j.r.h _database = AppEventDaoImpl.this.database;
                Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
                try {
                    int _cursorIndexOfId = o_2.i.a(_cursor, "id");
                    int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
                    int _cursorIndexOfBegin = o_2.i.a(_cursor, "begin");
                    int _cursorIndexOfEnd = o_2.i.a(_cursor, "end");
                    // An empty table produces null, not an event.
                    AppEvent _result = null;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmpEventId;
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
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.b();
            }
        });
    }

    public UsageTime getTotalUsage(long from, long to) {
        // Rows with end <= 0 are excluded. Both bounds are inclusive and apply only to begin, so a
        // session is counted in full even if it ends after to. Example: begin 100, end 160, to 100
        // adds 60.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ?", 2);
        int _argIndex = 1;
        _statement.a(_argIndex, from);
        _argIndex = 2;
        _statement.a(_argIndex, to);
        database.b();
        final j.r.h _database = this.database;
        Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
        try {
            int _cursorIndexOfUsage = o_2.i.a(_cursor, "usage");
            UsageTime _result = null;
            // SUM with no GROUP BY returns one row even when nothing matches, with NULL in usage.
            // So this branch runs for an empty range too.
            if (_cursor.moveToFirst()) {
                final long _tmpUsage;
                _tmpUsage = _cursor.getLong(_cursorIndexOfUsage);
                _result = new UsageTime(_tmpUsage);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    public UsageTime getTotalUsageForPackage(long from, long to, String pkgName) {
        final j.r.j_2 _statement = j.r.j_2.a("SELECT SUM(`end` - `begin`) as usage FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ?", 3);
        int _argIndex = 1;
        // A null package is bound as NULL. Since packageName = NULL is never true in SQL, no rows
        // match.
        if (pkgName == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, pkgName);
        }
        _argIndex = 2;
        _statement.a(_argIndex, from);
        _argIndex = 3;
        _statement.a(_argIndex, to);
        database.b();
        final j.r.h _database = this.database;
        final Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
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
            _statement.b();
        }
    }

    public List<AppUsageTime> getUsageRanking(long from, long to, int limit) {
        // Results are grouped per package with the largest total first, and limit caps packages,
        // not events. In SQLite a negative limit means no cap.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent " +
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.a(_argIndex, from);
        _argIndex = 2;
        _statement.a(_argIndex, to);
        _argIndex = 3;
        _statement.a(_argIndex, limit);
        database.b();
        final j.r.h _database = this.database;
        final Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
            final int _cursorIndexOfTime = o_2.i.a(_cursor, "time");
            // Initial capacity comes from the row count, which is at most limit.
            final List<AppUsageTime> _result = new ArrayList<AppUsageTime>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageTime _item = new AppUsageTime(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    public List<AppUsageTime> getUsageRankingForPackage(long from, long to, String pkg, int limit) {
        // Because of the single-package filter and the GROUP BY, the list has at most one entry
        // whatever limit is.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ? GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 4);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.a(_argIndex, from);
        _argIndex = 3;
        _statement.a(_argIndex, to);
        _argIndex = 4;
        _statement.a(_argIndex, limit);
        database.b();
        final j.r.h _database = this.database;
        final Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
            final int _cursorIndexOfTime = o_2.i.a(_cursor, "time");
            final List<AppUsageTime> _result = new ArrayList<AppUsageTime>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageTime _item = new AppUsageTime(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    public m.a.c_2<List<AppUsageTime>> observeUsageRanking(long from, long to, int limit) {
        // Arguments are bound once here, so every later run of call() reuses the same from, to and
        // limit.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT `packageName`, SUM(`end` - `begin`) as time FROM AppEvent "+
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `time` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.a(_argIndex, from);
        _argIndex = 2;
        _statement.a(_argIndex, to);
        _argIndex = 3;
        _statement.a(_argIndex, limit);
        return l_2.a(database, false, new String[]{"AppEvent"}, new Callable<List<AppUsageTime>>() {
            @Override
            public List<AppUsageTime> call() {
                Cursor _cursor = j.r.r.b.a(database, _statement, false, null);
                try {
                    int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
                    int _cursorIndexOfTime = o_2.i.a(_cursor, "time");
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
                _statement.b();
            }
        });
    }

    public List<AppUsageCount> getUsageCountRanking(long from, long to, int limit) {
        // COUNT gives the number of recorded rows per package, not duration. Packages with equal
        // times come back in no defined order.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT `packageName`, COUNT(`packageName`) as times FROM AppEvent " +
                " WHERE `end` > 0 AND `begin` >= ? AND `begin` <= ? " +
                "GROUP BY `packageName` ORDER BY `times` DESC LIMIT ?", 3);
        int _argIndex = 1;
        _statement.a(_argIndex, from);
        _argIndex = 2;
        _statement.a(_argIndex, to);
        _argIndex = 3;
        _statement.a(_argIndex, limit);
        database.b();
        final j.r.h _database = this.database;
        final Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
            final int _cursorIndexOfTimes = o_2.i.a(_cursor, "times");
            final List<AppUsageCount> _result = new ArrayList<AppUsageCount>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageCount _item = new AppUsageCount(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTimes));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    public List<AppUsageCount> getUsageCountRankingForPackage(long from, long to, String pkg, int limit) {
        // The single-package filter means at most one entry comes back, whatever limit is.
        final j.r.j_2 _statement = j.r.j_2.a("SELECT `packageName`, COUNT(`packageName`) as times FROM AppEvent WHERE `packageName` = ? AND `end` > 0 AND `begin` >= ? AND `begin` <= ? GROUP BY `packageName` ORDER BY `times` DESC LIMIT ?", 4);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.a(_argIndex, from);
        _argIndex = 3;
        _statement.a(_argIndex, to);
        _argIndex = 4;
        _statement.a(_argIndex, limit);
        database.b();
        final j.r.h _database = this.database;
        final Cursor _cursor = j.r.r.b.a(_database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = o_2.i.a(_cursor, "packageName");
            final int _cursorIndexOfTimes = o_2.i.a(_cursor, "times");
            final List<AppUsageCount> _result = new ArrayList<AppUsageCount>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageCount _item = new AppUsageCount(_cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getLong(_cursorIndexOfTimes));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
