package com.jalnenor.dnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a topic's name, note text and a list of strings. The class is Serializable, so a Topic can
 * be put into a Bundle, provided the list it holds is serializable too.
 */
public class Topic implements Serializable {
    public String topicName;
    public String topicNote;
    /**
     * Starts as an empty ArrayList, so the getter returns an empty list, not null, until
     * setScribList replaces it.
     */
    List<String> scribList = new ArrayList<>();

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicNote() {
        return topicNote;
    }

    public void setTopicNote(String topicNote) {
        this.topicNote = topicNote;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this topic.
     */
    public List<String> getScribList() {
        return scribList;
    }

    public void setScribList(List<String> scribList) {
        this.scribList = scribList;
    }
}
