/*
 * Holds a delivery state, starting at INITIAL, behind this object's monitor so reads and writes
 * from different threads agree; setState wakes every thread blocked in awaitState.
 */
package com.elnoren.email.utils;

public class DeliveryStateHolder {

    private DeliveredState state;

    public DeliveryStateHolder() {
        state = DeliveredState.INITIAL;
    }

    synchronized void awaitState() throws InterruptedException {
        // Waits once if the state is still INITIAL.
        if (state == DeliveredState.INITIAL) {
            this.wait();
        }
    }

    synchronized DeliveredState getState() {
        return state;
    }

    synchronized void setState(DeliveredState state) {
        this.state = state;
        notifyAll();
    }
}
