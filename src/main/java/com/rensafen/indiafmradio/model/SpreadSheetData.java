package com.rensafen.indiafmradio.model;

/**
 * What is read from the sheet: the station data version.
 */
public class SpreadSheetData {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
