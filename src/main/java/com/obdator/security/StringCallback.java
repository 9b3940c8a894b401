package com.obdator.security;

/**
 * Single-method callback that receives one string value.
 */
public interface StringCallback {
	
	void accept(String s);	

}
