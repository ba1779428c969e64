/*
 * Holds one sync-response command as an immutable value with thirteen optional fields, and
 * converts it to and from a Thrift Protocol stream. Reading goes through the nested adapter: it
 * fills a Builder field by field until the stop marker and then calls build(), and the private
 * constructor copies the Builder's values. Writing also goes through that adapter, which emits
 * only the non-null fields, in ascending field-id order, and then the stop marker. Nested command
 * structs are delegated to each type's own ADAPTER. The Builder starts numDataBytes at 0 and both
 * flags at false, so those three are present unless a caller sets them to null.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

/**
 * Instances are only created through Builder.build(), because the constructor is private; every
 * field is public, final and may be null.
 */
public final class SyncResponseCommandTO {
    /**
     * Shared stateless codec instance, used by write() below and by any code that reads this
     * struct from a stream.
     */
    public static final Adapter<SyncResponseCommandTO, Builder> ADAPTER = new SyncResponseCommandTOAdapter();
    /**
     * The four scalar fields carry Thrift ids 1 to 4; the nine command structs use the
     * non-contiguous ids 10, 11, 15 to 19, 30 and 31, as the adapter's read and write switch
     * shows.
     */
    public final Integer application;
    public final Integer numDataBytes;
    public final Boolean endOfSync;
    public final Boolean triggerSync;
    public final SyncResponseMetadataCommandTO metadataCommand;
    public final SyncResponseBundleCommandTO bundleCommand;
    public final SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand;
    public final SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand;
    public final SyncResponseQueueUploadCommandTO queueUploadCommand;
    public final SyncResponseBlobUploadCommandTO blobUploadCommand;
    public final SyncResponseBlobDownloadCommandTO blobDownloadCommand;
    public final SyncResponseCallIntegrationInCommandTO callIntegrationInCommand;
    public final SyncResponseMessageCommandTO messageCommand;

    /**
     * Copies the builder's current values one by one, so later changes to the builder do not
     * affect an object that was already built.
     */
    private SyncResponseCommandTO(final Builder builder) {
        this.application = builder.application;
        this.numDataBytes = builder.numDataBytes;
        this.endOfSync = builder.endOfSync;
        this.triggerSync = builder.triggerSync;
        this.metadataCommand = builder.metadataCommand;
        this.bundleCommand = builder.bundleCommand;
        this.businessObjectMetaCommand = builder.businessObjectMetaCommand;
        this.businessObjectEntryCommand = builder.businessObjectEntryCommand;
        this.queueUploadCommand = builder.queueUploadCommand;
        this.blobUploadCommand = builder.blobUploadCommand;
        this.blobDownloadCommand = builder.blobDownloadCommand;
        this.callIntegrationInCommand = builder.callIntegrationInCommand;
        this.messageCommand = builder.messageCommand;
    }

