/*
 * Holds one member's uid with that member's petal items; getDataItems returns null until
 * setDataItems is called.
 */
package com.elnoren.mobile.fanya.flower.model;

import java.util.List;

/**
 * The petal counts of one member (uid).
 */
public class MoocStaticData {

    private String uid;
    private List<MoocStaticDataItem> dataItems;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<MoocStaticDataItem> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<MoocStaticDataItem> dataItems) {
        this.dataItems = dataItems;
    }
}
