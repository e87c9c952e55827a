package com.elnoren.fanya.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class
 */
public abstract class BaseGearBean implements Serializable {

    private static final long serialVersionUID = -7655597572876751972L;

    /**
     * Raw JSON text; toString returns it as is, so toString gives null until it is set.
     */
    protected String jsonData;

    public String id; // 唯一ID

    /**
     * Parse JSON and get required elements
     */
    public void parseJsonData() {
    }

    /**
     * Get the characters to access JSON data
     */
    public String appendUrlParms() {
        return "";
    }

    /**
     * Get the JSON object, or null if the data cannot be parsed
     */
    public JSONObject getJsonData() {
        // Returns null when jsonData cannot be parsed, and callers must handle that null.
        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setJsonData(JSONObject jsonObject) {
        // Stores the object's serialized text, so later reads parse a fresh object rather than
        // this instance.
        this.setJsonData(jsonObject.toString());
    }

    @Override
    public String toString() {
        return jsonData;
    }

}
