/*
 * Holds the message and result strings of a content reply; read-only.
 */
package com.jalnenor.dnote.Retrofit;

public class ContentResponse {

    private String message;
    private String result;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

}
