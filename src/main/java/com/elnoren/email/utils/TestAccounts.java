/*
 * Supplies fixed address-and-password pairs and reads a JSON array from the app's assets.
 */
package com.elnoren.email.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class TestAccounts {
    /**
     * Each getter builds a new two-element array, with the address at index 0 and the password at
     * index 1.
     */
    public static String[] getAccountOne(){
        return new String[]{"user1@mail.example", "PASSWORD_PLACEHOLDER"};
    }

    public static String[] getAccountTwo(){
        return new String[]{"user2@mail.example", "PASSWORD_PLACEHOLDER"};
    }

    public static String[] getAccountThree(){
        return new String[]{"user3@mail.example", "PASSWORD_PLACEHOLDER"};
    }

    public static String[] getAccountFour(){
        return new String[]{"user4@mail.example", "PASSWORD_PLACEHOLDER"};
    }

    /**
     * Opens "user.txt" from assets, closes it through try-with-resources, and parses the whole
     * text as a JSONArray. A missing file or invalid JSON prints the stack trace and returns null.
     */
    public static JSONArray loadUserAccounts(Context context){
        JSONArray ja = null;
        String content = null;
        try (InputStream is =  context.getAssets().open("user.txt")) {
            content = TestAccounts.readStream(is);
            ja = new JSONArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * Rebuilds the text line by line with "\n" after each line, including the last one. The reader
     * uses the platform default charset.
     */
    private static String readStream(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bReader = new BufferedReader(reader);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        line = bReader.readLine();
        while(line!=null){
            sb.append(line);
            sb.append("\n");
            line = bReader.readLine();
        }
        return sb.toString();
    }


}
