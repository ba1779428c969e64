/*
 * Holds one index entry, a Short namedFieldId and a Boolean orderAsc, and carries it over a Thrift
 * Protocol stream. Builder setters reject null and build() will not finish unless both values are
 * present, so equals, hashCode and write use the boxed fields without null checks. The nested
 * adapter reads field headers until the stop marker, routes ids 1 and 2 into a Builder, skips
 * anything else and then builds. Its write() emits both fields under the same ids and type codes
 * the reader checks.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseBusinessObjectIndexFieldCommandTO {
    /**
     * One stateless instance, used directly and also by the index struct for each element of its
     * fields list.
     */
    public static final Adapter<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexFieldCommandTOAdapter();

    public final Short namedFieldId;
    public final Boolean orderAsc;

    private SyncResponseBusinessObjectIndexFieldCommandTO(Builder builder) {
        this.namedFieldId = builder.namedFieldId;
        this.orderAsc = builder.orderAsc;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (!(o instanceof SyncResponseBusinessObjectIndexFieldCommandTO)) return false;

        SyncResponseBusinessObjectIndexFieldCommandTO other = (SyncResponseBusinessObjectIndexFieldCommandTO) o;
        // After the identity shortcut, equals compares the boxed values, so two separately boxed
        // equal shorts still match; neither field is null once built.
        return (this.namedFieldId == other.namedFieldId || this.namedFieldId.equals(other.namedFieldId))
            && (this.orderAsc == other.orderAsc || this.orderAsc.equals(other.orderAsc));
    }

    @java.lang.Override
    public int hashCode() {
        // FNV-style mixing of the field hashes
        int hashCode = 16777619;
        // Short.hashCode is the numeric value, for example 3 for id 3, and Boolean.hashCode is
        // 1231 for true or 1237 for false; each is XORed in and then multiplied with int overflow
        // wrapping.
        hashCode ^= this.namedFieldId.hashCode();
        hashCode *= -2128831035;
        hashCode ^= this.orderAsc.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @java.lang.Override
    public String toString() {
        return "SyncResponseBusinessObjectIndexFieldCommandTO{" +
            "namedFieldId=" + this.namedFieldId + ", " +
            "orderAsc=" + this.orderAsc +
        "}";
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class SyncResponseBusinessObjectIndexFieldCommandTOAdapter implements Adapter<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> {
        SyncResponseBusinessObjectIndexFieldCommandTOAdapter() {
        }

        @java.lang.Override
        public SyncResponseBusinessObjectIndexFieldCommandTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Starts from the given builder, so preset values stand unless the stream overrides them;
         * a field id seen twice keeps its last value.
         */
        public SyncResponseBusinessObjectIndexFieldCommandTO read(Protocol protoStream, Builder builder) throws IOException {
            protoStream.readStructBegin();
            while (true) {
                FieldMetadata header = protoStream.readFieldBegin();
                // type id 0 marks the end of the struct
                if (header.typeId == 0) {
                    break;
                }
                switch (header.fieldId) {
                    case 1:
                        // 6 is the type code write() uses for namedFieldId; the short that readI16
                        // returns is autoboxed for the setter.
                        if (header.typeId == 6) {
                            builder.namedFieldId(protoStream.readI16());
                        } else {
                            // A mismatched type is skipped rather than failing here, leaving the
                            // field unset so build() reports it as missing.
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    case 2:
                        // 2 matches the type code write() emits for orderAsc.
                        if (header.typeId == 2) {
                            builder.orderAsc(protoStream.readBool());
                        } else {
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    default:
                        ProtocolSkipper.skip(protoStream, header.typeId);
                }
                protoStream.readFieldEnd();
            }

            protoStream.readStructEnd();
            // Throws IllegalStateException if either field never arrived, such as a stream with
            // only orderAsc.
            return builder.build();
        }

        @java.lang.Override
        public void write(Protocol protoStream, SyncResponseBusinessObjectIndexFieldCommandTO value) throws IOException {
            protoStream.writeStructBegin("SyncResponseBusinessObjectIndexFieldCommandTO");
            protoStream.writeFieldBegin("namedFieldId", 1, (byte)6);
            // Unboxing cannot hit a null here because build() required both values.
            protoStream.writeI16(value.namedFieldId);
            protoStream.writeFieldEnd();
            protoStream.writeFieldBegin("orderAsc", 2, (byte)2);
            protoStream.writeBool(value.orderAsc);
            protoStream.writeFieldEnd();
            // The stop marker is what ends the reader's header loop.
            protoStream.writeFieldStop();
            protoStream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<SyncResponseBusinessObjectIndexFieldCommandTO> {
        private Short namedFieldId;
        private Boolean orderAsc;

        public Builder() {
        }

        /**
         * Both values are immutable boxes, so later setter calls on this builder leave the source
         * object unchanged.
         */
        public Builder(SyncResponseBusinessObjectIndexFieldCommandTO source) {
            this.namedFieldId = source.namedFieldId;
            this.orderAsc = source.orderAsc;
        }

        public Builder namedFieldId(Short namedFieldId) {
            if (namedFieldId == null) {
                throw new NullPointerException("Required field 'namedFieldId' cannot be null");
            }

            this.namedFieldId = namedFieldId;
            return this;
        }

        /**
         * Null is rejected at once, so an explicit null cannot slip past build()'s missing-field
         * check.
         */
        public Builder orderAsc(Boolean orderAsc) {
            if (orderAsc == null) {
                throw new NullPointerException("Required field 'orderAsc' cannot be null");
            }

            this.orderAsc = orderAsc;
            return this;
        }

        /**
         * Returns the builder to its empty state; build() then fails until both setters run again.
         */
        public void reset() {
            this.namedFieldId = null;
            this.orderAsc = null;
        }

        @java.lang.Override
        public SyncResponseBusinessObjectIndexFieldCommandTO build() {
            if (this.namedFieldId == null) {
                throw new java.lang.IllegalStateException("Required field 'namedFieldId' is missing");
            }
            if (this.orderAsc == null) {
                throw new java.lang.IllegalStateException("Required field 'orderAsc' is missing");
            }
            return new SyncResponseBusinessObjectIndexFieldCommandTO(this);
        }
    }
}
