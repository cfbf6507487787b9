/*
 * Declares the read, insert and delete operations on the SearchContentEntity table, which Room
 * implements.
 */
package com.bokecc.datastore.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.bokecc.datastore.db.entity.SearchContentEntity;

import java.util.List;

@Dao
public interface SearchContentDao {
    @Query("SELECT * from SearchContentEntity")
    List<SearchContentEntity> getAll();

    /**
     * Replaces any row that has the same uid and returns the row ids in argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(SearchContentEntity... searchContent);

    /**
     * The default strategy aborts, so inserting an entity whose uid already exists throws.
     */
    @Insert
    void insert(SearchContentEntity... searchContent);

    /**
     * Rows are matched by uid only, and content is ignored.
     */
    @Delete
    void delete(SearchContentEntity searchContent);

    @Delete
    void deleteList(List<SearchContentEntity> sqAy);
}
