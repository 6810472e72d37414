// Stand-in for the Baidu map SDK: makes marker icons.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    /** An icon that keeps the given drawable resource id. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
