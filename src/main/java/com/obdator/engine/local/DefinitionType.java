package com.obdator.engine.local;

/**
 * Kinds of local definitions. Each definition object of the definitions file carries its data
 * under the type's JSON key.
 */
enum DefinitionType {
    CertChecksum("cert_checksum"),
    Checksum("checksum"),
    FileName("filename"),
    Regex("package_regex"),
    Manifest("manifest"),
    PackageName("package_name");

    private final String jsonKey;

    DefinitionType(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    String getJsonKey() {
        return jsonKey;
    }
}
