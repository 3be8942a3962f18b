/*
 * Stand-in for the Baidu Map SDK's WalkingRouteResult: only named by the
 * listener interface (the stand-in offers no walking search).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
