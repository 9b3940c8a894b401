package com.obdator.engine.common;

/**
 * Gson types of the cloud service's replies and requests; JSON keys are the field names.
 */
public final class CloudObjects {

    private CloudObjects() {
    }

    /** Reply of 2.0/LookupApps and 2.0/ScanApps: details of the known hashes, the unknown ones. */
    public static class LookupResponse {
        public AppDetails[] appDetails;
        public String[] unknownMd5s;
    }

    /** What the service knows of one md5; malwareType 0 means clean. */
    public static class AppDetails {
        public String md5;
        public String malwareName;
        public int malwareType;
        public String reputation;
    }

    /** One app sent to 2.0/ScanApps for a full look. */
    public static class ScannableApp {
        public String applicationName;
        public String filePath;
        public String installerPackage;
        public String manifest;
        public String md5;
        public String packageName;
        public String sha256;
        public String[] base64certs;
        public String[] certChecksums;
    }

    /** Reply of EulaAccepted; errorCode 0 means accepted. */
    public static class EulaResponse {
        public int errorCode;
        public String errorMessage;
    }
}
