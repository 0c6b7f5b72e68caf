/*
 * Request body for orderNow, holding the customer, school and subject details; the fields are set
 * once in the constructor, and since none is renamed, their names become the keys of the
 * serialized body.
 */
package com.jalnenor.dnote.Retrofit;

public class Order {
    private String subject;
    private String address;
    private String email;
    private String name;
    private String phonenumber;
    private String registeredNumber;
    private String schoolName;

    public Order(String subject, String address, String email, String name, String phonenumber, String registeredNumber, String schoolName) {
        this.subject = subject;
        this.address = address;
        this.email = email;
        this.name = name;
        this.phonenumber = phonenumber;
        this.registeredNumber = registeredNumber;
        this.schoolName = schoolName;
    }
}
