package app.codec;

/**
 * Converts between bytes and standard Base64 text, using the '+' and '/' alphabet with '='
 * padding.
 */
public class Base64Coder {

	private static final String lineSeparator = System.getProperty("line.separator");

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] alphabet = new char[64];

	static {
		{
			// Fills indices 0-25 with A-Z, 26-51 with a-z, 52-61 with 0-9, then 62 '+' and 63 '/',
			// so pos ends at exactly 64.
			char c = 'A';
			int pos = 0;
			while (c <= 'Z') {
				alphabet[pos++] = c++;
			}
			c = 'a';
			while (c <= 'z') {
				alphabet[pos++] = c++;
			}
			c = '0';
			while (c <= '9') {
				alphabet[pos++] = c++;
			}
			alphabet[pos++] = '+';
			alphabet[pos++] = '/';
		}
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] decodeTable = new byte[128];

	static {
		// Every code not in the alphabet maps to -1 so decode can reject it; the table covers only
		// codes 0-127.
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}
		for (int i = 0; i < 64; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
	}

	public static String encodeToString(String s) {
		// getBytes uses the platform default charset, and so does decodeToString, so round trips
		// rely on the same default.
		return new String(encode(s.getBytes()));
	}

	public static char[] encode(byte[] in) {
		return encode(in, 0, in.length);
	}

	public static char[] encode(byte[] in, int iOff, int iLen) {
		// For iLen 4: oDataLen = 18/3 = 6 and oLen = 6/3*4 = 8, giving six data chars plus "==".
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		int oLen = ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++] & 0xff;
			// Missing trailing bytes count as zero; the characters built from them are replaced by
			// '=' below.
			int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
			int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = alphabet[o0];
			out[op++] = alphabet[o1];
			// op has already moved past o0 and o1, so positions at or beyond oDataLen become
			// padding.
			out[op] = op < oDataLen ? alphabet[o2] : '=';
			op++;
			out[op] = op < oDataLen ? alphabet[o3] : '=';
			op++;
		}
		return out;
	}

	/**
	 * Decodes a string from Base64 format. No blanks or line breaks are allowed within the Base64
	 * encoded data.
	 * 
	 * @param s
	 *          a Base64 String.
	 * @return A String containing the decoded data.
	 * @throws IllegalArgumentException
	 *           if the input is not valid Base64 encoded data.
	 */
	public static String decodeToString(String s) {
		return new String(decodeToBytes(s));
	}

	public static byte[] decodeToBytes(String s) {
		return decode(s.toCharArray());
	}

	/**
	 * Decodes a byte array from Base64 format. No blanks or line breaks are allowed within the
	 * Base64 encoded data.
	 * 
	 * @param in
	 *          a character array containing the Base64 encoded data.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException
	 *           if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in) {
		return decode(in, 0, in.length);
	}

	/**
	 * Decodes a byte array from Base64 format. No blanks or line breaks are allowed within the
	 * Base64 encoded data.
	 * 
	 * @param in
	 *          a character array containing the Base64 encoded data.
	 * @param iOff
	 *          offset of the first character in <code>in</code> to be processed.
	 * @param iLen
	 *          number of characters in <code>in</code> to be processed.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException
	 *           if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in, int iOff, int iLen) {
		// The length check runs before padding is stripped, so padded input must be a full
		// multiple of 4.
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		// Eight chars ending in "==" leave iLen 6, so oLen = 18/4 = 4 bytes.
		while (iLen > 0 && in[iOff + iLen - 1] == '=') {
			iLen--;
		}
		int oLen = (iLen * 3) / 4;

		int op = 0;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		while (ip < iEnd) {
			char ic0 = in[ip++];
			char ic1 = in[ip++];
			// After stripping, the last group may hold only 2 or 3 chars; 'A' fills the gap as
			// value 0.
			char ic2 = ip < iEnd ? in[ip++] : 'A';
			char ic3 = ip < iEnd ? in[ip++] : 'A';
			// Codes above 127 would index past decodeTable.
			if (ic0 > 127 || ic1 > 127 || ic2 > 127 || ic3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			byte i0 = decodeTable[ic0];
			byte i1 = decodeTable[ic1];
			byte i2 = decodeTable[ic2];
			byte i3 = decodeTable[ic3];
			if (i0 < 0 || i1 < 0 || i2 < 0 || i3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int o0 = (i0 << 2) | (i1 >>> 4);
			int o1 = ((i1 & 0xf) << 4) | (i2 >>> 2);
			int o2 = ((i2 & 3) << 6) | i3;
			out[op++] = (byte) o0;
			// Bytes that came only from padding are dropped here.
			if (op < oLen) {
				out[op++] = (byte) o1;
			}
			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}
		return out;
	}
}
