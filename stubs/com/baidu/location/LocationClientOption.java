// Stand-in for the Baidu location SDK: the settings of a LocationClient. LocationClient uses
// openGps and scanSpan; the coordinate type and the address flag are only kept (no coordinate
// conversion or reverse geocoding is done).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    /** Time between two fixes in ms; 0 means a single fix. */
    int scanSpan;
    boolean isNeedAddress;

    public LocationClientOption() {
    }

    /** Whether the GPS provider is read (otherwise the network provider only). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
