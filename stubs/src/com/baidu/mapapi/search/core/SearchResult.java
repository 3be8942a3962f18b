/*
 * Stand-in for the Baidu Map SDK's SearchResult: the base of search answers,
 * with the error code in the public field error.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
