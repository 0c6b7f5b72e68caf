/*
 * Holds a user's phone number, name, message, date, school, class and address. These are public
 * fields set by the constructor in that order, with no getters, so callers read the fields
 * directly.
 */
package com.jalnenor.dnote.model;

public class User {

    public String phoneNumber;
    public String userName;
    public String message;
    public String date;
    public String school;
    public String userClass;
    public String address;

    public User(String phoneNumber, String userName, String message, String date, String school, String userClass, String address) {
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.message = message;
        this.date = date;
        this.school = school;
        this.userClass = userClass;
        this.address = address;
    }
}
