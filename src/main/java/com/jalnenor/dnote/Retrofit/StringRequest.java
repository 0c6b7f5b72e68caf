/*
 * Body carrying one phone string; also parsed as the profile reply.
 */
package com.jalnenor.dnote.Retrofit;

public class StringRequest {


    private String phone;

    public StringRequest(String phone) {
        this.phone = phone;
    }

}
