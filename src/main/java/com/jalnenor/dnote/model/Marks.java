/*
 * Holds one subject's score: its maximum marks and the marks gained, all as strings, set once by
 * the constructor and never changed after.
 */
package com.jalnenor.dnote.model;

public class Marks {

    private String subject;
    private String max_marks;
    private String marks;

    public Marks(String subject, String max_marks, String marks) {
        this.subject = subject;
        this.max_marks = max_marks;
        this.marks = marks;
    }

    public String getSubject() {
        return subject;
    }

    public String getMax_marks() {
        return max_marks;
    }

    public String getMarks() {
        return marks;
    }
}
