package app.usage.tracker.screen.time.model;

import android.content.Context;
import android.database.Cursor;

import app.usage.tracker.screen.time.dao.AppEventDaoImpl;
import app.usage.tracker.screen.time.dao.UsageMarker;

import j.r.f;
import j.r.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a database whose only table is AppEvent, keyed on (packageName, begin). Schema
 * creation, schema checking and the shared DAO instance are all handled here.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked first read in getEventDao sees a fully built DAO, not a partly
     * constructed one.
     */
    public volatile UsageMarker _appEventDao;

    @Override
    public j.t.a.c_2 a(j.r.a_2 configuration) {
        // Three things must change together: the CREATE statement, the expected columns in e, and
        // the hash written below. The same hash string is passed again as the first argument after
        // this callback.
        i openHelper = new i(configuration, new i.a_2(2) {
            @Override
            public void a(j.t.a.b db) {
                ((j.t.a.g.a_2) db).b.execSQL("CREATE TABLE IF NOT EXISTS `AppEvent` (`id` INTEGER, `packageName` TEXT NOT NULL, `begin` INTEGER NOT NULL, `end` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `begin`))");
                // 注册room生成的identity_hash
                j.t.a.g.a_2 frameworkDb = (j.t.a.g.a_2) db;
                frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row id is fixed at 42 and the write uses INSERT OR REPLACE, so running this
                // more than once still leaves exactly one row.
                frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49f16207544f81117862eeaf0141f938')");
            }

            @Override
            public void b(j.t.a.b db) {
                ((j.t.a.g.a_2) db).b.execSQL("DROP TABLE IF EXISTS `AppEvent`");
                // h_3 may be null. Its size is read once, so entries added during the loop are not
                // visited.
                if (AppDatabase_Impl.this.h_3 != null) {
                    int size = AppDatabase_Impl.this.h_3.size();
                    for (int index = 0; index < size; index++)
                        AppDatabase_Impl.this.h_3.get(index).b();
                }
            }

            @Override
            public void d(j.t.a.b db) {
                // All trigger names are collected and the cursor is closed before any DROP runs.
                // This keeps statements from executing while the query is still being read.
                List<String> triggerList = new ArrayList<>();
                j.t.a.g.a_2 frameworkDb = (j.t.a.g.a_2) db;
                Cursor cursor = frameworkDb.a("SELECT name FROM sqlite_"
                        + "master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerList.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }

                for (String trigger: triggerList) {
                    // Only triggers with this prefix are dropped. Any other trigger in the file is
                    // left in place.
                    if (!trigger.startsWith("room_fts_content_sync_")) continue;
                    frameworkDb.b.execSQL("DROP TRIGGER IF EXISTS " + trigger);
                }
            }

            @Override
            public i.b e(j.t.a.b db) {
                // Fourth argument is the column's position in the primary key: packageName 1,
                // begin 2, id and end 0. This mirrors PRIMARY KEY(packageName, begin). The third
                // argument is NOT NULL, so id is the only nullable column.
                HashMap<String, j.r.r.c_2.a_2> columnsAppEvent = new HashMap<>(4);
                columnsAppEvent.put("id", new j.r.r.c_2.a_2("id", "INTEGER", false, 0, null, 1));
                columnsAppEvent.put("packageName", new j.r.r.c_2.a_2("packageName", "TEXT", true, 1, null, 1));
                columnsAppEvent.put("begin", new j.r.r.c_2.a_2("begin", "INTEGER", true, 2, null, 1));
                columnsAppEvent.put("end", new j.r.r.c_2.a_2("end", "INTEGER", true, 0, null, 1));
                // Both sets are empty: the table is expected to have no foreign keys and no
                // indices.
                HashSet<j.r.r.c_2.b> foreignKeysAppEvent = new HashSet<>(0);
                HashSet<j.r.r.c_2.d> indicesAppEvent = new HashSet<>(0);
                j.r.r.c_2 infoAppEvent = new j.r.r.c_2("AppEvent", columnsAppEvent, foreignKeysAppEvent, indicesAppEvent);

                // 读取数据库中现有的表结构
                String tableInfoSql = "PRAGMA table_info(`" + "AppEvent" + "`)";
                j.t.a.g.a_2 frameworkDb = (j.t.a.g.a_2) db;
                Cursor columnCursor = frameworkDb.a(tableInfoSql);
                Map<String, j.r.r.c_2.a_2> existingColumns = new HashMap<>();
                try {
                    if (columnCursor.getColumnCount() > 0) {
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int pkColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            // notnull comes back as 0 or 1. pk is the column's 1-based place in
                            // the primary key, or 0 when the column is not part of it.
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            int primaryKeyPosition = columnCursor.getInt(pkColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            existingColumns.put(name, new j.r.r.c_2.a_2(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                        }
                    }
                } finally {
                    columnCursor.close();
                }

                Set<j.r.r.c_2.b> existingForeignKeys = new HashSet<>();
                Cursor foreignKeyCursor = frameworkDb.a("PRAGMA foreign_key_list(`" + "AppEvent" + "`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int seqColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    List<j.r.r.c_2.c_3> mappings = j.r.r.c_2.a(foreignKeyCursor);
                    int count = foreignKeyCursor.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyCursor.moveToPosition(position);
                        // A multi-column foreign key returns one row per column, all with the same
                        // id. Only the seq 0 row creates an entry, and it collects every column
                        // for that id from mappings, so each key is added once.
                        if (foreignKeyCursor.getInt(seqColumn) == 0) {
                            int id = foreignKeyCursor.getInt(idColumn);
                            List<String> fromColumns = new ArrayList<>();
                            List<String> toColumns = new ArrayList<>();
                            for (j.r.r.c_2.c_3 mapping : mappings) {
                                if (mapping.b == id) {
                                    fromColumns.add(mapping.d);
                                    toColumns.add(mapping.e);
                                }
                            }
                            existingForeignKeys.add(new j.r.r.c_2.b(foreignKeyCursor.getString(tableColumn),
                                    foreignKeyCursor.getString(onDeleteColumn),
                                    foreignKeyCursor.getString(onUpdateColumn), fromColumns, toColumns));
                        }
                    }
                } finally {
                    foreignKeyCursor.close();
                }

                Cursor indexCursor = frameworkDb.a("PRAGMA index_list(`" + "AppEvent" + "`)");
                HashSet<j.r.r.c_2.d> existingIndices;
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    // If any of these result columns is absent, existingIndices stays null rather
                    // than becoming an empty set.
                    if (nameColumn == -1 || originColumn == -1 || uniqueColumn == -1) {
                        existingIndices = null;
                    } else {
                        existingIndices = new HashSet<>();
                        while (indexCursor.moveToNext()) {
                            // Only indexes with origin "c" are kept, meaning those made by CREATE
                            // INDEX. Indexes SQLite creates for the primary key ("pk") or for
                            // UNIQUE ("u") are skipped, so the composite key never counts as an
                            // index.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            j.r.r.c_2.d index = j.r.r.c_2.a(frameworkDb, indexCursor.getString(nameColumn),
                                    indexCursor.getInt(uniqueColumn) == 1);
                            // 任一索引读取失败则不比较索引
                            if (index == null) {
                                existingIndices = null;
                                break;
                            }
                            existingIndices.add(index);
                        }
                    }
                } finally {
                    indexCursor.close();
                }

                j.r.r.c_2 existingAppEvent = new j.r.r.c_2("AppEvent", existingColumns, existingForeignKeys, existingIndices);
                // The mismatch message includes both shapes, expected first and found second.
                if (!infoAppEvent.equals(existingAppEvent)) {
                    return new i.b(false,
                            "AppEvent(app.usage.tracker.screen.time.model.AppEvent).\n Expected:\n" + infoAppEvent + "\n Found:\n"
                            + existingAppEvent);
                }
                return new i.b(true, null);
            }

            @Override
            public void c(j.t.a.b db) {}
        }, "49f16207544f81117862eeaf0141f938", "23394b5d181f34e671d48d012b8cebce");

        Context context = configuration.b;
        String name = configuration.c;
        // The context is checked here, only after the callback has been built. The name is not
        // checked.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        j.t.a.c_2.b helperConfiguration = new j.t.a.c_2.b(context, name, openHelper);
        return configuration.a.a(helperConfiguration);
    }

    @Override
    public f d() {
        // There are no shadow tables and no views. AppEvent is the only table passed.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new f(this, shadowTablesMap, viewTables,
                "AppEvent");
    }

    @Override
    public UsageMarker getEventDao() {
        // Lock-free fast path. The second null check inside synchronized stops two threads from
        // each creating a DAO.
        if (_appEventDao != null) return _appEventDao;
        synchronized (this) {
            if (_appEventDao == null)
                _appEventDao = new AppEventDaoImpl(this);
            return _appEventDao;
        }
    }
}
