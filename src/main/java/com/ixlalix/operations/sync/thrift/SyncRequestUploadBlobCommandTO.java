/*
 * Holds one blob upload command as an immutable object with nine optional fields, including a
 * string-to-string metadata map, and converts it to and from the Thrift wire format. The Builder
 * gathers values, and build wraps the metadata map in a read-only view. ADAPTER writes the
 * non-null fields in id order 1 and 3 through 10, then a stop marker. Reading loops over incoming
 * field headers, routes recognised ids into a Builder, assembles the map entry by entry, and
 * builds once the stop marker arrives. equals, hashCode and toString treat each field, the map
 * included, as nullable.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;

/**
 * Upload blob entry classes
 */
public final class SyncRequestUploadBlobCommandTO {
    /**
     * Shared codec with no fields of its own, used by write(Protocol) and for reading this type.
     */
    public static final Adapter<SyncRequestUploadBlobCommandTO, Builder> ADAPTER = new SyncRequestUploadBlobCommandTOAdapter();

    /**
     * Wire ids are applicationid 1, containerName 3, cmdid 4, deleteEntry 5, path 6, filename 7,
     * mimeType 8, metadata 9 and ttl 10. Id 2 is not used by this class.
     */
    public final Integer applicationid;

    public final String containerName;

    public final Integer cmdid;

    /**
     * Boolean rather than boolean, so absence (null) stays distinct from false.
     */
    public final Boolean deleteEntry;

    public final String path;

    public final String filename;

    public final String mimeType;

    /**
     * A read-only view over the map handed to the builder, or null when none was set. An empty map
     * and null are different values on the wire: the first writes field 9 with zero entries, the
     * second writes nothing.
     */
    public final Map<String, String> metadata;

    /**
     * Sent as i32 and stored as given, with no range check.
     */
    public final Integer ttl;

    private SyncRequestUploadBlobCommandTO(com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder builder) {
        this.applicationid = builder.applicationid;
        this.containerName = builder.containerName;
        this.cmdid = builder.cmdid;
        this.deleteEntry = builder.deleteEntry;
        this.path = builder.path;
        this.filename = builder.filename;
        this.mimeType = builder.mimeType;
        // unmodifiableMap returns a view, not a copy. Later changes the caller makes to the map
        // passed to Builder.metadata still show through here; only mutation through this field is
        // blocked.
        this.metadata = builder.metadata == null ? null : Collections.unmodifiableMap(builder.metadata);
        this.ttl = builder.ttl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) 
            return true;

        if (other == null) 
            return false;

        if (!(other instanceof SyncRequestUploadBlobCommandTO)) 
            return false;

