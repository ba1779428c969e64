package barcode.scanner.license;

/**
 * Told the outcome of a licence activation.
 */
public interface LicenseCallback {

    /**
     * Receives one of the three LicenseStatus values.
     */
    void onLicenseStatus(LicenseStatus status);
}
