package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * Test helper: builds small real APKs with aapt (the build's own resource tool) and installs
 * them into Robolectric's package manager with their sourceDir pointing at the file.
 */
public final class EngineTestApks {

	private EngineTestApks() {
	}

	static File build(File dir, String pkg, int versionCode) throws Exception {
		return build(dir, pkg, versionCode, "");
	}

	/** extraXml goes into the manifest before the application element. */
	static File build(File dir, String pkg, int versionCode, String extraXml) throws Exception {
		File work = Files.createTempDirectory("apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		try (FileWriter w = new FileWriter(manifest)) {
			w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
					+ "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode
					+ ".0\">" + extraXml + "<application android:label=\"" + pkg + "\"/></manifest>");
		}
		dir.mkdirs();
		File apk = new File(dir, pkg + "-" + versionCode + ".apk");
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IllegalStateException("aapt failed: " + out);
		return apk;
	}

	/**
	 * A copy of the apk with two root entries named classes.dex (the zip writer refuses equal
	 * names, so the second is written as classes.deY and renamed in the bytes).
	 */
	static File withDuplicateRootEntry(File apk, File out) throws Exception {
		return withEntries(apk, out, true, new String[] {"classes.dex", "classes.deY"},
				new byte[][] {"dex payload 1".getBytes(), "dex payload 2".getBytes()});
	}

	/** A copy of the apk with more entries (renameY: write classes.deY as a second classes.dex). */
	static File withEntries(File apk, File out, boolean renameY, String[] names, byte[][] contents) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(apk));
				java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			java.util.zip.ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
				zip.write(in.readAllBytes());
				zip.closeEntry();
			}
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new java.util.zip.ZipEntry(names[i]));
				zip.write(contents[i]);
				zip.closeEntry();
			}
		}
		byte[] data = bytes.toByteArray();
		byte[] from = "classes.deY".getBytes();
		for (int i = 0; renameY && i + from.length <= data.length; i++) {
			if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + from.length), from))
				data[i + from.length - 1] = 'x';
		}
		Files.write(out.toPath(), data);
		return out;
	}

	/** The reputation stand-in's known-bad sample app (test resource), copied to a file. */
	public static File badSample(File out) throws Exception {
		out.getParentFile().mkdirs();
		try (java.io.InputStream in = EngineTestApks.class.getResourceAsStream("/com/obdator/standins/bad-sample.apk")) {
			Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return out;
	}

	public static PackageInfo install(Context context, String pkg, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = pkg;
		Shadows.shadowOf(context.getPackageManager()).installPackage(info);
		return info;
	}
}
