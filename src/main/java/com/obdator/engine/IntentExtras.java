/*
 * Exposes readers for values carried in a protection event Intent, each passing the call to a
 * MonitorEventDispatcher getter. Several public names differ from the getter they use:
 * getScanMessage reads the dialed number, and getDetailText reads the package name.
 */
package com.obdator.engine;

import android.content.Intent;

public final class IntentExtras {
	final public static String getScanMessage(Intent intent) {
		return MonitorEventDispatcher.getNumberDialed(intent);
	}

	final public static MalwareFoundItemFile[] getFoundItems(Intent intent) {
		return MonitorEventDispatcher.getFileDetections(intent);
	}

	final public static String getFilePath(Intent intent) {
		return MonitorEventDispatcher.getFilePath(intent);
	}
	
	final public static String getDetailText(Intent intent) {
		return MonitorEventDispatcher.getPackageName(intent);
	}

	final public static String getSourceName(Intent intent) {
		return MonitorEventDispatcher.getDisplayName(intent);
	}

	final public static DefinitionMetadata getDefinitionMetadata(Intent intent) {
		return MonitorEventDispatcher.getMatchedDef(intent);
	}
}
