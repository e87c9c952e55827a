/*
 * Wraps a single Result in a public field that holders can read or replace.
 */
package com.elnoren.mobile.webapp.bean;

import com.gartetor.loader.Result;

/**
 * 留存Result对象
 *
 */
public class ResultHolder {
    public Result result;

    public ResultHolder(Result result) {
        this.result = result;
    }
}
