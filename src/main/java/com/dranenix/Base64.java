/*
 * Converts between strings and Base64, treating each char as one ISO-8859-1 byte. Both directions
 * walk the input with a small state machine that tracks the position within a group and keeps
 * leftover bits between steps.
 */
package com.dranenix;

import java.io.UnsupportedEncodingException;

public final class Base64 {
	private static String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Returns null for any character outside the alphabet, bad padding or a truncated final group;
	 * for example, QQ== decodes to A.
	 */
	public static String decode(String input) {
		StringBuffer output = new StringBuffer(input.length());
		byte buf[] = new byte[3];

		int state = 1;
		int length = input.length();
		int n = 0;
		while (n < length) {
			char ch = input.charAt(n);
			byte digit = 0;

			if (ch >= 'A' && ch <= 'Z')
				digit = (byte)(ch - 'A');
			else {
				if (ch >= 'a' && ch <= 'z')
					digit = (byte)(ch - 'a' + 26);
				else {
					if (ch >= '0' && ch <= '9')
						digit = (byte)(ch - '0' + 52);
					else {
						if (ch == '+')
							digit = (byte)62;
						else {
							if (ch == '/')
								digit = (byte)63;
							else {
								// Decoding stops at the first =, which leaves n on the padding and
								// state at the next slot in the group.
								if (ch == '=')
									break;
								return null;
							}
						}
					}
				}
			}
			switch (state) {
			case 1:
				buf[0] = (byte)(digit << 2);
				break;
			case 2:
				buf[0] |= digit >>> 4;
				buf[1] = (byte)((digit & 0xf) << 4);
				break;
			case 3:
				buf[1] |= digit >>> 2;
				buf[2] = (byte)((digit & 0x3) << 6);
				break;
			case 4:
				buf[2] |= digit;
				try {
					output.append(new String(buf, 0, buf.length, "ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					return "";
				}
				break;
			default:
				break;
			}

			n++;
			if (state < 4)
				state++;
			else
				state = 1;
		}

		// State 3 means two symbols were read, so one byte is complete and == must follow. State 4
		// means three symbols, so two bytes are complete and = must follow. Nothing after the
		// padding is checked.
		if (n < input.length())
			switch (state) {
			case 3:
				try {
					output.append(new String(buf, 0, 1, "ISO-8859-1"));
					if (n + 1 < input.length() && input.charAt(n) == '=' && input.charAt(n + 1) == '=')
						return output.toString();
					return null;
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			case 4:
				try {
					output.append(new String(buf, 0, 2, "ISO-8859-1"));
					if (input.charAt(n) == '=')
						return output.toString();
					return null;
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			default:
				return null;
			}

		// Without padding, the input must end on a full four-symbol group.
		if (state == 1)
			return output.toString();
		else
			return null;
	}

	/**
	 * For A (65): state 1 emits 65 >>> 2 = 16, which is Q. The leftover bits 01, shifted left by
	 * 4, give 16 again, so the result is QQ==.
	 */
	public static String encode(String input) {
		char output[] = new char[4];
		StringBuffer buf = new StringBuffer();

		byte[] tmpbuf;
		try {
			tmpbuf = input.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		int byteval = 0;
		int state = 1;
		int byte2ord = 0;
		// bits left over from the previous byte
		int bits = 0;
		while (byteval < tmpbuf.length) {
			if (tmpbuf[byteval] >= 0) {
				byte2ord = tmpbuf[byteval];
			} else {
				// Maps a signed byte to 0..255; for example, -1 becomes 127 + 128 = 255.
				byte2ord = (tmpbuf[byteval] & 0x7F) + 128;
			}
			switch (state) {
			case 1:
				output[0] = BASE64.charAt(byte2ord >>> 2);
				bits = byte2ord & 0x3;
				break;
			case 2:
				output[1] = BASE64.charAt((bits << 4) | (byte2ord >>> 4));
				bits = byte2ord & 0xf;
				break;
			case 3:
				output[2] = BASE64.charAt((bits << 2) | (byte2ord >>> 6));
				output[3] = BASE64.charAt(byte2ord & 0x3f);
				buf.append(output);
				break;
			default:
				break;
			}
			if (state < 3)
				state++;
			else
				state = 1;
			byteval++;
		}
		// State 2 after the loop means one byte was left over (two symbols plus ==); state 3 means
		// two bytes were left over (three symbols plus =).
		switch (state) {
		case 2:
			output[1] = BASE64.charAt(bits << 4);
			output[2] = output[3] = '=';
			buf.append(output);
			break;
		case 3:
			output[2] = BASE64.charAt(bits << 2);
			output[3] = '=';
			buf.append(output);
			break;
		}
		return buf.toString();
	}
}
