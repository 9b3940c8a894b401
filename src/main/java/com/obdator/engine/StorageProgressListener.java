/*
 * Turns file scan callbacks from FullScanTask's storage phase into progress updates and per-file
 * events. onTargetChecked advances the storage share of progress. onTargetResult reports each file
 * as scanned or as a threat, adding the category name when metadata is present.
 */
package com.obdator.engine;

class StorageProgressListener implements ScanCallback {
    final FullScanTask scanner;
    final int baseProgress;

    StorageProgressListener(FullScanTask scanner, int progress) {
        this.scanner = scanner;
        this.baseProgress = progress;
    }


    @Override
    public void onTargetChecked(boolean clean, String path, String detail) {
        // With a zero total, the callback does nothing: this avoids a division by zero, and
        // storageFilesDone is not advanced. With a base of 50, a total of 200 and 100 files done:
        // 50*100/200 = 25.
        if (0L < scanner.storageFilesTotal) {
            scanner.storageProgress = Math.round(this.baseProgress * scanner.storageFilesDone / scanner.storageFilesTotal);
            ScanNotifier.notifyPhase(ScanPhase.ScanningFiles, scanner.initialProgress + scanner.appScanProgress + scanner.appCallbackProgress + scanner.storageProgress, StorageLocator.normalizePath(detail));
            scanner.storageFilesDone++;
        }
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
