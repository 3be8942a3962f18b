/*
 * Stand-in for the Baidu Map SDK's PoiResult: one page of places found
 * (error NO_ERROR), or error RESULT_NOT_FOUND with no places.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> allPoi;

	PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
		this.error = error;
		this.allPoi = allPoi;
	}

	/** The places of this page, or null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
