/*
 * Plain holder for one scanned audio file's title, path, artist and duration. It is filled through
 * its setters without validation, and any field left unset stays null or 0.
 */
package com.rallalia.ludocafe.bean;

/**
 * One music file found by the scan; duration in milliseconds.
 */
public class MusicFileInfo {
    private String title;
    private String filePath;
    private String artist;
    private long duration;

    public MusicFileInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
