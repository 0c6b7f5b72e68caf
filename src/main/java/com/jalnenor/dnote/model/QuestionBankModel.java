/*
 * Holds one question bank entry: its year, name and file name, all as strings. The fields are
 * public, so they can be changed after construction.
 */
package com.jalnenor.dnote.model;

public class QuestionBankModel {
    public String questionYear, questionName, questionFile;

    public QuestionBankModel(String questionYear, String questionName, String questionFile) {
        this.questionYear = questionYear;
        this.questionName = questionName;
        this.questionFile = questionFile;
    }

    public String getQuestionYear() {
        return questionYear;
    }

    public String getQuestionName() {
        return questionName;
    }

    public String getQuestionFile() {
        return questionFile;
    }
}
