// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served by any registry: a place detail / indoor result (no such searches are made here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
