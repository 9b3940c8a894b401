/*
 * Turns the binary AndroidManifest.xml of an APK archive into XML text. readManifest creates one
 * shared instance, which opens the archive as a JarFile, copies the manifest entry into a byte
 * array and hands it to decodeXml. decodeXml walks the element records, building each tag name and
 * attribute through resolveStringIndex, readString and the little-endian readers, and appendLine
 * formats each tag. When a package name is given, the decoded text is then discarded unless it
 * contains a matching package attribute.
 */
package com.obdator.engine.cache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Decodes the binary AndroidManifest.xml embedded in an APK archive into
 * human-readable XML text.
 */
final class BinaryManifestReader {

	/**
	 * Created on the first readManifest call and reused after that; the instance holds only the
	 * tag constants.
	 */
	private static BinaryManifestReader instance = null;
	
	static String readManifest(
			final String archivePath, 
			final boolean includeNamespaceTags, 
			final String packageName)
	{
		if (instance == null)
			instance = new BinaryManifestReader();

		return instance.readManifestFromApk(archivePath, includeNamespaceTags, packageName);
	}

	/**
	 * Word values the decoder compares against while stepping through the manifest; the names are
	 * used as they stand.
	 */
	private final int namespaceEndTag = 0x00100101;
	private final int startElementTag = 0x00100102;
	private final int endElementTag = 0x00100103;


	private BinaryManifestReader()	{}

	private String readManifestFromApk(
			final String archivePath,
			final boolean includeNamespaceTags,
			final String packageName) 
	{
		// Assigned only after the whole entry has been read and decoded, so an exception while
		// reading or decoding leaves null to be returned.
		String result = null;

		if (archivePath != null) {
			JarFile jar = null;
			// An archive that cannot be opened returns null at once.
			try { jar = new JarFile(archivePath); } catch (Exception ex) { return null; }

			try {
				ZipEntry entry = jar.getEntry("AndroidManifest.xml");
				InputStream is = jar.getInputStream(entry);
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream(is.available());
					byte[] chunk = new byte[1024];
					int chunkSize = 0;
					// Copies the entry in 1024-byte chunks until read returns -1; is.available()
					// only sizes the starting buffer.
					while ((chunkSize = is.read(chunk)) >= 0) {
						bos.write(chunk, 0, chunkSize);
					}
					result = decodeXml(bos.toByteArray(), includeNamespaceTags);		

					// With a non-empty packageName, the text is kept only if it matches
					// package="name", with optional spaces around the equals sign; otherwise null
					// is returned.
					if (packageName != null && packageName.length() > 0) {
						// search for the package name in the manifest
						if (result != null && !result.matches("(?s).*package\\s*=\\s*\"?"+packageName+"\".*")) {
							// manifest doesn't match expected package name
							result = null;
						}
					}
				} finally {
					try { bos.close(); } catch (Exception e) {}
					try { is.close(); } catch (Exception e) {}
				}
			} catch (Exception ex) {
			} finally {
				try { jar.close(); } catch (Exception e) {}
			}
		}

