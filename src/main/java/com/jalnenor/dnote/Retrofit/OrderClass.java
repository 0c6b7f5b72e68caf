/*
 * One entry of the classes list; Gson fills classes from the JSON key name.
 */
package com.jalnenor.dnote.Retrofit;

import com.google.gson.annotations.SerializedName;

public class OrderClass {

    @SerializedName("name")
    private String classes;

    public String getClasses() {
        return classes;
    }


}
