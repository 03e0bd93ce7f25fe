/*
 * A plain object, not a Room entity, for one row of the recordings list: the file's display name
 * and path, an image, and two flags for the list's selection mode.
 */
package com.rensafen.indiafmradio.model;

/**
 * A recording in the recordings list: its name, path, and the list's multi-select state.
 */
public class Recorder {

    /**
     * AppUtils stores this name as the current recording and searches for it, so when two
     * recordings share a display name the first in the list is chosen.
     */
    private String fileDisplayName;

    private String filePath;

    private String fileExtension;

    private String imageName;

    private boolean visible;

    private boolean checked;

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public void setFileDisplayName(String fileDisplayName) {
        this.fileDisplayName = fileDisplayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
