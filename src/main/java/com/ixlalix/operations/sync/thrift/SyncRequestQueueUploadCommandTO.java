/*
 * Holds one queue upload command as an immutable set of seven optional fields and converts it to
 * and from the Thrift wire format through a Thrifty adapter. Values are gathered in the mutable
 * Builder and copied into the final fields by the private constructor. ADAPTER.write emits only
 * the non-null fields, in ascending field-id order, followed by a stop marker. ADAPTER.read walks
 * the incoming struct field by field, feeds each recognised value to a Builder, and calls build
 * once the stop marker arrives. equals, hashCode and toString treat every field as nullable, so a
 * partly filled command is still a complete value.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

/**
 * Upload queue entry classes
 */
public final class SyncRequestQueueUploadCommandTO {
    /**
     * Shared codec instance with no fields of its own; write(Protocol) delegates to it, and
     * reading a command goes through it too.
     */
    public static final Adapter<SyncRequestQueueUploadCommandTO, Builder> ADAPTER = new SyncRequestQueueUploadCommandTOAdapter();

    /**
     * Wire ids are applicationid 1, thingid 2, queueName 3, cmdid 4, partitionKey 5, type 6 and
     * entryKey 7. The Integer fields travel as i32 and the String fields as strings, and null
     * means the field was absent on the wire or never set.
     */
    public final Integer applicationid;

    public final Integer thingid;

    public final String queueName;

    public final Integer cmdid;

    public final String partitionKey;

    public final String type;

    public final String entryKey;

    /**
     * Copies the builder's current values by reference; no field is required, so any of them may
     * end up null.
     */
    private SyncRequestQueueUploadCommandTO(com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder builder) {
        this.applicationid = builder.applicationid;
        this.thingid = builder.thingid;
        this.queueName = builder.queueName;
        this.cmdid = builder.cmdid;
        this.partitionKey = builder.partitionKey;
        this.type = builder.type;
        this.entryKey = builder.entryKey;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) 
            return true;

        if (other == null) 
            return false;

        if (!(other instanceof SyncRequestQueueUploadCommandTO)) 
            return false;

