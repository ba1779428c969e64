package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import u9.a_2;

import v9.b_2;
import v9.c_2;
import v9.d_2;
import v9.e_2;
import v9.f_2;

/**
 * Immutable message for one pool's metadata, read and written through ADAPTER; poolId and poolName
 * are required, every other field may be null.
 */
public final class SyncResponseBusinessObjectPoolMetaCommandTO {
  public static final a_2<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectPoolMetaCommandTOAdapter();

  public final Integer poolId;

  public final String poolName;

  public final Map<Integer, String> newgroups;

  public final Set<Integer> delgroups;

  public final Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields;

  public final List<SyncResponseBusinessObjectIndexCommandTO> indexes;

  public final Boolean storeInMasterdataDatabase;

  private SyncResponseBusinessObjectPoolMetaCommandTO(Builder builder) {
    this.poolId = builder.poolId;
    this.poolName = builder.poolName;
    // The collections are wrapped, not copied, so later changes to the builder's own map, set or
    // list still show through this message.
    this.newgroups = builder.newgroups == null ? null : Collections.unmodifiableMap(builder.newgroups);
    this.delgroups = builder.delgroups == null ? null : Collections.unmodifiableSet(builder.delgroups);
    this.namedFields = builder.namedFields == null ? null : Collections.unmodifiableMap(builder.namedFields);
    this.indexes = builder.indexes == null ? null : Collections.unmodifiableList(builder.indexes);
    this.storeInMasterdataDatabase = builder.storeInMasterdataDatabase;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectPoolMetaCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectPoolMetaCommandTO o = (SyncResponseBusinessObjectPoolMetaCommandTO) other;
    // poolId and poolName are compared without a null check because build() refuses to create a
    // message without them.
    return ((this.poolId == o.poolId) || poolId.equals(o.poolId))
        && ((this.poolName == o.poolName) || poolName.equals(o.poolName))
        && ((this.newgroups == o.newgroups) || (newgroups != null && newgroups.equals(o.newgroups)))
        && ((this.delgroups == o.delgroups) || (delgroups != null && delgroups.equals(o.delgroups)))
        && ((this.namedFields == o.namedFields) || (namedFields != null && namedFields.equals(o.namedFields)))
        && ((this.indexes == o.indexes) || (indexes != null && indexes.equals(o.indexes)))
        && ((this.storeInMasterdataDatabase == o.storeInMasterdataDatabase) || (storeInMasterdataDatabase != null && storeInMasterdataDatabase.equals(o.storeInMasterdataDatabase)));
  }

