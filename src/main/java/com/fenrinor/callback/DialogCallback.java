/*
 * Single-method callback that hands back the CustomDialog behind a result.
 */
package com.fenrinor.callback;

import com.fenrinor.common.CustomDialog;

public interface DialogCallback {
	void onResult(CustomDialog dialog);
}
