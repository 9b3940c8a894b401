package com.obdator.engine.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Undoes the encoding of a definitions file: every byte is XORed with a key stream made of
 * SHA-256(key, block number) blocks. Applying it twice gives back the input, so the same
 * transformation makes the files.
 */
final class DefinitionDecryptor {

    private DefinitionDecryptor() {
    }

    static void descramble(String key, InputStream in, OutputStream out) throws IOException {
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] buffer = new byte[4096];
        byte[] block = new byte[0];
        long position = 0;
        int count;
        while ((count = in.read(buffer)) > 0) {
            for (int i = 0; i < count; i++, position++) {
                int offset = (int) (position % 32);
                if (offset == 0) {
                    long blockNumber = position / 32;
                    sha.reset();
                    sha.update(keyBytes);
                    for (int b = 7; b >= 0; b--) {
                        sha.update((byte) (blockNumber >>> (8 * b)));
                    }
                    block = sha.digest();
                }
                buffer[i] ^= block[offset];
            }
            out.write(buffer, 0, count);
        }
    }
}
