package com.elnoren.mobile.live;

import com.elnoren.fanya.common.model.LiveStatus;

import java.util.List;

/**
 * Reply of the batch live-status request: a message ("success" when it worked) and the statuses.
 */
public class LiveStatusResult {

    private String message;
    private List<LiveStatus> data;

    public String getMessage() {
        return message;
    }

    public List<LiveStatus> getData() {
        return data;
    }
}
