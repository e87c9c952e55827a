package com.elnoren.fanya.common;

public class FeatureFlags {

    public static boolean optionOne = false;
    public static boolean optionTwo = true;
    public static boolean optionThree = false;
    public static boolean optionFour = false;
    public static boolean optionFive = false;
    /**
     * Avatar addresses use the api host instead of the mooc host (as optionTwo does for
     * Classmate photos).
     */
    public static boolean useApiHost = true;
    /**
     * Which customer-service page the course information screen opens.
     */
    public static boolean IsWebLogin = false;

}
