/*
 * Converts between java.util.Date and epoch milliseconds stored as Long, and passes null through
 * unchanged in both directions.
 */
package com.bokecc.datastore.db;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
