package com.garneza.alarm.model;

import java.io.Serializable;

/**
 * A ringtone bundled with the app: its raw resource id, display name and whether its row is
 * selected.
 */
public class RingtoneItem implements Serializable {

    private int id;
    private String name;
    private boolean selected;

    public RingtoneItem(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
