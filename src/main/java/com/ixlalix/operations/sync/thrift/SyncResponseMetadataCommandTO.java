/*
 * Holds sync metadata (a map from integer ids to strings plus two license strings) as an immutable
 * Thrift struct with its Builder and protocol ADAPTER. The builder collects values and build()
 * freezes them. The adapter reads fields from a Protocol into a builder and writes non-null fields
 * back, encoding the map as i32 keys with string values. The struct exposes its map read-only, and
 * equals and hashCode compare and fold all three fields.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

/**
 * A null field means it was absent or unset. An empty applications map is distinct from null and
 * is written as an empty map.
 */
public final class SyncResponseMetadataCommandTO {
    public final Map<Integer, String> applications;
    public final String barcodeScanningLicenseCustomerId;
    public final String barcodeScanningLicenseKey;

    private SyncResponseMetadataCommandTO(Builder builder) {
        // Collections.unmodifiableMap wraps the map rather than copying it. Users of the struct
        // cannot change the map, but the map handed to the builder still backs this view, so later
        // changes to it show through.
        this.applications = builder.applications == null ? null : Collections.unmodifiableMap(builder.applications);
        this.barcodeScanningLicenseCustomerId = builder.barcodeScanningLicenseCustomerId;
        this.barcodeScanningLicenseKey = builder.barcodeScanningLicenseKey;
    }

    public static final Adapter<SyncResponseMetadataCommandTO, Builder> ADAPTER = new SyncResponseMetadataCommandTOAdapter();

    private static final class SyncResponseMetadataCommandTOAdapter implements Adapter<SyncResponseMetadataCommandTO, Builder> {
        @Override
        public SyncResponseMetadataCommandTO read(Protocol reader) throws IOException {
            return read(reader, new Builder());
        }

