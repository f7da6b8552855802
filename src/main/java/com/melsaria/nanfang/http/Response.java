package com.melsaria.nanfang.http;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	private String body;

	public Response(String body) {
		this.body = body;
	}

	/**
	 * Parses the whole body on every call; throws JSONException when the body is not a JSON
	 * object.
	 */
	public JSONObject asJSONObject() throws JSONException {
		return new JSONObject(body);
	}
}
