/*
 * Holds plain public fields describing a package, with no logic or validation.
 */
package com.obdator.engine.cache;

public class PackageDetails  {

	public String packageName;
	public String versionName;
	public String[] permissions;
	public String installerName;
	public String signature;
	public String[] activities;

}
