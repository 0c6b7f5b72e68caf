/*
 * Holds a message's text and its date string, set by the constructor and read through the getters.
 */
package com.jalnenor.dnote.model;

public class Message {

    String msgContent, date;

    public Message(String msgContent, String date) {
        this.msgContent = msgContent;
        this.date = date;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getDate() {
        return date;
    }
}
