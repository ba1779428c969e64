/*
 * Defines an immutable Thrift struct that holds a byte count, an end-of-request flag and eleven
 * optional nested command structs, along with its binary codec. Instances are made only through
 * Builder.build, which copies each builder value into a final field. The nested adapter reads by
 * walking field headers until the stop marker and feeding each recognised field into a Builder. It
 * writes each non-null field in ascending id order, then a stop marker. Nested structs are handed
 * to their own ADAPTER instances, so encoding and decoding recurse through the command tree.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

/**
 * Equality, hashing and toString cover all thirteen fields, so two instances decoded from
 * identical input compare equal if the nested types compare by value.
 */
public final class SyncRequestCommandTO {

    /**
     * Shared codec instance with no fields of its own; the one-argument read allocates a fresh
     * Builder per call, so separate reads never share builder state.
     */
    public static final Adapter<SyncRequestCommandTO, Builder> ADAPTER = new SyncRequestCommandTOAdapter();

    /**
     * Wire field 1, Thrift i32. It is null only when a builder explicitly sets null; the no-arg
     * builder, reset and decoding of input that lacks field 1 all give 0.
     */
    public final Integer numDataBytes;
    /**
     * Wire field 2, Thrift bool, defaulting to false in the same way numDataBytes defaults to 0.
     */
    public final Boolean endOfRequest;
    /**
     * Wire field 9. This and the other struct-valued fields are null unless set or present in the
     * input, and write omits any that are null.
     */
    public final SyncRequestStartUploadCommandTO start;
    public final SyncRequestMetadataUploadCommandTO metadata;
    public final SyncRequestErrorUploadCommandTO clientError;
    public final SyncRequestQueueUploadCommandTO queueUpload;
    public final SyncRequestDeviceInfoCommandTO deviceInfo;
    public final SyncRequestBundleAckCommandTO bundleAck;
    public final SyncRequestBusinessObjectAckCommandTO businessObjectAck;
    public final SyncRequestUploadBlobCommandTO blobUpload;
    public final SyncRequestDownloadBlobCommandTO blobDownload;
    public final SyncRequestDownloadBlobsCommandTO blobsDownload;
    /**
     * Wire field 20; no field here uses id 19, so an incoming field 19 takes the default branch
     * and is skipped.
     */
    public final SyncRequestCallIntegrationInCommandTO callIntegrationIn;

    /**
     * Reached only through Builder.build. It copies references, so nested structs are shared
     * between this instance and the builder that made it.
     */
    private SyncRequestCommandTO(Builder builder) {
        this.numDataBytes = builder.numDataBytes;
        this.endOfRequest = builder.endOfRequest;
        this.start = builder.start;
        this.metadata = builder.metadata;
        this.clientError = builder.clientError;
        this.queueUpload = builder.queueUpload;
        this.deviceInfo = builder.deviceInfo;
        this.bundleAck = builder.bundleAck;
        this.businessObjectAck = builder.businessObjectAck;
        this.blobUpload = builder.blobUpload;
        this.blobDownload = builder.blobDownload;
        this.blobsDownload = builder.blobsDownload;
        this.callIntegrationIn = builder.callIntegrationIn;
    }

    /**
     * Adapter for reading and writing {@link SyncRequestCommandTO}
     */
    private static final class SyncRequestCommandTOAdapter implements Adapter<SyncRequestCommandTO, Builder> {

        @Override
        public SyncRequestCommandTO read(Protocol in) throws IOException {
            // A new Builder starts with numDataBytes 0 and endOfRequest false, so these values
            // remain when the input omits fields 1 or 2.
            return read(in, new Builder());
        }

