/*
 * Four density levels, each holding a double factor from 3.0 down to 1.5.
 */
package com.elnoren.email.enums;

/**
 * 屏幕密度
 */
public enum DenSity {

    HIGH(3.0),DENSITY(2.5),DENSITY2(2.0), LOW(1.5);

    double density;

    DenSity(double density){

        this.density = density;
    }

    public double getDensity() {
        return density;
    }
}
