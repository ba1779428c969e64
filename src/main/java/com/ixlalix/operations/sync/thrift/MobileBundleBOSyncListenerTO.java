/*
 * Immutable Thrift struct with six optional fields: a 32-bit poolid, three Boolean flags
 * (isDelete, isUpdate, emitEvents) and two strings (script, poolname). Builder collects values,
 * and build copies them into a new instance. The shared ADAPTER serializes a struct by writing
 * each non-null field under ids 1 to 6, followed by a stop marker, and decodes one by filling a
 * Builder field by field. When decoding, it skips unknown ids and fields with an unexpected wire
 * type rather than rejecting them, and any field that is not found stays null.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

import protocolutil.ProtocolSkipper;

public final class MobileBundleBOSyncListenerTO {

    /**
     * One stateless adapter instance is shared by every read and write of this struct.
     */
    public static final Adapter<MobileBundleBOSyncListenerTO, Builder> ADAPTER = new MobileBundleBOSyncListenerTOAdapter();

    public final Integer poolid;

    public final Boolean isDelete;

    public final Boolean isUpdate;

    public final String script;

    public final Boolean emitEvents;

    public final String poolname;

    private MobileBundleBOSyncListenerTO(Builder builder) {
        this.poolid = builder.poolid;
        this.isDelete = builder.isDelete;
        this.isUpdate = builder.isUpdate;
        this.script = builder.script;
        this.emitEvents = builder.emitEvents;
        this.poolname = builder.poolname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof MobileBundleBOSyncListenerTO)) return false;
        MobileBundleBOSyncListenerTO other = (MobileBundleBOSyncListenerTO) o;
        // Each comparison treats two nulls as equal and otherwise falls back to equals. So a null
        // flag and a false flag differ, and two separately boxed Integer values of 500 still
        // match.
        return  (this.poolid == other.poolid || (this.poolid != null && this.poolid.equals(other.poolid)))
            &&  (this.isDelete == other.isDelete || (this.isDelete != null && this.isDelete.equals(other.isDelete)))
            &&  (this.isUpdate == other.isUpdate || (this.isUpdate != null && this.isUpdate.equals(other.isUpdate)))
            &&  (this.script == other.script || (this.script != null && this.script.equals(other.script)))
            &&  (this.emitEvents == other.emitEvents || (this.emitEvents != null && this.emitEvents.equals(other.emitEvents)))
            &&  (this.poolname == other.poolname || (this.poolname != null && this.poolname.equals(other.poolname)));
    }

    @Override
    public int hashCode() {
        // Mixes the six field hashes in declaration order: it XORs in each hash, using 0 for null,
        // then multiplies by a constant, with int overflow wrapping. Integer hashes are their
        // value and Boolean hashes are 1231 for true and 1237 for false, so a poolid of 7 XORs in
        // 7 and an isDelete of true XORs in 1231.
        int h = 16777619;
        h ^= (poolid == null) ? 0 : poolid.hashCode();
        h *= 0x811C9DC5;
        h ^= (isDelete == null) ? 0 : isDelete.hashCode();
        h *= 0x811C9DC5;
        h ^= (isUpdate == null) ? 0 : isUpdate.hashCode();
        h *= 0x811C9DC5;
        h ^= (script == null) ? 0 : script.hashCode();
        h *= 0x811C9DC5;
        h ^= (emitEvents == null) ? 0 : emitEvents.hashCode();
        h *= 0x811C9DC5;
        h ^= (poolname == null) ? 0 : poolname.hashCode();
        h *= 0x811C9DC5;
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MobileBundleBOSyncListenerTO{");
        sb.append("poolid=").append(poolid);
        sb.append(", isDelete=").append(isDelete);
        sb.append(", isUpdate=").append(isUpdate);
        sb.append(", script=").append(script);
        sb.append(", emitEvents=").append(emitEvents);
        sb.append(", poolname=").append(poolname);
        sb.append("}");
        return sb.toString();
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Builder for MobileBundleBOSyncListenerTO
     */
    public static final class Builder implements StructBuilder<MobileBundleBOSyncListenerTO> {

        private Integer poolid;

        private Boolean isDelete;

        private Boolean isUpdate;

        private String script;

        private Boolean emitEvents;

        private String poolname;

        public Builder() {
        }

        /**
         * @param newValue The original instance of {@link MobileBundleBOSyncListenerTO}.
         */
        public Builder(MobileBundleBOSyncListenerTO newValue) {
            this.poolid = newValue.poolid;
            this.isDelete = newValue.isDelete;
            this.isUpdate = newValue.isUpdate;
            this.script = newValue.script;
            this.emitEvents = newValue.emitEvents;
            this.poolname = newValue.poolname;
        }

        @Override
        public MobileBundleBOSyncListenerTO build() {
            return new MobileBundleBOSyncListenerTO(this);
        }

        public Builder emitEvents(Boolean newValue) {
            this.emitEvents = newValue;
            return this;
        }

        public Builder isDelete(Boolean newValue) {
            this.isDelete = newValue;
            return this;
        }

        public Builder isUpdate(Boolean newValue) {
            this.isUpdate = newValue;
            return this;
        }

        public Builder poolid(Integer newValue) {
            this.poolid = newValue;
            return this;
        }

        public Builder poolname(String newValue) {
            this.poolname = newValue;
            return this;
        }

        @Override
        public void reset() {
            this.poolid = null;
            this.isDelete = null;
            this.isUpdate = null;
            this.script = null;
            this.emitEvents = null;
            this.poolname = null;
        }

        public Builder script(String newValue) {
            this.script = newValue;
            return this;
        }
    }

    private static final class MobileBundleBOSyncListenerTOAdapter implements Adapter<MobileBundleBOSyncListenerTO, Builder> {

        public MobileBundleBOSyncListenerTOAdapter() {
        }

        @Override
        public MobileBundleBOSyncListenerTO read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MobileBundleBOSyncListenerTO read(Protocol protocol, Builder builder) throws IOException {
            // Loops over field headers until the stop marker with type id 0, storing each
            // recognized field through the matching builder setter. When a builder that already
            // holds values is passed in, fields absent from the input keep those values.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata type = protocol.readFieldBegin();
                if (type.typeId == 0) {
                    protocol.readStructEnd();
                    break;
                }
                switch (type.fieldId) {
                case 1:
                    switch (type.typeId) {
                    // Type 8 is the Thrift 32-bit integer type; a poolid sent with any other type
                    // is skipped and left unset.
                    case 8:
                        builder.poolid(protocol.readI32());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 2:
                    switch (type.typeId) {
                    // Type 2 is the Thrift boolean type, shared by the three flag fields with ids
                    // 2, 3 and 5.
                    case 2:
                        builder.isDelete(protocol.readBool());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 3:
                    switch (type.typeId) {
                    case 2:
                        builder.isUpdate(protocol.readBool());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 4:
                    switch (type.typeId) {
                    // Type 11 is the Thrift string type, used for script here and for poolname
                    // under id 6.
                    case 11:
                        builder.script(protocol.readString());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 5:
                    switch (type.typeId) {
                    case 2:
                        builder.emitEvents(protocol.readBool());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                case 6:
                    switch (type.typeId) {
                    case 11:
                        builder.poolname(protocol.readString());
                        break;
                    default:
                        ProtocolSkipper.skip(protocol, type.typeId);
                        break;
                    }
                    break;
                default:
                    // Unknown ids are skipped according to their wire type, which keeps the reader
                    // positioned at the next field header.
                    ProtocolSkipper.skip(protocol, type.typeId);
                    break;
                }
                // readFieldEnd closes each field that was read or skipped; it is not called for
                // the stop marker, which has already ended the loop.
                protocol.readFieldEnd();
            }
            return builder.build();
        }

        @Override
        public void write(Protocol out, MobileBundleBOSyncListenerTO items) throws IOException {
            out.writeStructBegin("MobileBundleBOSyncListenerTO");
            // Only non-null fields are written, so a Boolean left null is absent on the wire
            // rather than sent as false.
            if (items.poolid != null) {
                out.writeFieldBegin("poolid", (short)1, (byte)8);
                out.writeI32(items.poolid);
                out.writeFieldEnd();
            }
            if (items.isDelete != null) {
                out.writeFieldBegin("isDelete", (short)2, (byte)2);
                out.writeBool(items.isDelete);
                out.writeFieldEnd();
            }
            if (items.isUpdate != null) {
                out.writeFieldBegin("isUpdate", (short)3, (byte)2);
                out.writeBool(items.isUpdate);
                out.writeFieldEnd();
            }
            if (items.script != null) {
                out.writeFieldBegin("script", (short)4, (byte)11);
                out.writeString(items.script);
                out.writeFieldEnd();
            }
            if (items.emitEvents != null) {
                out.writeFieldBegin("emitEvents", (short)5, (byte)2);
                out.writeBool(items.emitEvents);
                out.writeFieldEnd();
            }
            if (items.poolname != null) {
                out.writeFieldBegin("poolname", (short)6, (byte)11);
                out.writeString(items.poolname);
                out.writeFieldEnd();
            }
            // The stop marker ends the field list that the read loop scans.
            out.writeFieldStop();
            out.writeStructEnd();
        }
    }
}