        /**
         * Reads and populates the given builder
         */
        public SyncRequestCommandTO read(Protocol in, Builder builder) throws IOException {
            // Fields may arrive in any order and may repeat; each recognised one overwrites the
            // builder's value, so the last occurrence wins. A caller-supplied builder is not
            // reset, so its existing values stay for any field the input lacks.
            in.readStructBegin();

            FieldMetadata field;
            while (true) {
                field = in.readFieldBegin();
                // Type id 0 is the Thrift stop marker, the same one write emits through
                // writeFieldStop, and it ends the field list.
                if (field.typeId == 0) {
                    break;
                }

                // A known id is accepted only with its expected Thrift type: 8 for i32, 2 for
                // bool, 12 for struct. On a mismatch the value is skipped and the builder keeps
                // its prior value. For example, field 1 arriving as a string is skipped and
                // numDataBytes stays 0.
                switch (field.fieldId) {
                case 1:
                    if (field.typeId == 8) {
                        builder.numDataBytes(in.readI32());
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 2:
                    if (field.typeId == 2) {
                        builder.endOfRequest(in.readBool());
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 9:
                    if (field.typeId == 12) {
                        // The nested struct is decoded by that type's own adapter, reading from
                        // the same protocol position this loop reached.
                        builder.start(SyncRequestStartUploadCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 10:
                    if (field.typeId == 12) {
                        builder.metadata(SyncRequestMetadataUploadCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 11:
                    if (field.typeId == 12) {
                        builder.clientError(SyncRequestErrorUploadCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 12:
                    if (field.typeId == 12) {
                        builder.queueUpload(SyncRequestQueueUploadCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 13:
                    if (field.typeId == 12) {
                        builder.deviceInfo(SyncRequestDeviceInfoCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 14:
                    if (field.typeId == 12) {
                        builder.bundleAck(SyncRequestBundleAckCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 15:
                    if (field.typeId == 12) {
                        builder.businessObjectAck(SyncRequestBusinessObjectAckCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 16:
                    if (field.typeId == 12) {
                        builder.blobUpload(SyncRequestUploadBlobCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 17:
                    if (field.typeId == 12) {
                        builder.blobDownload(SyncRequestDownloadBlobCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 18:
                    if (field.typeId == 12) {
                        builder.blobsDownload(SyncRequestDownloadBlobsCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                case 20:
                    if (field.typeId == 12) {
                        builder.callIntegrationIn(SyncRequestCallIntegrationInCommandTO.ADAPTER.read(in));
                    } else {
                        ProtocolUtil.skip(in, field.typeId);
                    }
                    break;
                // Unrecognised ids, such as 3 to 8 or 19, are skipped whole according to their
                // type id, so input carrying extra fields can still be decoded.
                default:
                    ProtocolUtil.skip(in, field.typeId);
                }

                // Runs after every field, whether it was read or skipped, so each readFieldBegin
                // is paired with a readFieldEnd.
                in.readFieldEnd();
            }

            in.readStructEnd();

            // build performs no checks, so any mix of set and null fields, including none at all,
            // yields an instance.
            return builder.build();
        }

        @Override
        public void write(Protocol out, SyncRequestCommandTO object) throws IOException {
            // Inclusion depends only on the null checks below. A default-built object therefore
            // always writes fields 1 and 2, as 0 and false.
            out.writeStructBegin("SyncRequestCommandTO");

            if (object.numDataBytes != null) {
                out.writeFieldBegin("numDataBytes", 1, (byte) 8);
                // The enclosing null check is what lets the Integer unbox to the int that writeI32
                // takes without a NullPointerException.
                out.writeI32(object.numDataBytes);
                out.writeFieldEnd();
            }

            if (object.endOfRequest != null) {
                out.writeFieldBegin("endOfRequest", 2, (byte) 2);
                out.writeBool(object.endOfRequest);
                out.writeFieldEnd();
            }

            if (object.start != null) {
                // Type byte 12 marks a struct field; the nested adapter writes its body between
                // writeFieldBegin and writeFieldEnd.
                out.writeFieldBegin("start", 9, (byte) 12);
                SyncRequestStartUploadCommandTO.ADAPTER.write(out, object.start);
                out.writeFieldEnd();
            }

            if (object.metadata != null) {
                out.writeFieldBegin("metadata", 10, (byte) 12);
                SyncRequestMetadataUploadCommandTO.ADAPTER.write(out, object.metadata);
                out.writeFieldEnd();
            }

            if (object.clientError != null) {
                out.writeFieldBegin("clientError", 11, (byte) 12);
                SyncRequestErrorUploadCommandTO.ADAPTER.write(out, object.clientError);
                out.writeFieldEnd();
            }

            if (object.queueUpload != null) {
                out.writeFieldBegin("queueUpload", 12, (byte) 12);
                SyncRequestQueueUploadCommandTO.ADAPTER.write(out, object.queueUpload);
                out.writeFieldEnd();
            }

            if (object.deviceInfo != null) {
                out.writeFieldBegin("deviceInfo", 13, (byte) 12);
                SyncRequestDeviceInfoCommandTO.ADAPTER.write(out, object.deviceInfo);
                out.writeFieldEnd();
            }

            if (object.bundleAck != null) {
                out.writeFieldBegin("bundleAck", 14, (byte) 12);
                SyncRequestBundleAckCommandTO.ADAPTER.write(out, object.bundleAck);
                out.writeFieldEnd();
            }

            if (object.businessObjectAck != null) {
                out.writeFieldBegin("businessObjectAck", 15, (byte) 12);
                SyncRequestBusinessObjectAckCommandTO.ADAPTER.write(out, object.businessObjectAck);
                out.writeFieldEnd();
            }

            if (object.blobUpload != null) {
                out.writeFieldBegin("blobUpload", 16, (byte) 12);
                SyncRequestUploadBlobCommandTO.ADAPTER.write(out, object.blobUpload);
                out.writeFieldEnd();
            }

            if (object.blobDownload != null) {
                out.writeFieldBegin("blobDownload", 17, (byte) 12);
                SyncRequestDownloadBlobCommandTO.ADAPTER.write(out, object.blobDownload);
                out.writeFieldEnd();
            }

            if (object.blobsDownload != null) {
                out.writeFieldBegin("blobsDownload", 18, (byte) 12);
                SyncRequestDownloadBlobsCommandTO.ADAPTER.write(out, object.blobsDownload);
                out.writeFieldEnd();
            }

            if (object.callIntegrationIn != null) {
                out.writeFieldBegin("callIntegrationIn", 20, (byte) 12);
                SyncRequestCallIntegrationInCommandTO.ADAPTER.write(out, object.callIntegrationIn);
                out.writeFieldEnd();
            }

            // The stop marker is what the read loop waits for as type id 0. Without it, a reader
            // would keep consuming bytes past this struct.
            out.writeFieldStop();
            out.writeStructEnd();

        }
    }

    /**
     * Mutable accumulator used by read and by callers. Setters return this for chaining and accept
     * null, which clears that field and makes write omit it.
     */
    public static final class Builder implements StructBuilder<SyncRequestCommandTO> {
        private Integer numDataBytes;
        private Boolean endOfRequest;
        private SyncRequestStartUploadCommandTO start;
        private SyncRequestMetadataUploadCommandTO metadata;
        private SyncRequestErrorUploadCommandTO clientError;
        private SyncRequestQueueUploadCommandTO queueUpload;
        private SyncRequestDeviceInfoCommandTO deviceInfo;
        private SyncRequestBundleAckCommandTO bundleAck;
        private SyncRequestBusinessObjectAckCommandTO businessObjectAck;
        private SyncRequestUploadBlobCommandTO blobUpload;
        private SyncRequestDownloadBlobCommandTO blobDownload;
        private SyncRequestDownloadBlobsCommandTO blobsDownload;
        private SyncRequestCallIntegrationInCommandTO callIntegrationIn;

        /**
         * Creates a builder with all default values
         */
        public Builder() {
            // Unlike the struct fields, these two start non-null, so a plain build() encodes
            // fields 1 and 2 unless they are later set to null.
            this.numDataBytes = 0;
            this.endOfRequest = false;
        }

        /**
         * Creates a builder with values from the given object
         */
        public Builder(SyncRequestCommandTO source) {
            // Copies references only, so nested structs are shared with source rather than
            // duplicated; any nulls in source carry over as nulls.
            this.numDataBytes = source.numDataBytes;
            this.endOfRequest = source.endOfRequest;
            this.start = source.start;
            this.metadata = source.metadata;
            this.clientError = source.clientError;
            this.queueUpload = source.queueUpload;
            this.deviceInfo = source.deviceInfo;
            this.bundleAck = source.bundleAck;
            this.businessObjectAck = source.businessObjectAck;
            this.blobUpload = source.blobUpload;
            this.blobDownload = source.blobDownload;
            this.blobsDownload = source.blobsDownload;
            this.callIntegrationIn = source.callIntegrationIn;
        }

        public Builder blobDownload(SyncRequestDownloadBlobCommandTO blobDownload) {
            this.blobDownload = blobDownload;
            return this;
        }

        public Builder blobUpload(SyncRequestUploadBlobCommandTO blobUpload) {
            this.blobUpload = blobUpload;
            return this;
        }

        public Builder blobsDownload(SyncRequestDownloadBlobsCommandTO blobsDownload) {
            this.blobsDownload = blobsDownload;
            return this;
        }

        /**
         * Can be called repeatedly. Each call makes a new instance from the current values, and
         * later setter calls do not change instances already built.
         */
        public SyncRequestCommandTO build() {
            return new SyncRequestCommandTO(this);
        }

        public Builder bundleAck(SyncRequestBundleAckCommandTO bundleAck) {
            this.bundleAck = bundleAck;
            return this;
        }

        public Builder businessObjectAck(SyncRequestBusinessObjectAckCommandTO businessObjectAck) {
            this.businessObjectAck = businessObjectAck;
            return this;
        }

        public Builder callIntegrationIn(SyncRequestCallIntegrationInCommandTO callIntegrationIn) {
            this.callIntegrationIn = callIntegrationIn;
            return this;
        }

        public Builder clientError(SyncRequestErrorUploadCommandTO clientError) {
            this.clientError = clientError;
            return this;
        }

        public Builder deviceInfo(SyncRequestDeviceInfoCommandTO deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        /**
         * Passing null makes write omit field 2, and decoding that output yields false. The
         * round-tripped object then differs from the original under equals.
         */
        public Builder endOfRequest(Boolean endOfRequest) {
            this.endOfRequest = endOfRequest;
            return this;
        }

        public Builder metadata(SyncRequestMetadataUploadCommandTO metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Passing null makes write omit field 1, and decoding that output yields 0. An object
         * built with null here does not equal its own decoded copy.
         */
        public Builder numDataBytes(Integer numDataBytes) {
            this.numDataBytes = numDataBytes;
            return this;
        }

        public Builder queueUpload(SyncRequestQueueUploadCommandTO queueUpload) {
            this.queueUpload = queueUpload;
            return this;
        }

        @Override
        public void reset() {
            // Restores exactly the no-arg constructor state, including the non-null defaults for
            // fields 1 and 2, so a builder can be reused after reset.
            this.numDataBytes = 0;
            this.endOfRequest = false;
            this.start = null;
            this.metadata = null;
            this.clientError = null;
            this.queueUpload = null;
            this.deviceInfo = null;
            this.bundleAck = null;
            this.businessObjectAck = null;
            this.blobUpload = null;
            this.blobDownload = null;
            this.blobsDownload = null;
            this.callIntegrationIn = null;
        }

        /**
         * Field 9; passing null removes it from the encoded output.
         */
        public Builder start(SyncRequestStartUploadCommandTO start) {
            this.start = start;
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {

        // Identity check first, so comparing an instance with itself returns true without visiting
        // any field.
        if (this == o)
            return true;
        if (o == null)
            return false;

        // The class is final, so this admits only exact SyncRequestCommandTO instances and the
        // comparison stays symmetric.
        if (!(o instanceof SyncRequestCommandTO))
            return false;

        SyncRequestCommandTO other = (SyncRequestCommandTO) o;

        // A field matches when both references are the same, which covers both being null, or when
        // this side is non-null and equals the other's. For the boxed fields, == catches only
        // shared boxes and equals handles the rest. For example, two separately boxed Integer 1000
        // values may fail == but pass equals.
        return (this.numDataBytes == other.numDataBytes || (this.numDataBytes != null && this.numDataBytes.equals(other.numDataBytes))) && (this.endOfRequest == other.endOfRequest || (this.endOfRequest != null && this.endOfRequest.equals(other.endOfRequest))) && (this.start == other.start || (this.start != null && this.start.equals(other.start))) && (this.metadata == other.metadata || (this.metadata != null && this.metadata.equals(other.metadata))) && (this.clientError == other.clientError || (this.clientError != null && this.clientError.equals(other.clientError))) && (this.queueUpload == other.queueUpload || (this.queueUpload != null && this.queueUpload.equals(other.queueUpload))) && (this.deviceInfo == other.deviceInfo || (this.deviceInfo != null && this.deviceInfo.equals(other.deviceInfo))) && (this.bundleAck == other.bundleAck || (this.bundleAck != null && this.bundleAck.equals(other.bundleAck))) && (this.businessObjectAck == other.businessObjectAck || (this.businessObjectAck != null && this.businessObjectAck.equals(other.businessObjectAck))) && (this.blobUpload == other.blobUpload || (this.blobUpload != null && this.blobUpload.equals(other.blobUpload))) && (this.blobDownload == other.blobDownload || (this.blobDownload != null && this.blobDownload.equals(other.blobDownload))) && (this.blobsDownload == other.blobsDownload || (this.blobsDownload != null && this.blobsDownload.equals(other.blobsDownload))) && (this.callIntegrationIn == other.callIntegrationIn || (this.callIntegrationIn != null && this.callIntegrationIn.equals(other.callIntegrationIn)));

    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed. For each field in declaration order it XORs in that field's
        // hash, or 0 for null, then multiplies by a second constant with int overflow wrapping.
        // Equal objects get equal hashes as long as the nested types keep their own equals and
        // hashCode consistent.
        int hashCode = 0x01000193;
        hashCode = (hashCode ^ (this.numDataBytes == null ? 0 : this.numDataBytes.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.endOfRequest == null ? 0 : this.endOfRequest.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.start == null ? 0 : this.start.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.metadata == null ? 0 : this.metadata.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.clientError == null ? 0 : this.clientError.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.queueUpload == null ? 0 : this.queueUpload.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.deviceInfo == null ? 0 : this.deviceInfo.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.bundleAck == null ? 0 : this.bundleAck.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.businessObjectAck == null ? 0 : this.businessObjectAck.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.blobUpload == null ? 0 : this.blobUpload.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.blobDownload == null ? 0 : this.blobDownload.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.blobsDownload == null ? 0 : this.blobsDownload.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.callIntegrationIn == null ? 0 : this.callIntegrationIn.hashCode())) * 0x811c9dc5;
        // Because of the wrapping multiplications, the result can be any int, including a negative
        // one.
        return hashCode;
    }

    @Override
    public String toString() {
        // Nested structs print through their own toString, and unset fields print as null through
        // string concatenation.
        return "SyncRequestCommandTO{" +
                "numDataBytes=" + numDataBytes +
                ", endOfRequest=" + endOfRequest +
                ", start=" + start +
                ", metadata=" + metadata +
                ", clientError=" + clientError +
                ", queueUpload=" + queueUpload +
                ", deviceInfo=" + deviceInfo +
                ", bundleAck=" + bundleAck +
                ", businessObjectAck=" + businessObjectAck +
                ", blobUpload=" + blobUpload +
                ", blobDownload=" + blobDownload +
                ", blobsDownload=" + blobsDownload +
                ", callIntegrationIn=" + callIntegrationIn +
                '}';
    }

    /**
     * Writes the data of this message to the given protocol
     */
    public void write(Protocol out) throws IOException {
        // Delegates to the shared ADAPTER. This class has no matching instance method for reading,
        // so decoding goes through ADAPTER.read.
        ADAPTER.write(out, this);
    }
}
