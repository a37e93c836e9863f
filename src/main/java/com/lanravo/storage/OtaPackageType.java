package com.lanravo.storage;

/**
 * Kind of file an OTA update downloads; it decides how the downloaded body is validated (only the
 * JS bundle is signature-checked).
 */
public enum OtaPackageType {
    /**
     * Reordering constants changes their ordinal() values, so new kinds go at the end.
     */
    JsBundle,
    Theme,
    ImagePrefetchList
}
