// Stand-in for the Baidu search SDK: keyword suggestions. The stand-in holds no place data and its
// caller keeps its list when there is no answer, so no search is sent and the listener never hears back.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
	}

	/** Returns false: the search was not sent. */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		return false;
	}

	public void destroy() {
	}
}