        /**
         * Fills the passed builder, so values already present remain for any field missing from
         * the input; reset() it before reuse. Field 1 must arrive with type id 13 (map), and
         * fields 2 and 3 with type id 11 (string). Any other combination, and any unknown id, is
         * skipped.
         */
        public SyncResponseMetadataCommandTO read(Protocol reader, Builder builder) throws IOException {
            reader.readStructBegin();
            while (true) {
                FieldMetadata header = reader.readFieldBegin();
                if (header.typeId != 0) {
                    switch (header.fieldId) {
                        case 1: {
                            if (header.typeId == 13) {
                                // The map header gives the entry count, which serves both as the
                                // HashMap's initial capacity and as the loop bound. A count of 0
                                // yields an empty map, not null.
                                MapMetadata mapHeader = reader.readMapBegin();
                                Map<Integer, String> value = new HashMap<Integer, String>(mapHeader.size);
                                // Entries are read in pairs, key first and then value. A repeated
                                // key keeps the last value: entries 3 to "a" and then 3 to "b"
                                // leave a single entry, 3 to "b".
                                for (int i = 0; i < mapHeader.size; i++) {
                                    Integer mapKey = reader.readI32();
                                    String mapValue = reader.readString();
                                    value.put(mapKey, mapValue);
                                }
                                reader.readMapEnd();
                                // The newly built map is handed over as is, and the struct's
                                // read-only view wraps this same instance.
                                builder.applications(value);
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 2: {
                            if (header.typeId == 11) {
                                builder.barcodeScanningLicenseCustomerId(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 3: {
                            if (header.typeId == 11) {
                                builder.barcodeScanningLicenseKey(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        default: {
                            ProtocolSkipper.skip(reader, header.typeId);
                        }
                        break;
                    }
                    reader.readFieldEnd();
                } else {
                    break;
                }
            }
            reader.readStructEnd();
            // No field is required, so an input holding only the stop marker builds an instance
            // with all fields null.
            return builder.build();
        }

        @Override
        public void write(Protocol writer, SyncResponseMetadataCommandTO struct) throws IOException {
            writer.writeStructBegin("SyncResponseMetadataCommandTO");
            if (struct.applications != null) {
                writer.writeFieldBegin("applications", 1, (byte) 13);
                writer.writeMapBegin((byte) 8, (byte) 11, struct.applications.size());
                for (Map.Entry<Integer, String> entry : struct.applications.entrySet()) {
                    Integer mapKey = entry.getKey();
                    String mapValue = entry.getValue();
                    writer.writeI32(mapKey);
                    writer.writeString(mapValue);
                }
                writer.writeMapEnd();
                writer.writeFieldEnd();
            }
            if (struct.barcodeScanningLicenseCustomerId != null) {
                writer.writeFieldBegin("barcodeScanningLicenseCustomerId", 2, (byte) 11);
                writer.writeString(struct.barcodeScanningLicenseCustomerId);
                writer.writeFieldEnd();
            }
            if (struct.barcodeScanningLicenseKey != null) {
                writer.writeFieldBegin("barcodeScanningLicenseKey", 3, (byte) 11);
                writer.writeString(struct.barcodeScanningLicenseKey);
                writer.writeFieldEnd();
            }
            writer.writeFieldStop();
            writer.writeStructEnd();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SyncResponseMetadataCommandTO)) return false;
        SyncResponseMetadataCommandTO that = (SyncResponseMetadataCommandTO) other;
        // Fields match when both sides are the same reference, including both null, or when the
        // left is non-null and equals the right. For the maps this means Map.equals, so the same
        // entries in any order compare equal.
        return (this.applications == that.applications || (this.applications != null && this.applications.equals(that.applications)))
            && (this.barcodeScanningLicenseCustomerId == that.barcodeScanningLicenseCustomerId || (this.barcodeScanningLicenseCustomerId != null && this.barcodeScanningLicenseCustomerId.equals(that.barcodeScanningLicenseCustomerId)))
            && (this.barcodeScanningLicenseKey == that.barcodeScanningLicenseKey || (this.barcodeScanningLicenseKey != null && this.barcodeScanningLicenseKey.equals(that.barcodeScanningLicenseKey)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed and, for each field in order, XORs in the field's hash (0 if
        // null) and then multiplies. The map contributes its standard Map hash, which keeps
        // hashCode consistent with Map.equals.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (applications == null ? 0 : applications.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (barcodeScanningLicenseCustomerId == null ? 0 : barcodeScanningLicenseCustomerId.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (barcodeScanningLicenseKey == null ? 0 : barcodeScanningLicenseKey.hashCode())) * -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SyncResponseMetadataCommandTO{applications=" + applications + ", barcodeScanningLicenseCustomerId=" + barcodeScanningLicenseCustomerId + ", barcodeScanningLicenseKey=" + barcodeScanningLicenseKey + "}";
    }

    public void write(Protocol io) throws IOException {
        ADAPTER.write(io, this);
    }

    public static final class Builder implements StructBuilder<SyncResponseMetadataCommandTO> {
        private Map<Integer, String> applications;
        private String barcodeScanningLicenseCustomerId;
        private String barcodeScanningLicenseKey;

        public Builder() {
        }

        /**
         * Takes the struct's read-only map as is, so its entries cannot be edited through this
         * builder. To change the entries, pass a new map to applications.
         */
        public Builder(SyncResponseMetadataCommandTO toCopy) {
            this.applications = toCopy.applications;
            this.barcodeScanningLicenseCustomerId = toCopy.barcodeScanningLicenseCustomerId;
            this.barcodeScanningLicenseKey = toCopy.barcodeScanningLicenseKey;
        }

        public Builder applications(Map<Integer, String> applications) {
            this.applications = applications;
            return this;
        }

        public Builder barcodeScanningLicenseCustomerId(String barcodeScanningLicenseCustomerId) {
            this.barcodeScanningLicenseCustomerId = barcodeScanningLicenseCustomerId;
            return this;
        }

        public Builder barcodeScanningLicenseKey(String barcodeScanningLicenseKey) {
            this.barcodeScanningLicenseKey = barcodeScanningLicenseKey;
            return this;
        }

        @Override
        public SyncResponseMetadataCommandTO build() {
            return new SyncResponseMetadataCommandTO(this);
        }

        /**
         * Sets all three values back to null. This is needed before reusing the builder with
         * ADAPTER.read.
         */
        public void reset() {
            this.applications = null;
            this.barcodeScanningLicenseCustomerId = null;
            this.barcodeScanningLicenseKey = null;
        }
    }
}
