/*
 * Holds one leaderboard row: user id, score, full name and email, each starting at 0 or "". All
 * four can be set, but only score and full name have getters.
 */
package com.quanomex.dashboarda.model;

/**
 * One row of the game leaderboard.
 */
public class Games {

    private int user_id = 0, score = 0;
    private String userFullName = "", userEmail = "";

    public void setUser_id(int user_id) { this.user_id = user_id; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getUserFullName() { return userFullName; }
    public void setUserFullName(String userFullName) { this.userFullName = userFullName; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
}
