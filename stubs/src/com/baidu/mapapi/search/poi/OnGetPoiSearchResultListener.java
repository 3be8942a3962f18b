/*
 * Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener, in its
 * two-method form.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
