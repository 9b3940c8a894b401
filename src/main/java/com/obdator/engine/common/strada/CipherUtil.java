/*
 * Encrypts strings to Base64 text and decrypts Base64 text back to strings with AES in CBC mode
 * and PKCS7 padding. Each public static call builds a fresh instance. The constructor turns the
 * key string into a 16-byte MD5 digest used as the AES key and sets a fixed IV. The matching
 * private helper then initialises the one Cipher for the direction needed and runs doFinal.
 * Decryption returns null when the crypto exceptions it catches are thrown, while encryption
 * rethrows each of them as a RuntimeException.
 */
package com.obdator.engine.common.strada;

import android.util.Base64;

import com.obdator.engine.common.Logger;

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

class CipherUtil {
    /**
     * Transformation passed to Cipher.getInstance; ALGORITHM names the key type for SecretKeySpec,
     * and HASH_ALGORITHM names the digest that derives the key bytes.
     */
    private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static String ALGORITHM = "AES";
    private static String HASH_ALGORITHM = "MD5";

    private Cipher cipher;
    private SecretKey key;
    private IvParameterSpec iv;

    /**
     * Key bytes come from hashKey before SecretKeySpec wraps them; if getInstance throws, the
     * error is only logged and cipher stays null.
     */
    private CipherUtil(String keyString) {
        byte[] keyBytes = hashKey(keyString);

        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            Logger.logVerbose("No such algorithm " + ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Logger.logVerbose("No such padding PKCS7", e);
        }

        key = new SecretKeySpec(keyBytes, ALGORITHM);

        // The same 16-byte IV serves both directions, so text encrypted here decrypts only with
        // this IV and a key string that hashes to the same digest.
        iv = new IvParameterSpec(new byte[] { 0x20,0x32,0x18,0x72,0x7F,0x2D,0x51,0x1C,0x54,0x44,0x30,0x19,0x42,0x01,0x31,0x12});
    }
    
    /**
     * Re-initialises the cipher in decrypt mode on every call, so one Cipher can alternate between
     * directions. Returns null if init or doFinal throws, for example when the input length is not
     * a multiple of 16 or the padding does not check out under a different key.
     */
    private byte[] decryptBytes(byte[] bytes) {
        byte[] clearText = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (InvalidKeyException e) {
            Logger.logVerbose("Invalid key", e);
            return clearText;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.logVerbose("Invalid alrogithm " + ALGORITHM, e);
            return clearText;
        }

        try {
            clearText = cipher.doFinal(bytes);
        } catch (IllegalBlockSizeException e) {
            Logger.logVerbose("Illegal block size", e);
        } catch (BadPaddingException e) {
            Logger.logVerbose("Bad padding", e);
        } catch (IllegalStateException e) {
            Logger.logVerbose("Illegal State Exception decrypting", e);
        }
        return clearText;
    }

    private String decryptToString(byte[] bytes) {
        byte[] decrypted = decryptBytes(bytes);
        // Bytes become a String in the platform default charset; a null from decryptBytes passes
        // straight through as null.
        return decrypted != null ? new String(decrypted) : null;
    }
    
    /**
     * NO_WRAP keeps the output on one line; decrypt reads it back with Base64.DEFAULT, which also
     * accepts unwrapped input.
     */
    private String encryptToBase64(byte[] bytes) {
        byte[] encrypted = encryptBytes(bytes);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Unlike decryptBytes, each caught failure here is logged and rethrown as an unchecked
     * RuntimeException, so callers see an exception rather than null.
     */
    private byte[] encryptBytes(byte[] bytes) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(bytes);
        } catch (InvalidKeyException e) {
            Logger.logVerbose("Invalid key", e);
            throw new RuntimeException("Invalid key", e);
        } catch (InvalidAlgorithmParameterException e) {
            Logger.logVerbose("Invalid algorithm " + ALGORITHM, e);
            throw new RuntimeException("Invalid algorithm " + ALGORITHM, e);
        } catch (IllegalBlockSizeException e) {
            Logger.logVerbose("Illegal block size", e);
            throw new RuntimeException("Illegal block size", e);
        } catch (BadPaddingException e) {
            Logger.logVerbose("Bad padding", e);            
            throw new RuntimeException("Bad padding", e);
        } catch (IllegalStateException e) {
            Logger.logVerbose("Illegal State Exception encrypting", e);
            throw new RuntimeException("Illegal State Exception encrypting", e);
        }
    }

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes of the key string, the length AES-128
     * takes. Returns null only when the digest or the encoding is unavailable.
     */
    private byte[] hashKey(String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            return digest.digest(keyString.getBytes("UTF-8"));
       
        } catch (NoSuchAlgorithmException e) {
            Logger.logVerbose("No such algorithm " + HASH_ALGORITHM, e);
        } catch (UnsupportedEncodingException e) {
            Logger.logVerbose("Unsupported encoding " + HASH_ALGORITHM, e);
        }
        return null;
    }

    public static String decrypt(String keyString, String text) {
        return new CipherUtil(keyString).decryptToString(Base64.decode(text, Base64.DEFAULT));
    }
    
    public static String encrypt(String keyString, String text) {
        // text.getBytes() uses the platform default charset, the same charset decryptToString uses
        // to rebuild the String.
        return new CipherUtil(keyString).encryptToBase64(text.getBytes());
    }    
}
