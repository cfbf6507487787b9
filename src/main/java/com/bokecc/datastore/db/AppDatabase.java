/*
 * Declares a Room database that holds only the SearchContentEntity table at schema version 1,
 * converts Date values through Converters, and exposes the search DAO.
 */
package com.bokecc.datastore.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.bokecc.datastore.db.dao.SearchContentDao;
import com.bokecc.datastore.db.entity.SearchContentEntity;

@Database(entities = {SearchContentEntity.class}, version = 1)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SearchContentDao getSearchDao();
}
