/*
 * Room entity for the version table, which stores the sheet version of the stations and an update
 * marker.
 */
package com.rensafen.indiafmradio.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The single row that records which sheet version the stored stations belong to, keyed by "uid".
 */
@Entity(tableName = "version")
public class Version {

    @PrimaryKey
    @NonNull
    private String uid;

    @NonNull
    private String version;

    /**
     * Stored in the column is_updated, not under the field name. It is a String, not a boolean, so
     * it holds whatever text its writers put there.
     */
    @ColumnInfo(name = "is_updated")
    @NonNull
    private String isUpdated;

    @NonNull
    public String getUid() {
        return uid;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    public void setVersion(@NonNull String version) {
        this.version = version;
    }

    @NonNull
    public String getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(@NonNull String isUpdated) {
        this.isUpdated = isUpdated;
    }
}
