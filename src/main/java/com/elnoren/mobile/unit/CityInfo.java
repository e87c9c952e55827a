package com.elnoren.mobile.unit;

import java.io.Serializable;

/**
 * A city of the city list (id and name), handed to the unit list as the "city" argument.
 */
public class CityInfo implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
