// Stand-in for the Baidu map SDK: makes map status changes.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    /** A change to the given status. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
