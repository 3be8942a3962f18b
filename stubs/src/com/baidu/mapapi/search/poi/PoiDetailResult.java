/*
 * Stand-in for the Baidu Map SDK's PoiDetailResult: only named by the
 * listener interface (the stand-in offers no detail search).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