  @Override
  public int hashCode() {
    // Each field is XORed in, then multiplied by the same constant, so swapping two field values
    // usually changes the hash; int overflow simply wraps.
    int hash = 16777619;
    // No null guard here, since build() guarantees poolId and poolName are set.
    hash ^= poolId.hashCode();
    hash *= 0x811c9dc5;
    hash ^= poolName.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (newgroups == null ? 0 : newgroups.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (delgroups == null ? 0 : delgroups.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (namedFields == null ? 0 : namedFields.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (indexes == null ? 0 : indexes.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (storeInMasterdataDatabase == null ? 0 : storeInMasterdataDatabase.hashCode());
    hash *= 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder data = new StringBuilder();
    data.append("SyncResponseBusinessObjectPoolMetaCommandTO{");
    data.append("poolId=");
    data.append(poolId);
    data.append(", ");
    data.append("poolName=");
    data.append(poolName);
    data.append(", ");
    data.append("newgroups=");
    data.append(newgroups);
    data.append(", ");
    data.append("delgroups=");
    data.append(delgroups);
    data.append(", ");
    data.append("namedFields=");
    data.append(namedFields);
    data.append(", ");
    data.append("indexes=");
    data.append(indexes);
    data.append(", ");
    data.append("storeInMasterdataDatabase=");
    data.append(storeInMasterdataDatabase);
    data.append("}");
    return data.toString();
  }

  /**
   * Same as ADAPTER.write(msgWriter, this).
   */
  public void write(e_2 msgWriter) throws IOException {
    ADAPTER.write(msgWriter, this);
  }

  /**
   * Mutable builder; it holds the caller's collections as given, and the message built from it
   * wraps them.
   */
  public static final class Builder implements u9.b_2<SyncResponseBusinessObjectPoolMetaCommandTO> {
    private Integer poolId;

    private String poolName;

    private Map<Integer, String> newgroups;

    private Set<Integer> delgroups;

    private Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields;

    private List<SyncResponseBusinessObjectIndexCommandTO> indexes;

    private Boolean storeInMasterdataDatabase;

    public Builder() {
      // A new builder starts with storeInMasterdataDatabase false, not null, so the field is
      // written unless it is explicitly set to null.
      this.storeInMasterdataDatabase = false;
    }

    /**
     * Shares the message's unmodifiable collections; replace them through the setters rather than
     * changing them in place.
     */
    public Builder(SyncResponseBusinessObjectPoolMetaCommandTO message) {
      this.poolId = message.poolId;
      this.poolName = message.poolName;
      this.newgroups = message.newgroups;
      this.delgroups = message.delgroups;
      this.namedFields = message.namedFields;
      this.indexes = message.indexes;
      this.storeInMasterdataDatabase = message.storeInMasterdataDatabase;
    }

    public Builder poolId(Integer poolId) {
      // A required field fails fast here, rather than only when build() is called.
      if (poolId == null) throw new NullPointerException("Required field 'poolId' cannot be null");
      this.poolId = poolId;
      return this;
    }

    public Builder poolName(String poolName) {
      if (poolName == null) throw new NullPointerException("Required field 'poolName' cannot be null");
      this.poolName = poolName;
      return this;
    }

    public Builder newgroups(Map<Integer, String> newgroups) {
      this.newgroups = newgroups;
      return this;
    }

    public Builder delgroups(Set<Integer> delgroups) {
      this.delgroups = delgroups;
      return this;
    }

    public Builder namedFields(Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields) {
      this.namedFields = namedFields;
      return this;
    }

    public Builder indexes(List<SyncResponseBusinessObjectIndexCommandTO> indexes) {
      this.indexes = indexes;
      return this;
    }

    public Builder storeInMasterdataDatabase(Boolean storeInMasterdataDatabase) {
      this.storeInMasterdataDatabase = storeInMasterdataDatabase;
      return this;
    }

    public SyncResponseBusinessObjectPoolMetaCommandTO build() {
      // Also catches a stream that never sent field 1 or 2, because read() ends with build().
      if (poolId == null) throw new IllegalStateException("Required field 'poolId' is missing");
      if (poolName == null) throw new IllegalStateException("Required field 'poolName' is missing");
      return new SyncResponseBusinessObjectPoolMetaCommandTO(this);
    }

    public void reset() {
      this.poolId = null;
      this.poolName = null;
      this.newgroups = null;
      this.delgroups = null;
      this.namedFields = null;
      this.indexes = null;
      // Puts the builder back in its fresh state, including the false default.
      this.storeInMasterdataDatabase = false;
    }
  }

  private static final class SyncResponseBusinessObjectPoolMetaCommandTOAdapter implements a_2<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> {
    @Override
    public SyncResponseBusinessObjectPoolMetaCommandTO read(e_2 msgReader) throws IOException {
      return read(msgReader, new Builder());
    }

    /**
     * Reads fields in any order until the stop marker; unknown ids or unexpected types are
     * skipped, so a newer or older peer can still be read.
     */
    public SyncResponseBusinessObjectPoolMetaCommandTO read(e_2 msgReader, Builder msgBuilder) throws IOException {
      msgReader.w();
      b_2 fieldMeta;
      // a field type of 0 marks the end of the struct
      while ((fieldMeta=msgReader.h()).b != 0) {
        switch (fieldMeta.c) {
          case 1: {
            // Type 8 is a 32-bit integer; any other type under this id is skipped, not treated as
            // an error.
            if (fieldMeta.b == 8){
              msgBuilder.poolId(msgReader.k());
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 2: {
            if (fieldMeta.b == 11){
              msgBuilder.poolName(msgReader.v());
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 3: {
            if (fieldMeta.b == 13){
              d_2 mapMeta = msgReader.p();
              // The declared entry count is used only as the initial capacity; a repeated key on
              // the wire keeps the last value read.
              Map<Integer, String> value = new HashMap(mapMeta.c);
              for (int i = 0; i<mapMeta.c;i++) { 
                value.put(
                msgReader.k(),

                msgReader.v());
              }
              msgReader.q();
              msgBuilder.newgroups(value);
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 4: {
            if (fieldMeta.b == 14) {
              f_2 setMeta = msgReader.r();
              // Duplicate elements on the wire collapse into one.
              Set<Integer> value = new HashSet(setMeta.b);
              for (int i = 0; i<setMeta.b;i++) { 
                value.add(
                msgReader.k());
              }
              msgReader.t();
              msgBuilder.delgroups(value);
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 5: {
            if (fieldMeta.b == 13){
              d_2 mapMeta = msgReader.p();
              Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> value = new HashMap(mapMeta.c);
              for (int i = 0; i<mapMeta.c;i++) { 
                // The key is read before the value; that order must match the write of field 5.
                value.put(
                msgReader.j(),

                SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.read(msgReader));
              }
              msgReader.q();
              msgBuilder.namedFields(value);
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 6: {
            if (fieldMeta.b == 15) {
              c_2 listMeta = msgReader.n();
              List<SyncResponseBusinessObjectIndexCommandTO> value = new ArrayList(listMeta.b);
              for (int i = 0; i<listMeta.b;i++) { 
                value.add(
                SyncResponseBusinessObjectIndexCommandTO.ADAPTER.read(msgReader));
              }
              msgReader.o();
              msgBuilder.indexes(value);
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          case 7: {
            if (fieldMeta.b == 2){
              msgBuilder.storeInMasterdataDatabase(msgReader.c());
            } else {
              x9.a_2.a(msgReader, fieldMeta.b);
            }
            break;
          }
          default: x9.a_2.a(msgReader, fieldMeta.b);
        }
        // Closes the current field; it must run for skipped fields as well, to keep the reader in
        // step.
        msgReader.i();
      }
      msgReader.x();
      return msgBuilder.build();
    }

    @Override
    public void write(e_2 msgWriter, SyncResponseBusinessObjectPoolMetaCommandTO o) throws IOException {
      msgWriter.t0("SyncResponseBusinessObjectPoolMetaCommandTO");
      msgWriter.L("poolId",1,(byte) 8);
      msgWriter.T(o.poolId);
      msgWriter.P();
      msgWriter.L("poolName",2,(byte) 11);
      msgWriter.p0(o.poolName);
      msgWriter.P();
      if (o.newgroups != null) {
        msgWriter.L("newgroups",3,(byte) 13);
        // The declared key type 8, value type 11 and the size must match the entries written
        // below, or the reader loses its place.
        msgWriter.Z((byte) 8,(byte) 11,o.newgroups.size());

        for (Map.Entry<Integer,String> entry: o.newgroups.entrySet()) {
          Integer k=entry.getKey();
          String v=entry.getValue();
          msgWriter.T(k);

          msgWriter.p0(v);
        }
        msgWriter.a0();
        msgWriter.P();
      }
      if (o.delgroups != null) {
        msgWriter.L("delgroups",4,(byte) 14);
        msgWriter.i0((byte) 8,o.delgroups.size());
        for (Integer i : o.delgroups) {
          msgWriter.T(i);
        }
        msgWriter.k0();
        msgWriter.P();
      }
      if (o.namedFields != null) {
        msgWriter.L("namedFields",5,(byte) 13);
        // Short keys (type 6) with struct values (type 12), matching how case 5 of read() decodes
        // them.
        msgWriter.Z((byte) 6,(byte) 12,o.namedFields.size());

        for (Map.Entry<Short,SyncResponseBusinessObjectNamedFieldCommandTO> entry: o.namedFields.entrySet()) {
          Short k=entry.getKey();
          SyncResponseBusinessObjectNamedFieldCommandTO v=entry.getValue();
          msgWriter.R(k);

          SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.write(msgWriter, v);
        }
        msgWriter.a0();
        msgWriter.P();
      }
      if (o.indexes != null) {
        msgWriter.L("indexes",6,(byte) 15);
        msgWriter.W((byte) 12,o.indexes.size());
        for (SyncResponseBusinessObjectIndexCommandTO i : o.indexes) {
          SyncResponseBusinessObjectIndexCommandTO.ADAPTER.write(msgWriter, i);
        }
        msgWriter.X();
        msgWriter.P();
      }
      if (o.storeInMasterdataDatabase != null) {
        msgWriter.L("storeInMasterdataDatabase",7,(byte) 2);
        msgWriter.B(o.storeInMasterdataDatabase);
        msgWriter.P();
      }
      // Writes the stop marker that ends the read loop.
      msgWriter.Q();
      msgWriter.v0();
    }
  }
}
