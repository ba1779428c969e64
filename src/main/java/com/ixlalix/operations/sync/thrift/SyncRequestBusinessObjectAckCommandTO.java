/*
 * Holds an immutable Thrift struct with four optional fields and converts it to and from a Thrifty
 * Protocol stream. The fields are a two-level map and a three-level map of integer keys ending in
 * long values, a Boolean flag and a set of integers. Values are collected in the nested Builder,
 * whose build() passes itself to the private constructor. The adapter's read fills a Builder field
 * by field from the stream, and write emits each non-null field in field-id order 1, 2, 3, 5. A
 * null field means the field is absent on the wire, and equals, hashCode and toString treat null
 * as a value of its own.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;

public final class SyncRequestBusinessObjectAckCommandTO {
  /**
   * Shared codec with no state of its own; the instance write method delegates to it, so the wire
   * layout is defined only in the adapter below.
   */
  public static final Adapter<SyncRequestBusinessObjectAckCommandTO, Builder> ADAPTER = new SyncRequestBusinessObjectAckCommandTOAdapter();

  /**
   * Wire field 1: an i32 key mapping to an inner map of i32 to i64, for example {7={1=100,
   * 2=200}}; null when the field was not sent.
   */
  public final Map<Integer, Map<Integer, Long>> businessObjectSyncTimestampsOld;

  public final Boolean doBusinessObjectSync;

  /**
   * Wire field 3: three levels of i32 keys ending in i64 values, for example {1={2={3=100}}}.
   */
  public final Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps;

  /**
   * Wire field 5: a set of i32 values.
   */
  public final Set<Integer> syncApplications;

  /**
   * Only the outermost collection is wrapped, and unmodifiableMap and unmodifiableSet are views
   * rather than copies, so the inner maps stay mutable and later changes to the builder's own
   * collections show through this struct.
   */
  private SyncRequestBusinessObjectAckCommandTO(Builder builder) {
    this.businessObjectSyncTimestampsOld = builder.businessObjectSyncTimestampsOld == null ? null : Collections.unmodifiableMap(builder.businessObjectSyncTimestampsOld);
    this.doBusinessObjectSync = builder.doBusinessObjectSync;
    this.businessObjectSyncTimestamps = builder.businessObjectSyncTimestamps == null ? null : Collections.unmodifiableMap(builder.businessObjectSyncTimestamps);
    this.syncApplications = builder.syncApplications != null ? Collections.unmodifiableSet(builder.syncApplications) : null;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true; 
    if (obj == null)
      return false; 
    if (obj instanceof SyncRequestBusinessObjectAckCommandTO) {
      SyncRequestBusinessObjectAckCommandTO that = (SyncRequestBusinessObjectAckCommandTO)obj;
      // A field matches when both sides hold the same reference, which covers both being null, or
      // when this side's equals agrees; all four fields must match.
      if ((this.businessObjectSyncTimestampsOld == that.businessObjectSyncTimestampsOld || (this.businessObjectSyncTimestampsOld != null && this.businessObjectSyncTimestampsOld.equals(that.businessObjectSyncTimestampsOld))) && (this.doBusinessObjectSync == that.doBusinessObjectSync || (this.doBusinessObjectSync != null && this.doBusinessObjectSync.equals(that.doBusinessObjectSync))) && (this.businessObjectSyncTimestamps == that.businessObjectSyncTimestamps || (this.businessObjectSyncTimestamps != null && this.businessObjectSyncTimestamps.equals(that.businessObjectSyncTimestamps))) && (this.syncApplications == that.syncApplications || (this.syncApplications != null && this.syncApplications.equals(that.syncApplications))))
        return true; 
    } 
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field XORs in its hash (0 for null) and multiplies
    // by a constant, truncating the long product back to int. The multiply after every field makes
    // position matter, so moving a hash from one field to another changes the result, and all
    // instances whose fields are all null hash alike.
    int hashCode = 16777619;
    Map<Integer, Map<Integer, Long>> map = this.businessObjectSyncTimestampsOld;
    hashCode ^= ((map == null) ? 0 : map.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Boolean bool = this.doBusinessObjectSync;
    hashCode ^= ((bool == null) ? 0 : bool.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Map<Integer, Map<Integer, Map<Integer, Long>>> nestedMap = this.businessObjectSyncTimestamps;
    hashCode ^= ((nestedMap == null) ? 0 : nestedMap.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Set<Integer> set = this.syncApplications;
    hashCode ^= ((set != null) ? set.hashCode() : 0);
    return (int)(hashCode * -2128831035L);
  }

  @Override
  public String toString() {
    return "SyncRequestBusinessObjectAckCommandTO{businessObjectSyncTimestampsOld=" + this.businessObjectSyncTimestampsOld + ", doBusinessObjectSync=" + this.doBusinessObjectSync + ", businessObjectSyncTimestamps=" + this.businessObjectSyncTimestamps + ", syncApplications=" + this.syncApplications + '}';
  }

  /**
   * Serializes this struct onto the caller's protocol; nothing here flushes or closes it.
   */
  public void write(Protocol protoStream) throws IOException {
    ADAPTER.write(protoStream, this);
  }

  private static final class SyncRequestBusinessObjectAckCommandTOAdapter implements Adapter<SyncRequestBusinessObjectAckCommandTO, Builder> {
    @Override
    public SyncRequestBusinessObjectAckCommandTO read(Protocol protoStream) throws IOException {
      // A fresh Builder ensures that no values from an earlier read carry into the result.
      return this.read(protoStream, new Builder());
    }

    /**
     * The given builder is not reset, so any field that is missing from the stream keeps the value
     * the builder already held.
     */
    public SyncRequestBusinessObjectAckCommandTO read(Protocol protoStream, Builder builder) throws IOException {
      protoStream.readStructBegin();
      while (true) {
        FieldMetadata fieldHeader = protoStream.readFieldBegin();
        // Type id 0 is Thrift's STOP marker, which ends the struct; any other id is a field to
        // decode or skip.
        if (fieldHeader.typeId != 0) {
          switch (fieldHeader.fieldId) {
            default:
              // Unknown field ids are consumed by ProtocolSkipper, so the stream stays aligned on
              // the next field header and streams carrying extra fields still parse.
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 5:
              // 14 is Thrift's set type; a field with the right id but a different type is skipped
              // rather than misread.
              if (fieldHeader.typeId == 14) {
                SetMetadata tSet = protoStream.readSetBegin();
                // The element count from the stream becomes the initial capacity; a negative count
                // makes the HashSet constructor throw IllegalArgumentException, and duplicate
                // elements collapse into one.
                Set<Integer> set = new HashSet<>(tSet.size);
                for (int i = 0; i < tSet.size; i++) {
                  Integer element = Integer.valueOf(protoStream.readI32());
                  set.add(element);
                } 
                protoStream.readSetEnd();
                builder.syncApplications(set);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 3:
              // 13 is the map type; the three nested loops mirror the layout write produces for
              // field 3, and each level reads its own map header before its entries and its end
              // marker after them.
              if (fieldHeader.typeId == 13) {
                MapMetadata outerHeader = protoStream.readMapBegin();
                HashMap<Integer, Map<Integer, Map<Integer, Long>>> timestamps = new HashMap<>(outerHeader.size);
                for (int i = 0; i < outerHeader.size; i++) {
                  Integer key = Integer.valueOf(protoStream.readI32());
                  MapMetadata middleHeader = protoStream.readMapBegin();
                  HashMap<Integer, Map<Integer, Long>> middleMap = new HashMap<>(middleHeader.size);
                  for (int j = 0; j < middleHeader.size; j++) {
                    Integer middleKey = Integer.valueOf(protoStream.readI32());
                    MapMetadata innerHeader = protoStream.readMapBegin();
                    HashMap<Integer, Long> innerMap = new HashMap<>(innerHeader.size);
                    for (int k = 0; k < innerHeader.size; k++) {
                      Integer innerKey = Integer.valueOf(protoStream.readI32());
                      Long value = Long.valueOf(protoStream.readI64());
                      // A repeated key overwrites the earlier value, so the map can hold fewer
                      // entries than the header count.
                      innerMap.put(innerKey, value);
                    } 
                    protoStream.readMapEnd();
                    middleMap.put(middleKey, innerMap);
                  } 
                  protoStream.readMapEnd();
                  timestamps.put(key, middleMap);
                } 
                protoStream.readMapEnd();
                builder.businessObjectSyncTimestamps(timestamps);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 2:
              if (fieldHeader.typeId == 2) {
                Boolean bool = Boolean.valueOf(protoStream.readBool());
                builder.doBusinessObjectSync(bool);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 1:
              // Same shape as field 3 with one level fewer: an i32 key mapping to a map of i32 to
              // i64.
              if (fieldHeader.typeId != 13) {
                ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
                break;
              } 
              MapMetadata oldHeader = protoStream.readMapBegin();
              HashMap<Integer, Map<Integer, Long>> oldTimestamps = new HashMap<>(oldHeader.size);
              for (int j = 0; j < oldHeader.size; j++) {
                Integer key = Integer.valueOf(protoStream.readI32());
                MapMetadata innerHeader = protoStream.readMapBegin();
                HashMap<Integer, Long> innerMap = new HashMap<>(innerHeader.size);
                for (int k = 0; k < innerHeader.size; k++) {
                  Integer innerKey = Integer.valueOf(protoStream.readI32());
                  Long value = Long.valueOf(protoStream.readI64());
                  innerMap.put(innerKey, value);
                } 
                protoStream.readMapEnd();
                oldTimestamps.put(key, innerMap);
              } 
              protoStream.readMapEnd();
              builder.businessObjectSyncTimestampsOld(oldTimestamps);
              break;
          } 
          // Every case only breaks out of the switch, so readFieldEnd runs after each field,
          // whether it was decoded or skipped.
          protoStream.readFieldEnd();
          continue;
        } 
        protoStream.readStructEnd();
        return builder.build();
      } 
    }

    @Override
    public void write(Protocol protoStream, SyncRequestBusinessObjectAckCommandTO struct) throws IOException {
      protoStream.writeStructBegin("SyncRequestBusinessObjectAckCommandTO");
      // Null fields are left out entirely, so a reader sees them as absent.
      if (struct.businessObjectSyncTimestampsOld != null) {
        protoStream.writeFieldBegin("businessObjectSyncTimestampsOld", 1, (byte)13);
        // The header gives the key type 8 (i32), the value type 13 (map) and the entry count; the
        // count matches the entries written because the loop walks the same map.
        protoStream.writeMapBegin((byte)8, (byte)13, struct.businessObjectSyncTimestampsOld.size());
        for (Map.Entry<Integer, Map<Integer, Long>> entry : struct.businessObjectSyncTimestampsOld.entrySet()) {
          Integer key = entry.getKey();
          Map<Integer, Long> innerMap = entry.getValue();
          // writeI32 and writeI64 take primitives, so a null key or value at any level throws
          // NullPointerException on unboxing.
          protoStream.writeI32(key);
          protoStream.writeMapBegin((byte)8, (byte)10, innerMap.size());
          for (Map.Entry<Integer, Long> innerEntry : innerMap.entrySet()) {
            Integer innerKey = innerEntry.getKey();
            Long value = innerEntry.getValue();
            protoStream.writeI32(innerKey);
            protoStream.writeI64(value);
          } 
          protoStream.writeMapEnd();
        } 
        protoStream.writeMapEnd();
        protoStream.writeFieldEnd();
      } 
      if (struct.doBusinessObjectSync != null) {
        protoStream.writeFieldBegin("doBusinessObjectSync", 2, (byte)2);
        protoStream.writeBool(struct.doBusinessObjectSync.booleanValue());
        protoStream.writeFieldEnd();
      } 
      if (struct.businessObjectSyncTimestamps != null) {
        protoStream.writeFieldBegin("businessObjectSyncTimestamps", 3, (byte)13);
        // Outer header for field 3; each value gets its own nested map header, and inner maps
        // declare value type 10 (i64).
        protoStream.writeMapBegin((byte)8, (byte)13, struct.businessObjectSyncTimestamps.size());
        for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> entry : struct.businessObjectSyncTimestamps.entrySet()) {
          Integer key = entry.getKey();
          Map<Integer, Map<Integer, Long>> middleMap = entry.getValue();
          protoStream.writeI32(key);
          protoStream.writeMapBegin((byte)8, (byte)13, middleMap.size());
          for (Map.Entry<Integer, Map<Integer, Long>> middleEntry : middleMap.entrySet()) {
            Integer middleKey = middleEntry.getKey();
            Map<Integer, Long> innerMap = middleEntry.getValue();
            protoStream.writeI32(middleKey);
            protoStream.writeMapBegin((byte)8, (byte)10, innerMap.size());
            for (Map.Entry<Integer, Long> innerEntry : innerMap.entrySet()) {
              Integer innerKey = innerEntry.getKey();
              Long value = innerEntry.getValue();
              protoStream.writeI32(innerKey);
              protoStream.writeI64(value);
            } 
            protoStream.writeMapEnd();
          } 
          protoStream.writeMapEnd();
        } 
        protoStream.writeMapEnd();
        protoStream.writeFieldEnd();
      } 
      if (struct.syncApplications != null) {
        protoStream.writeFieldBegin("syncApplications", 5, (byte)14);
        // Element type 8 (i32), followed by the set's size.
        protoStream.writeSetBegin((byte)8, struct.syncApplications.size());
        for (Integer integer : struct.syncApplications)
          protoStream.writeI32(integer); 
        protoStream.writeSetEnd();
        protoStream.writeFieldEnd();
      } 
      // The STOP marker ends the reader's loop; without it, the reader would parse the following
      // bytes as another field header.
      protoStream.writeFieldStop();
      protoStream.writeStructEnd();
    }
  }

  /**
   * Mutable staging area with no synchronization; each setter stores the given collection by
   * reference.
   */
  public static final class Builder implements StructBuilder<SyncRequestBusinessObjectAckCommandTO> {
    private Map<Integer, Map<Integer, Long>> businessObjectSyncTimestampsOld;

    private Boolean doBusinessObjectSync;

    private Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps;

    private Set<Integer> syncApplications;

    public Builder() {}

    /**
     * Takes the source's references, which include its unmodifiable views, so a later build wraps
     * those views again.
     */
    public Builder(SyncRequestBusinessObjectAckCommandTO struct) {
      this.businessObjectSyncTimestampsOld = struct.businessObjectSyncTimestampsOld;
      this.doBusinessObjectSync = struct.doBusinessObjectSync;
      this.businessObjectSyncTimestamps = struct.businessObjectSyncTimestamps;
      this.syncApplications = struct.syncApplications;
    }

    /**
     * Sets every field to null, the same state as a new Builder, so one builder can be reused
     * across reads.
     */
    public void reset() {
      this.businessObjectSyncTimestampsOld = null;
      this.doBusinessObjectSync = null;
      this.businessObjectSyncTimestamps = null;
      this.syncApplications = null;
    }

    public Builder businessObjectSyncTimestampsOld(Map<Integer, Map<Integer, Long>> businessObjectSyncTimestampsOld) {
      this.businessObjectSyncTimestampsOld = businessObjectSyncTimestampsOld;
      return this;
    }

    public Builder doBusinessObjectSync(Boolean doBusinessObjectSync) {
      this.doBusinessObjectSync = doBusinessObjectSync;
      return this;
    }

    public Builder businessObjectSyncTimestamps(Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps) {
      this.businessObjectSyncTimestamps = businessObjectSyncTimestamps;
      return this;
    }

    public Builder syncApplications(Set<Integer> syncApplications) {
      this.syncApplications = syncApplications;
      return this;
    }

    public SyncRequestBusinessObjectAckCommandTO build() {
      return new SyncRequestBusinessObjectAckCommandTO(this);
    }
  }
}
