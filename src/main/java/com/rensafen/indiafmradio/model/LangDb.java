package com.rensafen.indiafmradio.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A language the user selected; "all" stands for every language.
 */
@Entity(tableName = "langDb")
public class LangDb {

    @PrimaryKey
    @NonNull
    private String language;

    @NonNull
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@NonNull String language) {
        this.language = language;
    }
}
