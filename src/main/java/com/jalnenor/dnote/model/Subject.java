/*
 * Keeps the title, icon and module list exactly as passed to the constructor, without copying the
 * list. The icon has no getter here, and setModulesList replaces the whole list.
 */
package com.jalnenor.dnote.model;

import java.io.Serializable;
import java.util.List;

/**
 * One subject of the content JSON with its modules.
 */
public class Subject implements Serializable {
    private String title;
    private String icon;
    private List<Modules> modulesList;

    public Subject(String title, String icon, List<Modules> modulesList) {
        this.title = title;
        this.icon = icon;
        this.modulesList = modulesList;
    }

    public String getTitle() {
        return title;
    }

    public List<Modules> getModulesList() {
        return modulesList;
    }

    public void setModulesList(List<Modules> modulesList) {
        this.modulesList = modulesList;
    }
}
