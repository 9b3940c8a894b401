package com.obdator.engine;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.zip.ZipException;

/**
 * Reads a ZIP central directory once, at construction, and records whether two entry names without
 * a "/" are identical. Any error, including a non-ZIP or spanned archive, leaves the result false.
 */
class ZipDuplicateScanner {
	private RandomAccessFile zipFile;

	final private LittleEndianReader reader = new LittleEndianReader();
	private boolean duplicateFound = false;

	public ZipDuplicateScanner(File fileToScan) {
		duplicateFound = false;
		try {
			final String file = fileToScan.getPath();

			SecurityManager security = System.getSecurityManager();
			if (security != null) {
				security.checkRead(file);
			}

			// If scanning throws, the catch block closes the file.
			zipFile = new RandomAccessFile(file, "r");

			scanCentralDirectory();
			closeZip(); // all done
		} catch (Exception e) {
			// broken files are ignored
			try {
				closeZip();
			} catch (IOException ignored) {
			}
		}
	}

	public ZipDuplicateScanner(String fileName) {
		this(new File(fileName));
	}

	public boolean hasDuplicateEntries() {
		return duplicateFound;
	}
	
	@Override
	protected void finalize() throws IOException {
		try {
			closeZip();
		} finally {
			try {
				super.finalize();
			} catch (Throwable x) {
				throw new AssertionError(x);
			}
		}
	}

	/**
	 * The field is cleared before closing, so a second call finds null and does nothing.
	 */
	private void closeZip() throws IOException {
		RandomAccessFile toClose = zipFile;
		if (toClose != null) {
			synchronized (toClose) {
				zipFile = null;
				toClose.close();
			}
		}
	}

	private void scanCentralDirectory() throws IOException {
		// Scan back, looking for the End Of Central Directory field.  If
        // the zip file doesn't have an overall comment (unrelated to any
        // per-entry comments), we'll hit the EOCD on the first call.
        long scanOffset = zipFile.length() - 22; // EOCD size
        
        // Smaller than one 22-byte EOCD record.
        if (scanOffset < 0) {
        	throw new ZipException("too short to be Zip");
        }

        // The archive comment length is a 16-bit field, which bounds how far back the record can
        // start. For example, a 100-byte file is searched from offset 78 down to 0.
        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        while (true) {
            if (readLittleEndianInt(zipFile, scanOffset) == 0x06054b50L) { // EOCD signature
                break;
            }

            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("EOCD not found; not a Zip archive?");
            }
        }
        
        // Found it, read the EOCD.
        //
        // For performance we want to use buffered I/O when reading the
        // file.  We wrap a buffered stream around the random-access file
        // object.  If we just read from the RandomAccessFile we'll be
        // doing a read() system call every time.
        RandomAccessFileStream ras = new RandomAccessFileStream(
                zipFile, zipFile.getFilePointer());
        BufferedInputStream bin = new BufferedInputStream(ras, 22);
        
        // The stream starts right after the signature, because the matching readLittleEndianInt
        // left the file pointer there. Fields follow in EOCD order.
        int diskNumber = reader.readShortLE(bin);
        int diskWithCentralDir = reader.readShortLE(bin);
        int numEntries = reader.readShortLE(bin);
        int totalNumEntries = reader.readShortLE(bin);
        // Central directory size, not needed.
        reader.readIntLE(bin);
		// Read as an unsigned 32-bit value.
		long centralDirOffset = reader.readIntLE(bin);
        // Archive comment length, not needed.
        reader.readShortLE(bin);

        // Only single-disk archives are scanned, where this disk's entry count equals the total.
        if (numEntries != totalNumEntries || diskNumber != 0 || diskWithCentralDir != 0) {
            throw new ZipException("spanned archives not supported");
        }

        // Seek to the first CDE and read all entries.
        ras = new RandomAccessFileStream(zipFile, centralDirOffset);
        bin = new BufferedInputStream(ras, 4096);

        byte[] entryNameBuffer = new byte[512];
        
        HashSet entries = new HashSet();
        
        for (int i = 0; i < numEntries; ++i) {
        	String entryName = readEntryName(reader, bin, entryNameBuffer);
        	// Names containing "/" are left out, so only top-level names are compared.
        	if (!entryName.contains("/") && !entries.add(entryName)) {
        		duplicateFound = true;
        	}
        }
	}
	
	/**
	 * Reads one central directory header and its name, leaving the stream past the extra and
	 * comment fields. Name bytes are decoded as UTF-8.
	 */
	private String readEntryName(LittleEndianReader reader, InputStream bin,
			byte[] entryNameBuffer) throws IOException {
		byte[] buf = reader.entryBuffer;

		readFully(bin, buf, buf.length);

		// Byte 3 is not masked. Its sign can only make the value negative, and a negative value
		// never equals the signature.
		long sig = (long)(buf[0] & 0xff) | (long)(buf[1] & 0xff) << 8 | (long)(buf[2] & 0xff) << 16 | ((long)buf[3]) << 24;
		if (sig != 0x02014b50L) { // central directory entry signature
			throw new ZipException("Central Directory Entry not found");
		}

		// Offsets 28, 30 and 32 of the 46-byte header hold the name, extra and comment lengths,
		// each 0 to 65535.
		int nameLen = (buf[28] & 0xff) | (buf[29] & 0xff) << 8;
        int extraLen = (buf[30] & 0xff) | (buf[31] & 0xff) << 8;
        int commentLen = ((buf[32] & 0xff)) | ((buf[33] & 0xff)) << 8;
        
        // read the name
        if (nameLen > entryNameBuffer.length) {
        	entryNameBuffer = new byte[nameLen];
        }
        int nameRead = readFully(bin, entryNameBuffer, nameLen);
        
        if (commentLen > 0) {
        	skipFully(bin, commentLen);
		}
		
		if (extraLen > 0) {
			skipFully(bin, extraLen);
		}
		
		return new String(entryNameBuffer, 0, nameRead, "UTF-8");
	}
	
	/**
     * Reads {@code length} bytes (at most the buffer size) from {@code in} into {@code buffer},
     * block until all bytes are read.  Does not close stream.
     */
    private int readFully(InputStream in, byte[] buffer, int length) throws IOException {
    	// Returns exactly min(length, buffer.length) or throws EOFException; a length of 0 returns
    	// 0.
    	int bytesRead = 0;
    	if (length > buffer.length) {
    		length = buffer.length;
    	}
    	
    	while (length > 0) {
    		int bytesReadOnce = in.read(buffer, bytesRead, length);
    		if (bytesReadOnce <= 0) {
                throw new EOFException();
    		}
    		bytesRead += bytesReadOnce;
    		length -= bytesReadOnce;
    	}
    	
    	return bytesRead;
    }
    
	private void skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private long readLittleEndianInt(RandomAccessFile zipFile, long scanOffset) throws IOException {
		zipFile.seek(scanOffset);

		int b0 = zipFile.read();
		int b1 = zipFile.read();
		int b2 = zipFile.read();
		int b3 = zipFile.read();
		
		// Once the end is reached every later read returns -1, so checking the last byte covers
		// all four.
		if (b3 < 0) {
			throw new EOFException("in ZipEntry.readIntLE(RandomAccessFile)");
		}
		// This is a signed int widened to long. The EOCD signature has its top bit clear, so the
		// caller's comparison still matches.
		return b0 | (b1<<8) | (b2<<16) | (b3<<24);
	}
}
