/*
 * Request body for activateCheck and activateNow, carrying the licence key, uniqueId, user name,
 * phone, class values and activeMode; every field is set once in the constructor and only read
 * when the object is serialized.
 */
package com.jalnenor.dnote.Retrofit;

public class Params {
    private String licenceKey;
    private String uniqueId;
    private String userName;
    private String phoneNumber;
    private String userClass;
    private String cardClass;
    private String activeMode;

    public Params(String licenceKey, String uniqueId, String userName, String phoneNumber, String userClass, String cardClass, String activeMode) {
        this.licenceKey = licenceKey;
        this.uniqueId = uniqueId;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.userClass = userClass;
        this.cardClass = cardClass;
        this.activeMode = activeMode;
    }
}
