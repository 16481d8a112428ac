/*
 * Room entity and Serializable value for one alarm. It is stored as a row of alarm_items and also
 * travels whole in Intent extras, from the receiver to the service and on to the ringing screen.
 * So every field must stay serializable.
 */
package com.garneza.alarm.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One alarm. image is the preferences key prefix of its stored picture; days are weekday names
 * joined by ':'.
 */
@Entity(tableName = "alarm_items")
public class AlarmItem implements Serializable {

    /**
     * An Integer, so null means "not yet stored" and SQLite assigns the id on insert. Items read
     * back carry the assigned value, which later update and delete calls match on.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;
    /**
     * Text such as "07:30 PM", which the scheduler parses. An unreadable value like "7-30" makes
     * AlarmUtil.createOrUpdateAlarm return null and schedule nothing.
     */
    private String time;
    private boolean active;
    private String image;
    private String url;
    /**
     * Read by AlarmService in three ways: a number is a raw resource id, any other string is a
     * ringtone uri, and null means the default alarm tone.
     */
    private String ringTonePath;
    private String days;

    /**
     * Room builds rows through this constructor because it covers every column. There is no setter
     * for id, so the id can only come from here.
     */
    public AlarmItem(Integer id, String time, boolean active, String image, String url, String ringTonePath, String days) {
        this.id = id;
        this.time = time;
        this.active = active;
        this.image = image;
        this.url = url;
        this.ringTonePath = ringTonePath;
        this.days = days;
    }

    public Integer getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRingTonePath() {
        return ringTonePath;
    }

    public void setRingTonePath(String ringTonePath) {
        this.ringTonePath = ringTonePath;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
