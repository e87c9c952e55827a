// Stand-in for the Baidu location SDK: com.baidu.location.BDLocation (a position fix).
package com.baidu.location;

/**
 * Holds a position fix's latitude and longitude, each Double.MIN_VALUE until set.
 */
public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
