/*
 * Single-method callback through which code hands back a String result.
 */
package com.fenrinor.callback;

public interface StringCallback {
	void onResult(String result);
}
