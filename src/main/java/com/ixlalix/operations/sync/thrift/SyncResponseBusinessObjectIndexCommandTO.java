/*
 * Holds one index description, an index name plus an ordered list of index field entries, and
 * moves it to and from a Thrift Protocol stream. Instances come only from Builder.build(), which
 * will not finish unless both values are set, so the other methods use the fields without null
 * checks. The nested adapter reads field headers in a loop, fills a Builder and then builds; its
 * write() emits the same two field ids and type codes. List entries are read and written through
 * SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseBusinessObjectIndexCommandTO {
    /**
     * The adapter keeps no state of its own, so this one shared instance serves every read and
     * write call.
     */
    public static final Adapter<SyncResponseBusinessObjectIndexCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexCommandTOAdapter();

    public final String indexName;
    public final List<com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO> fields;

    private SyncResponseBusinessObjectIndexCommandTO(Builder builder) {
        this.indexName = builder.indexName;
        // The list is wrapped, not copied, so later changes to the list passed to Builder.fields
        // still show through here; only changes made through this field are refused.
        this.fields = Collections.unmodifiableList(builder.fields);
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (!(o instanceof SyncResponseBusinessObjectIndexCommandTO)) return false;

        SyncResponseBusinessObjectIndexCommandTO other = (SyncResponseBusinessObjectIndexCommandTO) o;
        // No null guard is needed because build() made both fields non-null; list equality is
        // element by element in order, so the same entries in another order compare unequal.
        return (this.indexName == other.indexName || this.indexName.equals(other.indexName))
            && (this.fields == other.fields || this.fields.equals(other.fields));
    }

    @java.lang.Override
    public int hashCode() {
        // FNV-style mixing of the field hashes
        int hashCode = 16777619;
        // Uses the same non-null guarantee; each hash is XORed in, then multiplied, and the
        // product wraps on int overflow.
        hashCode ^= this.indexName.hashCode();
        hashCode *= -2128831035;
        hashCode ^= this.fields.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @java.lang.Override
    public String toString() {
        return "SyncResponseBusinessObjectIndexCommandTO{" +
            "indexName=" + this.indexName + ", " +
            "fields=" + this.fields +
        "}";
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class SyncResponseBusinessObjectIndexCommandTOAdapter implements Adapter<SyncResponseBusinessObjectIndexCommandTO, Builder> {
        SyncResponseBusinessObjectIndexCommandTOAdapter() {
        }

        @java.lang.Override
        public SyncResponseBusinessObjectIndexCommandTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Fills the given builder, so values already set on it remain unless the stream supplies
         * that field; fields may arrive in any order, and a repeated id overwrites the earlier
         * value.
         */
        public SyncResponseBusinessObjectIndexCommandTO read(Protocol protoStream, Builder builder) throws IOException {
            protoStream.readStructBegin();
            while (true) {
                FieldMetadata header = protoStream.readFieldBegin();
                // type id 0 marks the end of the struct
                if (header.typeId == 0) {
                    break;
                }
                // Dispatch is by field id; an unknown id is skipped, so a stream with extra fields
                // still reads.
                switch (header.fieldId) {
                    case 1:
                        // 11 is the type code write() uses for indexName; field 1 with any other
                        // type is skipped and leaves indexName unset, which build() then reports
                        // as missing.
                        if (header.typeId == 11) {
                            builder.indexName(protoStream.readString());
                        } else {
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    case 2:
                        if (header.typeId == 15) {
                            ListMetadata list = protoStream.readListBegin();
                            // The header's size pre-sizes the list; each element is a full nested
                            // struct, so an error inside any element aborts the whole read.
                            List<com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO> fields = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i ++) {
                                fields.add(com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.read(protoStream));
                            }
                            protoStream.readListEnd();
                            // This list becomes the backing list of the built object's
                            // unmodifiable view.
                            builder.fields(fields);
                        } else {
                            ProtocolSkipper.skip(protoStream, header.typeId);
                        }
                        break;
                    default:
                        ProtocolSkipper.skip(protoStream, header.typeId);
                }
                // Runs after every field, skipped ones included, so the protocol's per-field
                // framing stays balanced.
                protoStream.readFieldEnd();
            }

            protoStream.readStructEnd();
            // Throws IllegalStateException if a required field never arrived, for example a stream
            // holding only field 1.
            return builder.build();
        }

        @java.lang.Override
        public void write(Protocol protoStream, SyncResponseBusinessObjectIndexCommandTO value) throws IOException {
            protoStream.writeStructBegin("SyncResponseBusinessObjectIndexCommandTO");
            protoStream.writeFieldBegin("indexName", 1, (byte)11);
            protoStream.writeString(value.indexName);
            protoStream.writeFieldEnd();
            protoStream.writeFieldBegin("fields", 2, (byte)15);
            // The list header carries element type 12, Thrift's struct code, and the element
            // count.
            protoStream.writeListBegin((byte)12, value.fields.size());
            for (com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO v : value.fields) {
                com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.write(protoStream, v);
            }
            protoStream.writeListEnd();
            protoStream.writeFieldEnd();
            // Writes the stop marker that the reader's loop sees as type id 0 before it exits.
            protoStream.writeFieldStop();
            protoStream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<SyncResponseBusinessObjectIndexCommandTO> {
        private String indexName;
        private List<com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO> fields;

        public Builder() {
        }

        /**
         * Copies references, so the new builder shares the source's already unmodifiable list, and
         * building again wraps that view once more.
         */
        public Builder(SyncResponseBusinessObjectIndexCommandTO source) {
            this.indexName = source.indexName;
            this.fields = source.fields;
        }

        /**
         * Setters reject null at once, so a builder field is null only while unset or after
         * reset().
         */
        public Builder indexName(String indexName) {
            if (indexName == null) {
                throw new NullPointerException("Required field 'indexName' cannot be null");
            }

            this.indexName = indexName;
            return this;
        }

        public Builder fields(List<com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO> fields) {
            if (fields == null) {
                throw new NullPointerException("Required field 'fields' cannot be null");
            }

            this.fields = fields;
            return this;
        }

        /**
         * Clears both fields so the builder can be reused; build() fails until both are set again.
         */
        public void reset() {
            this.indexName = null;
            this.fields = null;
        }

        @java.lang.Override
        public SyncResponseBusinessObjectIndexCommandTO build() {
            if (this.indexName == null) {
                throw new java.lang.IllegalStateException("Required field 'indexName' is missing");
            }
            if (this.fields == null) {
                throw new java.lang.IllegalStateException("Required field 'fields' is missing");
            }
            return new SyncResponseBusinessObjectIndexCommandTO(this);
        }
    }
}
