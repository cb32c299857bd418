/*
 * Single-method callback through which code hands back a JSONObject result.
 */
package com.fenrinor.callback;

import org.json.JSONObject;

public interface JsonCallback {
	void onResult(JSONObject result);
}
