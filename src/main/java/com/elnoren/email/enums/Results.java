/*
 * Single constant pairing a failure code of 0 with a success code of 1, read through the getters.
 */
package com.elnoren.email.enums;

/**
 * Result结果
 */
public enum Results {


    RESULT(0,1);

    int failedResult;

    int successResult;

    Results(int failedResult,int successResult){

        this.failedResult = failedResult;
        this.successResult = successResult;
    }

    public int getFailedResult() {
        return failedResult;
    }

    public int getSuccessResult() {
        return successResult;
    }
}
