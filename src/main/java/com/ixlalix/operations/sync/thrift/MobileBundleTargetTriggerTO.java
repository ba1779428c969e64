/*
 * Carries a call target and bundle name, a map of output entries keyed by string, and a trigger
 * type enum, and converts them to and from a Thrift protocol stream. All four fields are optional:
 * the adapter's write omits each null one, and its read leaves each absent one unset on the
 * Builder. Map values are read and written through MobileBundleValueEntryTO.ADAPTER, and the enum
 * travels as its int value. Unknown field ids and fields whose type does not match are skipped. An
 * enum number the type does not recognise stops the read with an exception.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

public final class MobileBundleTargetTriggerTO {
    /**
     * The shared adapter that read and write go through; it holds no state, so one instance serves
     * all threads and calls.
     */
    public static final Adapter<MobileBundleTargetTriggerTO, Builder> ADAPTER = new MobileBundleTargetTriggerTOAdapter();

    public final String callTarget;

    public final String callBundle;

    public final Map<String, MobileBundleValueEntryTO> contextOutputs;

    /**
     * Sent as the enum's int value and turned back into a constant with findByValue on read.
     */
    public final MobileBundleTargetTriggerTypeTO type;

    private MobileBundleTargetTriggerTO(Builder builder) {
        this.callTarget = builder.callTarget;
        this.callBundle = builder.callBundle;
        // The map is wrapped in a read-only view of the builder's map rather than copied, so null
        // stays null and later edits to the source map are visible.
        this.contextOutputs = builder.contextOutputs == null ? null : Collections.unmodifiableMap(builder.contextOutputs);
        this.type = builder.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MobileBundleTargetTriggerTO)) return false;

        MobileBundleTargetTriggerTO that = (MobileBundleTargetTriggerTO) other;
        // All four fields must match; each comparison first checks references, which also treats
        // two nulls as equal, before calling equals.
        return (this.callTarget == that.callTarget || (this.callTarget != null && this.callTarget.equals(that.callTarget))) &&
            (this.callBundle == that.callBundle || (this.callBundle != null && this.callBundle.equals(that.callBundle))) &&
            (this.contextOutputs == that.contextOutputs || (this.contextOutputs != null && this.contextOutputs.equals(that.contextOutputs))) &&
            (this.type == that.type || (this.type != null && this.type.equals(that.type)));
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order: XOR the field's hash (0 for null) into the
        // running value, then multiply, with overflow wrapping. A null field therefore only
        // applies the multiply at its step.
        int result = 16777619;
        result ^= (this.callTarget == null ? 0 : this.callTarget.hashCode());
        result *= -2128831035;
        result ^= (this.callBundle == null ? 0 : this.callBundle.hashCode());
        result *= -2128831035;
        result ^= (this.contextOutputs == null ? 0 : this.contextOutputs.hashCode());
        result *= -2128831035;
        result ^= (this.type == null ? 0 : this.type.hashCode());
        result *= -2128831035;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MobileBundleTargetTriggerTO{");
        builder.append("callTarget=").append(this.callTarget);
        builder.append(", callBundle=").append(this.callBundle);
        builder.append(", contextOutputs=").append(this.contextOutputs);
        builder.append(", type=").append(this.type);
        builder.append("}");
        return builder.toString();
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class MobileBundleTargetTriggerTOAdapter implements Adapter<MobileBundleTargetTriggerTO, Builder> {

        @Override
        public MobileBundleTargetTriggerTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Reads into the supplied builder without clearing it; if a field id appears twice in the
         * stream, the later value overwrites the earlier one.
         */
        public MobileBundleTargetTriggerTO read(Protocol _stream, Builder builder) throws IOException {
            _stream.readStructBegin();
            while (true) {
                FieldMetadata field = _stream.readFieldBegin();
                // Type id 0 is the stop marker written by writeFieldStop; readFieldEnd is not
                // called for it.
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // Both the field id and the type id must match the writer's; a callTarget
                        // sent with another type is skipped and the field stays null.
                        if (field.typeId == 11) {
                            builder.callTarget(_stream.readString());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == 11) {
                            builder.callBundle(_stream.readString());
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == 13) {
                            MapMetadata headerWrap = _stream.readMapBegin();
                            // Pre-sizes the map from the declared entry count; entries with
                            // duplicate keys collapse to the last one read.
                            Map<String, MobileBundleValueEntryTO> contextOutputs_remap = new HashMap<String, MobileBundleValueEntryTO>(headerWrap.size);
                            for (int contextOutputs_index = 0; contextOutputs_index < headerWrap.size; ++contextOutputs_index) {
                                String contextOutputs_key = _stream.readString();
                                MobileBundleValueEntryTO contextOutputs_value = MobileBundleValueEntryTO.ADAPTER.read(_stream);
                                contextOutputs_remap.put(contextOutputs_key, contextOutputs_value);
                            }
                            _stream.readMapEnd();
                            builder.contextOutputs(contextOutputs_remap);
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    case 4:
                        // The type id the writer uses for the enum's int form; any other type
                        // under id 4 is skipped and leaves type null.
                        if (field.typeId == 8) {
                            final int enumInt = _stream.readI32();
                            final MobileBundleTargetTriggerTypeTO enum_instance = MobileBundleTargetTriggerTypeTO.findByValue(enumInt);
                            // An int that findByValue does not recognise aborts the whole read
                            // with a PROTOCOL_ERROR. This differs from unknown field ids, which
                            // are skipped, so no struct is built from that stream.
                            if (enum_instance == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileBundleTargetTriggerTypeTO: " + enumInt);
                            }
                            builder.type(enum_instance);
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    // Unrecognised field ids are consumed by ProtocolUtil.skip so the stream stays
                    // aligned for the next field.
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
        public void write(Protocol _stream, MobileBundleTargetTriggerTO object) throws IOException {
            // Fields go out in id order 1 to 4, each only when non-null, followed by the stop
            // marker that ends read's loop.
            _stream.writeStructBegin("MobileBundleTargetTriggerTO");
            if (object.callTarget != null) {
                _stream.writeFieldBegin("callTarget", 1, (byte) 11);
                _stream.writeString(object.callTarget);
                _stream.writeFieldEnd();
            }
            if (object.callBundle != null) {
                _stream.writeFieldBegin("callBundle", 2, (byte) 11);
                _stream.writeString(object.callBundle);
                _stream.writeFieldEnd();
            }
            if (object.contextOutputs != null) {
                _stream.writeFieldBegin("contextOutputs", 3, (byte) 13);
                // Declares the key and value types and the entry count up front; the count must
                // equal the number of entries the loop writes, which holds because the loop
                // iterates the same map.
                _stream.writeMapBegin((byte) 11, (byte) 12, object.contextOutputs.size());
                for (Map.Entry<String, MobileBundleValueEntryTO> contextOutputs_entry : object.contextOutputs.entrySet()) {
                    _stream.writeString(contextOutputs_entry.getKey());
                    MobileBundleValueEntryTO.ADAPTER.write(_stream, contextOutputs_entry.getValue());
                }
                _stream.writeMapEnd();
                _stream.writeFieldEnd();
            }
            if (object.type != null) {
                _stream.writeFieldBegin("type", 4, (byte) 8);
                // Writes the enum's numeric value, the same number findByValue resolves back on
                // read.
                _stream.writeI32(object.type.value);
                _stream.writeFieldEnd();
            }
            _stream.writeFieldStop();
            _stream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<MobileBundleTargetTriggerTO> {
        private String callTarget;
        private String callBundle;
        private Map<String, MobileBundleValueEntryTO> contextOutputs;
        private MobileBundleTargetTriggerTypeTO type;

        public Builder() {}

        /**
         * Copies the field values, including the reference to the source's read-only map, so the
         * builder starts as an exact copy that can then be changed field by field.
         */
        public Builder(MobileBundleTargetTriggerTO source) {
            this.callTarget = source.callTarget;
            this.callBundle = source.callBundle;
            this.contextOutputs = source.contextOutputs;
            this.type = source.type;
        }

        public Builder callTarget(String callTarget) {
            this.callTarget = callTarget;
            return this;
        }

        public Builder callBundle(String callBundle) {
            this.callBundle = callBundle;
            return this;
        }

        public Builder contextOutputs(Map<String, MobileBundleValueEntryTO> contextOutputs) {
            this.contextOutputs = contextOutputs;
            return this;
        }

        public Builder type(MobileBundleTargetTriggerTypeTO type) {
            this.type = type;
            return this;
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused; without this, read would keep
            // values from a previous struct for any field the next stream omits.
            this.callTarget = null;
            this.callBundle = null;
            this.contextOutputs = null;
            this.type = null;
        }

        @Override
        public MobileBundleTargetTriggerTO build() {
            // No validation takes place, so a struct with every field null builds without error.
            return new MobileBundleTargetTriggerTO(this);
        }
    }
}
