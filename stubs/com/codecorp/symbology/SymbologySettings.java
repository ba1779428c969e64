// Stand-in for the native decoder SDK's symbology settings (SymbologySettings): one settings class
// per symbology with the setters CortexScanner calls, and the option enums they take. Each setter
// records its value under the symbology's name in memory; the stand-in decoder (NativeLib) reads
// none of them, as it decodes nothing without a licence.
package com.codecorp.symbology;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SymbologySettings {

    private static final Map<String, Object> values = new HashMap<>();

    private static void put(Object settings, String name, Object value) {
        synchronized (values) {
            values.put(settings.getClass().getSimpleName() + "." + name, value);
        }
    }

    /**
     * Whether the symbology is enabled; every settings class has it.
     */
    public abstract static class Settings {
        public void setEnabled(Context context, boolean enabled) {
            put(this, "enabled", enabled);
        }
    }

    /**
     * The add-on and check digit options of the EAN and UPC symbologies.
     */
    public abstract static class AddOnSettings extends Settings {
        public void setAddOn2Enabled(Context context, boolean value) { put(this, "addOn2Enabled", value); }
        public void setAddOn5Enabled(Context context, boolean value) { put(this, "addOn5Enabled", value); }
        public void setChecksumStripped(Context context, boolean value) { put(this, "checksumStripped", value); }
        public void setAddOnRequired(Context context, boolean value) { put(this, "addOnRequired", value); }
    }

    public static class AustraliaPostSettings extends Settings { }

    public static class AztecSettings extends Settings {
        public void setMirroredEnabled(Context context, boolean value) { put(this, "mirroredEnabled", value); }
        public void setPolarity(Context context, AztecPolarity value) { put(this, "polarity", value); }
    }

    public static class CanadaPostSettings extends Settings { }

    public static class CodabarSettings extends Settings {
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
        public void setChecksum(Context context, CodabarChecksum value) { put(this, "checksum", value); }
    }

    public static class CodablockFSettings extends Settings { }

    public static class Code11Settings extends Settings {
        public void setChecksum(Context context, Code11Checksum value) { put(this, "checksum", value); }
        public void setChecksumStripped(Context context, boolean value) { put(this, "checksumStripped", value); }
    }

    public static class Code128Settings extends Settings {
        /** False until enabled here. */
        public boolean isEnabled(Context context) {
            synchronized (values) {
                return Boolean.TRUE.equals(values.get(getClass().getSimpleName() + ".enabled"));
            }
        }

        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
    }

    public static class Code32Settings extends Settings { }

    public static class Code39Settings extends Settings {
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
        public void setFullAsciiEnabled(Context context, boolean value) { put(this, "fullAsciiEnabled", value); }
        public void setChecksum(Context context, Code39Checksum value) { put(this, "checksum", value); }
    }

    public static class Code49Settings extends Settings { }

    public static class Code93Settings extends Settings {
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
    }

    public static class CompositeCodeSettings extends Settings {
        public void setTypeAEnabled(Context context, boolean value) { put(this, "typeAEnabled", value); }
        public void setTypeBEnabled(Context context, boolean value) { put(this, "typeBEnabled", value); }
        public void setTypeCEnabled(Context context, boolean value) { put(this, "typeCEnabled", value); }
    }

    public static class DataMatrixSettings extends Settings {
        public void setRectangularEnabled(Context context, boolean value) { put(this, "rectangularEnabled", value); }
        public void setMirroredEnabled(Context context, boolean value) { put(this, "mirroredEnabled", value); }
        public void setPolarity(Context context, DataMatrixPolarity value) { put(this, "polarity", value); }
    }

    public static class DotCodeSettings extends Settings {
        public void setMirroredEnabled(Context context, boolean value) { put(this, "mirroredEnabled", value); }
        public void setPolarity(Context context, DotCodePolarity value) { put(this, "polarity", value); }
    }

    public static class DutchPostSettings extends Settings { }

    public static class Ean13Settings extends AddOnSettings { }

    public static class Ean8Settings extends AddOnSettings { }

    public static class GridMatrixSettings extends Settings {
        public void setMirroredEnabled(Context context, boolean value) { put(this, "mirroredEnabled", value); }
        public void setPolarity(Context context, GridMatrixPolarity value) { put(this, "polarity", value); }
    }

    public static class Gs1DatabarSettings extends Settings {
        public void setLimitedEnabled(Context context, boolean value) { put(this, "limitedEnabled", value); }
        public void setStackedEnabled(Context context, boolean value) { put(this, "stackedEnabled", value); }
        public void setExpandedEnabled(Context context, boolean value) { put(this, "expandedEnabled", value); }
        public void setExpandedStackedEnabled(Context context, boolean value) { put(this, "expandedStackedEnabled", value); }
        public void setTruncatedEnabled(Context context, boolean value) { put(this, "truncatedEnabled", value); }
    }

    public static class HanXinSettings extends Settings { }

    public static class HongKong2of5Settings extends Settings {
        public void setChecksum(Context context, ChecksumMode value) { put(this, "checksum", value); }
    }

    public static class Iata2of5Settings extends Settings {
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
        public void setChecksum(Context context, ChecksumMode value) { put(this, "checksum", value); }
    }

    public static class Interleaved2of5Settings extends Settings {
        public void setShortQuietZoneEnabled(Context context, boolean value) { put(this, "shortQuietZoneEnabled", value); }
        public void setChecksumStripped(Context context, boolean value) { put(this, "checksumStripped", value); }
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
        public void setChecksum(Context context, Interleaved2of5Checksum value) { put(this, "checksum", value); }
    }

    public static class JapanPostSettings extends Settings { }

    public static class KoreaPostSettings extends Settings { }

    public static class Matrix2of5Settings extends Settings {
        public void setChecksum(Context context, ChecksumMode value) { put(this, "checksum", value); }
    }

    public static class MaxiCodeSettings extends Settings { }

    public static class MicroPdf417Settings extends Settings { }

    public static class MicroQrSettings extends Settings { }

    public static class MsiPlesseySettings extends Settings {
        public void setMinLength(Context context, int value) { put(this, "minLength", value); }
        public void setChecksum(Context context, MsiPlesseyChecksum value) { put(this, "checksum", value); }
    }

    public static class Nec2of5Settings extends Settings {
        public void setChecksum(Context context, ChecksumMode value) { put(this, "checksum", value); }
    }

    public static class Pdf417Settings extends Settings { }

    public static class PlesseySettings extends Settings { }

    public static class QrCodeSettings extends Settings {
        public void setModel1Enabled(Context context, boolean value) { put(this, "model1Enabled", value); }
        public void setMirroredEnabled(Context context, boolean value) { put(this, "mirroredEnabled", value); }
        public void setPolarity(Context context, QrPolarity value) { put(this, "polarity", value); }
    }

    public static class RoyalMailSettings extends Settings { }

    public static class Straight2of5Settings extends Settings {
        public void setChecksum(Context context, ChecksumMode value) { put(this, "checksum", value); }
    }

    public static class TelepenSettings extends Settings { }

    public static class TrioptiSettings extends Settings { }

    public static class UpcASettings extends AddOnSettings { }

    public static class UpcESettings extends AddOnSettings {
        public void setExpandToUpcAEnabled(Context context, boolean value) { put(this, "expandToUpcAEnabled", value); }
    }

    public static class UpuSettings extends Settings { }

    public static class UspsIntelligentMailSettings extends Settings { }

    public static class UspsPlanetSettings extends Settings { }

    public static class UspsPostnetSettings extends Settings { }

    public enum AztecPolarity { AztecPropertiesPolarity_Either }

    public enum ChecksumMode { Checksum_Disabled }

    public enum CodabarChecksum { CodabarPropertiesChecksum_Disabled }

    public enum Code11Checksum { Code11PropertiesChecksum_Disabled }

    public enum Code39Checksum { Code39PropertiesChecksum_Disabled }

    public enum DataMatrixPolarity { DataMatrixPropertiesPolarity_Either }

    public enum DotCodePolarity { DotCodePropertiesPolarity_Either }

    public enum GridMatrixPolarity { GridMatrixPropertiesPolarity_Either }

    public enum Interleaved2of5Checksum { Interleaved2of5PropertiesChecksum_Disabled }

    public enum MsiPlesseyChecksum { MSIPlesseyPropertiesChecksum_Disabled }

    public enum QrPolarity { QRPropertiesPolarity_Either }
}
