/*
 * Reads little-endian 16-bit and 32-bit unsigned values from a stream into a reused four-byte
 * buffer, so two threads sharing one instance would overwrite each other's bytes.
 */
package com.obdator.engine;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class LittleEndianReader {
    private byte[] buffer4 = new byte[4];
    /**
     * Holds exactly one central directory header; callers fill it and parse the fields themselves.
     */
    byte[] entryBuffer = new byte[46]; // central directory header size
    
    int readShortLE(InputStream bin) throws IOException {
	    if (bin.read(buffer4, 0, 2) != 2) {
			throw new EOFException("in ZipEntry.readShortLE(InputStream)");
		}
        // Bytes 0x34 then 0x12 give 0x1234, and masking keeps the result unsigned, from 0 to
        // 65535.
        return (buffer4[0] & 0xff) | (buffer4[1] & 0xff) << 8;
	}

    long readIntLE(InputStream bin) throws IOException {
	    if (bin.read(buffer4, 0, 4) != 4) {
		    throw new EOFException("in ZipEntry.readIntLE(InputStream)");
	    }
	    // Widening to long keeps a top byte of 0x80 or more positive, so the result ranges up to
	    // 4294967295.
	    return (long)(buffer4[0] & 0xff) | (long)(buffer4[1] & 0xff) << 8 | (long)(buffer4[2] & 0xff) << 16 | ((long)buffer4[3] & 0xff) << 24;
	}
}