		return result;
	}

	/**
	 * When pretty is true, each string goes on its own line after indent*2 spaces, capped at the
	 * padding string's length; for example, indent 3 gives 6 spaces. Otherwise the string is
	 * appended after a single space with no newline.
	 */
	private void appendLine(final boolean pretty, final int indent, final String str, StringBuilder sb)
	{
		if (pretty) {
			final String padding = "                                             ";
			sb.append(padding.substring(0, Math.min(indent * 2, padding.length())) + str);
			sb.append("\n");
		} else {
			sb.append(" " + str);
		}
	}

	private String decodeXml(final byte xml[], final boolean includeNamespaceTags) {
		final StringBuilder sb = new StringBuilder();

		int indent = 0;
		// Byte 16 holds the string count, and string data starts right after the table of 4-byte
		// offsets that begins at 0x24; for example, 10 strings put string data at 0x24 + 40 =
		// 0x4C.
		final int stringIndexTableOffset = 0x24;
		final int stringCount = readInt(xml, 4*4);

		int stringTableOffset = stringIndexTableOffset + stringCount * 4;

		// Byte 12 gives where the element scan starts; the loop below moves to the first word
		// equal to startElementTag, or leaves offset here if there is none.
		final int xmlTagOffset = readInt(xml, 3*4);

		int offset = xmlTagOffset;
		for (int i = xmlTagOffset; i < xml.length-4; i+=4) {
			int value = readInt(xml, i);
			if (value ==  startElementTag) {
				offset = i;
				break;
			}
		}

		while (offset < xml.length) {
			int tag0 = readInt(xml, offset);
			// The name index at word 5 is read before the tag is checked, since both the start and
			// end element branches use it.
			int nameSi = readInt(xml, offset + (5*4));

			if (tag0 == startElementTag) {
				// The attribute count sits at word 7 of a start record.
				int attrCount = readInt(xml, offset + (7*4));
				offset += 9*4; // skip over 6+3 words of startElement data
				String name = resolveStringIndex(xml, stringIndexTableOffset, stringTableOffset, nameSi);

				StringBuffer attrs = new StringBuffer();
				for (int i=0 ; i<attrCount ; i++) {
					// Each attribute takes 5 words: the name string index at word 1, the value
					// string index at word 2 and the resource id at word 4.
					int attrNameSi   = readInt(xml, offset+1*4);
					int attrValueSi  = readInt(xml, offset+2*4);
					int attrResId    = readInt(xml, offset+4*4);
					offset += 5*4; // skip over 5 words of attr data

					String attrName  = resolveStringIndex(xml, stringIndexTableOffset, stringTableOffset, attrNameSi);

					// A value index of -1 means no string value, so the resource id is shown in
					// hex instead; for example, id 0x10 becomes resourceID 0x10.
					String attrValue = 
							attrValueSi != -1
							? resolveStringIndex(xml, stringIndexTableOffset, stringTableOffset, attrValueSi)
									: "resourceID 0x" + Integer.toHexString(attrResId);

							attrs.append(" " + attrName + "=\"" + attrValue + "\"");
				}
				appendLine(includeNamespaceTags, indent, "<" + name + attrs + ">", sb);
				indent++;

			} else if (tag0 ==  endElementTag) {
				// Decrementing before output puts the closing tag at the same indent as its
				// opening tag.
				indent--;
				offset += 6*4; // skip over 6 words of endElement data
				String name = resolveStringIndex(xml, stringIndexTableOffset, stringTableOffset, nameSi);
				appendLine(includeNamespaceTags, indent, "</" + name + ">", sb);

			} else if (tag0 ==  namespaceEndTag) {
				// Reaching the word named namespaceEndTag ends decoding, even if bytes remain.
				break;
			} else {
				// we're somehow out of sync, skip ahead until we reach an element
				// (stop if there is none left)
				boolean found = false;
				for (int i = offset; i < xml.length-4; i+=4) {
					int value = readInt(xml, i);
					if (value ==  startElementTag) {
						offset = i;
						found = true;
						break;
					}
				}
				if (!found)
					break;
			}
		} 

		return sb.toString();
	}
	
	private static String resolveStringIndex(
	        byte[] xml,
	        int stringIndexTableOffset,
	        int stringTableOffset,
	        int stringIndex) {
	    // A negative index yields null, which string concatenation then writes into the tag as the
	    // text null.
	    if (stringIndex < 0)
	        return null;
	    // Values in the offset table are relative to stringTableOffset, so the table value is
	    // added to it to reach the string.
	    int stringOffset = stringTableOffset + readInt(xml, stringIndexTableOffset + stringIndex * 4);
	    return readString(xml, stringOffset);
	}

	private static String readString(byte xml[], int offset) {
		// The string starts with a 16-bit count of UTF-16 units, each then read as one char; for
		// example, a count of 3 reads the 6 bytes after the prefix.
		int strLen = readUnsignedShort(xml, offset);
		StringBuilder sb = new StringBuilder(strLen);
		while (strLen > 0) {
			offset += 2;
			int c = readUnsignedShort(xml, offset);
			sb.append((char) c);
			--strLen;
		}
		return sb.toString();
	}

	private static int readUnsignedShort(byte[] xml, int offset) {
		// Little-endian order: bytes 0x34 then 0x12 give 0x1234, and the masks keep the sign
		// extension of Java's signed bytes out of the result.
		int value = (xml[offset + 1] << 8)
				& 0x0000FF00 | (xml[offset ]
						& 0x000000FF);
		return value;
	}

	private static int readInt(byte[] xml, int offset) {
		// Little-endian 32-bit read: bytes 78 56 34 12 (hex) give 0x12345678, and a set top bit
		// yields a negative int, such as -1 for four 0xFF bytes.
		int value = (xml[offset + 3] << 24)
				& 0xFF000000 | ((xml[offset + 2] << 16)
						& 0x00FF0000) | readUnsignedShort(xml, offset);
		return value;
	}	
}
