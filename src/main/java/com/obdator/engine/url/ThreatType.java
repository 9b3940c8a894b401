/*
 * Lists threat categories, each with a fixed numeric code that is stored and sent as an int.
 * fromCode maps a code back to its constant through a map filled once when the class loads.
 */
package com.obdator.engine.url;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ThreatType {
	KnownBadPage(1),
	KnownBadDomain(2),
	Suspicious(3),
	Clean(5),
	Phishing(6),
	InIgnoreList(8),
	Unknown(4),
	InBlockList(9);
	
	private static final Map<Integer,ThreatType> codeMap = new HashMap<Integer,ThreatType>();
	private int code;
	
	ThreatType(int code) {
		this.code = code;
	}
	
	protected int getCode() { return code; }
	
	/**
	 * Returns null for a code with no constant, such as 7.
	 */
	public static ThreatType fromCode(int code) {
		return codeMap.get(code);		 
	}
	
	static {
		// This runs after all constants exist, so each of them is registered under its code.
		for (ThreatType type : EnumSet.allOf(ThreatType.class))
			codeMap.put(type.getCode(), type);
	}
	
}
