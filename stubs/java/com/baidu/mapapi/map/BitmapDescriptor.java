// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served by any registry: a marker image (here: its resource id).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
