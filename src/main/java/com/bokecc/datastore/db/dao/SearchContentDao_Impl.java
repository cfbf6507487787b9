/*
 * Runs SearchContentEntity reads and writes against the given RoomDatabase using statements held
 * by three adapters: insert-or-replace, insert-or-abort, and delete by uid. Each write method
 * wraps its adapter call in a transaction that commits only if the call returns, so a batch either
 * fully applies or rolls back. getAll reads every row through a cursor and maps each row to a new
 * entity.
 */
package com.bokecc.datastore.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.bokecc.datastore.db.entity.SearchContentEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SearchContentDao_Impl implements SearchContentDao {
    private final RoomDatabase __db;

    /**
     * Used by insertAll; REPLACE turns a uid conflict into an overwrite of the old row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSearchContentEntity;

    /**
     * Used by insert; ABORT makes a uid conflict fail the statement.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSearchContentEntity_1;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSearchContentEntity;

    public SearchContentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchContentEntity = new EntityInsertionAdapter<SearchContentEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SearchContentEntity`(`uid`,`content`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchContentEntity value) {
                // A null uid is bound as NULL, so SQLite assigns a fresh id. A set uid targets
                // that exact row, for example uid 5 under REPLACE overwrites row 5's content.
                if (value.getUid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getUid());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }
            }
        };
        this.__insertionAdapterOfSearchContentEntity_1 = new EntityInsertionAdapter<SearchContentEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `SearchContentEntity`(`uid`,`content`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchContentEntity value) {
                if (value.getUid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getUid());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }
            }
        };
        this.__deletionAdapterOfSearchContentEntity = new EntityDeletionOrUpdateAdapter<SearchContentEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SearchContentEntity` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchContentEntity value) {
                // A null uid binds NULL, and uid = NULL matches no row, so deleting an entity that
                // was never saved changes nothing.
                if (value.getUid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getUid());
                }
            }
        };
    }

    @Override
    public List<Long> insertAll(SearchContentEntity... searchContent) {
        // Groups all varargs inserts in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls back the whole
        // batch.
        __db.beginTransaction();
        try {
            // Returns each entity's new row id in argument order; for example, two entities with
            // null uid put into a never-used table give [1, 2].
            List<Long> _result = __insertionAdapterOfSearchContentEntity.insertAndReturnIdsList(searchContent);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(SearchContentEntity... searchContent) {
        __db.beginTransaction();
        try {
            // A uid conflict throws here, and because setTransactionSuccessful is then skipped,
            // entities inserted earlier in the same call are rolled back too.
            __insertionAdapterOfSearchContentEntity_1.insert(searchContent);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SearchContentEntity searchContent) {
        __db.beginTransaction();
        try {
            // Removes the row whose uid matches; a call that matches no row is not an error.
            __deletionAdapterOfSearchContentEntity.handle(searchContent);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteList(List<SearchContentEntity> sqAy) {
        __db.beginTransaction();
        try {
            // Deletes each listed entity by uid in one transaction, so a failure partway leaves
            // all rows in place.
            __deletionAdapterOfSearchContentEntity.handleMultiple(sqAy);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SearchContentEntity> getAll() {
        final String _sql = "SELECT * from SearchContentEntity";
        // Acquired with zero bind arguments from Room's shared pool and released in finally so the
        // pooled object can be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name, so the column order returned by SELECT *
            // does not matter; a missing column throws.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            // getCount sizes the list up front so it does not need to grow while rows are added.
            final List<SearchContentEntity> _result = new ArrayList<SearchContentEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchContentEntity _item;
                _item = new SearchContentEntity();
                final Long _tmpUid;
                // isNull is checked first because getLong returns a primitive and cannot give back
                // null.
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                }
                _item.setUid(_tmpUid);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
