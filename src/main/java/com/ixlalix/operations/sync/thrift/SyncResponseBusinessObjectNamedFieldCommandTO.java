/*
 * Describes a named field, a fieldName, a path list of strings and a MobileValueTypeTO dataType,
 * and carries it over a Thrift Protocol stream. Builder setters reject null and build() requires
 * all three values, so equals, hashCode, toString and write use them without null checks. The
 * nested adapter loops over field headers, fills a Builder and builds, skipping unknown ids or
 * mismatched types. dataType travels as an i32 taken from the enum's value field and is mapped
 * back with MobileValueTypeTO.findByValue, so a number with no matching constant ends the read
 * with a ThriftException.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.StructBuilder;
import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseBusinessObjectNamedFieldCommandTO {
    /**
     * The adapter keeps no state, so every read and write shares this one instance.
     */
    public static final Adapter<SyncResponseBusinessObjectNamedFieldCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectNamedFieldCommandTOAdapter();

    public final String fieldName;
    public final List<String> path;
    public final com.ixlalix.operations.sync.thrift.MobileValueTypeTO dataType;

    private SyncResponseBusinessObjectNamedFieldCommandTO(Builder builder) {
        this.fieldName = builder.fieldName;
        // A view over the builder's list, not a copy; the list passed to Builder.path still backs
        // it.
        this.path = Collections.unmodifiableList(builder.path);
        this.dataType = builder.dataType;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (!(o instanceof SyncResponseBusinessObjectNamedFieldCommandTO)) return false;

        SyncResponseBusinessObjectNamedFieldCommandTO other = (SyncResponseBusinessObjectNamedFieldCommandTO) o;
        // All three fields are non-null once built; path compares element by element in order, so
        // the same names in another order are unequal.
        return (this.fieldName == other.fieldName || this.fieldName.equals(other.fieldName))
            && (this.path == other.path || this.path.equals(other.path))
            && (this.dataType == other.dataType || this.dataType.equals(other.dataType));
    }

    @java.lang.Override
    public int hashCode() {
        // FNV-style mixing of the field hashes
        int hashCode = 16777619;
        // Each field hash is XORed in and then multiplied, wrapping on int overflow; the result
        // depends on the path order, like equals.
        hashCode ^= this.fieldName.hashCode();
        hashCode *= -2128831035;
        hashCode ^= this.path.hashCode();
        hashCode *= -2128831035;
        hashCode ^= this.dataType.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @java.lang.Override
    public String toString() {
        return "SyncResponseBusinessObjectNamedFieldCommandTO{" +
            "fieldName=" + this.fieldName + ", " +
            "path=" + this.path + ", " +
            "dataType=" + this.dataType +
        "}";
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class SyncResponseBusinessObjectNamedFieldCommandTOAdapter implements Adapter<SyncResponseBusinessObjectNamedFieldCommandTO, Builder> {
        SyncResponseBusinessObjectNamedFieldCommandTOAdapter() {
        }

        @java.lang.Override
        public SyncResponseBusinessObjectNamedFieldCommandTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Values preset on the given builder stand unless the stream supplies them; a field id
         * repeated in the stream keeps its last value.
         */
        public SyncResponseBusinessObjectNamedFieldCommandTO read(Protocol protoStream, Builder builder) throws IOException {
            protoStream.readStructBegin();
            while (true) {
                FieldMetadata header = protoStream.readFieldBegin();
                // type id 0 marks the end of the struct
                if (header.typeId == 0) {
                    break;
                }
                switch (header.fieldId) {
                    case 1:
                        if (header.typeId == 11) {
                            // 11 is the type code write() uses for fieldName; any other type for
                            // field 1 is skipped and leaves it unset.
                            builder.fieldName(protoStream.readString());
                        } else {
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    case 2:
                        if (header.typeId == 15) {
                            ListMetadata list = protoStream.readListBegin();
                            // The header's size pre-sizes the list, and an empty list (size 0) is
                            // accepted as a valid path.
                            List<String> path = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i ++) {
                                // Each element is read as a string, matching element type 11
                                // written in the list header.
                                path.add(protoStream.readString());
                            }
                            protoStream.readListEnd();
                            builder.path(path);
                        } else {
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    case 3:
                        if (header.typeId == 8) {
                            int dataTypeToValue = protoStream.readI32();
                            // The wire value is an int; it becomes a constant only through
                            // findByValue.
                            com.ixlalix.operations.sync.thrift.MobileValueTypeTO dataType = com.ixlalix.operations.sync.thrift.MobileValueTypeTO.findByValue(dataTypeToValue);
                            // A null result is turned into a PROTOCOL_ERROR that names the bad
                            // number, instead of reaching the setter, which would throw a plain
                            // NullPointerException.
                            if (dataType == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileValueTypeTO: " + dataTypeToValue);
                            }
                            builder.dataType(dataType);
                        } else {
                            // A mismatched type for field 3 is skipped, so build() later reports
                            // dataType as missing.
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    default:
                        ProtocolSkipper.skip(protoStream, header.typeId);
                }
                protoStream.readFieldEnd();
            }

            protoStream.readStructEnd();
            // Throws IllegalStateException naming the first required field still unset, checked in
            // the order fieldName, path, dataType.
            return builder.build();
        }

        @java.lang.Override
        public void write(Protocol protoStream, SyncResponseBusinessObjectNamedFieldCommandTO value) throws IOException {
            protoStream.writeStructBegin("SyncResponseBusinessObjectNamedFieldCommandTO");
            protoStream.writeFieldBegin("fieldName", 1, (byte)11);
            protoStream.writeString(value.fieldName);
            protoStream.writeFieldEnd();
            protoStream.writeFieldBegin("path", 2, (byte)15);
            // The header carries element type 11 and the count, so the reader knows how many
            // strings follow.
            protoStream.writeListBegin((byte)11, value.path.size());
            for (String v : value.path) {
                protoStream.writeString(v);
            }
            protoStream.writeListEnd();
            protoStream.writeFieldEnd();
            protoStream.writeFieldBegin("dataType", 3, (byte)8);
            // Writes the enum's numeric value, which the reader maps back with findByValue; a
            // value that fails that lookup is rejected when read back.
            protoStream.writeI32(value.dataType.value);
            protoStream.writeFieldEnd();
            protoStream.writeFieldStop();
            protoStream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<SyncResponseBusinessObjectNamedFieldCommandTO> {
        private String fieldName;
        private List<String> path;
        private com.ixlalix.operations.sync.thrift.MobileValueTypeTO dataType;

        public Builder() {
        }

        public Builder(SyncResponseBusinessObjectNamedFieldCommandTO source) {
            this.fieldName = source.fieldName;
            // Shares the source's unmodifiable path view, so it cannot be changed through this
            // builder's copy either.
            this.path = source.path;
            this.dataType = source.dataType;
        }

        public Builder fieldName(String fieldName) {
            if (fieldName == null) {
                throw new NullPointerException("Required field 'fieldName' cannot be null");
            }

            this.fieldName = fieldName;
            return this;
        }

        /**
         * The list is stored as given, not copied; null is rejected here, while an empty list is
         * allowed.
         */
        public Builder path(List<String> path) {
            if (path == null) {
                throw new NullPointerException("Required field 'path' cannot be null");
            }

            this.path = path;
            return this;
        }

        public Builder dataType(com.ixlalix.operations.sync.thrift.MobileValueTypeTO dataType) {
            if (dataType == null) {
                throw new NullPointerException("Required field 'dataType' cannot be null");
            }

            this.dataType = dataType;
            return this;
        }

        /**
         * Clears all three fields so the builder can be reused; build() fails until each is set
         * again.
         */
        public void reset() {
            this.fieldName = null;
            this.path = null;
            this.dataType = null;
        }

        @java.lang.Override
        public SyncResponseBusinessObjectNamedFieldCommandTO build() {
            if (this.fieldName == null) {
                throw new java.lang.IllegalStateException("Required field 'fieldName' is missing");
            }
            if (this.path == null) {
                throw new java.lang.IllegalStateException("Required field 'path' is missing");
            }
            if (this.dataType == null) {
                throw new java.lang.IllegalStateException("Required field 'dataType' is missing");
            }
            return new SyncResponseBusinessObjectNamedFieldCommandTO(this);
        }
    }
}
