/*
 * Holds one label string, set at construction and only read afterwards.
 */
package com.elnoren.mobile.live.data;

public class LabelData {

    private String label;

    public LabelData(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
