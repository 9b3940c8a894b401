/*
 * Presents a RandomAccessFile as an InputStream that starts at a given offset and keeps its own
 * position, so several streams can read one file at different places. Each read seeks and reads
 * while holding the file's lock. The length is taken once at construction, so a stream never reads
 * past the size the file had then.
 */
package com.obdator.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RandomAccessFileStream extends InputStream {
    RandomAccessFile file;
    long position;
    long length;

    public RandomAccessFileStream(RandomAccessFile file, long position)
            throws IOException {
        this.file = file;
        this.position = position;
        this.length = file.length();
    }

    public int available() {
        // Reports only whether any byte remains, not how many.
        return (position < length ? 1 : 0);
    }

    public int read() throws IOException {
        // Allocates a new one-byte array on every call; the mask returns the byte as 0 to 255,
        // leaving -1 free to mean end of stream.
        byte[] mSingleByteBuffer = new byte[1];
        return (read(mSingleByteBuffer, 0, 1) == 1 ? mSingleByteBuffer[0] & 0xff
                : -1);
    }

    public int read(byte[] b, int offset, int count) throws IOException {
        synchronized (file) {
            file.seek(position);
            // Limits the read to the bytes left: with length 100, position 90 and count 50, only
            // 10 bytes are read.
            int couldRead = count > length - position ? (int) (length - position)
                    : count;
            int result = file.read(b, offset, couldRead);
            if (result > 0) {
                position += result;
                return result;
            }
            // Any read that returns no bytes, including a count of 0, is reported as end of
            // stream.
            return -1;
        }
    }

    public long skip(long byteCount) {
        // Limited to the bytes left, so a skip past the end lands exactly at length.
        if (byteCount > length - position) {
            byteCount = length - position;
        }
        position += byteCount;
        return byteCount;
    }
}
