package com.obdator.security;

/** Defines the possible log levels for the Logger.
 */
public enum LogLevel {
	/**
	 * Order matters: Logger compares by position, from least to most severe, with NONE last.
	 */
	VERBOSE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	NONE;
}
