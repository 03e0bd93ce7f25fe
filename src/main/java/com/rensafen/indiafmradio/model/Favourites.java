/*
 * Room entity for the favourites table: one row per favourite station, with the stream URL, title,
 * image name and optional station type of the station under its uid.
 */
package com.rensafen.indiafmradio.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A favourite station, stored under the uid of the station it was copied from.
 */
@Entity(tableName = "favourites")
public class Favourites {

    /**
     * Not generated by Room, so each row keeps the uid it is given before insert, and no two
     * favourites can share one.
     */
    @PrimaryKey
    private long uid;

    @NonNull
    private String streamUrl;

    @NonNull
    private String stationTitle;

    @NonNull
    private String imageName;

    private String stationType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @NonNull
    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(@NonNull String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @NonNull
    public String getStationTitle() {
        return stationTitle;
    }

    public void setStationTitle(@NonNull String stationTitle) {
        this.stationTitle = stationTitle;
    }

    @NonNull
    public String getImageName() {
        return imageName;
    }

    public void setImageName(@NonNull String imageName) {
        this.imageName = imageName;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }
}
