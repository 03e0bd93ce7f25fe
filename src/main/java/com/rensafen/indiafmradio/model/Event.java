package com.rensafen.indiafmradio.model;

/**
 * The event posted on EventBus by AppUtils.postEvent. The event type says which fields are set:
 * "eventPlayerState" and "eventCurrentTrack" carry a status, a track and the service name,
 * "eventRecordable" carries the two recordable flags, and the other types carry the type alone.
 */
public class Event {

    private String eventType;
    private String status;
    private String currentSong;
    private String eventService;
    private String currentStation;
    private String currentStationImage;
    private boolean stationRecordable;
    private boolean stationSmartRecordable;

    public Event(String eventType) {
        this.eventType = eventType;
    }

    public Event(String eventType, String status, String currentSong, String eventService) {
        this.eventType = eventType;
        this.status = status;
        this.currentSong = currentSong;
        this.eventService = eventService;
    }

    public Event(String eventType, boolean stationRecordable, boolean stationSmartRecordable) {
        this.eventType = eventType;
        this.stationRecordable = stationRecordable;
        this.stationSmartRecordable = stationSmartRecordable;
    }

    public String getEventType() {
        return eventType;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(String currentSong) {
        this.currentSong = currentSong;
    }

    public String getEventService() {
        return eventService;
    }

    public String getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(String currentStation) {
        this.currentStation = currentStation;
    }

    public String getCurrentStationImage() {
        return currentStationImage;
    }

    public void setCurrentStationImage(String currentStationImage) {
        this.currentStationImage = currentStationImage;
    }

    public boolean isStationRecordable() {
        return stationRecordable;
    }

    public boolean isStationSmartRecordable() {
        return stationSmartRecordable;
    }
}
