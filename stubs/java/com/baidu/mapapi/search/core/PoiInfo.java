// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served by any registry: a place found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
