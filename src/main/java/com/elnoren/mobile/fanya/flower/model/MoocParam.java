package com.elnoren.mobile.fanya.flower.model;

import java.util.List;

/**
 * Request body of the petal statistics call: {"data": [members]}.
 */
public class MoocParam {

    private List<MoocMemberItem> data;

    public void setData(List<MoocMemberItem> data) {
        this.data = data;
    }
}
