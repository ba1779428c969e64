/*
 * Carries the single optional timeout value for starting an upload and converts it to and from the
 * Thrift wire format. The Builder collects the value and build copies it into an immutable object.
 * ADAPTER reads or writes the value as Thrift field 1 of type i32, and omits the field entirely
 * when the value is null.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

/**
 * Parameters the SyncRequestStartUploadCommand accepts
 */
public final class SyncRequestStartUploadCommandTO {
    public static final Adapter<SyncRequestStartUploadCommandTO, Builder> ADAPTER = new SyncRequestStartUploadCommandTOAdapter();

    /**
     * Stored and sent exactly as given; no range check is made, so zero, negative or null values
     * pass through unchanged.
     */
    public final Integer syncConnectionTimeoutSeconds;

    private SyncRequestStartUploadCommandTO(com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO.Builder builder) {
        this.syncConnectionTimeoutSeconds = builder.syncConnectionTimeoutSeconds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) 
            return true;

        if (other == null) 
            return false;

        if (!(other instanceof SyncRequestStartUploadCommandTO)) 
            return false;

        SyncRequestStartUploadCommandTO b = (SyncRequestStartUploadCommandTO)other;
        return (this.syncConnectionTimeoutSeconds == b.syncConnectionTimeoutSeconds || (this.syncConnectionTimeoutSeconds != null && this.syncConnectionTimeoutSeconds.equals(b.syncConnectionTimeoutSeconds)));
    }

    @Override
    public int hashCode() {
        // Uses the same mixing as the other transfer objects, here with one field. Null gives
        // 16777619 times the multiplier, while a value of 30 gives 16777613 (16777619 ^ 30) times
        // the multiplier, wrapped to 32 bits.
        int p = 16777619 ^ ((this.syncConnectionTimeoutSeconds == null) ? 0 : this.syncConnectionTimeoutSeconds.hashCode());
        return p * -2128831035;
    }

    @Override
    public String toString() {
        // A null timeout prints as syncConnectionTimeoutSeconds=null.
        StringBuilder sb = new StringBuilder("SyncRequestStartUploadCommandTO");
        sb.append("{");
        sb.append("syncConnectionTimeoutSeconds=");
        sb.append(this.syncConnectionTimeoutSeconds);
        sb.append("}");
        return sb.toString();
    }

    public void write(Protocol out) throws IOException {
        // Delegates to the shared adapter and leaves this object unchanged.
        ADAPTER.write(out, this);
    }

    private static final class SyncRequestStartUploadCommandTOAdapter implements Adapter<SyncRequestStartUploadCommandTO, Builder> {
        @Override
        public SyncRequestStartUploadCommandTO read(Protocol in) throws IOException {
            return this.read(in, new Builder());
        }

        public SyncRequestStartUploadCommandTO read(Protocol in, com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO.Builder builder) throws IOException {
            in.readStructBegin();
            while (true) {
                FieldMetadata h = in.readFieldBegin(); 
                // Type id 0 is the stop marker and ends the struct.
                if (h.typeId == 0) {
                    break;
                }
                // Only id 1 is recognised. Any other id, or id 1 with a type other than 8 (i32),
                // is skipped, and a repeated id 1 overwrites the earlier value.
                switch (h.fieldId) {
                    case 1:
                        if (h.typeId == 8) {
                            builder.syncConnectionTimeoutSeconds(in.readI32());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    default:
                        com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                }

                in.readFieldEnd();
            }

            in.readStructEnd();
            // If field 1 never arrived, the result carries a null timeout. The same happens if
            // field 1 was skipped and the builder held none beforehand.
            return builder.build();
        }

        @Override
        public void write(Protocol out, SyncRequestStartUploadCommandTO struct) throws IOException {
            out.writeStructBegin("SyncRequestStartUploadCommandTO");
            // A null timeout is not written at all, so the reader sees only the stop marker and
            // builds a null value again.
            if (struct.syncConnectionTimeoutSeconds != null) {
                out.writeFieldBegin("syncConnectionTimeoutSeconds", 1, (byte)8);
                out.writeI32(struct.syncConnectionTimeoutSeconds);
                out.writeFieldEnd();
            }
            out.writeFieldStop();
            out.writeStructEnd();
        }
    }

    /**
     * A reusable builder: reset clears the timeout, and build can be called any number of times.
     */
    public static final class Builder implements com.microsoft.thrifty.StructBuilder<com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO> {
        private Integer syncConnectionTimeoutSeconds;

        public Builder() {
        }

        /**
         * Copies the timeout, so a changed copy can be built without altering the source object.
         */
        public Builder(SyncRequestStartUploadCommandTO to) {
            this.syncConnectionTimeoutSeconds = to.syncConnectionTimeoutSeconds;
        }

        public SyncRequestStartUploadCommandTO build() {
            return new SyncRequestStartUploadCommandTO(this);
        }

        public void reset() {
            this.syncConnectionTimeoutSeconds = null;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO.Builder syncConnectionTimeoutSeconds(Integer syncConnectionTimeoutSeconds) {
            this.syncConnectionTimeoutSeconds = syncConnectionTimeoutSeconds;
            return this;
        }
    }
}
