/*
 * Holds one immutable record with a required pool id and seven optional values: a command-type
 * enum, ids, a key, a timestamp and a map of per-id timestamp maps. It converts the record to and
 * from a Thrift Protocol stream. Builder collects the values; its build rejects a missing poolId
 * and passes the builder to the private constructor, so every instance has a non-null poolId. The
 * nested adapter reads fields in any order into a Builder and builds, throwing for an enum number
 * SyncResponseCommandTypeTO does not know. It writes poolId unconditionally and the other fields
 * only when non-null, in ascending id order.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

public final class SyncResponseBusinessObjectEntryCommandTO {

  public static final Adapter<SyncResponseBusinessObjectEntryCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectEntryCommandTOAdapter();

  /**
   * Never null in a built instance, because the builder setter refuses null and build throws when
   * the value is unset.
   */
  public final Integer poolId;
  public final SyncResponseCommandTypeTO type;
  public final Integer thingidEntry;
  public final Integer groupid;
  public final String key;
  public final Long timestamp;
  public final Integer thingidAck;
  /**
   * An outer map keyed by int, holding inner maps from int to long. Only the outer map is wrapped
   * as unmodifiable; each inner map keeps whatever mutability it had when given to the builder.
   */
  public final Map<Integer, Map<Integer, Long>> updateAckTimestamps;

  private SyncResponseBusinessObjectEntryCommandTO(Builder b) {
    this.poolId = b.poolId;
    this.type = b.type;
    this.thingidEntry = b.thingidEntry;
    this.groupid = b.groupid;
    this.key = b.key;
    this.timestamp = b.timestamp;
    this.thingidAck = b.thingidAck;
    this.updateAckTimestamps = b.updateAckTimestamps == null ? null : Collections.unmodifiableMap(b.updateAckTimestamps);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectEntryCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectEntryCommandTO o = (SyncResponseBusinessObjectEntryCommandTO) other;
    // poolId is compared without a null check because every built instance has one. For boxed
    // values, == catches only the same reference or two nulls. Two separately boxed Integer 1000
    // values may fail ==, and equals then matches them.
    return (this.poolId == o.poolId || this.poolId.equals(o.poolId))
      && (this.type == o.type || (this.type != null && this.type.equals(o.type)))
      && (this.thingidEntry == o.thingidEntry || (this.thingidEntry != null && this.thingidEntry.equals(o.thingidEntry)))
      && (this.groupid == o.groupid || (this.groupid != null && this.groupid.equals(o.groupid)))
      && (this.key == o.key || (this.key != null && this.key.equals(o.key)))
      && (this.timestamp == o.timestamp || (this.timestamp != null && this.timestamp.equals(o.timestamp)))
      && (this.thingidAck == o.thingidAck || (this.thingidAck != null && this.thingidAck.equals(o.thingidAck)))
      && (this.updateAckTimestamps == o.updateAckTimestamps || (this.updateAckTimestamps != null && this.updateAckTimestamps.equals(o.updateAckTimestamps)))
    ;
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // No null guard is needed here, for the same reason as in equals. The other fields follow the
    // same XOR-then-multiply fold, with null adding 0.
    hashCode ^= (this.poolId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.type == null ? 0 : this.type.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.thingidEntry == null ? 0 : this.thingidEntry.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.groupid == null ? 0 : this.groupid.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.key == null ? 0 : this.key.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.timestamp == null ? 0 : this.timestamp.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.thingidAck == null ? 0 : this.thingidAck.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.updateAckTimestamps == null ? 0 : this.updateAckTimestamps.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectEntryCommandTO{"
           + "poolId=" + poolId
           + ", type=" + type
           + ", thingidEntry=" + thingidEntry
           + ", groupid=" + groupid
           + ", key=" + key
           + ", timestamp=" + timestamp
           + ", thingidAck=" + thingidAck
           + ", updateAckTimestamps=" + updateAckTimestamps
           + "}";
  }

  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  private final static class SyncResponseBusinessObjectEntryCommandTOAdapter implements Adapter<SyncResponseBusinessObjectEntryCommandTO, Builder> {

    @Override
    public SyncResponseBusinessObjectEntryCommandTO read(Protocol stream) throws IOException {
      return read(stream, new Builder());
    }

    /**
     * Reads fields in any order until STOP. Unknown ids and mismatched wire types are skipped, and
     * a repeated field keeps its later value. The passed builder is not reset first.
     */
    public SyncResponseBusinessObjectEntryCommandTO read(Protocol stream, Builder builder) throws IOException {
      FieldMetadata field;
      stream.readStructBegin();
      while(true)
      {
        field = stream.readFieldBegin();
        if(field.typeId == TType.STOP) {
          break;
        }
        switch(field.fieldId)
        {
          case 1:
            if(field.typeId == TType.I32)
            {
              // Read as a primitive int and boxed when passed to the setter, so it can never hit
              // the setter's null check.
              final int poolId = stream.readI32();
              builder.poolId(poolId); // required
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 2:
            if(field.typeId == TType.I32)
            {
              // The wire carries the enum's int value, and findByValue maps it back. A number with
              // no matching constant aborts the whole read with PROTOCOL_ERROR, rather than being
              // skipped like an unknown field.
              final int typeValue = stream.readI32();
              final SyncResponseCommandTypeTO type = SyncResponseCommandTypeTO.findByValue(typeValue);
              if(type == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseCommandTypeTO: " + typeValue);
              }
              builder.type(type);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 3:
            if(field.typeId == TType.I32)
            {
              final int thingidEntry = stream.readI32();
              builder.thingidEntry(thingidEntry);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 4:
            if(field.typeId == TType.I32)
            {
              final int groupid = stream.readI32();
              builder.groupid(groupid);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 5:
            if(field.typeId == TType.STRING)
            {
              final String key = stream.readString();
              builder.key(key);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 6:
            if(field.typeId == TType.I64)
            {
              final long timestamp = stream.readI64();
              builder.timestamp(timestamp);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 7:
            if(field.typeId == TType.I32)
            {
              final int thingidAck = stream.readI32();
              builder.thingidAck(thingidAck);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 8:
            if(field.typeId == TType.MAP) {
              // Each outer entry is an int key followed by a complete inner map with its own
              // header and end marker. Duplicate keys at either level keep their last value.
              MapMetadata updateAckTimestampsMap = stream.readMapBegin();
              final Map<Integer, Map<Integer, Long>> updateAckTimestampsNew = new HashMap<>(updateAckTimestampsMap.size);
              for(int i = 0; i < updateAckTimestampsMap.size; i++) {
                int keyTemp = stream.readI32();
                MapMetadata valueTempMap = stream.readMapBegin();
                final Map<Integer, Long> valueTempNew = new HashMap<>(valueTempMap.size);
                for(int j = 0; j < valueTempMap.size; j++) {
                  valueTempNew.put(stream.readI32(), stream.readI64());
                }
                stream.readMapEnd();
                updateAckTimestampsNew.put(keyTemp, valueTempNew);
              }
              stream.readMapEnd();
              builder.updateAckTimestamps(updateAckTimestampsNew);
            } else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(stream, field.typeId);
        }
        stream.readFieldEnd();
      }
      stream.readStructEnd();
      // If poolId was absent, or was skipped for a non-I32 wire type, build throws
      // IllegalStateException, which is not an IOException or a ThriftException.
      return builder.build(); // checks for missing required fields
    }

    @Override
    public void write(Protocol stream, SyncResponseBusinessObjectEntryCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncResponseBusinessObjectEntryCommandTO");
      // The only field written without a null check; it relies on every built instance having a
      // poolId.
      stream.writeFieldBegin("poolId", 1, TType.I32);
      stream.writeI32(struct.poolId);
      stream.writeFieldEnd();
      if(struct.type != null)
      {
        stream.writeFieldBegin("type", 2, TType.I32);
        // The enum goes out as its value number, the same number findByValue resolves on read.
        stream.writeI32(struct.type.value);
        stream.writeFieldEnd();
      }
      if(struct.thingidEntry != null)
      {
        stream.writeFieldBegin("thingidEntry", 3, TType.I32);
        stream.writeI32(struct.thingidEntry);
        stream.writeFieldEnd();
      }
      if(struct.groupid != null)
      {
        stream.writeFieldBegin("groupid", 4, TType.I32);
        stream.writeI32(struct.groupid);
        stream.writeFieldEnd();
      }
      if(struct.key != null)
      {
        stream.writeFieldBegin("key", 5, TType.STRING);
        stream.writeString(struct.key);
        stream.writeFieldEnd();
      }
      if(struct.timestamp != null)
      {
        stream.writeFieldBegin("timestamp", 6, TType.I64);
        stream.writeI64(struct.timestamp);
        stream.writeFieldEnd();
      }
      if(struct.thingidAck != null)
      {
        stream.writeFieldBegin("thingidAck", 7, TType.I32);
        stream.writeI32(struct.thingidAck);
        stream.writeFieldEnd();
      }
      if(struct.updateAckTimestamps != null) {
        stream.writeFieldBegin( "updateAckTimestamps", 8, TType.MAP);
        // Example: {1: {2: 100}} is written as an outer header (I32, MAP, 1), then 1, an inner
        // header (I32, I64, 1), 2 and 100, the inner end and the outer end. This mirrors the
        // nested loops in read.
        stream.writeMapBegin(TType.I32, TType.MAP, struct.updateAckTimestamps.size());
        for(Map.Entry<Integer, Map<Integer, Long>> e : struct.updateAckTimestamps.entrySet()) {
          int $mapKey = e.getKey();
          Map<Integer, Long> $mapVal = e.getValue();
          stream.writeI32($mapKey);
          stream.writeMapBegin(TType.I32, TType.I64, $mapVal.size());
          for(Map.Entry<Integer, Long> f : $mapVal.entrySet()) {
            int $mapMapKey = f.getKey();
            long $mapMapVal = f.getValue();
            stream.writeI32($mapMapKey);
            stream.writeI64($mapMapVal);
          }
          stream.writeMapEnd();
        }
        stream.writeMapEnd();
        stream.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }

  /**
   * Collects values for one struct; only poolId is checked, both when it is set and at build.
   */
  public static final class Builder implements StructBuilder<SyncResponseBusinessObjectEntryCommandTO> {

    private Integer poolId;
    private SyncResponseCommandTypeTO type;
    private Integer thingidEntry;
    private Integer groupid;
    private String key;
    private Long timestamp;
    private Integer thingidAck;
    private Map<Integer, Map<Integer, Long>> updateAckTimestamps;

    public Builder() {
    }

    /**
     * Copies references: the outer map taken from base is its unmodifiable view, and the inner
     * maps stay shared with base.
     */
    public Builder(SyncResponseBusinessObjectEntryCommandTO base) {
      this.poolId = base.poolId;
      this.type = base.type;
      this.thingidEntry = base.thingidEntry;
      this.groupid = base.groupid;
      this.key = base.key;
      this.timestamp = base.timestamp;
      this.thingidAck = base.thingidAck;
      this.updateAckTimestamps = base.updateAckTimestamps;
    }

    /**
     * Refuses null at set time, so poolId can be cleared only through reset.
     */
    public Builder poolId(Integer poolId) {
      if(poolId == null) {
        throw new NullPointerException("Required field 'poolId' cannot be null");
      }
      this.poolId = poolId;
      return this;
    }

    public Builder type(SyncResponseCommandTypeTO type) {
      this.type = type;
      return this;
    }

    public Builder thingidEntry(Integer thingidEntry) {
      this.thingidEntry = thingidEntry;
      return this;
    }

    public Builder groupid(Integer groupid) {
      this.groupid = groupid;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder thingidAck(Integer thingidAck) {
      this.thingidAck = thingidAck;
      return this;
    }

    /**
     * Keeps the caller's map as is. The built object wraps only this outer map, so later changes
     * to it or to its inner maps show through.
     */
    public Builder updateAckTimestamps(Map<Integer, Map<Integer, Long>> updateAckTimestamps) {
      this.updateAckTimestamps = updateAckTimestamps;
      return this;
    }

    /**
     * Throws when poolId was never set or was cleared by reset; the other fields may stay null.
     */
    public SyncResponseBusinessObjectEntryCommandTO build() {
      if(poolId == null) {
        throw new IllegalStateException("Required field 'poolId' is missing");
      }
      return new SyncResponseBusinessObjectEntryCommandTO(this);
    }

    @Override
    public void reset()
    {
      // Clears poolId as well, so build fails after reset until poolId is set again.
      this.poolId = null;
      this.type = null;
      this.thingidEntry = null;
      this.groupid = null;
      this.key = null;
      this.timestamp = null;
      this.thingidAck = null;
      this.updateAckTimestamps = null;
    }

  }
}
