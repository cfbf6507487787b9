package com.bokecc.datastore.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class SearchContentEntity {

    /**
     * Boxed Long so an unsaved entity can hold null, which lets the database assign the id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long uid;

    private String content;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SearchContentEntity{" +
                "uid=" + uid +
                ", content='" + content + '}';
    }
}
