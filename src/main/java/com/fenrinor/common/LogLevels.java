/*
 * Nests the two-value LogLevel enum that callers pass to logError.
 */
package com.fenrinor.common;

public class LogLevels {

	public enum LogLevel {
		VERBOSE_LOG, ERROR_LOG;
	}

}
