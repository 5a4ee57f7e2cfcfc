/*
 * Holds one quiz question with its image name, its type code and its answer list. Every field
 * starts at 0, "" or an empty list, so a question that is never filled still reads safely.
 */
package com.quanomex.dashboarda.model;

import java.util.ArrayList;

/**
 * One quiz question. type 0/1 is answered by choosing from answers, above 1 by typed text.
 */
public class Question {

    private int id = 0, event_id = 0, type = 0;
    private String questionText = "", question_image = "";
    /**
     * Starts as an empty list. getAnswers hands back this same list, so adding to it changes the
     * question.
     */
    private ArrayList<Answer> answers = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setEvent_id(int event_id) { this.event_id = event_id; }
    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }
    public String getQuestion_image() { return question_image; }
    public void setQuestion_image(String question_image) { this.question_image = question_image; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public ArrayList<Answer> getAnswers() { return answers; }
    /**
     * Keeps the given list itself, so later changes by the caller show up here; passing null makes
     * getAnswers return null.
     */
    public void setAnswers(ArrayList<Answer> answers) { this.answers = answers; }
}