    @Override
    public boolean equals(final Object obj) {
        // A reference match short-circuits the thirteen field comparisons below.
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof SyncResponseCommandTO)) {
            return false;
        }

        final SyncResponseCommandTO other = (SyncResponseCommandTO)obj;

        // Each test first uses == so that two nulls, or the same reference, count as equal;
        // otherwise it calls equals only on a non-null left side, so a null field never equals a
        // non-null one. The nesting returns true only when all thirteen fields match, and falls
        // through to false at the first mismatch.
        if (this.application == other.application || this.application != null && this.application.equals(other.application)) {
            if (this.numDataBytes == other.numDataBytes || this.numDataBytes != null && this.numDataBytes.equals(other.numDataBytes)) {
                if (this.endOfSync == other.endOfSync || this.endOfSync != null && this.endOfSync.equals(other.endOfSync)) {
                    if (this.triggerSync == other.triggerSync || this.triggerSync != null && this.triggerSync.equals(other.triggerSync)) {
                        if (this.metadataCommand == other.metadataCommand || this.metadataCommand != null && this.metadataCommand.equals(other.metadataCommand)) {
                            if (this.bundleCommand == other.bundleCommand || this.bundleCommand != null && this.bundleCommand.equals(other.bundleCommand)) {
                                if (this.businessObjectMetaCommand == other.businessObjectMetaCommand || this.businessObjectMetaCommand != null && this.businessObjectMetaCommand.equals(other.businessObjectMetaCommand)) {
                                    if (this.businessObjectEntryCommand == other.businessObjectEntryCommand || this.businessObjectEntryCommand != null && this.businessObjectEntryCommand.equals(other.businessObjectEntryCommand)) {
                                        if (this.queueUploadCommand == other.queueUploadCommand || this.queueUploadCommand != null && this.queueUploadCommand.equals(other.queueUploadCommand)) {
                                            if (this.blobUploadCommand == other.blobUploadCommand || this.blobUploadCommand != null && this.blobUploadCommand.equals(other.blobUploadCommand)) {
                                                if (this.blobDownloadCommand == other.blobDownloadCommand || this.blobDownloadCommand != null && this.blobDownloadCommand.equals(other.blobDownloadCommand)) {
                                                    if (this.callIntegrationInCommand == other.callIntegrationInCommand || this.callIntegrationInCommand != null && this.callIntegrationInCommand.equals(other.callIntegrationInCommand)) {
                                                        if (this.messageCommand == other.messageCommand || this.messageCommand != null && this.messageCommand.equals(other.messageCommand)) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields into one int, in declaration order: XOR in the field's hash, with 0 for
        // null, then multiply by the constant. Int overflow wraps silently, which is expected. The
        // result depends on field order, so swapping two field values usually changes the hash.
        int hashCode = 16777619;
        // Example: with application null, the step computes (16777619 ^ 0) * -2128831035, keeping
        // only the low 32 bits of the product.
        hashCode = (hashCode ^ (this.application != null?this.application.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.numDataBytes != null?this.numDataBytes.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.endOfSync != null?this.endOfSync.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.triggerSync != null?this.triggerSync.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.metadataCommand != null?this.metadataCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.bundleCommand != null?this.bundleCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.businessObjectMetaCommand != null?this.businessObjectMetaCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.businessObjectEntryCommand != null?this.businessObjectEntryCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.queueUploadCommand != null?this.queueUploadCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.blobUploadCommand != null?this.blobUploadCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.blobDownloadCommand != null?this.blobDownloadCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.callIntegrationInCommand != null?this.callIntegrationInCommand.hashCode():0)) * -2128831035;
        hashCode = (hashCode ^ (this.messageCommand != null?this.messageCommand.hashCode():0)) * -2128831035;
        return hashCode;
    }

    /**
     * Renders every field, including nulls, which print as "null"; nested commands appear through
     * their own toString.
     */
    @Override
    public String toString() {
        return "SyncResponseCommandTO{application=" + this.application + ", numDataBytes=" + this.numDataBytes + ", endOfSync=" + this.endOfSync + ", triggerSync=" + this.triggerSync + ", metadataCommand=" + this.metadataCommand + ", bundleCommand=" + this.bundleCommand + ", businessObjectMetaCommand=" + this.businessObjectMetaCommand + ", businessObjectEntryCommand=" + this.businessObjectEntryCommand + ", queueUploadCommand=" + this.queueUploadCommand + ", blobUploadCommand=" + this.blobUploadCommand + ", blobDownloadCommand=" + this.blobDownloadCommand + ", callIntegrationInCommand=" + this.callIntegrationInCommand + ", messageCommand=" + this.messageCommand + "}";
    }

    /**
     * Convenience wrapper, so callers can serialise without referring to ADAPTER directly.
     */
    public void write(Protocol stream) throws IOException {
        ADAPTER.write(stream, this);
    }

    /**
     * Implements the struct codec: read fills a Builder from the stream, and write emits the
     * non-null fields with their Thrift type ids.
     */
    private static final class SyncResponseCommandTOAdapter implements Adapter<SyncResponseCommandTO, Builder> {
        @Override
        public SyncResponseCommandTO read(Protocol stream) throws IOException {
            // A fresh Builder means fields absent from the stream keep the constructor defaults:
            // application null, numDataBytes 0, endOfSync and triggerSync false, and all commands
            // null.
            return this.read(stream, new Builder());
        }

        /**
         * When a caller passes in its own builder, any field not present in the stream keeps
         * whatever value that builder already held, so a reused builder should be reset() first.
         */
        public SyncResponseCommandTO read(Protocol stream, Builder builder) throws IOException {
            // Must be paired with the readStructEnd call done when the stop field arrives.
            stream.readStructBegin();

            // The loops end only through the return at the stop marker or an IOException thrown by
            // the stream, so a stream that never sends a stop field keeps reading.
            while(true) {
                while (true) {
                    // Each field header gives a Thrift type id and a field id; both must match
                    // before the value is decoded.
                    FieldMetadata fieldHeader = stream.readFieldBegin();
                    byte fieldType = fieldHeader.typeId;
                    switch (fieldType) {
                        // type 0 marks the end of the struct
                        case 0:
                            stream.readStructEnd();
                            return builder.build();
                        default:
                            // Dispatches on the field id. If an id appears twice, the later value
                            // overwrites the earlier one in the builder.
                            switch(fieldHeader.fieldId) {
                                case 1:
                                    // Type 8 is the Thrift I32 type. A field 1 sent with any other
                                    // type is handed to ProtocolSkipper.skip instead of being
                                    // decoded, so application keeps its prior builder value.
                                    if (fieldType == 8) {
                                        builder.application(stream.readI32());
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 2:
                                    // The same I32 check applies to field 2. For example, a sender
                                    // that writes numDataBytes as a different type leaves it at
                                    // the builder default of 0.
                                    if (fieldType == 8) {
                                        builder.numDataBytes(stream.readI32());
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 3:
                                    // Type 2 is the Thrift BOOL type, used for both flag fields 3
                                    // and 4.
                                    if (fieldType == 2) {
                                        builder.endOfSync(stream.readBool());
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 4:
                                    if (fieldType == 2) {
                                        builder.triggerSync(stream.readBool());
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                // Type 12 is the Thrift STRUCT type. Each command field delegates
                                // to its nested type's ADAPTER, which reads the whole inner
                                // struct, including its own stop marker.
                                case 10:
                                    if (fieldType == 12) {
                                        builder.metadataCommand(SyncResponseMetadataCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 11:
                                    if (fieldType == 12) {
                                        builder.bundleCommand(SyncResponseBundleCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 15:
                                    if (fieldType == 12) {
                                        builder.businessObjectMetaCommand(SyncResponseBusinessObjectPoolMetaCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 16:
                                    if (fieldType == 12) {
                                        builder.businessObjectEntryCommand(SyncResponseBusinessObjectEntryCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 17:
                                    if (fieldType == 12) {
                                        builder.queueUploadCommand(SyncResponseQueueUploadCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 18:
                                    if (fieldType == 12) {
                                        builder.blobUploadCommand(SyncResponseBlobUploadCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 19:
                                    if (fieldType == 12) {
                                        builder.blobDownloadCommand(SyncResponseBlobDownloadCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                // The ids jump from 19 to 30 here, as on the write side; an id in
                                // the gap, such as 20, falls to the default branch.
                                case 30:
                                    if (fieldType == 12) {
                                        builder.callIntegrationInCommand(SyncResponseCallIntegrationInCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                case 31:
                                    if (fieldType == 12) {
                                        builder.messageCommand(SyncResponseMessageCommandTO.ADAPTER.read(stream));
                                    } else {
                                        ProtocolSkipper.skip(stream, fieldType);
                                    }
                                    break;
                                // Unknown field ids are skipped rather than rejected, so a stream
                                // carrying fields this class does not know still decodes.
                                default:
                                    ProtocolSkipper.skip(stream, fieldType);
                            }
                            // Closes each field, whether it was decoded or skipped, before the
                            // next header is read.
                            stream.readFieldEnd();
                    }
                }
            }
        }

        @Override
        public void write(Protocol stream, SyncResponseCommandTO value) throws IOException {
            // Opens the struct; the name given here is the one passed to writeStructBegin.
            stream.writeStructBegin("SyncResponseCommandTO");
            // Every field is written only when non-null. Example: new Builder().build() writes
            // fields 2, 3 and 4, with values 0, false and false, and then the stop marker, because
            // application and all the commands are null.
            if (value.application != null) {
                stream.writeFieldBegin("application", 1, (byte)8);
                // Auto-unboxing is safe here only because of the null check above.
                stream.writeI32(value.application);
                stream.writeFieldEnd();
            }

            // numDataBytes is non-null by default, so it is omitted only when a caller explicitly
            // set it to null.
            if (value.numDataBytes != null) {
                stream.writeFieldBegin("numDataBytes", 2, (byte)8);
                stream.writeI32(value.numDataBytes);
                stream.writeFieldEnd();
            }

            if (value.endOfSync != null) {
                stream.writeFieldBegin("endOfSync", 3, (byte)2);
                stream.writeBool(value.endOfSync);
                stream.writeFieldEnd();
            }

            if (value.triggerSync != null) {
                stream.writeFieldBegin("triggerSync", 4, (byte)2);
                stream.writeBool(value.triggerSync);
                stream.writeFieldEnd();
            }

            // The type id 12 written here must match the STRUCT check in read for field 10, or the
            // reader would skip the value.
            if (value.metadataCommand != null) {
                stream.writeFieldBegin("metadataCommand", 10, (byte)12);
                SyncResponseMetadataCommandTO.ADAPTER.write(stream, value.metadataCommand);
                stream.writeFieldEnd();
            }

            if (value.bundleCommand != null) {
                stream.writeFieldBegin("bundleCommand", 11, (byte)12);
                SyncResponseBundleCommandTO.ADAPTER.write(stream, value.bundleCommand);
                stream.writeFieldEnd();
            }

            if (value.businessObjectMetaCommand != null) {
                stream.writeFieldBegin("businessObjectMetaCommand", 15, (byte)12);
                SyncResponseBusinessObjectPoolMetaCommandTO.ADAPTER.write(stream, value.businessObjectMetaCommand);
                stream.writeFieldEnd();
            }

            if (value.businessObjectEntryCommand != null) {
                stream.writeFieldBegin("businessObjectEntryCommand", 16, (byte)12);
                SyncResponseBusinessObjectEntryCommandTO.ADAPTER.write(stream, value.businessObjectEntryCommand);
                stream.writeFieldEnd();
            }

            if (value.queueUploadCommand != null) {
                stream.writeFieldBegin("queueUploadCommand", 17, (byte)12);
                SyncResponseQueueUploadCommandTO.ADAPTER.write(stream, value.queueUploadCommand);
                stream.writeFieldEnd();
            }

            if (value.blobUploadCommand != null) {
                stream.writeFieldBegin("blobUploadCommand", 18, (byte)12);
                SyncResponseBlobUploadCommandTO.ADAPTER.write(stream, value.blobUploadCommand);
                stream.writeFieldEnd();
            }

            if (value.blobDownloadCommand != null) {
                stream.writeFieldBegin("blobDownloadCommand", 19, (byte)12);
                SyncResponseBlobDownloadCommandTO.ADAPTER.write(stream, value.blobDownloadCommand);
                stream.writeFieldEnd();
            }

            // The field ids written here, 30 and 31 for the last two commands, must stay in step
            // with the case labels in read.
            if (value.callIntegrationInCommand != null) {
                stream.writeFieldBegin("callIntegrationInCommand", 30, (byte)12);
                SyncResponseCallIntegrationInCommandTO.ADAPTER.write(stream, value.callIntegrationInCommand);
                stream.writeFieldEnd();
            }

            if (value.messageCommand != null) {
                stream.writeFieldBegin("messageCommand", 31, (byte)12);
                SyncResponseMessageCommandTO.ADAPTER.write(stream, value.messageCommand);
                stream.writeFieldEnd();
            }

            // The stop marker is what ends the reader's loop; leaving it out would make a reader
            // keep consuming the following bytes as fields.
            stream.writeFieldStop();
            stream.writeStructEnd();
        }
    }

    /**
     * A mutable, field-by-field accumulator. Setters return this so calls can be chained, and
     * build() may be called repeatedly, each time producing a new immutable instance.
     */
    public static final class Builder implements StructBuilder<SyncResponseCommandTO> {
        private Integer application;
        private Integer numDataBytes;
        private Boolean endOfSync;
        private Boolean triggerSync;
        private SyncResponseMetadataCommandTO metadataCommand;
        private SyncResponseBundleCommandTO bundleCommand;
        private SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand;
        private SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand;
        private SyncResponseQueueUploadCommandTO queueUploadCommand;
        private SyncResponseBlobUploadCommandTO blobUploadCommand;
        private SyncResponseBlobDownloadCommandTO blobDownloadCommand;
        private SyncResponseCallIntegrationInCommandTO callIntegrationInCommand;
        private SyncResponseMessageCommandTO messageCommand;

        /**
         * Only numDataBytes and the two flags get defaults; application and every command start
         * null.
         */
        public Builder() {
            this.numDataBytes = Integer.valueOf(0);
            // Both flags share the single Boolean.FALSE instance, which is harmless because
            // Boolean is immutable.
            Boolean defaultFlag = Boolean.FALSE;
            this.triggerSync = defaultFlag;
            this.endOfSync = defaultFlag;
        }

        /**
         * Copies the message's field references, so calling build() without changes yields an
         * object equal to the message. Nested command objects are shared, not duplicated.
         */
        public Builder(final SyncResponseCommandTO message) {
            this.application = message.application;
            this.numDataBytes = message.numDataBytes;
            this.endOfSync = message.endOfSync;
            this.triggerSync = message.triggerSync;
            this.metadataCommand = message.metadataCommand;
            this.bundleCommand = message.bundleCommand;
            this.businessObjectMetaCommand = message.businessObjectMetaCommand;
            this.businessObjectEntryCommand = message.businessObjectEntryCommand;
            this.queueUploadCommand = message.queueUploadCommand;
            this.blobUploadCommand = message.blobUploadCommand;
            this.blobDownloadCommand = message.blobDownloadCommand;
            this.callIntegrationInCommand = message.callIntegrationInCommand;
            this.messageCommand = message.messageCommand;
        }

        /**
         * Accepts null, which removes the field from the next write.
         */
        public Builder application(Integer application) {
            this.application = application;
            return this;
        }

        public Builder blobDownloadCommand(SyncResponseBlobDownloadCommandTO blobDownloadCommand) {
            this.blobDownloadCommand = blobDownloadCommand;
            return this;
        }

        public Builder blobUploadCommand(SyncResponseBlobUploadCommandTO blobUploadCommand) {
            this.blobUploadCommand = blobUploadCommand;
            return this;
        }

        /**
         * Takes a snapshot of the current values; later setter calls on this builder do not change
         * an instance that was already built.
         */
        public SyncResponseCommandTO build() {
            return new SyncResponseCommandTO(this);
        }

        public Builder bundleCommand(SyncResponseBundleCommandTO bundleCommand) {
            this.bundleCommand = bundleCommand;
            return this;
        }

        public Builder businessObjectEntryCommand(SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand) {
            this.businessObjectEntryCommand = businessObjectEntryCommand;
            return this;
        }

        public Builder businessObjectMetaCommand(SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand) {
            this.businessObjectMetaCommand = businessObjectMetaCommand;
            return this;
        }

        public Builder callIntegrationInCommand(SyncResponseCallIntegrationInCommandTO callIntegrationInCommand) {
            this.callIntegrationInCommand = callIntegrationInCommand;
            return this;
        }

        /**
         * Passing null here overrides the default false, and write then omits field 3 entirely.
         */
        public Builder endOfSync(Boolean endOfSync) {
            this.endOfSync = endOfSync;
            return this;
        }

        public Builder messageCommand(SyncResponseMessageCommandTO messageCommand) {
            this.messageCommand = messageCommand;
            return this;
        }

        public Builder metadataCommand(SyncResponseMetadataCommandTO metadataCommand) {
            this.metadataCommand = metadataCommand;
            return this;
        }

        /**
         * Any int is accepted, with no range check; null causes write to omit field 2.
         */
        public Builder numDataBytes(Integer numDataBytes) {
            this.numDataBytes = numDataBytes;
            return this;
        }

        public Builder queueUploadCommand(SyncResponseQueueUploadCommandTO queueUploadCommand) {
            this.queueUploadCommand = queueUploadCommand;
            return this;
        }

        /**
         * Restores exactly the state of the no-argument constructor, so a reused builder behaves
         * like a new one before read(stream, builder).
         */
        @Override
        public void reset() {
            this.application = null;
            // Default of 0 matches the constructor, so a struct read without field 2 reports 0
            // rather than null.
            this.numDataBytes = Integer.valueOf(0);
            Boolean defaultFlag = Boolean.FALSE;
            this.triggerSync = defaultFlag;
            this.endOfSync = defaultFlag;
            this.metadataCommand = null;
            this.bundleCommand = null;
            this.businessObjectMetaCommand = null;
            this.businessObjectEntryCommand = null;
            this.queueUploadCommand = null;
            this.blobUploadCommand = null;
            this.blobDownloadCommand = null;
            this.callIntegrationInCommand = null;
            this.messageCommand = null;
        }

        /**
         * Passing null here overrides the default false, and write then omits field 4.
         */
        public Builder triggerSync(Boolean triggerSync) {
            this.triggerSync = triggerSync;
            return this;
        }
    }
}
