/*
 * Definition lookups behind a replaceable backend. getInstance loads a subclass by class name
 * through reflection. If that fails, it falls back to this base class, which reports version "0",
 * returns no metadata, uses no local scanner and skips updates. The static helpers send each call
 * through the shared instance.
 */
package com.obdator.engine;

import android.content.Context;

public class ScannerModule {
    private static ScannerModule instance = null;

    /**
     * The instance is created on the first call and kept for the whole process. A failure to load,
     * create or init the subclass is logged and the base class is used instead, so later calls do
     * not try loading again.
     */
    protected static final ScannerModule getInstance(Context context) {
        if (instance == null) {
            try {
                Class clazz = Class
                        .forName("com.obdator.engine.local.ScannerLocalImpl");
                // Class.newInstance needs an accessible no-argument constructor. init runs before
                // the instance is returned.
                instance = (ScannerModule) clazz.newInstance();
                instance.init(context);
            } catch (Exception e) {
				EngineLog.error("Could not bind local scanner module.");
                instance = new ScannerModule();
            }
        }

        return instance;
    }

    protected void init(Context context) {
    }

    protected String getDefinitionUrl() {
        return "http://defs.example/androiddefs_Endpoint.wdf2";
    }

    protected boolean usesLocalScanner() {
        return false;
    }

    protected String getDefsVersion() {
        return "0";
    }

    protected DefinitionMetadata getDefinitionMetadata(String packageName,
                                                       String versionName, String checksum) {
        return null;
    }

    protected void updateDefinitions(UpdatePolicy policy) {

    }

    /**
     * The base version returns the metadata unchanged. A subclass can refine it for a given file.
     */
    protected DefinitionMetadata resolveMetadata(DefinitionMetadata metadata, String filePath) {
        return metadata;
    }

    static final DefinitionMetadata lookupMetadata(Context context, String packageName,
                                                   String versionName, String checksum) {
        return getInstance(context).getDefinitionMetadata(packageName,
                versionName, checksum);
    }

    static final void updateDefs(Context context, UpdatePolicy policy) {
        getInstance(context).updateDefinitions(policy);
    }

    static final DefinitionMetadata resolveMetadataFor(Context context,
                                                       DefinitionMetadata metadata, String filePath) {
        return getInstance(context).resolveMetadata(metadata, filePath);
    }

    static final boolean isLocalScannerAvailable(Context context) {
        return getInstance(context).usesLocalScanner();
    }

    static final String getDefsVersionFor(Context context) {
        return getInstance(context).getDefsVersion();
    }
}
