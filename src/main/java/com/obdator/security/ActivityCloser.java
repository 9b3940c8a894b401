/*
 * A one-method hook for closing something; ActivityFinisher implements it by finishing an
 * activity.
 */
package com.obdator.security;

interface ActivityCloser {
	public void close();
}
