/*
 * Reply to fetchQuestions; Gson maps the JSON keys question and date onto question and qsDate.
 */
package com.jalnenor.dnote.Retrofit;

import com.google.gson.annotations.SerializedName;

public class QuestionResponse {

    @SerializedName("question")
    String question;

    @SerializedName("date")
    String qsDate;

    public String getQuestion() {
        return question;
    }
    public String getQsDate() {
        return qsDate;
    }

}
