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
final class EngineTestApks {

	private EngineTestApks() {
	}

	static File build(File dir, String pkg, int versionCode) throws Exception {
		File work = Files.createTempDirectory("apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		try (FileWriter w = new FileWriter(manifest)) {
			w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
					+ "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode
					+ ".0\"><application android:label=\"" + pkg + "\"/></manifest>");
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

	static PackageInfo install(Context context, String pkg, File apk) {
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
