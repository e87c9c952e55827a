package com.elnoren.mobile.fanya.flower.model;

/**
 * Result of loading the petal standards: loadResult 1 or 2 when standards were loaded, anything
 * else when there are none.
 */
public class MoocFlowerConfig {

    private int loadResult;

    public int getLoadResult() {
        return loadResult;
    }

    public void setLoadResult(int loadResult) {
        this.loadResult = loadResult;
    }
}
