/*
 * Names one module and keeps its parts. partList starts empty, and getPartList returns the live
 * list, so callers add parts to it directly. The class is Serializable, like Part.
 */
package com.jalnenor.dnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One module of a subject, holding its parts (chapters).
 */
public class Modules implements Serializable {
    private String moduleName;
    private List<Part> partList = new ArrayList<>();

    public Modules(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public List<Part> getPartList() {
        return partList;
    }

    public void setPartList(List<Part> partList) {
        this.partList = partList;
    }
}
