/*
 * Body for fetchQuestions, carrying the user's name, phone and cardClass, each set once at
 * construction.
 */
package com.jalnenor.dnote.Retrofit;

public class UserQuestion {

    private String name;
    private String phone;
    private String cardClass;

    public UserQuestion(String name, String phone, String cardClass) {
        this.name = name;
        this.phone = phone;
        this.cardClass = cardClass;
    }

}
