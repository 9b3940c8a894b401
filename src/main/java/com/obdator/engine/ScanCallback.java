/*
 * Per-target listener: onTargetChecked fires before a verdict, and onTargetResult fires after the
 * verdict is reported.
 */
package com.obdator.engine;

interface ScanCallback {

	abstract void onTargetChecked(boolean isMalware, String pkgName, String filePath);
	abstract void onTargetResult(boolean isMalware, String pkgName, String filePath, DefinitionMetadata metadata);
}
