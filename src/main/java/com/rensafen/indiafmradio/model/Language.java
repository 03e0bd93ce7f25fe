package com.rensafen.indiafmradio.model;

/**
 * One entry of the language dialog: the stored language code, its label and whether it is ticked.
 */
public class Language {

    private String language;

    private String displayLanguage;

    private boolean checked;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
