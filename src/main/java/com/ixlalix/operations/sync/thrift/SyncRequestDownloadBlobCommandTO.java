/*
 * Holds the parameters of a sync request to download a BLOB as an immutable value and converts it
 * to and from a Thrift protocol. Builder.build copies the builder's six fields into the final
 * fields, and the nested adapter fills a Builder from the wire. write(Protocol) and the static
 * ADAPTER serialize through that same adapter. Wire ids are 1, 3, 4, 6, 7 and 8; ids 2 and 5 are
 * not assigned here, so incoming fields with those ids are skipped. Every field is a nullable
 * wrapper or String and is optional on the wire.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import protocolutil.ProtocolSkipper;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncRequestDownloadBlobCommandTO {
    public static final Adapter<SyncRequestDownloadBlobCommandTO, Builder> ADAPTER = new SyncRequestDownloadBlobCommandTOAdapter();

    /**
     * Field id 1, sent as an I32; null means absent, and a null value is not written.
     */
    public final Integer applicationid;

    /**
     * Name of the BLOB container
     */
    public final String containerName;

    /**
     * Command id of the BLOB download
     */
    public final Integer cmdid;

    /**
     * Relative download path
     */
    public final String path;

    /**
     * Optional target file name in the client data folder
     */
    public final String filename;

    /**
     * Field id 8, sent as a Thrift I64; null when the sender omitted it.
     */
    public final Long localTimestamp;

    /**
     * Copies references only, with no checks; a builder that was never set produces an instance
     * whose fields are all null.
     */
    private SyncRequestDownloadBlobCommandTO(Builder builder) {
        this.applicationid = builder.applicationid;
        this.containerName = builder.containerName;
        this.cmdid = builder.cmdid;
        this.path = builder.path;
        this.filename = builder.filename;
        this.localTimestamp = builder.localTimestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        
        if (other == null)
            return false;
        
        if (!(other instanceof SyncRequestDownloadBlobCommandTO)) {
            return false;
        } else {
            SyncRequestDownloadBlobCommandTO o = (SyncRequestDownloadBlobCommandTO) other;
            // Compares each field null-safely. For the boxed Integer and Long fields, == only
            // short-cuts identical references, and equals then compares numeric values, so two
            // separately boxed values of 42 still match.
            return (( this.applicationid == o.applicationid) || (this.applicationid != null && this.applicationid.equals(o.applicationid))) &&
                   (( this.containerName == o.containerName) || (this.containerName != null && this.containerName.equals(o.containerName))) &&
                   (( this.cmdid == o.cmdid) || (this.cmdid != null && this.cmdid.equals(o.cmdid))) &&
                   (( this.path == o.path) || (this.path != null && this.path.equals(o.path))) &&
                   (( this.filename == o.filename) || (this.filename != null && this.filename.equals(o.filename))) &&
                   (( this.localTimestamp == o.localTimestamp) || (this.localTimestamp != null && this.localTimestamp.equals(o.localTimestamp)));
        }
    }

    @Override
    public int hashCode() {
        // Uses the same mixing over six fields: it starts at 16777619, XORs in each field's hash
        // (0 for null) and multiplies by -2128831035, wrapping on overflow. An Integer hashes to
        // its own value and a Long to the XOR of its two 32-bit halves. For example, an
        // applicationid of 0 and a null applicationid contribute the same 0.
        return ((((((16777619 ^ ((this.applicationid == null) ? 0 : this.applicationid.hashCode())) * -2128831035 ^
               ((this.containerName == null) ? 0 : this.containerName.hashCode())) * -2128831035 ^
               ((this.cmdid == null) ? 0 : this.cmdid.hashCode())) * -2128831035 ^
               ((this.path == null) ? 0 : this.path.hashCode())) * -2128831035 ^
               ((this.filename == null) ? 0 : this.filename.hashCode())) * -2128831035 ^
               ((this.localTimestamp == null) ? 0 : this.localTimestamp.hashCode())) * -2128831035;
    }

    @Override
    public String toString() {
        // All six fields in declaration order; nulls print as null.
        return "SyncRequestDownloadBlobCommandTO" + "{" +
               "applicationid=" + this.applicationid +
               ", " + "containerName=" + this.containerName +
               ", " + "cmdid=" + this.cmdid +
               ", " + "path=" + this.path +
               ", " + "filename=" + this.filename +
               ", " + "localTimestamp=" + this.localTimestamp +
               '}';
    }

    /**
     * Delegates to the shared adapter, so the output is identical to ADAPTER.write.
     */
    public void write(Protocol oprot) throws IOException {
        ADAPTER.write(oprot, this);
    }

    public static final class Builder implements StructBuilder<SyncRequestDownloadBlobCommandTO> {
        private Integer applicationid;

        private String containerName;

        private Integer cmdid;

        private String path;

        private String filename;

        private Long localTimestamp;

        /**
         * Every field starts null, so calling build right away gives an all-null struct, which
         * write encodes as begin, STOP and end.
         */
        public Builder() {
        }

        /**
         * Copies every field from source so that an edited copy can be built; source must not be
         * null.
         */
        public Builder(SyncRequestDownloadBlobCommandTO source) {
            this.applicationid = source.applicationid;
            this.containerName = source.containerName;
            this.cmdid = source.cmdid;
            this.path = source.path;
            this.filename = source.filename;
            this.localTimestamp = source.localTimestamp;
        }

        public Builder applicationid(Integer applicationid) {
            this.applicationid = applicationid;
            return this;
        }

        /**
         * Name of the BLOB container
         */
        public Builder containerName(String containerName) {
            this.containerName = containerName;
            return this;
        }

        /**
         * Command id of the BLOB download
         */
        public Builder cmdid(Integer cmdid) {
            this.cmdid = cmdid;
            return this;
        }

        /**
         * Relative download path
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Optional target file name in the client data folder
         */
        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder localTimestamp(Long localTimestamp) {
            this.localTimestamp = localTimestamp;
            return this;
        }

        public SyncRequestDownloadBlobCommandTO build(){
            return new SyncRequestDownloadBlobCommandTO(this);
        }

        /**
         * Returns the builder to its freshly constructed state, with all six fields null.
         */
        public void reset() {
            this.applicationid = null;
            this.containerName = null;
            this.cmdid = null;
            this.path = null;
            this.filename = null;
            this.localTimestamp = null;
        }
    }

    private static final class SyncRequestDownloadBlobCommandTOAdapter implements Adapter<SyncRequestDownloadBlobCommandTO, Builder> {
        @Override
        public SyncRequestDownloadBlobCommandTO read(Protocol iprot) throws IOException {
            return read(iprot, new Builder());
        }

        /**
         * Loops over fields until the STOP type id 0, setting recognized ones on the supplied
         * builder. A known id with the wrong wire type is skipped, as is id 2, id 5 or any other
         * unknown id. A repeated id overwrites the earlier value.
         */
        public SyncRequestDownloadBlobCommandTO read(Protocol iprot, Builder builder) throws IOException {
            iprot.readStructBegin();
            boolean isDone = false;
            while (!isDone) {
                FieldMetadata field = iprot.readFieldBegin();
                if (field.typeId == (byte) 0) {
                    isDone = true;
                } else {
                    switch (field.fieldId) {
                        case 1:
                            if (field.typeId == ((byte) 8)) {
                                // readI32 returns an int that autoboxes into the Integer setter.
                                builder.applicationid(iprot.readI32());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 3:
                            if (field.typeId == ((byte) 11)) {
                                builder.containerName(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 4:
                            if (field.typeId == ((byte) 8)) {
                                builder.cmdid(iprot.readI32());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 6:
                            if (field.typeId == ((byte) 11)) {
                                builder.path(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 7:
                            if (field.typeId == ((byte) 11)) {
                                builder.filename(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 8:
                            // Type id 10 is the Thrift I64 code, which matches the Long field.
                            if (field.typeId == ((byte) 10)) {
                                builder.localTimestamp(iprot.readI64());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        // Also catches ids 2 and 5, which this struct does not use.
                        default:
                            ProtocolSkipper.skip(iprot, field.typeId);
                    }
                    // Every consumed field, whether handled or skipped, is closed before the next
                    // readFieldBegin.
                    iprot.readFieldEnd();
                }
            }
            iprot.readStructEnd();
            // Fields absent from the input stay null unless the caller's builder already held
            // values for them.
            return builder.build();
        }


        @Override
        public void write(Protocol oprot, SyncRequestDownloadBlobCommandTO struct) throws IOException {
            // Emits only non-null fields, in ascending id order, followed by STOP. Ids and type
            // ids must stay in step with the read switch, because any mismatch makes the reader
            // skip the field.
            oprot.writeStructBegin("SyncRequestDownloadBlobCommandTO");
            if (struct.applicationid != null) {

                oprot.writeFieldBegin("applicationid", 1, (byte) 8);
                // Unboxes the Integer; the null check above is what prevents a
                // NullPointerException here.
                oprot.writeI32(struct.applicationid);
                oprot.writeFieldEnd();

            }
            if (struct.containerName != null) {

                oprot.writeFieldBegin("containerName", 3, (byte) 11);
                oprot.writeString(struct.containerName);
                oprot.writeFieldEnd();

            }
            if (struct.cmdid != null) {

                oprot.writeFieldBegin("cmdid", 4, (byte) 8);
                oprot.writeI32(struct.cmdid);
                oprot.writeFieldEnd();

            }
            if (struct.path != null) {

                oprot.writeFieldBegin("path", 6, (byte) 11);
                oprot.writeString(struct.path);
                oprot.writeFieldEnd();

            }
            if (struct.filename != null) {

                oprot.writeFieldBegin("filename", 7, (byte) 11);
                oprot.writeString(struct.filename);
                oprot.writeFieldEnd();

            }
            if (struct.localTimestamp != null) {

                oprot.writeFieldBegin("localTimestamp", 8, (byte) 10);
                // Unboxes the Long after the null check, as with the Integer fields.
                oprot.writeI64(struct.localTimestamp);
                oprot.writeFieldEnd();

            }
            // STOP is what ends the reader's field loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}
