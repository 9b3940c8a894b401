/*
 * Hashing helpers that return hex strings: MD5 of strings and files in uppercase, and SHA-256 of
 * strings and files in lowercase. They also provide a salted, double SHA-256 and hex conversion in
 * both directions. File digests read the stream in chunks and close it when done. File-reading
 * failures come back as an empty string from computeMd5 and as null from sha256File, not as
 * exceptions.
 */
package com.obdator.engine.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

	// ==MD5==

	public static String md5String(String stringToHash) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("this should never happen: " + e.getLocalizedMessage());
		}
		// An empty string skips the update, so the digest covers no input.
		if (stringToHash.length() > 0) {
			// getBytes uses the platform default charset, so non-ASCII text may give different
			// hashes on different platforms.
			byte[] bytes = stringToHash.getBytes();
			digest.update(bytes, 0, bytes.length);
		}
		String hash = new String();
		byte[] hashBytes = digest.digest();
		for (int i = 0; i < hashBytes.length; i++)
			hash += ((Integer.toString(((int) hashBytes[i] & 0xff) + 0x100, 16)).substring(1));
		return hash.toUpperCase();
	}

	public static String computeMd5(String filename) {
		String hash = new String();
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			// A missing file yields an empty string instead of an exception.
			return hash;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			try {
				inputStream.close();
			} catch (Exception ignore) {
			}
			throw new RuntimeException("this should never happen: " + e.getLocalizedMessage());
		}
		return digestStream(inputStream, digest);
	}

	private static String digestStream(InputStream inputStream, MessageDigest digest) {
		String hash = new String();
		byte[] buffer = new byte[1024 * 32];
		int length;
		try {
			do {
				length = inputStream.read(buffer);
				// read may return zero bytes before end of stream, so only positive counts are fed
				// to the digest.
				if (length > 0) {
					digest.update(buffer, 0, length);
				}
			} while (length != -1);
			inputStream.close();
		} catch (IOException e) {
			try {
				inputStream.close();
			} catch (Exception ignore) {
			}
			// After a read error, the empty hash is returned and no digest is computed.
			return hash;
		}
		byte[] hashBytes = digest.digest();
		for (int i = 0; i < hashBytes.length; i++)
			hash += ((Integer.toString(((int) hashBytes[i] & 0xff) + 0x100, 16)).substring(1));
		hash = hash.toUpperCase();
		return hash;
	}

	/* ===SHA-256=== */

	// applies hashWithSalt twice with the same salt
	public static final String hashTwice(String toBeHashed, String salt) {
		String rv = null;
		try {
			// A null input or salt makes the inner call return null, which the outer call passes
			// on as null.
			rv = hashWithSalt(hashWithSalt(toBeHashed, salt), salt);
		} catch (Exception e) {
		}
		return rv;
  }

	public static final String hashWithSalt(String toBeHashed, String salt) {
		String rv = null;
		if (toBeHashed != null && salt != null) {
			// The input is lowercased before the salt is appended, so inputs that differ only in
			// case hash the same; the salt keeps its case.
			rv = sha256String(toBeHashed.toLowerCase() + salt).toLowerCase();
		}
		return rv;
	}

	public static final String sha256String(String toBeHashed) {
		String rv = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(toBeHashed.getBytes());
			rv = toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			Logger.logVerbose("No such algorithm SHA-256", e);
		}
		return rv;
	}

	public static String sha256File(String filename) {
		String hash = null;
		try {
			InputStream i = new FileInputStream(new File(filename));
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			try {
				byte[] b = new byte[1024];
				int read = 0;
				do {
					read = i.read(b);
					if (read > 0) {
						md.update(b, 0, read);
					}
				}
				while (read != -1);
			}
			finally {
				i.close();
			}
			// Stays null on any failure, including a missing file, where computeMd5 returns an empty
			// string.
			hash = "";
			byte[] sha = md.digest();
			for (int j = 0; j < sha.length; j++) {
				hash += ((Integer.toString(((int) sha[j] & 0xff) + 0x100, 16)).substring(1));
			}
			hash = hash.toLowerCase();
		} catch (Exception e) {
		}
		return hash;
	}

	/* ===hex=== */

    // convert a byte array to hex string
    public static final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b: bytes)
            sb.append("0123456789abcdef".charAt((b & 0xf0) >> 4)).append("0123456789abcdef".charAt(b & 0x0f));
        return sb.toString();
    }

    // convert a hex string to a byte array
    public static final byte[] fromHex(String hex) {
        try {
            int len = hex.length();
            // Each pair of hex digits makes one byte; a pair that is not valid hex makes the
            // method return null.
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // Values above 0x7f wrap to negative bytes through the cast; for example, "ff"
                // becomes -1.
                data[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            }
            return data;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