        SyncRequestUploadBlobCommandTO b = (SyncRequestUploadBlobCommandTO)other;
        // Compares each field null-safely. metadata uses Map.equals, so two maps with the same
        // entries match regardless of map class or insertion order.
        return (this.applicationid == b.applicationid || (this.applicationid != null && this.applicationid.equals(b.applicationid)))
&& (this.containerName == b.containerName || (this.containerName != null && this.containerName.equals(b.containerName)))
&& (this.cmdid == b.cmdid || (this.cmdid != null && this.cmdid.equals(b.cmdid)))
&& (this.deleteEntry == b.deleteEntry || (this.deleteEntry != null && this.deleteEntry.equals(b.deleteEntry)))
&& (this.path == b.path || (this.path != null && this.path.equals(b.path)))
&& (this.filename == b.filename || (this.filename != null && this.filename.equals(b.filename)))
&& (this.mimeType == b.mimeType || (this.mimeType != null && this.mimeType.equals(b.mimeType)))
&& (this.metadata == b.metadata || (this.metadata != null && this.metadata.equals(b.metadata)))
&& (this.ttl == b.ttl || (this.ttl != null && this.ttl.equals(b.ttl)));
    }

    @Override
    public int hashCode() {
        // Mixes nine fields: the seed XOR the first hash, then a multiply-and-XOR for each later
        // field, with nulls adding 0 and int overflow wrapping. The metadata hash is the map's
        // own, a sum of entry hashes, so it ignores iteration order and stays consistent with
        // equals.
        int p = 16777619 ^ ((this.applicationid == null) ? 0 : this.applicationid.hashCode());
        p = -2128831035 * p ^ ((this.containerName == null) ? 0 : this.containerName.hashCode());
        p = -2128831035 * p ^ ((this.cmdid == null) ? 0 : this.cmdid.hashCode());
        // Boolean.hashCode is 1231 for true and 1237 for false, while null adds 0, so all three
        // states mix differently.
        p = -2128831035 * p ^ ((this.deleteEntry == null) ? 0 : this.deleteEntry.hashCode());
        p = -2128831035 * p ^ ((this.path == null) ? 0 : this.path.hashCode());
        p = -2128831035 * p ^ ((this.filename == null) ? 0 : this.filename.hashCode());
        p = -2128831035 * p ^ ((this.mimeType == null) ? 0 : this.mimeType.hashCode());
        p = -2128831035 * p ^ ((this.metadata == null) ? 0 : this.metadata.hashCode());
        p = -2128831035 * p ^ ((this.ttl == null) ? 0 : this.ttl.hashCode());
        return p * -2128831035;
    }

    @Override
    public String toString() {
        // metadata prints through the map's own toString, so its entry order follows the map's
        // iteration order.
        StringBuilder sb = new StringBuilder("SyncRequestUploadBlobCommandTO");
        sb.append("{");
        sb.append("applicationid=");
        sb.append(this.applicationid);
        sb.append(", ");
        sb.append("containerName=");
        sb.append(this.containerName);
        sb.append(", ");
        sb.append("cmdid=");
        sb.append(this.cmdid);
        sb.append(", ");
        sb.append("deleteEntry=");
        sb.append(this.deleteEntry);
        sb.append(", ");
        sb.append("path=");
        sb.append(this.path);
        sb.append(", ");
        sb.append("filename=");
        sb.append(this.filename);
        sb.append(", ");
        sb.append("mimeType=");
        sb.append(this.mimeType);
        sb.append(", ");
        sb.append("metadata=");
        sb.append(this.metadata);
        sb.append(", ");
        sb.append("ttl=");
        sb.append(this.ttl);
        sb.append("}");
        return sb.toString();
    }

    public void write(Protocol out) throws IOException {
        ADAPTER.write(out, this);
    }

    /**
     * Reads into whatever Builder it is given and writes from the struct's public fields.
     */
    private static final class SyncRequestUploadBlobCommandTOAdapter implements Adapter<SyncRequestUploadBlobCommandTO, Builder> {
        @Override
        public SyncRequestUploadBlobCommandTO read(Protocol in) throws IOException {
            return this.read(in, new Builder());
        }

        /**
         * Does not reset the builder, so fields it already holds persist when the stream omits
         * them.
         */
        public SyncRequestUploadBlobCommandTO read(Protocol in, com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder builder) throws IOException {
            in.readStructBegin();
            while (true) {
                FieldMetadata h = in.readFieldBegin(); 
                // Type id 0 is the stop marker written by writeFieldStop.
                if (h.typeId == 0) {
                    break;
                }
                // Ids not listed here, including 2, fall to default and are skipped. Each listed
                // id also checks its type and skips on a mismatch, and a repeated id overwrites
                // the earlier value.
                switch (h.fieldId) {
                    case 1:
                        if (h.typeId == 8) {
                            builder.applicationid(in.readI32());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 3:
                        if (h.typeId == 11) {
                            builder.containerName(in.readString());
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
                        // Type 2 is the Thrift bool type.
                        if (h.typeId == 2) {
                            builder.deleteEntry(in.readBool());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 6:
                        if (h.typeId == 11) {
                            builder.path(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 7:
                        if (h.typeId == 11) {
                            builder.filename(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 8:
                        if (h.typeId == 11) {
                            builder.mimeType(in.readString());
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 9:
                        // Type 13 is a Thrift map. Each entry is read as a key string followed by
                        // a value string, matching the string/string header the writer emits.
                        if (h.typeId == 13) {
                            MapMetadata mapHeader = in.readMapBegin();
                            // Presized to the declared entry count; a header of size 0 yields an
                            // empty, non-null map.
                            Map<String, String> metadata = new HashMap<String, String>(mapHeader.size);
                            for (int i = 0; i < mapHeader.size; ++i) {
                                String key = in.readString();
                                String value = in.readString();
                                // A repeated key overwrites its earlier value, so the map can end
                                // with fewer entries than the header declared; for example, three
                                // entries keyed a, b, a leave two.
                                metadata.put(key, value);
                            }
                            in.readMapEnd();
                            // The builder keeps this HashMap, and build later wraps it read-only.
                            builder.metadata(metadata);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(in, h.typeId);
                        }

                        break;
                    case 10:
                        if (h.typeId == 8) {
                            builder.ttl(in.readI32());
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
            return builder.build();
        }

        @Override
        public void write(Protocol out, SyncRequestUploadBlobCommandTO struct) throws IOException {
            // Writes the non-null fields in ascending id order; nothing is ever written for id 2.
            out.writeStructBegin("SyncRequestUploadBlobCommandTO");
            if (struct.applicationid != null) {
                out.writeFieldBegin("applicationid", 1, (byte)8);
                out.writeI32(struct.applicationid);
                out.writeFieldEnd();
            }
            if (struct.containerName != null) {
                out.writeFieldBegin("containerName", 3, (byte)11);
                out.writeString(struct.containerName);
                out.writeFieldEnd();
            }
            if (struct.cmdid != null) {
                out.writeFieldBegin("cmdid", 4, (byte)8);
                out.writeI32(struct.cmdid);
                out.writeFieldEnd();
            }
            if (struct.deleteEntry != null) {
                out.writeFieldBegin("deleteEntry", 5, (byte)2);
                out.writeBool(struct.deleteEntry);
                out.writeFieldEnd();
            }
            if (struct.path != null) {
                out.writeFieldBegin("path", 6, (byte)11);
                out.writeString(struct.path);
                out.writeFieldEnd();
            }
            if (struct.filename != null) {
                out.writeFieldBegin("filename", 7, (byte)11);
                out.writeString(struct.filename);
                out.writeFieldEnd();
            }
            if (struct.mimeType != null) {
                out.writeFieldBegin("mimeType", 8, (byte)11);
                out.writeString(struct.mimeType);
                out.writeFieldEnd();
            }
            if (struct.metadata != null) {
                out.writeFieldBegin("metadata", 9, (byte)13);
                // The header declares string keys, string values and the entry count, which must
                // equal the number of pairs written below.
                out.writeMapBegin((byte)11, (byte)11, struct.metadata.size());
                // Entries go out in the map's iteration order, so equal objects can serialize to
                // differently ordered bytes. Once decoded into the reader's HashMap, that order no
                // longer affects equals or hashCode.
                for (Map.Entry<String, String> entry : struct.metadata.entrySet()) {
                    out.writeString(entry.getKey());
                    out.writeString(entry.getValue());
                }
                out.writeMapEnd();
                out.writeFieldEnd();
            }
            if (struct.ttl != null) {
                out.writeFieldBegin("ttl", 10, (byte)8);
                out.writeI32(struct.ttl);
                out.writeFieldEnd();
            }
            // The stop marker ends the reader's field loop.
            out.writeFieldStop();
            out.writeStructEnd();
        }
    }

    /**
     * Setters chain, build may be called repeatedly, and reset returns every field to null.
     */
    public static final class Builder implements com.microsoft.thrifty.StructBuilder<com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO> {
        private Integer applicationid;

        private String containerName;

        private Integer cmdid;

        private Boolean deleteEntry;

        private String path;

        private String filename;

        private String mimeType;

        private Map<String, String> metadata;

        private Integer ttl;

        public Builder() {
        }

        /**
         * Copies field references, including the read-only metadata view, so build wraps that view
         * once more. To change entries, pass a new map through metadata(...).
         */
        public Builder(SyncRequestUploadBlobCommandTO to) {
            this.applicationid = to.applicationid;
            this.containerName = to.containerName;
            this.cmdid = to.cmdid;
            this.deleteEntry = to.deleteEntry;
            this.path = to.path;
            this.filename = to.filename;
            this.mimeType = to.mimeType;
            this.metadata = to.metadata;
            this.ttl = to.ttl;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder applicationid(Integer applicationid) {
            this.applicationid = applicationid;
            return this;
        }

        public SyncRequestUploadBlobCommandTO build() {
            return new SyncRequestUploadBlobCommandTO(this);
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder cmdid(Integer cmdid) {
            this.cmdid = cmdid;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder containerName(String containerName) {
            this.containerName = containerName;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder deleteEntry(Boolean deleteEntry) {
            this.deleteEntry = deleteEntry;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        /**
         * Stores the caller's map by reference, so later edits to it remain visible in objects
         * built from this builder, since build only wraps it.
         */
        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder metadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Clears every field, the metadata reference included, so the builder can start a fresh
         * command or a clean two-argument read.
         */
        public void reset() {
            this.applicationid = null;
            this.containerName = null;
            this.cmdid = null;
            this.deleteEntry = null;
            this.path = null;
            this.filename = null;
            this.mimeType = null;
            this.metadata = null;
            this.ttl = null;
        }

        public com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO.Builder ttl(Integer ttl) {
            this.ttl = ttl;
            return this;
        }
    }
}
