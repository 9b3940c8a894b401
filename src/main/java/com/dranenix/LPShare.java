/*
 * Plain record of one share's names, keys, id and access flags, with no behaviour.
 */
package com.dranenix;

public final class LPShare {
	public String decsharename;
	public boolean give;
	boolean readonly;
	boolean associative;
	String key;
	String sharename;
	String id;
	String sharekey;
	String sharekeyaes;
}
