/*
 * Implements the Room database that holds the single AppEvent table. createOpenHelper wires up a
 * delegate that RoomOpenHelper calls to create or drop the table, to compare the live schema with
 * the expected one, and to notify registered callbacks. onOpen stores the open database and starts
 * invalidation tracking before those callbacks run. The tracker watches AppEvent, which lets the
 * DAO's Flowables re-query after writes. getEventDao builds one DAO lazily and reuses it, and
 * clearAllTables empties the table, then checkpoints and vacuums.
 */
package app.usage.tracker.screen.time.model;

import android.content.Context;
import android.database.Cursor;

import app.usage.tracker.screen.time.dao.AppEventDaoImpl;
import app.usage.tracker.screen.time.dao.UsageMarker;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written once, under the lock in getEventDao. It is volatile so that the unlocked first read
     * sees a fully built DAO.
     */
    public volatile UsageMarker _appEventDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's 2 is the schema version RoomOpenHelper checks against the file. The two
        // strings passed after the delegate are the identity hashes it compares with
        // room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The primary key is (packageName, begin), so id is nullable and may repeat. This
                // pair is what the DAO's INSERT OR REPLACE replaces on.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AppEvent` (`id` INTEGER, `packageName` TEXT NOT NULL, `begin` INTEGER NOT NULL, `end` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `begin`))");
                // 注册room生成的identity_hash
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the first hash string handed to RoomOpenHelper, or
                // opening fails its identity check.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49f16207544f81117862eeaf0141f938')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called for a destructive migration: the table is dropped, then each callback is
                // told through onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `AppEvent`");
                // mCallbacks may be null. Its size is read once, so entries added during the loop are not
                // visited.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int index = 0; index < size; index++)
                        AppDatabase_Impl.this.mCallbacks.get(index).onDestructiveMigration(db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Trigger names are collected, and the cursor is closed, before any DROP runs.
                // That way the schema does not change while the cursor is still reading the master
                // table.
                List<String> triggerList = new ArrayList<>();
                Cursor cursor = db.query("SELECT name FROM sqlite_"
                        + "master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerList.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }

                for (String trigger: triggerList) {
                    // Only triggers with this prefix are dropped; every other trigger survives the
                    // migration.
                    if (!trigger.startsWith("room_fts_content_sync_")) continue;
                    db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Describes the expected schema. Each Column gives its name, type, NOT NULL flag
                // and place in the primary key: packageName is 1, begin is 2, and id and end are
                // 0. These must agree with the CREATE TABLE above.
                HashMap<String, TableInfo.Column> columnsAppEvent = new HashMap<>(4);
                columnsAppEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, 1));
                columnsAppEvent.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
                columnsAppEvent.put("begin", new TableInfo.Column("begin", "INTEGER", true, 2, null, 1));
                columnsAppEvent.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> foreignKeysAppEvent = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesAppEvent = new HashSet<>(0);
                TableInfo infoAppEvent = new TableInfo("AppEvent", columnsAppEvent, foreignKeysAppEvent, indicesAppEvent);

                // 读取数据库中现有的表结构
                String tableInfoSql = "PRAGMA table_info(`" + "AppEvent" + "`)";
                Cursor columnCursor = db.query(tableInfoSql);
                Map<String, TableInfo.Column> existingColumns = new HashMap<>();
                try {
                    // An absent table yields no rows, so existingColumns stays empty and no longer
                    // matches the expected columns.
                    if (columnCursor.getColumnCount() > 0) {
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int pkColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            int primaryKeyPosition = columnCursor.getInt(pkColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            existingColumns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                        }
                    }
                } finally {
                    columnCursor.close();
                }

                Set<TableInfo.ForeignKey> existingForeignKeys = new HashSet<>();
                Cursor foreignKeyCursor = db.query("PRAGMA foreign_key_list(`" + "AppEvent" + "`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int seqColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    // The mapping pass reads the cursor by absolute position, so the loop below
                    // can step over the same rows again.
                    List<ForeignKeyWithSequence> mappings = readForeignKeyFieldMappings(foreignKeyCursor);
                    int count = foreignKeyCursor.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyCursor.moveToPosition(position);
                        // Each key is built once, from its seq 0 row, and its columns are gathered
                        // from the sorted mappings. A two-column key with id 0 and rows (seq 0, a
                        // to x) and (seq 1, b to y) gives from [a, b] and to [x, y].
                        if (foreignKeyCursor.getInt(seqColumn) == 0) {
                            int id = foreignKeyCursor.getInt(idColumn);
                            List<String> fromColumns = new ArrayList<>();
                            List<String> toColumns = new ArrayList<>();
                            for (ForeignKeyWithSequence mapping : mappings) {
                                if (mapping.id == id) {
                                    fromColumns.add(mapping.from);
                                    toColumns.add(mapping.to);
                                }
                            }
                            existingForeignKeys.add(new TableInfo.ForeignKey(foreignKeyCursor.getString(tableColumn),
                                    foreignKeyCursor.getString(onDeleteColumn),
                                    foreignKeyCursor.getString(onUpdateColumn), fromColumns, toColumns));
                        }
                    }
                } finally {
                    foreignKeyCursor.close();
                }

                Cursor indexCursor = db.query("PRAGMA index_list(`" + "AppEvent" + "`)");
                HashSet<TableInfo.Index> existingIndices;
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    if (nameColumn == -1 || originColumn == -1 || uniqueColumn == -1) {
                        existingIndices = null;
                    } else {
                        existingIndices = new HashSet<>();
                        while (indexCursor.moveToNext()) {
                            // Only origin c, meaning indexes made by CREATE INDEX, are compared.
                            // The indexes SQLite builds for the primary key or for UNIQUE
                            // constraints are skipped.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            TableInfo.Index index = readIndex(db, indexCursor.getString(nameColumn),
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

                // TableInfo.equals compares the name, the columns, the foreign keys and, when both
                // index sets are non-null, the indices. The expected set is empty, so any CREATE
                // INDEX on AppEvent that can be read fails validation.
                TableInfo existingAppEvent = new TableInfo("AppEvent", existingColumns, existingForeignKeys, existingIndices);
                if (!infoAppEvent.equals(existingAppEvent)) {
                    // The message carries both descriptions, so a mismatch shows what differs.
                    return new RoomOpenHelper.ValidationResult(false,
                            "AppEvent(app.usage.tracker.screen.time.model.AppEvent).\n Expected:\n" + infoAppEvent + "\n Found:\n"
                            + existingAppEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {}

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs only when the file is first created. It uses the same single-read-of-size
                // loop as dropAllTables.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int index = 0; index < size; index++)
                        AppDatabase_Impl.this.mCallbacks.get(index).onCreate(db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first because internalInitInvalidationTracker works on the open
                // database. Callbacks run last, so they see tracking already in place.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int index = 0; index < size; index++)
                        AppDatabase_Impl.this.mCallbacks.get(index).onOpen(db);
                }
            }
        }, "49f16207544f81117862eeaf0141f938", "23394b5d181f34e671d48d012b8cebce");

        Context context = configuration.context;
        String name = configuration.name;
        // A null context fails fast with IllegalArgumentException before any helper is built.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, name, openHelper, false, false);
        // The factory in the configuration picks the concrete open helper; this class supplies
        // only the name and the callback.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views. Only AppEvent is tracked, matching the table name
        // that every DAO Flowable passes to RxRoom.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables,
                "AppEvent");
    }

    @Override
    public UsageMarker getEventDao() {
        // Double-checked: the common path reads the volatile field without locking, and the lock
        // keeps two threads from building separate DAOs.
        if (_appEventDao != null) return _appEventDao;
        synchronized (this) {
            if (_appEventDao == null)
                _appEventDao = new AppEventDaoImpl(this);
            return _appEventDao;
        }
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete and the VACUUM below are blocking work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE commits only if setTransactionSuccessful is reached.
            super.beginTransaction();
            db.execSQL("DELETE FROM `AppEvent`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the delete failed. A full WAL checkpoint moves logged pages into the
            // main file, then VACUUM compacts it, but only outside a transaction, since SQLite
            // refuses VACUUM inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * One row of PRAGMA foreign_key_list: the key's id, the column's place in it, and the columns
     * it maps from and to.
     */
    static final class ForeignKeyWithSequence {
        final int id;
        final int sequence;
        final String from;
        final String to;

        ForeignKeyWithSequence(int id, int sequence, String from, String to) {
            this.id = id;
            this.sequence = sequence;
            this.from = from;
            this.to = to;
        }
    }

    /** Every row of a PRAGMA foreign_key_list cursor, ordered by id and then sequence. */
    static List<ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
        int idColumn = cursor.getColumnIndex("id");
        int seqColumn = cursor.getColumnIndex("seq");
        int fromColumn = cursor.getColumnIndex("from");
        int toColumn = cursor.getColumnIndex("to");
        List<ForeignKeyWithSequence> result = new ArrayList<>();
        // Rows are read by absolute position, so the cursor's position on entry does not matter.
        int count = cursor.getCount();
        for (int position = 0; position < count; position++) {
            cursor.moveToPosition(position);
            result.add(new ForeignKeyWithSequence(cursor.getInt(idColumn), cursor.getInt(seqColumn),
                    cursor.getString(fromColumn), cursor.getString(toColumn)));
        }
        // Sorts by key id, then by the column's place within the key. Rows (1,0), (0,1), (0,0)
        // become (0,0), (0,1), (1,0), which keeps each key's columns in declared order.
        Collections.sort(result, (a, b) -> a.id != b.id ? Integer.compare(a.id, b.id) : Integer.compare(a.sequence, b.sequence));
        return result;
    }

    /** The named index's columns and orders from PRAGMA index_xinfo, or null when it cannot be read. */
    static TableInfo.Index readIndex(SupportSQLiteDatabase db, String name, boolean unique) {
        Cursor cursor = db.query("PRAGMA index_xinfo(`" + name + "`)");
        try {
            int seqnoColumn = cursor.getColumnIndex("seqno");
            int cidColumn = cursor.getColumnIndex("cid");
            int nameColumn = cursor.getColumnIndex("name");
            int descColumn = cursor.getColumnIndex("desc");
            // If any of these columns is missing from the result, null is returned and the caller
            // stops comparing indices.
            if (seqnoColumn == -1 || cidColumn == -1 || nameColumn == -1 || descColumn == -1) {
                return null;
            }
            // TreeMaps keyed by seqno give back columns and orders in index order, whatever order
            // the rows arrive in. Rows arriving with seqno 1 and then 0 still yield the seqno 0
            // column first.
            TreeMap<Integer, String> columns = new TreeMap<>();
            TreeMap<Integer, String> orders = new TreeMap<>();
            while (cursor.moveToNext()) {
                // A negative cid is the row id, not a column of the index.
                if (cursor.getInt(cidColumn) < 0) {
                    continue;
                }
                int seqno = cursor.getInt(seqnoColumn);
                columns.put(seqno, cursor.getString(nameColumn));
                // desc is 1 for a descending column; any value not above 0 is recorded as ASC.
                orders.put(seqno, cursor.getInt(descColumn) > 0 ? "DESC" : "ASC");
            }
            return new TableInfo.Index(name, unique, new ArrayList<>(columns.values()), new ArrayList<>(orders.values()));
        } finally {
            cursor.close();
        }
    }
}
