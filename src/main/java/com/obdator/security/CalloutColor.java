/*
 * Background choice for a callout bubble. CalloutButton draws Red with its red drawable and any
 * other value with its yellow one.
 */
package com.obdator.security;

public enum CalloutColor {
	Red, Yellow
}
