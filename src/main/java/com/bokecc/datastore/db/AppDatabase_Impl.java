/*
 * Concrete Room database that builds the SQLite open helper, creates and checks the
 * SearchContentEntity table, and hands out one lazily made SearchContentDao. createOpenHelper
 * wraps a RoomOpenHelper delegate whose callbacks run when the file is created, opened or
 * migrated. On open, the delegate stores the database and starts invalidation tracking before any
 * user callbacks run. The invalidation tracker watches only SearchContentEntity.
 */
package com.bokecc.datastore.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.bokecc.datastore.db.dao.SearchContentDao;
import com.bokecc.datastore.db.dao.SearchContentDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO, marked volatile so that the unlocked read in getSearchDao sees an instance fully
     * published by another thread.
     */
    private volatile SearchContentDao _searchDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // uid is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a null
                        // uid gets an id larger than any used before in this table.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchContentEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `content` TEXT)");
                        // room_master_table keeps the schema identity hash, which RoomOpenHelper
                        // compares on open with the hash passed below to detect a schema that
                        // changed without a migration.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b38e894a5734cd00bdd56d7cac7f962c\")");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Only the entity table is dropped; createAllTables later overwrites the
                        // room_master_table row through INSERT OR REPLACE.
                        _db.execSQL("DROP TABLE IF EXISTS `SearchContentEntity`");
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase _db) {
                        // Callbacks run in registration order, and only when a callback list is
                        // present.
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // Stores the opened database before invalidation tracking is set up and
                        // before user onOpen callbacks run, so those callbacks already see a
                        // usable database.
                        mDatabase = _db;
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    protected void validateMigration(SupportSQLiteDatabase _db) {
                        // Builds the expected table shape and compares it with what the migrated
                        // file actually has. The shape is uid INTEGER at primary-key position 1,
                        // content TEXT outside the key, neither column NOT NULL, and no foreign
                        // keys or indices.
                        final HashMap<String, TableInfo.Column> _columnsSearchContentEntity = new HashMap<String, TableInfo.Column>(2);
                        _columnsSearchContentEntity.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
                        _columnsSearchContentEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchContentEntity = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSearchContentEntity = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSearchContentEntity = new TableInfo("SearchContentEntity", _columnsSearchContentEntity, _foreignKeysSearchContentEntity, _indicesSearchContentEntity);
                        final TableInfo _existingSearchContentEntity = TableInfo.read(_db, "SearchContentEntity");
                        // Any difference, even one extra index, stops the open and puts both table
                        // descriptions in the message.
                        if (!_infoSearchContentEntity.equals(_existingSearchContentEntity)) {
                            throw new IllegalStateException("Migration didn't properly handle SearchContentEntity(com.bokecc.datastore.db.entity.SearchContentEntity).\n"
                                    + " Expected:\n" + _infoSearchContentEntity + "\n"
                                    + " Found:\n" + _existingSearchContentEntity);
                        }
                    }
                }, "b38e894a5734cd00bdd56d7cac7f962c", "4ae3d8b756a841e4c05e5206c9ebbc68");
        // The helper from the configured factory uses the database name and sends its lifecycle
        // calls into the RoomOpenHelper above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "SearchContentEntity");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread because deleting every row and then running VACUUM can
        // block for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so it is all-or-nothing; if it throws,
            // endTransaction rolls it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SearchContentEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes logged pages back to the
            // main file and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it
            // is skipped while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SearchContentDao getSearchDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each creating one.
        if (_searchDao != null) {
            return _searchDao;
        } else {
            synchronized (this) {
                if(_searchDao == null) {
                    _searchDao = new SearchContentDao_Impl(this);
                }
                return _searchDao;
            }
        }
    }
}
