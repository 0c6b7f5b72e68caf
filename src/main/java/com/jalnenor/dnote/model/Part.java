/*
 * Has no constructor, so partName stays null until setPartName is called, while topicList starts
 * as an empty list. getTopicList returns that live list, so adding topics changes the part itself.
 */
package com.jalnenor.dnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part (chapter) of a module, holding its topics.
 */
public class Part implements Serializable {
    private String partName;
    private List<Topic> topicList = new ArrayList<>();

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<Topic> topicList) {
        this.topicList = topicList;
    }
}
