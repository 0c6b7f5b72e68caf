package com.jalnenor.dnote.model;

/**
 * One row of the profile list: a heading and its value.
 */
public class Profile {
    private String key;
    private String value;

    public Profile(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
