/*
 * Holds one sync response message (a severity, a text, three monitoring values and technical
 * details) as an immutable Thrift struct, and converts it to and from a Thrift Protocol. Values
 * are set on the mutable Builder and frozen by build(). The ADAPTER reads fields from a protocol
 * into a Builder, and it writes a struct back one field at a time. ADAPTER.read and
 * write(Protocol) on the struct are the two entry points, and equals, hashCode and toString cover
 * all six fields.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.ThriftException;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

/**
 * Every field may be null. A null means the field was absent on the wire or never set, and the
 * writer leaves that field out entirely.
 */
public final class SyncResponseMessageCommandTO {
    public final SyncResponseMessageSeverityCommandTO severity;
    public final String text;
    public final String monitoringObject;
    public final String monitoringOperation;
    public final Long monitoringTimestamp;
    public final String technicaldetails;

    /**
     * Takes the builder's current values, so changing or resetting the builder afterwards does not
     * affect this instance.
     */
    private SyncResponseMessageCommandTO(Builder builder) {
        this.severity = builder.severity;
        this.text = builder.text;
        this.monitoringObject = builder.monitoringObject;
        this.monitoringOperation = builder.monitoringOperation;
        this.monitoringTimestamp = builder.monitoringTimestamp;
        this.technicaldetails = builder.technicaldetails;
    }

    /**
     * A single shared codec with no state of its own; a new Builder is created for each read
     * unless the caller passes one in.
     */
    public static final Adapter<SyncResponseMessageCommandTO, Builder> ADAPTER = new SyncResponseMessageCommandTOAdapter();

    private static final class SyncResponseMessageCommandTOAdapter implements Adapter<SyncResponseMessageCommandTO, Builder> {
        @Override
        public SyncResponseMessageCommandTO read(Protocol reader) throws IOException {
            return read(reader, new Builder());
        }

