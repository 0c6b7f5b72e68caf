package com.jalnenor.dnote.model;

/**
 * One row of the attendance list: a month with its present and absent days.
 */
public class MonthAttendance {
    private String month;
    private String present;
    private String absent;

    public MonthAttendance(String month, String present, String absent) {
        this.month = month;
        this.present = present;
        this.absent = absent;
    }

    public String getMonth() {
        return month;
    }

    public String getPresent() {
        return present;
    }

    public String getAbsent() {
        return absent;
    }
}
