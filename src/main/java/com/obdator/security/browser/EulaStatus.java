/*
 * States returned by EulaHelper.getEulaStatus; Unknown means neither accepted nor refused within
 * the last second.
 */
package com.obdator.security.browser;

public enum EulaStatus {
	Unknown, Accepted, Refused
}
