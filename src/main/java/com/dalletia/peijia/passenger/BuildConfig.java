package com.dalletia.peijia.passenger;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
