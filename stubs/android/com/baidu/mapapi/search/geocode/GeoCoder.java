// Stand-in for the Baidu search SDK: geocoding. The stand-in holds no place data and its callers
// cope without an answer, so no search is sent and the listener never hears back.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
	}

	/** Returns false: the search was not sent. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		return false;
	}

	public void destroy() {
	}
}
