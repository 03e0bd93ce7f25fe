/*
 * Room entity for the favouriteRecording table, one row per favourite recording, named by its song
 * title.
 */
package com.rensafen.indiafmradio.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A favourite recording, identified by its song title.
 */
@Entity(tableName = "favouriteRecording")
public class FavouriteRecording {

    /**
     * Integer rather than int, so a new row left at null gets the next id from Room on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;

    private String songTitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }
}