        /**
         * Fills the given builder rather than a fresh one, so any value already in it survives
         * when the input lacks that field; call reset() before reusing a builder. The loop reads
         * field headers until the stop marker and dispatches on the field id, checking the Thrift
         * type id: 8 is i32, 10 is i64 and 11 is string.
         */
        public SyncResponseMessageCommandTO read(Protocol reader, Builder builder) throws IOException {
            reader.readStructBegin();
            while (true) {
                FieldMetadata header = reader.readFieldBegin();
                // A type id of 0 is the stop marker that ends the struct. Any other header carries
                // a field body, which must be consumed before readFieldEnd.
                if (header.typeId != 0) {
                    switch (header.fieldId) {
                        case 1: {
                            // The severity travels as an i32 and is mapped back through
                            // findByValue. For example, 1 yields ERROR, while 7 yields null and
                            // aborts the whole read with a protocol error instead of leaving
                            // severity unset.
                            if (header.typeId == 8) {
                                int severityValue = reader.readI32();
                                SyncResponseMessageSeverityCommandTO value = SyncResponseMessageSeverityCommandTO.findByValue(severityValue);
                                if (value == null) {
                                    throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseMessageSeverityCommandTO: " + severityValue);
                                }
                                builder.severity(value);
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 2: {
                            if (header.typeId == 11) {
                                builder.text(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 3: {
                            if (header.typeId == 11) {
                                builder.monitoringObject(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 4: {
                            if (header.typeId == 11) {
                                builder.monitoringOperation(reader.readString());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        // Field id 5 has no case here, so a field with that id falls through to
                        // the default skip like any unknown id.
                        case 6: {
                            if (header.typeId == 10) {
                                builder.monitoringTimestamp(reader.readI64());
                            } else {
                                ProtocolSkipper.skip(reader, header.typeId);
                            }
                        }
                        break;
                        case 7: {
                            if (header.typeId == 11) {
                                builder.technicaldetails(reader.readString());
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
            // Reached only after the stop marker. No field is required, so an input holding just
            // the stop marker yields an instance with all six values null.
            return builder.build();
        }

        @Override
        public void write(Protocol writer, SyncResponseMessageCommandTO struct) throws IOException {
            writer.writeStructBegin("SyncResponseMessageCommandTO");
            if (struct.severity != null) {
                writer.writeFieldBegin("severity", 1, (byte) 8);
                // The enum's numeric value goes on the wire, not its name. Renaming a constant
                // therefore keeps the encoding, but changing its number does not.
                writer.writeI32(struct.severity.value);
                writer.writeFieldEnd();
            }
            if (struct.text != null) {
                writer.writeFieldBegin("text", 2, (byte) 11);
                writer.writeString(struct.text);
                writer.writeFieldEnd();
            }
            if (struct.monitoringObject != null) {
                writer.writeFieldBegin("monitoringObject", 3, (byte) 11);
                writer.writeString(struct.monitoringObject);
                writer.writeFieldEnd();
            }
            if (struct.monitoringOperation != null) {
                writer.writeFieldBegin("monitoringOperation", 4, (byte) 11);
                writer.writeString(struct.monitoringOperation);
                writer.writeFieldEnd();
            }
            if (struct.monitoringTimestamp != null) {
                writer.writeFieldBegin("monitoringTimestamp", 6, (byte) 10);
                writer.writeI64(struct.monitoringTimestamp);
                writer.writeFieldEnd();
            }
            if (struct.technicaldetails != null) {
                writer.writeFieldBegin("technicaldetails", 7, (byte) 11);
                writer.writeString(struct.technicaldetails);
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
        if (!(other instanceof SyncResponseMessageCommandTO)) return false;
        SyncResponseMessageCommandTO that = (SyncResponseMessageCommandTO) other;
        // Each field matches when both sides are the same reference, which covers both being null,
        // or when the left side is non-null and equals the right.
        return (this.severity == that.severity || (this.severity != null && this.severity.equals(that.severity)))
            && (this.text == that.text || (this.text != null && this.text.equals(that.text)))
            && (this.monitoringObject == that.monitoringObject || (this.monitoringObject != null && this.monitoringObject.equals(that.monitoringObject)))
            && (this.monitoringOperation == that.monitoringOperation || (this.monitoringOperation != null && this.monitoringOperation.equals(that.monitoringOperation)))
            && (this.monitoringTimestamp == that.monitoringTimestamp || (this.monitoringTimestamp != null && this.monitoringTimestamp.equals(that.monitoringTimestamp)))
            && (this.technicaldetails == that.technicaldetails || (this.technicaldetails != null && this.technicaldetails.equals(that.technicaldetails)));
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order: XOR the running value with the field's hash (0 for
        // null), then multiply by the constant. The multiply happens even for a null field, so
        // each field's position affects the result, and the same string in text or in
        // monitoringObject generally gives different hashes.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (severity == null ? 0 : severity.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (text == null ? 0 : text.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (monitoringObject == null ? 0 : monitoringObject.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (monitoringOperation == null ? 0 : monitoringOperation.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (monitoringTimestamp == null ? 0 : monitoringTimestamp.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (technicaldetails == null ? 0 : technicaldetails.hashCode())) * -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SyncResponseMessageCommandTO{severity=" + severity + ", text=" + text + ", monitoringObject=" + monitoringObject + ", monitoringOperation=" + monitoringOperation + ", monitoringTimestamp=" + monitoringTimestamp + ", technicaldetails=" + technicaldetails + "}";
    }

    /**
     * Delegates to ADAPTER, so it writes exactly what the adapter writes.
     */
    public void write(Protocol io) throws IOException {
        ADAPTER.write(io, this);
    }

    /**
     * Mutable and never shared by the structs it builds. One builder can build several instances,
     * and each one gets the values present at its build() call.
     */
    public static final class Builder implements StructBuilder<SyncResponseMessageCommandTO> {
        private SyncResponseMessageSeverityCommandTO severity;
        private String text;
        private String monitoringObject;
        private String monitoringOperation;
        private Long monitoringTimestamp;
        private String technicaldetails;

        public Builder() {
        }

        /**
         * Starts from an existing struct's values, so a few of them can be changed and a new
         * instance built.
         */
        public Builder(SyncResponseMessageCommandTO toCopy) {
            this.severity = toCopy.severity;
            this.text = toCopy.text;
            this.monitoringObject = toCopy.monitoringObject;
            this.monitoringOperation = toCopy.monitoringOperation;
            this.monitoringTimestamp = toCopy.monitoringTimestamp;
            this.technicaldetails = toCopy.technicaldetails;
        }

        public Builder severity(SyncResponseMessageSeverityCommandTO severity) {
            this.severity = severity;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder monitoringObject(String monitoringObject) {
            this.monitoringObject = monitoringObject;
            return this;
        }

        public Builder monitoringOperation(String monitoringOperation) {
            this.monitoringOperation = monitoringOperation;
            return this;
        }

        public Builder monitoringTimestamp(Long monitoringTimestamp) {
            this.monitoringTimestamp = monitoringTimestamp;
            return this;
        }

        public Builder technicaldetails(String technicaldetails) {
            this.technicaldetails = technicaldetails;
            return this;
        }

        @Override
        public SyncResponseMessageCommandTO build() {
            return new SyncResponseMessageCommandTO(this);
        }

        /**
         * Sets every value back to null. This is needed before passing a used builder to
         * ADAPTER.read, or stale fields would carry into the next result.
         */
        public void reset() {
            this.severity = null;
            this.text = null;
            this.monitoringObject = null;
            this.monitoringOperation = null;
            this.monitoringTimestamp = null;
            this.technicaldetails = null;
        }
    }
}
