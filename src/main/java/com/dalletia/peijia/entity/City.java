package com.dalletia.peijia.entity;

/**
 * A city name from the city list.
 */
public class City {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
