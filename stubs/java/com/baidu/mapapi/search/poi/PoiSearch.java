// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served by any registry: place search over the places data (see Places): a nearby search finds the places
// within the radius whose name, address or category holds one of the keywords, nearest first, and answers on the main
// thread like the real service.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        JSONArray places = Places.all();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            PoiInfo poi = new PoiInfo();
            poi.name = place.optString("name");
            poi.address = place.optString("address");
            poi.city = place.optString("city");
            poi.location = Places.location(place);
            if (Places.distance(option.location, poi.location) <= option.radius
                    && matches(option.keyword, poi.name + " " + poi.address + " " + place.optString("tag"))) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Places.distance(option.location, p.location)));
        final PoiResult result = new PoiResult(found.size() > option.pageCapacity ? found.subList(0, option.pageCapacity) : found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static boolean matches(String keywords, String text) {
        if (keywords == null || keywords.isEmpty()) {
            return true;
        }
        for (String keyword : keywords.split("\\$")) {
            if (!keyword.isEmpty() && text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
