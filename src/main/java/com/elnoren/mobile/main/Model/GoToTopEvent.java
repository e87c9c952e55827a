package com.elnoren.mobile.main.Model;

/**
 * Asks the visible list of the given type to go back to its top (type 4: the reply tab).
 */
public class GoToTopEvent {

    private final int type;

    public GoToTopEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
