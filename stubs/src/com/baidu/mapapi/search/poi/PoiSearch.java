/*
 * Stand-in for the Baidu Map SDK's PoiSearch (a service). searchInCity looks
 * the keyword up in a small list of its own places in 上海 (a match is a name
 * or address containing the keyword) and answers on the main looper: the
 * requested page of matches in list order with error NO_ERROR, or
 * RESULT_NOT_FOUND when the keyword is empty, the city is not 上海 or the page
 * holds no match. Nothing is delivered after destroy().
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final String CITY = "上海市";

	private static final Object[][] PLACES = {
			{ "人民广场", "上海市黄浦区人民大道120号", 31.2372, 121.4822 },
			{ "外滩", "上海市黄浦区中山东一路", 31.2457, 121.4966 },
			{ "南京路步行街", "上海市黄浦区南京东路", 31.2413, 121.4901 },
			{ "豫园", "上海市黄浦区安仁街218号", 31.2333, 121.4987 },
			{ "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", 31.2456, 121.5064 },
			{ "上海火车站", "上海市静安区秣陵路303号", 31.2562, 121.4625 },
			{ "静安寺", "上海市静安区南京西路1686号", 31.2297, 121.4526 },
			{ "徐家汇商城", "上海市徐汇区肇嘉浜路1111号", 31.1955, 121.4442 },
			{ "上海虹桥站", "上海市闵行区申贵路1500号", 31.2006, 121.3263 } };

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = search(option);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static PoiResult search(PoiCitySearchOption option) {
		String keyword = option.keyword;
		String city = option.city;
		if (keyword.length() == 0 || !(CITY.startsWith(city) || city.startsWith(CITY))) {
			return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		List<PoiInfo> matches = new ArrayList<PoiInfo>();
		for (Object[] place : PLACES) {
			String name = (String) place[0];
			String address = (String) place[1];
			if (name.contains(keyword) || address.contains(keyword)) {
				PoiInfo info = new PoiInfo();
				info.name = name;
				info.address = address;
				info.location = new LatLng((Double) place[2], (Double) place[3]);
				matches.add(info);
			}
		}
		int from = option.pageNum * option.pageCapacity;
		if (from >= matches.size()) {
			return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		int to = Math.min(from + option.pageCapacity, matches.size());
		return new PoiResult(SearchResult.ERRORNO.NO_ERROR, matches.subList(from, to));
	}
}
