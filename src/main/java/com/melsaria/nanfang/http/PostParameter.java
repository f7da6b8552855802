package com.melsaria.nanfang.http;

/**
 * One name=value pair of a form body; SSHttpClient.post sends both exactly as given.
 */
public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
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
