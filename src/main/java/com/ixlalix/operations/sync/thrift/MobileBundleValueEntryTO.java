/*
 * Describes one typed value: a datatype enum, a mandatory flag, and four optional value slots
 * holding a long, a double, a string and a boolean. The entry converts to and from a Thrift
 * protocol stream and serves as the map value type in the target listener and trigger structs. The
 * adapter's read fills a Builder field by field until the stop marker, skipping unknown ids and
 * mistyped fields. Its write emits only the non-null fields. build performs no checks, so nothing
 * ties datatype to which value slot is filled; none, one or several slots may be set.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

public final class MobileBundleValueEntryTO{
    /**
     * The stateless adapter that the other structs call to read and write each map value.
     */
    public static final Adapter<MobileBundleValueEntryTO, Builder> ADAPTER = new MobileBundleValueEntryTOAdapter();

    /**
     * Sent as the enum's int value; an unknown number on read raises a PROTOCOL_ERROR instead of
     * being skipped.
     */
    public final MobileValueTypeTO datatype;

    /**
     * Boxed so that an absent flag is null and stays distinct from false; write omits it when
     * null.
     */
    public final Boolean mandatory;

    /**
     * Held as a Long and sent as a 64-bit integer; a 32-bit integer under the same id has a
     * different type id and is skipped on read.
     */
    public final Long valueInt;

    /**
     * Held as a Double and sent with writeDouble/readDouble.
     */
    public final Double valueFloat;

    public final String valueString;

    public final Boolean valueBoolean;

    private MobileBundleValueEntryTO(Builder builder) {
        this.datatype = builder.datatype;
        this.mandatory = builder.mandatory;
        this.valueInt = builder.valueInt;
        this.valueFloat = builder.valueFloat;
        this.valueString = builder.valueString;
        this.valueBoolean = builder.valueBoolean;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MobileBundleValueEntryTO)) return false;

        MobileBundleValueEntryTO that = (MobileBundleValueEntryTO) other;
        // All six fields must match. The double slot uses Double.equals, which compares bit
        // patterns, so NaN equals NaN but 0.0 differs from -0.0; hashCode follows the same rule,
        // keeping the two consistent.
        return (this.datatype == that.datatype || (this.datatype != null && this.datatype.equals(that.datatype))) &&
            (this.mandatory == that.mandatory || (this.mandatory != null && this.mandatory.equals(that.mandatory))) &&
            (this.valueInt == that.valueInt || (this.valueInt != null && this.valueInt.equals(that.valueInt))) &&
            (this.valueFloat == that.valueFloat || (this.valueFloat != null && this.valueFloat.equals(that.valueFloat))) &&
            (this.valueString == that.valueString || (this.valueString != null && this.valueString.equals(that.valueString))) &&
            (this.valueBoolean == that.valueBoolean || (this.valueBoolean != null && this.valueBoolean.equals(that.valueBoolean)));
    }

    @Override
    public int hashCode() {
        // XORs in each field's hash (0 for null) and then multiplies, in declaration order,
        // letting int overflow wrap. An entry with every field null applies the multiply six times
        // to the seed.
        int result = 16777619;
        result ^= (this.datatype == null ? 0 : this.datatype.hashCode());
        result *= -2128831035;
        result ^= (this.mandatory == null ? 0 : this.mandatory.hashCode());
        result *= -2128831035;
        result ^= (this.valueInt == null ? 0 : this.valueInt.hashCode());
        result *= -2128831035;
        result ^= (this.valueFloat == null ? 0 : this.valueFloat.hashCode());
        result *= -2128831035;
        result ^= (this.valueString == null ? 0 : this.valueString.hashCode());
        result *= -2128831035;
        result ^= (this.valueBoolean == null ? 0 : this.valueBoolean.hashCode());
        result *= -2128831035;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MobileBundleValueEntryTO{");
        builder.append("datatype=").append(this.datatype);
        builder.append(", mandatory=").append(this.mandatory);
        builder.append(", valueInt=").append(this.valueInt);
        builder.append(", valueFloat=").append(this.valueFloat);
        builder.append(", valueString=").append(this.valueString);
        builder.append(", valueBoolean=").append(this.valueBoolean);
        builder.append("}");
        return builder.toString();
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class MobileBundleValueEntryTOAdapter implements Adapter<MobileBundleValueEntryTO, Builder> {

        @Override
        public MobileBundleValueEntryTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Decodes into the supplied builder without resetting it; fields missing from the stream
         * keep whatever the builder already held.
         */
        public MobileBundleValueEntryTO read(Protocol _stream, Builder builder) throws IOException {
            _stream.readStructBegin();
            while (true) {
                FieldMetadata field = _stream.readFieldBegin();
                // Type id 0 is the stop marker produced by writeFieldStop; the loop exits before
                // readFieldEnd because the stop marker has no field end.
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // The type id the writer uses for enum ints; a datatype sent with any
                        // other type is skipped, not converted.
                        if (field.typeId == 8) {
                            final int enumInt = _stream.readI32();
                            final MobileValueTypeTO enum_instance = MobileValueTypeTO.findByValue(enumInt);
                            // An unrecognised enum number ends the whole read with an exception,
                            // so the surrounding map read in the listener or trigger struct fails
                            // as well.
                            if (enum_instance == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileValueTypeTO: " + enumInt);
                            }
                            builder.datatype(enum_instance);
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 2:
                        // Fields 2 and 6 share the same boolean type id, so only the field id
                        // separates mandatory from valueBoolean.
                        if (field.typeId == 2) {
                            builder.mandatory(_stream.readBool());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 3:
                        // Only the 64-bit integer type id is accepted here; any other type is
                        // skipped and leaves valueInt null.
                        if (field.typeId == 10) {
                            builder.valueInt(_stream.readI64());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == 4) {
                            builder.valueFloat(_stream.readDouble());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == 11) {
                            builder.valueString(_stream.readString());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == 2) {
                            builder.valueBoolean(_stream.readBool());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped so that data carrying extra fields still
                    // decodes.
                    default:
                        ProtocolUtil.skip(_stream, field.typeId);
                        break;
                }
                _stream.readFieldEnd();
            }

            _stream.readStructEnd();
            return builder.build();
        }

        @Override
        public void write(Protocol _stream, MobileBundleValueEntryTO object) throws IOException {
            // Writes fields in id order 1 to 6, each only when non-null, then the stop marker that
            // read's loop waits for.
            _stream.writeStructBegin("MobileBundleValueEntryTO");
                if (object.datatype != null) {
                    _stream.writeFieldBegin("datatype", 1, (byte) 8);
                    _stream.writeI32(object.datatype.value);
                    _stream.writeFieldEnd();
                }
                if (object.mandatory != null) {
                    _stream.writeFieldBegin("mandatory", 2, (byte) 2);
                    // The null check above is what keeps auto-unboxing the Boolean from throwing
                    // here; the same holds for the Long, Double and valueBoolean writes below.
                    _stream.writeBool(object.mandatory);
                    _stream.writeFieldEnd();
                }
                if (object.valueInt != null) {
                    _stream.writeFieldBegin("valueInt", 3, (byte) 10);
                    _stream.writeI64(object.valueInt);
                    _stream.writeFieldEnd();
                }
                if (object.valueFloat != null) {
                    _stream.writeFieldBegin("valueFloat", 4, (byte) 4);
                    _stream.writeDouble(object.valueFloat);
                    _stream.writeFieldEnd();
                }
                if (object.valueString != null) {
                    _stream.writeFieldBegin("valueString", 5, (byte) 11);
                    _stream.writeString(object.valueString);
                    _stream.writeFieldEnd();
                }
                if (object.valueBoolean != null) {
                    _stream.writeFieldBegin("valueBoolean", 6, (byte) 2);
                    _stream.writeBool(object.valueBoolean);
                    _stream.writeFieldEnd();
                }
            // Must follow the last field; without it read would keep consuming bytes as further
            // field headers.
            _stream.writeFieldStop();
            _stream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<MobileBundleValueEntryTO> {
        private MobileValueTypeTO datatype;
        private Boolean mandatory;
        private Long valueInt;
        private Double valueFloat;
        private String valueString;
        private Boolean valueBoolean;

        public Builder() {}

        /**
         * Copies every field from an existing entry so one value can be changed and a new entry
         * built, leaving the source untouched.
         */
        public Builder(MobileBundleValueEntryTO source) {
            this.datatype = source.datatype;
            this.mandatory = source.mandatory;
            this.valueInt = source.valueInt;
            this.valueFloat = source.valueFloat;
            this.valueString = source.valueString;
            this.valueBoolean = source.valueBoolean;
        }

        public Builder datatype(MobileValueTypeTO datatype) {
            this.datatype = datatype;
            return this;
        }

        public Builder mandatory(Boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public Builder valueInt(Long valueInt) {
            this.valueInt = valueInt;
            return this;
        }

        public Builder valueFloat(Double valueFloat) {
            this.valueFloat = valueFloat;
            return this;
        }

        public Builder valueString(String valueString) {
            this.valueString = valueString;
            return this;
        }

        public Builder valueBoolean(Boolean valueBoolean) {
            this.valueBoolean = valueBoolean;
            return this;
        }

        @Override
        public void reset() {
            // Clears all six fields; read relies on a cleared builder to avoid carrying values
            // into the next entry it decodes.
            this.datatype = null;
            this.mandatory = null;
            this.valueInt = null;
            this.valueFloat = null;
            this.valueString = null;
            this.valueBoolean = null;
        }

        @Override
        public MobileBundleValueEntryTO build() {
            // Builds without validation: a missing datatype, a null mandatory flag, or several
            // value slots set all pass.
            return new MobileBundleValueEntryTO(this);
        }
    }
}
