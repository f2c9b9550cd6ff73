/*
 * Pairs a fragment object, held as a plain Object, with its title.
 */
package com.dalletia.peijia.passenger.passenger_utils;

public class FragmentInfo {
	public Object fragment;
	public String title;

	public FragmentInfo(Object fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}

}
