package com.dalletia.peijia.entity;

import java.io.Serializable;

/**
 * A place picked on the map search screen; coordinates are decimal strings.
 */
public class AddressInfo implements Serializable {
	private String name;
	private String lati;
	private String longi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}
}
