/*
 * Stand-in for the Baidu Map SDK's TransitRouteResult: only named by the
 * listener interface (the stand-in offers no transit search).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
