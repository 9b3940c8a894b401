/*
 * Pairs a field's type with its name; the constructor takes the type first.
 */
package com.dranenix;

public class SNField {
	public String name;
	public String type;
	public SNField(String type, String name) {
		this.name = name;
		this.type = type;
	}
}
