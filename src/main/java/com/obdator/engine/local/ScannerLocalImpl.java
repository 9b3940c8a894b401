package com.obdator.engine.local;

import android.content.Context;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.ScannerModule;
import com.obdator.engine.UpdatePolicy;
import com.obdator.engine.cache.CachedPackageInfo;
import com.obdator.engine.cache.PackageDetails;
import com.obdator.engine.cache.PackageInfoCache;
import com.obdator.engine.common.Logger;
import com.obdator.engine.common.PreferenceStore;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The local scanner ScannerModule loads by name: matches targets against the definitions that
 * DefinitionManager imports (bundled, cached or downloaded) into the DefinitionStore.
 */
public class ScannerLocalImpl extends ScannerModule {
    private Context context;
    private DefinitionManager manager;
    /** Compiled package-name patterns of the Regex definitions; rebuilt after an import. */
    private List<DefinitionStore.Definition> regexDefinitions = null;

    @Override
    protected void init(Context context) {
        this.context = context.getApplicationContext();
        manager = new DefinitionManager(this.context, this);
        manager.ensureDefinitions();
    }

    /** The definitions file; the setting PREF_DEFINITIONS_URL points it at another server. */
    @Override
    protected String getDefinitionUrl() {
        return PreferenceStore.getString(context, "PREF_DEFINITIONS_URL", super.getDefinitionUrl());
    }

    @Override
    protected boolean usesLocalScanner() {
        return true;
    }

    @Override
    protected String getDefsVersion() {
        return manager.getFileVersion();
    }

    private static DefinitionMetadata toMetadata(DefinitionStore.Definition definition) {
        return new DefinitionMetadata(definition.spy, DefinitionCategoryEnum.fromValue(definition.catId), definition.id);
    }

    /**
     * ScannerModule.lookupMetadata hands over the target's md5, package name and file path, in
     * that order. Cheap checks come first; certificate and manifest checks read the package
     * details only when such definitions exist.
     */
    @Override
    protected DefinitionMetadata getDefinitionMetadata(String md5, String packageName, String filePath) {
        DefinitionStore store = DefinitionStore.getInstance(context);
        DefinitionStore.Definition match = store.find(DefinitionType.Checksum, md5);
        if (match == null) {
            match = store.find(DefinitionType.PackageName, packageName);
        }
        if (match == null && packageName != null) {
            match = matchRegex(store, packageName);
        }
        if (match == null && filePath != null) {
            match = store.find(DefinitionType.FileName, new File(filePath).getName());
        }
        if (match == null && filePath != null) {
            match = matchDetails(store, filePath);
        }
        return match != null ? toMetadata(match) : null;
    }

    private synchronized DefinitionStore.Definition matchRegex(DefinitionStore store, String packageName) {
        if (regexDefinitions == null) {
            regexDefinitions = store.list(DefinitionType.Regex);
        }
        for (DefinitionStore.Definition definition : regexDefinitions) {
            try {
                if (Pattern.matches(definition.data, packageName)) {
                    return definition;
                }
            } catch (PatternSyntaxException e) {
                Logger.logDebug("Bad package regex definition " + definition.id);
            }
        }
        return null;
    }

    private DefinitionStore.Definition matchDetails(DefinitionStore store, String filePath) {
        List<DefinitionStore.Definition> certDefinitions = store.list(DefinitionType.CertChecksum);
        List<DefinitionStore.Definition> manifestDefinitions = store.list(DefinitionType.Manifest);
        if (certDefinitions.isEmpty() && manifestDefinitions.isEmpty()) {
            return null;
        }
        CachedPackageInfo info = PackageInfoCache.getCachedEntry(context, filePath);
        if (info == null) {
            return null;
        }
        // PackageDetails keeps the certificate md5s in "permissions" and the manifest in
        // "installerName".
        PackageDetails details = PackageInfoCache.getPackageDetails(context, info, filePath);
        if (details.permissions != null) {
            for (String certChecksum : details.permissions) {
                for (DefinitionStore.Definition definition : certDefinitions) {
                    if (definition.data.equalsIgnoreCase(certChecksum)) {
                        return definition;
                    }
                }
            }
        }
        if (details.installerName != null) {
            for (DefinitionStore.Definition definition : manifestDefinitions) {
                if (details.installerName.contains(definition.data)) {
                    return definition;
                }
            }
        }
        return null;
    }

    /**
     * Quarantine records of the first header version carry only the definition id (passed here
     * in place of the path): their metadata is looked up in the definitions.
     */
    @Override
    protected DefinitionMetadata resolveMetadata(DefinitionMetadata metadata, String definitionId) {
        if (metadata == null && definitionId != null && definitionId.length() > 0) {
            try {
                DefinitionStore.Definition definition = DefinitionStore.getInstance(context).findById(Integer.parseInt(definitionId));
                if (definition != null) {
                    return toMetadata(definition);
                }
            } catch (NumberFormatException e) {
                Logger.logDebug("Not a definition id: " + definitionId);
            }
        }
        return metadata;
    }

    @Override
    protected void updateDefinitions(UpdatePolicy policy) {
        try {
            manager.update(UpdateMode.valueOf(policy.name()));
        } catch (Exception e) {
            throw new RuntimeException("Definitions update failed", e);
        }
    }

    /** Called after an import: forgets what was read from the old definitions. */
    synchronized void resetIndexes() {
        regexDefinitions = null;
    }
}
