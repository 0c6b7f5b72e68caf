/*
 * Holds one posted question and its answer: who sent it, the class, subject, chapter and topic,
 * the question and answer text, and names of attached files. Every field is public and there are
 * getters and setters, so any code can read or change a post at any time. The no-argument
 * constructor leaves every field null, for code that fills fields one at a time.
 */
package com.jalnenor.dnote.model;

public class Post {
    public String date;
    public String topic;
    public String question;
    public String name;
    public String phone;
    public String senderId;
    public String answer;
    public String subject;
    public String key;
    public String student_class;
    public String chapter;
    public String ansDoc;
    public String ansImage;
    public String qsImageName;

    public Post() {
    }

    /**
     * The parameter order is not the field order: key comes first, then senderId and date, and the
     * answer text arrives as "ans". Callers must pass the arguments in this order, since they are
     * all Strings and the compiler cannot catch a swap.
     */
    public Post(String key, String senderId, String date, String name, String phone, String student_class, String subject, String chapter, String topic, String question, String ans, String ansDoc, String ansImage, String qsImageName) {
        this.date = date;
        this.topic = topic;

        this.question = question;
        this.name = name;
        this.senderId = senderId;
        this.phone = phone;
        this.answer = ans;
        this.subject = subject;
        this.key = key;
        this.chapter = chapter;
        this.student_class = student_class;
        this.ansDoc = ansDoc;
        this.ansImage = ansImage;
        this.qsImageName = qsImageName;
    }

    public String getDate() {
        return date;
    }

    public String getTopic() {
        return topic;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getKey() {
        return key;
    }

    public String getStudent_class() {
        return student_class;
    }

    public String getChapter() {
        return chapter;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStudent_class(String student_class) {
        this.student_class = student_class;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    /**
     * ansDoc, ansImage and qsImageName have getters but no setters; because the fields are public,
     * they can still be written directly.
     */
    public String getAnsDoc() {
        return ansDoc;
    }

    public String getAnsImage() {
        return ansImage;
    }

    public String getQsImageName() {
        return qsImageName;
    }
}
