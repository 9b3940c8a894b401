/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, and wraps both in
 * Base64 for text. The key is the MD5 digest of a password, and the initialization vector is a
 * fixed byte array. The constructor builds the cipher, key and IV and stores them in static
 * fields, so every instance shares them and the most recently constructed password applies to all
 * instances. Each encrypt or decrypt call re-initializes that shared cipher in its own mode before
 * running doFinal. Caught decryption errors are logged and yield null, while caught encryption
 * errors are logged and rethrown unchecked.
 */
package com.obdator.security.browser;

import android.util.Base64;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption/decryption helper class. The class is not thread-safe.
 */
public class AesCipher {

	private static Cipher cipher;
	/**
	 * Holds the 16-byte MD5 digest of the password, which makes this an AES-128 key.
	 */
	private static SecretKey secretKey;
	private static IvParameterSpec iv;
	private static String transformation = "AES/CBC/PKCS7Padding";
	private static String algorithm = "AES";
	private static String digestAlgorithm = "MD5";


	/**
	 * Constructor specifying password which cannot be null and should play the
	 * role of the Key
	 */
	public AesCipher(String password) {

		// MD5 always yields 16 bytes, which SecretKeySpec accepts as a 128-bit AES key. If md5
		// returns null, the SecretKeySpec constructor below throws IllegalArgumentException.
		byte[] thedigest = md5(password);

		try {
			// On failure only a warning is logged, and the static cipher keeps its previous value,
			// which is null if no earlier instance built one.
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException e) {
			SecureLog.warn("No such algorithm " + algorithm, e);
		} catch (NoSuchPaddingException e) {
			SecureLog.warn("No such padding PKCS7", e);
		}

		secretKey = new SecretKeySpec(thedigest, algorithm);

		// Setting Initialization Vector
		iv = new IvParameterSpec(new byte[] { 32, 50, 24, 114, 127, 45, 81, 28, 84, 68, 48, 25, 66, 1, 49, 18 });

	}


	/**
	 * Decrypts Base64 string to string
	 *
	 * @param inputMessage
	 *            encrypted string
	 */
	public String decryptBase64(String inputMessage) {
		// Base64.DEFAULT decoding matches encryptToBase64's output, so text encrypted there
		// decrypts here while the same password is in effect.
		return decryptToString(Base64.decode(inputMessage, Base64.DEFAULT));

	}

	public byte[] decrypt(byte[] bytesToDecrypt){
		byte[] b =null;
		try {
			// The cipher is re-initialized on every call because an earlier encrypt call may have
			// left the shared cipher in encrypt mode.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		} catch (InvalidKeyException e) {
			SecureLog.warn("Invalid key", e);
			return b;
		} catch (InvalidAlgorithmParameterException e) {
			SecureLog.warn("Invalid alrogithm " + algorithm, e);
			return b;
		}

		try {
			// The input must be a multiple of 16 bytes and end in valid PKCS7 padding. Otherwise
			// the exception is logged and null is returned.
			b = cipher.doFinal(bytesToDecrypt);
		} catch (IllegalBlockSizeException e) {
			SecureLog.warn("Illegal block size", e);
		} catch (BadPaddingException e) {
			SecureLog.warn("Bad padding", e);
		} catch (IllegalStateException e) {
			SecureLog.warn("Illegal State Exception decrypting", e);
		}

		return b;
	}

	public String decryptToString(byte[] bytesToDecrypt){
		byte[] b = decrypt(bytesToDecrypt);
		// Decodes with the platform default charset, and a null from decrypt passes through as
		// null.
		return (b != null) ? (new String(b)) : null;
	}

	public String encryptToBase64(byte[] bytesToEncrypt){
		// PKCS7 rounds the ciphertext up to the next full 16-byte block, so 5 bytes become 16 and
		// 16 bytes become 32. Sixteen bytes then give 24 Base64 characters, before any line break
		// that DEFAULT adds.
		byte[] b = encrypt(bytesToEncrypt);
		return Base64.encodeToString(b, Base64.DEFAULT);
	}


	/**
	 * Unlike decrypt, this method does not turn failures into null. Each caught exception is
	 * logged and rethrown as a RuntimeException with the same message.
	 */
	private byte[] encrypt(byte[] bytesToEncrypt){
		String message = "";
		Exception exc;

		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encrypted = cipher.doFinal(bytesToEncrypt);
			return encrypted;
		} catch (InvalidKeyException e) {
			exc = e; message = "Invalid key";
		} catch (InvalidAlgorithmParameterException e) {
			exc = e; message = "Invalid algorithm " + algorithm;
		} catch (IllegalBlockSizeException e) {
			exc = e; message = "Illegal block size";
		} catch (BadPaddingException e) {
			exc = e; message = "Bad padding";
		} catch (IllegalStateException e) {
			exc = e; message = "Illegal State Exception encrypting";
		}

		SecureLog.warn(message, exc);
		throw new RuntimeException(message, exc);
	}

	/**
	 * Returns the MD5 of the string's UTF-8 bytes, or null after logging if the digest or the
	 * encoding is unavailable.
	 */
	private byte[] md5(String in) {
		MessageDigest digest;
		byte[] defaultBytes = null;
		try {
			 digest = MessageDigest.getInstance(digestAlgorithm);
			return digest.digest(in.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			SecureLog.warn("No such algorithm " + digestAlgorithm, e);
		} catch (UnsupportedEncodingException e) {
			SecureLog.warn("Unsupported encoding " + digestAlgorithm, e);
		}

		return defaultBytes;
	}
}
