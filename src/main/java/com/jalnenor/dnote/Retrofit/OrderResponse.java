/*
 * Reply to an order request, exposing only its result string.
 */
package com.jalnenor.dnote.Retrofit;

public class OrderResponse {

    private String result;

    OrderResponse(String result){
        this.result = result;
    }

    public String getResult() {
        return result;
    }

}
