// Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core.SearchResult): the
// error code shared by the search results.
package com.baidu.mapapi.search.core;

/**
 * 检索结果基类（替身）
 */
public class SearchResult {

	/**
	 * 检索错误码
	 */
	public enum ERRORNO {
		/** 检索成功 */
		NO_ERROR,
		/** 没有找到结果 */
		RESULT_NOT_FOUND
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
