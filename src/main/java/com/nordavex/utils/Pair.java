package com.nordavex.utils;

/**
 * One name=value parameter of a request sent with Utils.doHttpRequest.
 */
public class Pair {
	private String name;
	private String value;

	public Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
