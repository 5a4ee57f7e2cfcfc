package com.quanomex.dashboarda.model;

/**
 * One choice of a quiz question; quiz_id is the id of the question it belongs to.
 */
public class Answer {

    /**
     * Ids default to 0 and strings to "", so an answer that is not filled reads as empty, not
     * null.
     */
    private int id = 0, quiz_id = 0;
    private String answer = "", image = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getQuiz_id() { return quiz_id; }
    public void setQuiz_id(int quiz_id) { this.quiz_id = quiz_id; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
