package barcode.scanner.license;

/**
 * Outcome of a licence activation.
 */
public enum LicenseStatus {
    /**
     * Only this constant means the activation succeeded.
     */
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseInvalid
}
