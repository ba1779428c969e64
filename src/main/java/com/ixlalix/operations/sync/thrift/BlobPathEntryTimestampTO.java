/*
 * Immutable Thrift struct carrying a path, a filename and a 64-bit local timestamp, any of which
 * may be null. Instances are assembled with Builder and converted to and from a Thrift Protocol
 * through the shared ADAPTER. The adapter writes only non-null fields under ids 1 to 3. On
 * reading, it skips unknown ids and fields whose wire type does not match, so extra fields from a
 * sender do not break decoding.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

import protocolutil.ProtocolSkipper;

public final class BlobPathEntryTimestampTO {

    /**
     * The adapter holds no state, so this one instance serves every read and write.
     */
    public static final Adapter<BlobPathEntryTimestampTO, Builder> ADAPTER = new BlobPathEntryTimestampTOAdapter();

    public final String path;

    public final String filename;

    public final Long localTimestamp;

    private BlobPathEntryTimestampTO(Builder builder) {
        this.path = builder.path;
        this.filename = builder.filename;
        this.localTimestamp = builder.localTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof BlobPathEntryTimestampTO)) return false;
        BlobPathEntryTimestampTO other = (BlobPathEntryTimestampTO) o;
        // The identity test covers two nulls or the same instance; otherwise equals decides, so
        // two distinct Long objects both holding 5 still compare equal.
        return  (this.path == other.path || (this.path != null && this.path.equals(other.path)))
            &&  (this.filename == other.filename || (this.filename != null && this.filename.equals(other.filename)))
            &&  (this.localTimestamp == other.localTimestamp || (this.localTimestamp != null && this.localTimestamp.equals(other.localTimestamp)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed and, for each field in declaration order, XORs in the field's
        // hash (0 for null) and then multiplies by a constant, with int overflow wrapping. Because
        // the multiply sits between fields, swapping the path and filename values generally
        // changes the result.
        int h = 16777619;
        h ^= (path == null) ? 0 : path.hashCode();
        h *= 0x811C9DC5;
        h ^= (filename == null) ? 0 : filename.hashCode();
        h *= 0x811C9DC5;
        h ^= (localTimestamp == null) ? 0 : localTimestamp.hashCode();
        h *= 0x811C9DC5;
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BlobPathEntryTimestampTO{");
        sb.append("path=").append(path);
        sb.append(", filename=").append(filename);
        sb.append(", localTimestamp=").append(localTimestamp);
        sb.append("}");
        return sb.toString();
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Builder for BlobPathEntryTimestampTO
     */
    public static final class Builder implements StructBuilder<BlobPathEntryTimestampTO> {

        private String path;

        private String filename;

        private Long localTimestamp;

        public Builder() {
        }

        /**
         * @param newValue The original instance of {@link BlobPathEntryTimestampTO}.
         */
        public Builder(BlobPathEntryTimestampTO newValue) {
            this.path = newValue.path;
            this.filename = newValue.filename;
            this.localTimestamp = newValue.localTimestamp;
        }

        @Override
        public BlobPathEntryTimestampTO build() {
            return new BlobPathEntryTimestampTO(this);
        }

        public Builder filename(String newValue) {
            this.filename = newValue;
            return this;
        }

        public Builder localTimestamp(Long newValue) {
            this.localTimestamp = newValue;
            return this;
        }

        public Builder path(String newValue) {
            this.path = newValue;
            return this;
        }

        @Override
        public void reset() {
            this.path = null;
            this.filename = null;
            this.localTimestamp = null;
        }
    }

    private static final class BlobPathEntryTimestampTOAdapter implements Adapter<BlobPathEntryTimestampTO, Builder> {

        public BlobPathEntryTimestampTOAdapter() {
        }

        @Override
        public BlobPathEntryTimestampTO read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public BlobPathEntryTimestampTO read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata type = protocol.readFieldBegin();
                // readStructEnd is called before leaving the loop, and readFieldEnd is not called
                // for the stop marker, which has no field body.
                if (type.typeId == 0) {
                    protocol.readStructEnd();
                    break;
                }
                switch (type.fieldId) {
                case 1:
                    switch (type.typeId) {
                    // Type 11 is the Thrift string type; field 1 sent with any other type is
                    // skipped and path stays unset.
                    case 11:
                        builder.path(protocol.readString());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 2:
                    switch (type.typeId) {
                    case 11:
                        builder.filename(protocol.readString());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 3:
                    switch (type.typeId) {
                    // Type 10 is the Thrift 64-bit integer type, read as a long and boxed into
                    // localTimestamp.
                    case 10:
                        builder.localTimestamp(protocol.readI64());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                default:
                    // Unknown field ids are consumed according to their type, so the stream stays
                    // aligned for the next header.
                    ProtocolSkipper.skip(protocol, type.typeId);
                    break;
                }
                protocol.readFieldEnd();
            }
            return builder.build();
        }

        @Override
        public void write(Protocol out, BlobPathEntryTimestampTO items) throws IOException {
            out.writeStructBegin("BlobPathEntryTimestampTO");
            // Null fields are left out entirely, so a reader sees them as absent and keeps them
            // null.
            if (items.path != null) {
                out.writeFieldBegin("path", (short)1, (byte)11);
                out.writeString(items.path);
                out.writeFieldEnd();
            }
            if (items.filename != null) {
                out.writeFieldBegin("filename", (short)2, (byte)11);
                out.writeString(items.filename);
                out.writeFieldEnd();
            }
            if (items.localTimestamp != null) {
                out.writeFieldBegin("localTimestamp", (short)3, (byte)10);
                out.writeI64(items.localTimestamp);
                out.writeFieldEnd();
            }
            // The stop marker ends the field list; the read loop depends on it to terminate.
            out.writeFieldStop();
            out.writeStructEnd();
        }
    }
}
