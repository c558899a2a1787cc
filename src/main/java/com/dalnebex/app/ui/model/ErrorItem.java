/*
 * A plain holder of three strings with getters and setters and no checks, so each field is null
 * until set. A failure marker is told apart by its type alone, as the instanceof test in
 * OldEpgActivity shows.
 */
package com.dalnebex.app.ui.model;

/**
 * A guide channel (id, display name, icon) as the XMLTV file lists it. CategoryLoader also puts
 * one first in a result list to tell that the load failed; its display name then holds the reason.
 */
public class ErrorItem {

    private String id;
    private String displayName;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
