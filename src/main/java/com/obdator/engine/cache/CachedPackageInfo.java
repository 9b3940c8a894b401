/*
 * Holds cached metadata for one package file and tracks whether it changed since it was last
 * saved. The setters set dirty only when the new value differs, while the clear methods set it
 * unconditionally. setAllChecked and direct writes to the package-private fields leave dirty
 * alone. A new instance starts with all three check flags true and dirty false.
 */
package com.obdator.engine.cache;

import com.obdator.engine.common.HashUtil;

public final class CachedPackageInfo {

	boolean scanned;
	boolean signatureVerified;
	boolean certificateVerified;
	long crc = 0;
	String md5 = null;
	boolean debuggable = false;
	String packageName = null;
	int versionCode = 0;
	String versionName = null;
	int targetSdk = 0;
	boolean dirty;

	CachedPackageInfo() {
		setAllChecked(true);
		dirty = false;
	}

	protected long getCrc() {
		return crc;
	}

	public String getMd5() {
		return md5;
	}

	public boolean isDebuggable() {
		return debuggable;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	protected String getVersionName() {
		return versionName;
	}

	public int getTargetSdk() {
		return targetSdk;
	}

	protected boolean isDirty() {
		return dirty;
	}

	/** Computes the md5 from the given path the first time it is needed. */
	public String resolveMd5(final String path) {
		// Only a null md5 triggers hashing; the hash is stored in lower case and, if non-null,
		// marks the entry dirty through setMd5.
		if (md5 == null)
			setMd5(HashUtil.computeMd5(path).toLowerCase());
		return md5;
	}

	private void setMd5(final String value) {
		if (md5 == null) {
			if (value != null)
				dirty = true;
		} else if (!md5.equalsIgnoreCase(value)) {
			dirty = true;
		}
		md5 = value;
	}

	public void setVersionCode(final int value) {
		if (versionCode != value)
			dirty = true;
		versionCode = value;
	}

	public void setDebuggable(final boolean value) {
		if (debuggable != value)
			dirty = true;
		debuggable = value;
	}

	public void setVersionName(final String value) {
		// The comparison ignores case, so a value that differs only in case stores the new text
		// without setting dirty.
		if (versionName == null) {
			if (value != null)
				dirty = true;
		} else if (!versionName.equalsIgnoreCase(value)) {
			dirty = true;
		}
		versionName = value;
	}

	public void setTargetSdk(final int value) {
		if (targetSdk != value)
			dirty = true;
		targetSdk = value;
	}

	protected void setAllChecked(final boolean value) {
		scanned = value;
		signatureVerified = value;
		certificateVerified = value;
	}

	protected boolean isScanned() {
		return scanned;
	}

	protected boolean isSignatureVerified() {
		return signatureVerified;
	}

	protected boolean isCertificateVerified() {
		return certificateVerified;
	}

	protected void clearScanned() {
		scanned = false;
		dirty = true;
	}

	protected void clearCertificateVerified() {
		certificateVerified = false;
		dirty = true;
	}

	protected void clearSignatureVerified() {
		signatureVerified = false;
		dirty = true;
	}

	protected void setDirty(final boolean value) {
		dirty = value;
	}

	@Override
	public String toString() {
		return "pkg=" + packageName + "; md5=" + md5;
	}
}
