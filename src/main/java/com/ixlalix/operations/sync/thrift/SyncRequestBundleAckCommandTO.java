/*
 * Defines an immutable Thrift struct for a bundle sync acknowledgement: a map from int keys to
 * long timestamps, a boolean flag and a set of int application ids. It is built through the
 * mutable Builder, whose collections the constructor wraps in read-only views. The private adapter
 * reads field ids 1 to 3 from a Thrifty Protocol into a Builder and skips anything else. On write
 * it emits only the non-null fields, followed by the stop marker. A null field means the field was
 * absent on the wire.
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

public final class SyncRequestBundleAckCommandTO {
  public final Map<Integer, Long> bundleSyncTimestamps;

  public final Boolean doBundleSync;

  public final Set<Integer> syncApplications;

  public static final Adapter<SyncRequestBundleAckCommandTO, Builder> ADAPTER = new SyncRequestBundleAckCommandTOAdapter();

  /**
   * The read-only wrappers are views and not copies, so later changes to the map or set given to
   * the builder stay visible; null collections stay null.
   */
  private SyncRequestBundleAckCommandTO(Builder builder) {
    this.bundleSyncTimestamps = builder.bundleSyncTimestamps == null ? null : Collections.unmodifiableMap(builder.bundleSyncTimestamps);
    this.doBundleSync = builder.doBundleSync;
    this.syncApplications = builder.syncApplications != null ? Collections.unmodifiableSet(builder.syncApplications) : null;
  }

  /**
   * Compares the three fields with null-safe equality, where two nulls match. Map and set equality
   * is by content, so the order of entries does not matter.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof SyncRequestBundleAckCommandTO)) {
      return false;
    }
    SyncRequestBundleAckCommandTO that = (SyncRequestBundleAckCommandTO) o;
    if (!(this.bundleSyncTimestamps == that.bundleSyncTimestamps || (this.bundleSyncTimestamps != null && this.bundleSyncTimestamps.equals(that.bundleSyncTimestamps)))) {
      return false;
    }
    if (!(this.doBundleSync == that.doBundleSync || (this.doBundleSync != null && this.doBundleSync.equals(that.doBundleSync)))) {
      return false;
    }
    if (!(this.syncApplications == that.syncApplications || (this.syncApplications != null && this.syncApplications.equals(that.syncApplications)))) {
      return false;
    }
    return true;
  }

  /**
   * Starts from a fixed seed, XORs in each field's hash (0 for null) and multiplies after each
   * field, with wrap-around at 32 bits. It uses the same fields as equals, so equal objects get
   * equal hashes.
   */
  @Override
  public int hashCode() {
    int hash = 16777619;
    hash ^= (bundleSyncTimestamps == null) ? 0 : bundleSyncTimestamps.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (doBundleSync == null) ? 0 : doBundleSync.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (syncApplications == null) ? 0 : syncApplications.hashCode();
    hash *= 0x811C9DC5;
    return hash;
  }

  @Override
  public String toString() {
    return "SyncRequestBundleAckCommandTO" + "{"
        + "bundleSyncTimestamps="
        + this.bundleSyncTimestamps
        + ", "
        + "doBundleSync="
        + this.doBundleSync
        + ", "
        + "syncApplications="
        + this.syncApplications
        + "}";
  }

  public void write(Protocol oprot) throws IOException {
    ADAPTER.write(oprot, this);
  }

  public static final class Builder implements StructBuilder<SyncRequestBundleAckCommandTO> {
    private Map<Integer, Long> bundleSyncTimestamps;

    private Boolean doBundleSync;

    private Set<Integer> syncApplications;

    public Builder bundleSyncTimestamps(Map<Integer, Long> bundleSyncTimestamps) {
      this.bundleSyncTimestamps = bundleSyncTimestamps;
      return this;
    }

    public Builder doBundleSync(Boolean doBundleSync) {
      this.doBundleSync = doBundleSync;
      return this;
    }

    public Builder syncApplications(Set<Integer> syncApplications) {
      this.syncApplications = syncApplications;
      return this;
    }

    /**
     * Clears all three fields so the builder can be reused. The two-argument read does not clear
     * it for you.
     */
    public void reset() {
      this.bundleSyncTimestamps = null;
      this.doBundleSync = null;
      this.syncApplications = null;
    }

    public SyncRequestBundleAckCommandTO build() {
      return new SyncRequestBundleAckCommandTO(this);
    }

    public Builder() {
    }

    /**
     * Copies the source's references, including its read-only views, so build() without changes
     * gives an equal struct.
     */
    public Builder(SyncRequestBundleAckCommandTO source) {
      this.bundleSyncTimestamps = source.bundleSyncTimestamps;
      this.doBundleSync = source.doBundleSync;
      this.syncApplications = source.syncApplications;
    }
  }

  private static final class SyncRequestBundleAckCommandTOAdapter implements Adapter<SyncRequestBundleAckCommandTO, Builder> {
    @Override
    public SyncRequestBundleAckCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /**
     * Loops over field headers until the type id is 0, the stop marker. A known id is read only
     * when its wire type matches and is skipped otherwise. Repeated ids overwrite earlier values,
     * and fields missing from the input keep what the builder already held.
     */
    public SyncRequestBundleAckCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 13 is a map whose keys are read as I32 and values as I64. A repeated key keeps
            // its last value, so the map may hold fewer entries than the header's count.
            if (field.typeId == 13) {
              MapMetadata _map = iprot.readMapBegin();
              Map<Integer,Long> _map_value = new HashMap<Integer,Long>(_map.size);
              for(int _i = 0; _i < _map.size; _i++) {
                int _key = iprot.readI32();
                long _value = iprot.readI64();
                _map_value.put(_key, _value);
              }
              iprot.readMapEnd();
              builder.bundleSyncTimestamps(_map_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 2 is a Thrift bool.
            if (field.typeId == 2) {
              builder.doBundleSync(iprot.readBool());
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 3:
            // Type 14 is a set of I32. Repeated values collapse into one entry, so the set may be
            // smaller than the declared count.
            if (field.typeId == 14) {
              SetMetadata _set = iprot.readSetBegin();
              Set<Integer> _set_value = new HashSet<Integer>(_set.size);
              for(int _i = 0; _i < _set.size; _i++) {
                int _value = iprot.readI32();
                _set_value.add(_value);
              }
              iprot.readSetEnd();
              builder.syncApplications(_set_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          // Unknown field ids are skipped by wire type, so input holding extra fields can still be
          // read.
          default:
            ProtocolSkipper.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol oprot, SyncRequestBundleAckCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestBundleAckCommandTO");
      if (struct.bundleSyncTimestamps != null) {
        oprot.writeFieldBegin("bundleSyncTimestamps", (short)1, (byte)13);
        // The header declares I32 keys (8) and I64 values (10). Unboxing a null key or value
        // during the loop would throw a NullPointerException.
        oprot.writeMapBegin((byte)8, (byte)10, struct.bundleSyncTimestamps.size());
        for (Map.Entry<Integer, Long> _iter19 : struct.bundleSyncTimestamps.entrySet())         {
          oprot.writeI32(_iter19.getKey());
          oprot.writeI64(_iter19.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.doBundleSync != null) {
        oprot.writeFieldBegin("doBundleSync", (short)2, (byte)2);
        oprot.writeBool(struct.doBundleSync);
        oprot.writeFieldEnd();
      }
      if (struct.syncApplications != null) {
        oprot.writeFieldBegin("syncApplications", (short)3, (byte)14);
        oprot.writeSetBegin((byte)8, struct.syncApplications.size());
        // Each element is unboxed to int, so a null element in the set throws a
        // NullPointerException partway through the write.
        for (int _iter20 : struct.syncApplications)         {
          oprot.writeI32(_iter20);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
