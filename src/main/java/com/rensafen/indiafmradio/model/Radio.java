/*
 * Room entity for the radio table, with one row per station holding its stream URL, title, image
 * name, station type and language.
 */
package com.rensafen.indiafmradio.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A radio station. Rows come from the station database and are stored in the "radio" table.
 */
@Entity(tableName = "radio")
public class Radio {

    /**
     * A long with autoGenerate: Room treats 0 as unset and assigns the next id on insert, so a
     * Radio built without setUid gets a fresh key.
     */
    @PrimaryKey(autoGenerate = true)
    private long uid;

    private String streamUrl;

    private String stationTitle;

    private String imageName;

    private String stationType;

    private String language;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStationTitle() {
        return stationTitle;
    }

    public void setStationTitle(String stationTitle) {
        this.stationTitle = stationTitle;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
