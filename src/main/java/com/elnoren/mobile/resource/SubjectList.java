package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The server's reply to a subject request: {"data":[subject, ...]}.
 */
public class SubjectList {
    private List<Subject> data;

    public List<Subject> getData() {
        return data;
    }
}
