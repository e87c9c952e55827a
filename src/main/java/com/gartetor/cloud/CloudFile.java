package com.gartetor.cloud;

/**
 * One row of the cloud settings table (SettingsDao): the owner's cloud folder id and name, and
 * whether the cloud is switched on for that owner.
 */
public class CloudFile {

    private String id;
    private String name;
    private String owner;
    private boolean open;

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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