        SyncRequestQueueUploadCommandTO b = (SyncRequestQueueUploadCommandTO)other;
        // A field matches when both references are identical, which also covers both being null,
        // or when this side is non-null and equals the other. A null here against a non-null there
        // therefore yields false.
        return (this.applicationid == b.applicationid || (this.applicationid != null && this.applicationid.equals(b.applicationid)))
&& (this.thingid == b.thingid || (this.thingid != null && this.thingid.equals(b.thingid)))
&& (this.queueName == b.queueName || (this.queueName != null && this.queueName.equals(b.queueName)))
&& (this.cmdid == b.cmdid || (this.cmdid != null && this.cmdid.equals(b.cmdid)))
&& (this.partitionKey == b.partitionKey || (this.partitionKey != null && this.partitionKey.equals(b.partitionKey)))
&& (this.type == b.type || (this.type != null && this.type.equals(b.type)))
&& (this.entryKey == b.entryKey || (this.entryKey != null && this.entryKey.equals(b.entryKey)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed XOR the first field's hash. Each later field multiplies the
        // running value by a second constant and then XORs its hash in, because * binds tighter
        // than ^. Null fields add 0 and products wrap in 32-bit int arithmetic. Field order
        // matters, so swapping thingid 5 and cmdid 9 for 9 and 5 generally changes the result.
        int p = 16777619 ^ ((this.applicationid == null) ? 0 : this.applicationid.hashCode());
        p = -2128831035 * p ^ ((this.thingid == null) ? 0 : this.thingid.hashCode());
        p = -2128831035 * p ^ ((this.queueName == null) ? 0 : this.queueName.hashCode());
        p = -2128831035 * p ^ ((this.cmdid == null) ? 0 : this.cmdid.hashCode());
        p = -2128831035 * p ^ ((this.partitionKey == null) ? 0 : this.partitionKey.hashCode());
        p = -2128831035 * p ^ ((this.type == null) ? 0 : this.type.hashCode());
        p = -2128831035 * p ^ ((this.entryKey == null) ? 0 : this.entryKey.hashCode());
        // Seven multiplications in all, so an all-null command hashes to 16777619 times the
        // multiplier to the seventh power, wrapped to 32 bits. That is a product of odd numbers,
        // so it is odd and never 0.
        return p * -2128831035;
    }

    @Override
    public String toString() {
        // Prints each field as name=value in declaration order, with a null field shown as the
        // text null, for example SyncRequestQueueUploadCommandTO{applicationid=3, thingid=null,
        // ...}.
        StringBuilder sb = new StringBuilder("SyncRequestQueueUploadCommandTO");
        sb.append("{");
        sb.append("applicationid=");
        sb.append(this.applicationid);
        sb.append(", ");
        sb.append("thingid=");
        sb.append(this.thingid);
        sb.append(", ");
        sb.append("queueName=");
        sb.append(this.queueName);
        sb.append(", ");
        sb.append("cmdid=");
        sb.append(this.cmdid);
        sb.append(", ");
        sb.append("partitionKey=");
        sb.append(this.partitionKey);
        sb.append(", ");
        sb.append("type=");
        sb.append(this.type);
        sb.append(", ");
        sb.append("entryKey=");
        sb.append(this.entryKey);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Delegates to ADAPTER.write and leaves this object unchanged, so the same command can be
     * written any number of times.
     */
    public void write(Protocol out) throws IOException {
        ADAPTER.write(out, this);
    }

    /**
     * Maps field ids to builder setters when reading and emits the non-null fields when writing.
     */
    private static final class SyncRequestQueueUploadCommandTOAdapter implements Adapter<SyncRequestQueueUploadCommandTO, Builder> {
        @Override
        public SyncRequestQueueUploadCommandTO read(Protocol in) throws IOException {
            // Starts from an empty Builder, so any field absent from the stream ends up null.
            return this.read(in, new Builder());
        }

        /**
         * Fills the given builder without clearing it first, so values it already holds survive
         * for any field the stream omits. Pass a fresh or reset Builder for a clean read.
         */
        public SyncRequestQueueUploadCommandTO read(Protocol in, com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder builder) throws IOException {
            in.readStructBegin();
            while (true) {
                // A type id of 0 is the Thrift stop marker written by writeFieldStop, and it ends
                // the struct.
                FieldMetadata h = in.readFieldBegin(); 
                if (h.typeId == 0) {
                    break;
                }
                // Fields may arrive in any order. If an id repeats, its setter runs again and the
                // last value wins.
                switch (h.fieldId) {
                    case 1:
                        // Type 8 is Thrift i32. A field with the right id but another type is
                        // skipped rather than rejected, and the builder's value for that field is
                        // left untouched.
                        if (h.typeId == 8) {
                            builder.applicationid(in.readI32());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 2:
                        if (h.typeId == 8) {
                            builder.thingid(in.readI32());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 3:
                        // Type 11 is the Thrift string type, used here for ids 3, 5, 6 and 7.
                        if (h.typeId == 11) {
                            builder.queueName(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 4:
                        if (h.typeId == 8) {
                            builder.cmdid(in.readI32());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 5:
                        if (h.typeId == 11) {
                            builder.partitionKey(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 6:
                        if (h.typeId == 11) {
                            builder.type(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 7:
                        if (h.typeId == 11) {
                            builder.entryKey(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    // Unknown ids are skipped whole, so data carrying extra fields still decodes.
                    default:
                        com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                }

                // Runs after every field, skipped ones included, to keep the protocol in step
                // before the next header is read.
                in.readFieldEnd();
            }

            in.readStructEnd();
            // No required-field check happens here; build accepts any mix of nulls.
            return builder.build();
        }

        @Override
        public void write(Protocol out, SyncRequestQueueUploadCommandTO struct) throws IOException {
            // Ids go out in ascending order, and each field is written only when non-null, so null
            // is expressed by absence rather than by an explicit value.
            out.writeStructBegin("SyncRequestQueueUploadCommandTO");
            if (struct.applicationid != null) {
                out.writeFieldBegin("applicationid", 1, (byte)8);
                // The unboxing to int is guarded by the null check above.
                out.writeI32(struct.applicationid);
                out.writeFieldEnd();
            }
            if (struct.thingid != null) {
                out.writeFieldBegin("thingid", 2, (byte)8);
                out.writeI32(struct.thingid);
                out.writeFieldEnd();
            }
            if (struct.queueName != null) {
                out.writeFieldBegin("queueName", 3, (byte)11);
                out.writeString(struct.queueName);
                out.writeFieldEnd();
            }
            if (struct.cmdid != null) {
                out.writeFieldBegin("cmdid", 4, (byte)8);
                out.writeI32(struct.cmdid);
                out.writeFieldEnd();
            }
            if (struct.partitionKey != null) {
                out.writeFieldBegin("partitionKey", 5, (byte)11);
                out.writeString(struct.partitionKey);
                out.writeFieldEnd();
            }
            if (struct.type != null) {
                out.writeFieldBegin("type", 6, (byte)11);
                out.writeString(struct.type);
                out.writeFieldEnd();
            }
            if (struct.entryKey != null) {
                out.writeFieldBegin("entryKey", 7, (byte)11);
                out.writeString(struct.entryKey);
                out.writeFieldEnd();
            }
            // The stop marker ends the reader's field loop.
            out.writeFieldStop();
            out.writeStructEnd();
        }
    }

    /**
     * Setters return this for chaining, and build may be called repeatedly; each call captures the
     * values current at that moment.
     */
    public static final class Builder implements com.microsoft.thrifty.StructBuilder<com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO> {
        private Integer applicationid;

        private Integer thingid;

        private String queueName;

        private Integer cmdid;

        private String partitionKey;

        private String type;

        private String entryKey;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing command, so a modified copy can be built without
         * touching the original.
         */
        public Builder(SyncRequestQueueUploadCommandTO to) {
            this.applicationid = to.applicationid;
            this.thingid = to.thingid;
            this.queueName = to.queueName;
            this.cmdid = to.cmdid;
            this.partitionKey = to.partitionKey;
            this.type = to.type;
            this.entryKey = to.entryKey;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder applicationid(Integer applicationid) {
            this.applicationid = applicationid;
            return this;
        }

        public SyncRequestQueueUploadCommandTO build() {
            return new SyncRequestQueueUploadCommandTO(this);
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder cmdid(Integer cmdid) {
            this.cmdid = cmdid;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder entryKey(String entryKey) {
            this.entryKey = entryKey;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder partitionKey(String partitionKey) {
            this.partitionKey = partitionKey;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder queueName(String queueName) {
            this.queueName = queueName;
            return this;
        }

        /**
         * Returns every field to null so one builder can be reused, for instance before passing it
         * to the adapter's two-argument read.
         */
        public void reset() {
            this.applicationid = null;
            this.thingid = null;
            this.queueName = null;
            this.cmdid = null;
            this.partitionKey = null;
            this.type = null;
            this.entryKey = null;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder thingid(Integer thingid) {
            this.thingid = thingid;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO.Builder type(String type) {
            this.type = type;
            return this;
        }
    }
}
