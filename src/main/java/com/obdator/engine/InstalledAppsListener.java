/*
 * Turns package scan callbacks from FullScanTask's app phase into progress updates and per-package
 * events. onTargetChecked fills the callback half of the app range. onTargetResult reports each
 * package as scanned or as a threat, adding the category name when definition metadata came back.
 */
package com.obdator.engine;

import java.util.HashMap;

class InstalledAppsListener implements ScanCallback {

    final FullScanTask scanner;
    final int baseProgress;
    final HashMap packageLabels;

    InstalledAppsListener(FullScanTask scanner, int progress, HashMap labels) {
        this.scanner = scanner;
        this.baseProgress = progress;
        this.packageLabels = labels;
    }

    @Override
    public void onTargetChecked(boolean clean, String path, String detail) {
        // The count is read before it is incremented, so the first callback adds 0. With a base of
        // 36, 100 apps and 99 earlier callbacks: 36*99/100/2 = 17. The label is looked up by path,
        // so it is null unless path is one of the package names in the map.
        scanner.appCallbackProgress = Math.round(this.baseProgress * scanner.appsCallbackCount / scanner.installedAppCount / 2);
        ScanNotifier.notifyPhase(ScanPhase.ScanningInstalledApps, scanner.initialProgress + scanner.appScanProgress + scanner.appCallbackProgress + scanner.storageProgress, (String) this.packageLabels.get(path));
        scanner.appsCallbackCount++;
    }

    @Override
    public void onTargetResult(boolean clean, String path, String detail, DefinitionMetadata defInfo) {
        String metadata = null;
        boolean bUseOurAv = false;
        // bUseOurAv is true only when definition metadata is present, and only then is a category
        // sent.
        if (defInfo != null) {
            bUseOurAv = true;
            metadata = defInfo.getCategory().name();
        }
        if (clean)
            ScanNotifier.notifyFileScanned(path, bUseOurAv, metadata);
        else
            ScanNotifier.notifyThreatFound(detail, bUseOurAv, metadata);
    }
}
