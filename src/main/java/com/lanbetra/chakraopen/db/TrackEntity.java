/*
 * Holds one track's data in public fields with plain getters and setters that do no checks.
 * TrackAdapter reads the id, name, description and wave text. The id combined with a suffix
 * becomes the name of the asset to play.
 */
package com.lanbetra.chakraopen.db;

public class TrackEntity {
    /**
     * Must match the asset file names once "_bn.mp3" or "free.mp3" is appended.
     */
    public String trackId;
    public String trackName;
    public long trackLength;
    public String trackDescribe;
    public String trackWave;
    public String trackPath;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public long getTrackLength() {
        return trackLength;
    }

    public void setTrackLength(long trackLength) {
        this.trackLength = trackLength;
    }

    public String getTrackDescribe() {
        return trackDescribe;
    }

    public void setTrackDescribe(String trackDescribe) {
        this.trackDescribe = trackDescribe;
    }

    public String getTrackWave() {
        return trackWave;
    }

    public void setTrackWave(String trackWave) {
        this.trackWave = trackWave;
    }

    public String getTrackPath() {
        return trackPath;
    }

    public void setTrackPath(String trackPath) {
        this.trackPath = trackPath;
    }

}
