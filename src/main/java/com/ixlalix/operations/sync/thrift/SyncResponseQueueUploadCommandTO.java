/*
 * Holds a queue upload command (three integer ids and a queue name) as an immutable Thrift struct.
 * The struct is built through a mutable Builder and converted to and from a Protocol by ADAPTER.
 * Reading walks the field headers into a builder until the stop marker and then builds; writing
 * emits each non-null field with its id and type, followed by a stop. equals, hashCode and
 * toString cover all four fields.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

/**
 * The fields are boxed so that null can mark a value that was absent on the wire or never set, as
 * distinct from a real 0.
 */
public final class SyncResponseQueueUploadCommandTO {
    public final Integer applicationid;
    public final Integer thingid;
    public final String queueName;
    public final Integer cmdid;

    private SyncResponseQueueUploadCommandTO(Builder builder) {
        this.applicationid = builder.applicationid;
        this.thingid = builder.thingid;
        this.queueName = builder.queueName;
        this.cmdid = builder.cmdid;
    }

    public static final Adapter<SyncResponseQueueUploadCommandTO, Builder> ADAPTER = new SyncResponseQueueUploadCommandTOAdapter();

    private static final class SyncResponseQueueUploadCommandTOAdapter implements Adapter<SyncResponseQueueUploadCommandTO, Builder> {
        @Override
        public SyncResponseQueueUploadCommandTO read(Protocol reader) throws IOException {
            return read(reader, new Builder());
        }

        /**
         * Fills the given builder, so earlier values persist for any field the input lacks;
         * reset() it first when reusing. Fields 1, 2 and 4 are i32 (type id 8), and field 3 is a
         * string (type id 11).
         */
        public SyncResponseQueueUploadCommandTO read(Protocol reader, Builder builder) throws IOException {
            reader.readStructBegin();
            while (true) {
                FieldMetadata header = reader.readFieldBegin();
                // Type id 0 is the stop marker. Any other header is followed by a field body,
                // which is read or skipped before readFieldEnd.
                if (header.typeId != 0) {
                    switch (header.fieldId) {
                        case 1: {
                            // A field whose id is known but whose type does not match is skipped.
                            // The builder keeps its earlier value, which is null for a fresh
                            // builder.
                            if (header.typeId == 8) {
                                builder.applicationid(reader.readI32());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 2: {
                            if (header.typeId == 8) {
                                builder.thingid(reader.readI32());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 3: {
                            if (header.typeId == 11) {
                                builder.queueName(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 4: {
                            if (header.typeId == 8) {
                                builder.cmdid(reader.readI32());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        // Unknown field ids are consumed and dropped, which keeps the reader
                        // aligned with the stream.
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
            return builder.build();
        }

        @Override
        public void write(Protocol writer, SyncResponseQueueUploadCommandTO struct) throws IOException {
            writer.writeStructBegin("SyncResponseQueueUploadCommandTO");
            if (struct.applicationid != null) {
                writer.writeFieldBegin("applicationid", 1, (byte) 8);
                // Unboxes the Integer; the null check above keeps this line from running on an
                // absent value.
                writer.writeI32(struct.applicationid);
                writer.writeFieldEnd();
            }
            if (struct.thingid != null) {
                writer.writeFieldBegin("thingid", 2, (byte) 8);
                writer.writeI32(struct.thingid);
                writer.writeFieldEnd();
            }
            if (struct.queueName != null) {
                writer.writeFieldBegin("queueName", 3, (byte) 11);
                writer.writeString(struct.queueName);
                writer.writeFieldEnd();
            }
            if (struct.cmdid != null) {
                writer.writeFieldBegin("cmdid", 4, (byte) 8);
                writer.writeI32(struct.cmdid);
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
        if (!(other instanceof SyncResponseQueueUploadCommandTO)) return false;
        SyncResponseQueueUploadCommandTO that = (SyncResponseQueueUploadCommandTO) other;
        // Fields match on the same reference, including both null, or on non-null equality.
        // Integer values outside the small cached range are distinct objects, so for those the
        // equals branch decides rather than ==.
        return (this.applicationid == that.applicationid || (this.applicationid != null && this.applicationid.equals(that.applicationid)))
            && (this.thingid == that.thingid || (this.thingid != null && this.thingid.equals(that.thingid)))
            && (this.queueName == that.queueName || (this.queueName != null && this.queueName.equals(that.queueName)))
            && (this.cmdid == that.cmdid || (this.cmdid != null && this.cmdid.equals(that.cmdid)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed and, for each field in declaration order, XORs in the field's
        // hash (0 for null) and multiplies by the constant. An Integer's hash is its int value, so
        // thingid 5 contributes 5 at its step.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (applicationid == null ? 0 : applicationid.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (thingid == null ? 0 : thingid.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (queueName == null ? 0 : queueName.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (cmdid == null ? 0 : cmdid.hashCode())) * -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SyncResponseQueueUploadCommandTO{applicationid=" + applicationid + ", thingid=" + thingid + ", queueName=" + queueName + ", cmdid=" + cmdid + "}";
    }

    public void write(Protocol io) throws IOException {
        ADAPTER.write(io, this);
    }

    public static final class Builder implements StructBuilder<SyncResponseQueueUploadCommandTO> {
        private Integer applicationid;
        private Integer thingid;
        private String queueName;
        private Integer cmdid;

        public Builder() {
        }

        /**
         * Copies the four values from an existing struct, so some can be changed before building a
         * new one.
         */
        public Builder(SyncResponseQueueUploadCommandTO toCopy) {
            this.applicationid = toCopy.applicationid;
            this.thingid = toCopy.thingid;
            this.queueName = toCopy.queueName;
            this.cmdid = toCopy.cmdid;
        }

        public Builder applicationid(Integer applicationid) {
            this.applicationid = applicationid;
            return this;
        }

        public Builder thingid(Integer thingid) {
            this.thingid = thingid;
            return this;
        }

        public Builder queueName(String queueName) {
            this.queueName = queueName;
            return this;
        }

        public Builder cmdid(Integer cmdid) {
            this.cmdid = cmdid;
            return this;
        }

        @Override
        public SyncResponseQueueUploadCommandTO build() {
            return new SyncResponseQueueUploadCommandTO(this);
        }

        /**
         * Sets every value back to null. This is required before passing a used builder to
         * ADAPTER.read.
         */
        public void reset() {
            this.applicationid = null;
            this.thingid = null;
            this.queueName = null;
            this.cmdid = null;
        }
    }
}
