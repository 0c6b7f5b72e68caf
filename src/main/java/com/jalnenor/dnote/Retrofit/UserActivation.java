/*
 * Carries the activation server's JSON answer as Gson fills it. @SerializedName maps the
 * snake_case keys to the camel-case fields, and any key missing from the reply leaves its field
 * null or 0. The class has getters only.
 */
package com.jalnenor.dnote.Retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * The activation server's answer to a licence key check.
 */
public class UserActivation {
    private String message;
    private int counter;
    @SerializedName("max_counter")
    private int maxCounter;
    @SerializedName("started_date")
    private String startedDate;
    @SerializedName("secure_id")
    private String secureId;

    public String getMessage() {
        return message;
    }

    public int getCounter() {
        return counter;
    }

    public int getMaxCounter() {
        return maxCounter;
    }

    public String getStartedDate() {
        return startedDate;
    }

    public String getSecureId() {
        return secureId;
    }
}
