/*
 * Holds a user's nickname, level, points, rank and type label, with defaults set by reset.
 */
package com.elnoren.video.document;

public class UserInfo2 {
    private String nickname;
    private int level;
    private int points;
    private int rank;
    private String userType;

    public UserInfo2() {
        reset();
    }

    /**
     * The constructor calls this too, so a new object and a reset one match: empty nickname, zero
     * counts and the fixed default type label.
     */
    public void reset() {
        nickname = "";
        level = 0;
        points = 0;
        rank = 0;
        userType = "普通用户";
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Takes Integer and unboxes it, so passing null throws NullPointerException.
     */
    public void setPoints(Integer points) {
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
