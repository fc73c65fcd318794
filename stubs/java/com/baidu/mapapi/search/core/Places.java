// Part of the Baidu search stand-in (not a Baidu class): the places the search stand-ins answer from, read from
// baidu-places.json on the classpath (name, address, city, district, tag = Baidu category, lat, lng in BD09LL).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Places {
    private static JSONArray places;

    public static synchronized JSONArray all() {
        if (places == null) {
            try (InputStream in = Places.class.getResourceAsStream("/baidu-places.json")) {
                places = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("baidu-places.json not readable", e);
            }
        }
        return places;
    }

    public static LatLng location(JSONObject place) {
        return new LatLng(place.optDouble("lat"), place.optDouble("lng"));
    }

    // great-circle distance in metres
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
