/*
 * Encrypts and decrypts byte arrays and streams with AES in CBC mode, using a key made from an MD5
 * digest of a caller-supplied seed. The constructor derives the key, gets one Cipher and builds
 * the IV. Every public method re-initialises that shared cipher in the mode it needs before using
 * it, so an instance holds mutable cipher state and calls on it should not overlap across threads.
 * Most failures are logged and end in a null return or an early stop, while the private encrypt
 * path rethrows them as RuntimeException. readMapFromStream decrypts a stream and then parses it
 * through a reflective call into a platform-internal XML map reader.
 */
package com.obdator.security;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherHelper {

    private static String transformation = "AES/CBC/PKCS7Padding";
    private static String algorithm = "AES";
    /**
     * Digest used by deriveKey; MD5 yields 16 bytes, so the resulting AES key is always 128 bits.
     */
    private static String digestAlgorithm = "MD5";

    /**
     * Shared by every method and re-initialised on each call, so its mode is whatever the most
     * recent call set.
     */
    private Cipher cipher;
    private SecretKey secretKey;
    private IvParameterSpec iv;

    /**
     * seed must be non-null: deriveKey calls seed.getBytes without a null check and catches
     * neither NullPointerException nor any other runtime exception, so a null seed makes the
     * constructor throw.
     */
    public AesCipherHelper(String seed) {
        byte[] key = deriveKey(seed);

        try {
            cipher = Cipher.getInstance(AesCipherHelper.transformation);
        }
        catch (NoSuchAlgorithmException e) {
            Logger.error("No such algorithm " + AesCipherHelper.algorithm, e);
        }
        catch (NoSuchPaddingException e) {
            Logger.error("No such padding PKCS7", e);
        }

        secretKey = new SecretKeySpec(key, AesCipherHelper.algorithm);

        // Sixteen bytes, matching the AES block size that CBC requires for its IV; every init
        // below reuses this same spec.
        iv = new IvParameterSpec(
                new byte[] {
                        (byte) 0x20, (byte) 0x32, (byte) 0x18, (byte) 0x72,
                        (byte) 0x7f, (byte) 0x2d, (byte) 0x51, (byte) 0x1c,
                        (byte) 0x54, (byte) 0x44, (byte) 0x30, (byte) 0x19,
                        (byte) 0x42, (byte) 0x01, (byte) 0x31, (byte) 0x12});
    }

    /**
     * Reads the source in 1024-byte chunks and writes each chunk through a CipherOutputStream that
     * wraps the destination. The source is left open. The destination is closed by the wrapper's
     * close. On an exception the error is logged and output may be partial.
     */
    public void encryptStream(InputStream sourceStream, OutputStream destinationStream) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(destinationStream, cipher);

            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; a 0-byte read just writes
            // nothing and reads again.
            while ((bytesRead = sourceStream.read(buffer)) >= 0) {
                cipherOutputStream.write(buffer, 0, bytesRead);
            }
            // Closing the wrapper finishes the cipher, writing the last padded block. Without it,
            // up to 16 trailing bytes would never reach the destination.
            cipherOutputStream.close();
        }
        catch (IOException e) {
            Logger.error("IOException encrypting stream", e);
        }
        catch (InvalidKeyException e) {
            Logger.error("InvalidKeyException encrypting stream", e);
        }
        catch (InvalidAlgorithmParameterException e) {
            Logger.error("InvalidAlgorithmParameterException encrypting stream", e);
        }
    }

    /**
     * Mirrors encryptStream: the decrypting CipherInputStream wraps the source, and plain bytes
     * are copied to the destination in 1024-byte chunks. The destination is closed and the source
     * is not.
     */
    public void decryptStream(InputStream sourceStream, OutputStream destinationStream) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            CipherInputStream cipherInputStream = new CipherInputStream(sourceStream, cipher);

            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = cipherInputStream.read(buffer)) >= 0) {
                destinationStream.write(buffer, 0, bytesRead);
            }
            destinationStream.close();
        }
        catch (IOException e) {
            Logger.error("IOException decrypting stream", e);
        }
        catch (InvalidKeyException e) {
            Logger.error("InvalidKeyException decrypting stream", e);
        }
        catch (InvalidAlgorithmParameterException e) {
            Logger.error("InvalidAlgorithmParameterException decrypting stream", e);
        }
    }

    /**
     * Returns null on any failure, including a failed reflective lookup, a cipher error or a parse
     * error, because a single catch of Exception covers every step.
     */
    public final HashMap readMapFromStream(InputStream sourceStream) {
        HashMap habHashMap;
        habHashMap = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            CipherInputStream cipherInputStream = new CipherInputStream(sourceStream, cipher);

            // Looked up by name at run time, so where the class or method is absent the lookup
            // throws and the method returns null.
            java.lang.reflect.Method method = Class.forName("com.android.internal.util.XmlUtils")
                    .getMethod("readMapXml", InputStream.class);

            // readMapXml is static, so the invoke target is null; it reads the decrypted bytes
            // directly from the cipher stream.
            habHashMap = (HashMap) method.invoke(null, cipherInputStream);
        }
        catch (Exception e) {
            Logger.error("Exception getting the hash map", e);
        }

        return habHashMap;
    }

    /**
     * Returns null if init or doFinal fails. For example, a 20-byte input is not a multiple of the
     * 16-byte block, so doFinal throws IllegalBlockSizeException, which is logged before null is
     * returned.
     */
    public byte[] decrypt(byte[] data) {
        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        }
        catch (InvalidKeyException e) {
            Logger.error("Invalid key", e);
            return decrypted;
        }
        catch (InvalidAlgorithmParameterException e) {
            Logger.error("Invalid alrogithm " + AesCipherHelper.algorithm, e);
            return decrypted;
        }

        try {
            decrypted = cipher.doFinal(data);
        }
        catch (IllegalBlockSizeException e) {
            Logger.error("Illegal block size", e);
        }
        catch (BadPaddingException e) {
            Logger.error("Bad padding", e);
        }
        catch (IllegalStateException e) {
            Logger.error("Illegal State Exception decrypting", e);
        }

        return decrypted;
    }

    public String decryptToString(byte[] data) {
        byte[] decrypted = decrypt(data);
        // Decodes with the platform default charset; a null from decrypt passes through as null.
        return (decrypted != null) ? new String(decrypted) : null;
    }

    public String encryptToBase64(byte[] data) {
        // encrypt throws instead of returning null, so Base64 gets only real ciphertext. Example:
        // 5 plaintext bytes pad to 16 cipher bytes, which become 24 Base64 characters, and
        // Base64.DEFAULT then adds a trailing line break.
        return Base64.encodeToString(encrypt(data), Base64.DEFAULT);
    }

    /**
     * Each caught exception goes through error, which throws, so the return is reached only on
     * success. The output length is (n / 16 + 1) * 16 for n input bytes, so a 16-byte input gives
     * 32 bytes because PKCS7 adds a full padding block.
     */
    private byte[] encrypt(byte[] data) {
        byte[] encrypted = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            encrypted = cipher.doFinal(data);
        }
        catch (InvalidKeyException e) {
            error("Invalid key",  e);
        }
        catch (InvalidAlgorithmParameterException e) {
            error("Invalid algorithm " + AesCipherHelper.algorithm,  e);
        }
        catch (IllegalBlockSizeException e) {
            error("Illegal block size",  e);
        }
        catch (BadPaddingException e) {
            error("Bad padding",  e);
        }
        catch (IllegalStateException e) {
            error("Illegal State Exception encrypting",  e);
        }
        return encrypted;
    }

    // logs the failure and rethrows it unchecked
    private void error(String message, Throwable throwable) {
        Logger.error(message, throwable);
        throw new RuntimeException(message, throwable);
    }

    /**
     * Hashes the seed's UTF-8 bytes with MD5. It returns null only if the digest or encoding
     * lookup fails, which is logged here.
     */
    private byte[] deriveKey(String seed)  {

        byte[] key = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(AesCipherHelper.digestAlgorithm);
            key =  digest.digest(seed.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Logger.error("No such algorithm " + AesCipherHelper.digestAlgorithm, e);
        } catch (UnsupportedEncodingException e) {
            Logger.error("Unsupported encoding " + AesCipherHelper.digestAlgorithm, e);
        }

        return key;
    }
}
