package com.obdator.engine.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obdator.engine.common.FileUtil;
import com.obdator.engine.common.Logger;

/**
 * Extracts the decoded AndroidManifest.xml from an installed package using the
 * Android resource framework, or falls back to decoding the binary manifest
 * embedded in an APK archive (see {@link BinaryManifestReader}).
 */
final class ManifestExtractor {
	
	static String extractManifest(final Context context, final String packageName, final String path) {
		
		String manifest = null;
		if (FileUtil.isNotEmpty(packageName))
			manifest = new ManifestExtractor().extractManifestByPackage(context, packageName);
		{ // if that didn't work then try to read the manifest from the archive
			if (manifest == null && FileUtil.isNotEmpty(path))
				manifest = BinaryManifestReader.readManifest(path, false, packageName);
		}

		return manifest;
	}
	
	private ManifestExtractor() {}
	
	/**
	 * Generates a semi-decoded xml representation of an installed application's Manifest based on its
	 * package name.
	 * @param context The Context object to be used. (e.g. an Activity, although any instantiated Context will work)
	 * @param packageName The full package name of the application
	 * @return Returns a String representing the application's Manifest file, or null
	 */
	private String extractManifestByPackage(Context context, String packageName) {
		String manifest = null;

		try {
			if (isPackageInstalled(context, packageName)) {
				AssetManager am = null;
				Resources r = null;
				Resources baseResources = context.getResources();

				Context appCtx = context.createPackageContext(packageName, 0); 
				am = appCtx.getAssets();
				r =
						new Resources(am,
								baseResources.getDisplayMetrics(),
								baseResources.getConfiguration());

				XmlResourceParser parser = am.openXmlResourceParser("AndroidManifest.xml");
				try {
					manifest = xmlToString(parser, r);
				} finally {
					parser.close();
				}

				if (packageName != null && packageName.length() > 0) {
					// search for the package name in the manifest
					if (manifest != null && !manifest.matches("(?s).*package\\s*=\\s*\"?"+packageName+"\".*")) {
						// manifest doesn't match expected package name
						manifest = null;
					}
				}
			}
		} catch(Exception e) {
		} 
		
		if (manifest == null && packageName != null)
			Logger.logDebug("ManifestExtractor failed to extract manifest by package name: " + packageName);
		
		return manifest;
	}

	private boolean isPackageInstalled(Context context, String pkgName) {
		if (pkgName != null) {
			try {
				PackageManager pm = context.getPackageManager();
				pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	private String xmlToString(final XmlResourceParser parser,
			final Resources r) {
		StringBuilder sb = new StringBuilder();
		String indent = "";

		try {
			int eventType = parser.getEventType();
			int depth = 0;
			boolean firstElement = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.COMMENT:
					sb.append(indent);
					sb.append("<!--" + parser.getText() + "-->");
					break;
				case XmlPullParser.CDSECT:
					sb.append(indent);
					sb.append("<!CDATA[" + parser.getText() + "]]>");
					break;
				case XmlPullParser.PROCESSING_INSTRUCTION:
					sb.append(indent);
					sb.append("<?" + parser.getText() + "?>");
					break;
				case XmlPullParser.TEXT:
					sb.append(indent);
					sb.append("" + parser.getText());
					break;
				case XmlPullParser.START_TAG:
					if (firstElement) {
						firstElement = false;
					} else {
						sb.append(indent);
					}
					depth++;
					indent = indent(depth);
					sb.append("<" + parser.getName());
					sb.append(attributesToString(" ", parser, r));
					sb.append(">");
					break;
				case XmlPullParser.END_TAG:
					depth--;
					indent = indent(depth);
					sb.append(indent);
					sb.append("</" + parser.getName() + ">");
					break;
				}
				eventType = parser.nextToken();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String resolveResourceValue(String value, Resources r) {
		if (value == null || !value.startsWith("@") || r == null)
			return value;

		int resourceID = 0;
		try {
			resourceID = Integer.parseInt(value.substring(1));
			if (r.getResourceTypeName(resourceID).equalsIgnoreCase("string")) {
				value = r.getString(resourceID);
			}
		} catch (Exception e) {
		}
		return value;
	}

	private CharSequence attributesToString(String prefix,
			XmlResourceParser parser,
			Resources r) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			result.append(prefix + parser.getAttributeName(i) + "=\""
				+ resolveResourceValue(parser.getAttributeValue(i), r) + "\"");
		}
		return result;
	}

	private String indent(int numLevels) {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		for (int i = 0; i < numLevels; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}
}
