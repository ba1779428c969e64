/*
 * Holds one optional map from string keys to MobileBundleValueEntryTO values and converts it to
 * and from a Thrift protocol stream. The adapter's read walks the incoming fields until the stop
 * marker. It decodes the map entry by entry through MobileBundleValueEntryTO.ADAPTER and hands it
 * to a Builder, and build wraps it in a read-only view. write emits the map only when it is
 * non-null, so a null map and an empty map stay distinct after a round trip.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

public final class MobileBundleTargetListenerTO {
    /**
     * A single stateless adapter shared by all instances; the instance write method and outside
     * readers both go through it.
     */
    public static final Adapter<MobileBundleTargetListenerTO, Builder> ADAPTER = new MobileBundleTargetListenerTOAdapter();

    public final Map<String, MobileBundleValueEntryTO> contextInputs;

    private MobileBundleTargetListenerTO(Builder builder) {
        // unmodifiableMap returns a read-only view rather than a copy, so later changes to the map
        // handed to the builder still show through; a null map stays null.
        this.contextInputs = builder.contextInputs == null ? null : Collections.unmodifiableMap(builder.contextInputs);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MobileBundleTargetListenerTO)) return false;

        MobileBundleTargetListenerTO that = (MobileBundleTargetListenerTO) other;
        // The reference check also covers the case where both maps are null; otherwise the maps
        // are compared entry by entry.
        return (this.contextInputs == that.contextInputs || (this.contextInputs != null && this.contextInputs.equals(that.contextInputs)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in the map's hash (0 when the map is null) and then
        // multiplies, with int overflow wrapping silently; a null map therefore hashes to the seed
        // times the multiplier.
        int result = 16777619;
        result ^= (this.contextInputs == null ? 0 : this.contextInputs.hashCode());
        result *= -2128831035;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MobileBundleTargetListenerTO{");
        builder.append("contextInputs=").append(this.contextInputs);
        builder.append("}");
        return builder.toString();
    }

    public void write(Protocol protoStream) throws IOException {
        ADAPTER.write(protoStream, this);
    }

    private static final class MobileBundleTargetListenerTOAdapter implements Adapter<MobileBundleTargetListenerTO, Builder> {

        @Override
        public MobileBundleTargetListenerTO read(Protocol protoStream) throws IOException {
            return read(protoStream, new Builder());
        }

        /**
         * Fills the given builder without resetting it, so a value already in it survives when
         * field 1 is absent from the stream.
         */
        public MobileBundleTargetListenerTO read(Protocol _stream, Builder builder) throws IOException {
            _stream.readStructBegin();
            while (true) {
                FieldMetadata field = _stream.readFieldBegin();
                // Type id 0 is the stop marker that writeFieldStop emits; the loop breaks before
                // readFieldEnd because the stop marker has no field end.
                if (field.typeId == 0) {
                    break;
                }

                switch (field.fieldId) {
                    case 1:
                        // Field 1 is decoded only when its type id matches the one the writer uses
                        // for the map; a field 1 of any other type is skipped and leaves
                        // contextInputs unset.
                        if (field.typeId == 13) {
                            MapMetadata headerWrap = _stream.readMapBegin();
                            // The capacity comes from the count in the map header; if a key
                            // repeats, put lets the later value replace the earlier one.
                            Map<String, MobileBundleValueEntryTO> contextInputs_remap = new HashMap<String, MobileBundleValueEntryTO>(headerWrap.size);
                            for (int contextInputs_index = 0; contextInputs_index < headerWrap.size; ++contextInputs_index) {
                                String contextInputs_key = _stream.readString();
                                MobileBundleValueEntryTO contextInputs_value = MobileBundleValueEntryTO.ADAPTER.read(_stream);
                                contextInputs_remap.put(contextInputs_key, contextInputs_value);
                            }
                            _stream.readMapEnd();
                            builder.contextInputs(contextInputs_remap);
                        } else {
                            ProtocolUtil.skip(_stream, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped rather than rejected, so data that carries
                    // extra fields still reads.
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
        public void write(Protocol _stream, MobileBundleTargetListenerTO object) throws IOException {
            _stream.writeStructBegin("MobileBundleTargetListenerTO");
            // A null map writes nothing for field 1; an empty map still writes a header with size
            // 0, which reads back as an empty map.
            if (object.contextInputs != null) {
                _stream.writeFieldBegin("contextInputs", 1, (byte) 13);
                // The key and value type codes declared in the header must match what the loop
                // below writes: a string key, then a nested struct per value.
                _stream.writeMapBegin((byte) 11, (byte) 12, object.contextInputs.size());
                for (Map.Entry<String, MobileBundleValueEntryTO> contextInputs_entry : object.contextInputs.entrySet()) {
                    _stream.writeString(contextInputs_entry.getKey());
                    MobileBundleValueEntryTO.ADAPTER.write(_stream, contextInputs_entry.getValue());
                }
                _stream.writeMapEnd();
                _stream.writeFieldEnd();
            }
            // The stop field must come after the last field, because read relies on it to end its
            // loop.
            _stream.writeFieldStop();
            _stream.writeStructEnd();
        }
    }

    public static final class Builder implements StructBuilder<MobileBundleTargetListenerTO> {
        private Map<String, MobileBundleValueEntryTO> contextInputs;

        public Builder() {}

        public Builder(MobileBundleTargetListenerTO source) {
            // Copies the reference to the source's read-only map, so a later build wraps that view
            // again.
            this.contextInputs = source.contextInputs;
        }

        public Builder contextInputs(Map<String, MobileBundleValueEntryTO> contextInputs) {
            this.contextInputs = contextInputs;
            return this;
        }

        @Override
        public void reset() {
            // Clears the map so that a reused builder does not carry it into the next read or
            // build.
            this.contextInputs = null;
        }

        @Override
        public MobileBundleTargetListenerTO build() {
            return new MobileBundleTargetListenerTO(this);
        }
    }
}
