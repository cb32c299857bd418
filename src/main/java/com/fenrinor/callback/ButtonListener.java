package com.fenrinor.callback;

import com.fenrinor.common.CustomDialog;

/**
 * Receives positive and negative button clicks from a two-button CustomDialog.
 */
public interface ButtonListener {
	/**
	 * Click Listener for Positive Button on Dialog
	 */
	void onPositiveClick(CustomDialog dialog);

	/**
	 * Click Listener for Negative Button on Dialog
	 */
	void onNegativeClick(CustomDialog dialog);
}
