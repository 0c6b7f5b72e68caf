/*
 * Single-string reply shared by the login, activation and price endpoints.
 */
package com.jalnenor.dnote.Retrofit;

public class StringResponse {

    private String result;

    StringResponse(String result){
        this.result = result;

    }

    public String getResult() {
        return result;
    }

}
