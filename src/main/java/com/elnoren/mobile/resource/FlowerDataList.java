package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.flower.SubFlowerData;

import java.util.List;

/**
 * The flowers of a list of resources as the server returns them:
 * {"result":1, "errorMsg":"...", "data":[{"key":..., "subCount":..., ...}, ...]}.
 */
public class FlowerDataList {
    private int result;
    private String errorMsg;
    private List<SubFlowerData> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<SubFlowerData> getData() {
        return data;
    }
}
