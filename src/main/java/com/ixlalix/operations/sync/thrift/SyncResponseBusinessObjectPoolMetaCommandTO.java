/*
 * Holds an immutable Thrift struct for a pool. It has a required id and name, optional group maps
 * and sets, named-field commands keyed by short id, a list of index commands, and a flag that
 * defaults to false. The nested Builder collects values and checks the two required fields in
 * build, then hands itself to the private constructor. The shared ADAPTER streams instances to and
 * from a thrifty Protocol: reading walks field headers until the stop marker, dispatching on field
 * id and type id, and hands nested structs to the named-field and index command adapters. Writing
 * always emits the two required fields and the rest only when non-null.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;

public final class SyncResponseBusinessObjectPoolMetaCommandTO {
  /**
   * One adapter with no fields of its own, shared by every instance; write(Protocol) and all
   * decoding go through it.
   */
  public static final Adapter<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectPoolMetaCommandTOAdapter();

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
    // Collections are read-only views over the builder's own objects, not copies, so a caller
    // still holding a collection passed to the builder can change what this struct exposes.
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
    // poolId and poolName are compared without null guards because build rejects null for both;
    // the optional fields match when both sides are null or when equals holds.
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
    // Mixes fields in declaration order: each step XORs one field's hash into the running value
    // and multiplies by the constant, letting int overflow wrap. A null optional field contributes
    // 0, and swapping two fields' values changes the result.
    int hash = 16777619;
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
    // Null fields and collections print as "null" through StringBuilder.append.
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
   * Serialises this struct through the shared adapter.
   */
  public void write(Protocol msgWriter) throws IOException {
    ADAPTER.write(msgWriter, this);
  }

  /**
   * Setters return this for chaining; collections are stored by reference and only wrapped when
   * build runs.
   */
  public static final class Builder implements com.microsoft.thrifty.StructBuilder<SyncResponseBusinessObjectPoolMetaCommandTO> {
    private Integer poolId;

    private String poolName;

    private Map<Integer, String> newgroups;

    private Set<Integer> delgroups;

    private Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields;

    private List<SyncResponseBusinessObjectIndexCommandTO> indexes;

    private Boolean storeInMasterdataDatabase;

    public Builder() {
      // The flag starts false, so a struct built without calling storeInMasterdataDatabase still
      // writes field 7 as false rather than omitting it.
      this.storeInMasterdataDatabase = false;
    }

    /**
     * Copies references from an existing struct, including its read-only collection views, so a
     * struct rebuilt after changing one setter shares the untouched collections with the original.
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

    /**
     * Rejects null eagerly, unlike the optional setters, which accept null to clear a field.
     */
    public Builder poolId(Integer poolId) {
      if (poolId == null) throw new NullPointerException("Required field 'poolId' cannot be null");
      this.poolId = poolId;
      return this;
    }

    public Builder poolName(String poolName) {
      if (poolName == null) throw new NullPointerException("Required field 'poolName' cannot be null");
      this.poolName = poolName;
      return this;
    }

    /**
     * Stores the caller's map as is; later changes to that map show through the built struct.
     */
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

    /**
     * Passing null here is the only way to make write omit field 7.
     */
    public Builder storeInMasterdataDatabase(Boolean storeInMasterdataDatabase) {
      this.storeInMasterdataDatabase = storeInMasterdataDatabase;
      return this;
    }

    /**
     * Throws IllegalStateException when either required field was never set, e.g. when a decoded
     * stream lacked field 1, or carried it with a non-i32 type that was then skipped.
     */
    public SyncResponseBusinessObjectPoolMetaCommandTO build() {
      if (poolId == null) throw new IllegalStateException("Required field 'poolId' is missing");
      if (poolName == null) throw new IllegalStateException("Required field 'poolName' is missing");
      return new SyncResponseBusinessObjectPoolMetaCommandTO(this);
    }

    /**
     * Returns the builder to the no-arg constructor's state, including the false flag, so it can
     * be reused for another read.
     */
    public void reset() {
      this.poolId = null;
      this.poolName = null;
      this.newgroups = null;
      this.delgroups = null;
      this.namedFields = null;
      this.indexes = null;
      this.storeInMasterdataDatabase = false;
    }
  }

  private static final class SyncResponseBusinessObjectPoolMetaCommandTOAdapter implements Adapter<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> {
    @Override
    public SyncResponseBusinessObjectPoolMetaCommandTO read(Protocol msgReader) throws IOException {
      return read(msgReader, new Builder());
    }

    /**
     * Decodes into the given builder, so a value already set there and absent from the stream
     * survives into the result. Fields may arrive in any order, and a repeated field id overwrites
     * the earlier value. An unknown id, or a known id with an unexpected type, is skipped whole so
     * the reader stays aligned on the next header.
     */
    public SyncResponseBusinessObjectPoolMetaCommandTO read(Protocol msgReader, Builder msgBuilder) throws IOException {
      msgReader.readStructBegin();
      FieldMetadata fieldMeta;
      // a field type of 0 marks the end of the struct
      while ((fieldMeta=msgReader.readFieldBegin()).typeId != 0) {
        // Type ids checked below follow the Thrift wire types: 2 bool, 6 i16, 8 i32, 11 string, 12
        // struct, 13 map, 14 set, 15 list.
        switch (fieldMeta.fieldId) {
          case 1: {
            if (fieldMeta.typeId == 8){
              msgBuilder.poolId(msgReader.readI32());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 2: {
            if (fieldMeta.typeId == 11){
              msgBuilder.poolName(msgReader.readString());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 3: {
            if (fieldMeta.typeId == 13){
              MapMetadata mapMeta = msgReader.readMapBegin();
              // Sized from the declared entry count; a repeated key in the stream keeps its last
              // value, so the result can hold fewer than mapMeta.size entries.
              Map<Integer, String> value = new HashMap(mapMeta.size);
              for (int i = 0; i<mapMeta.size;i++) { 
                value.put(
                msgReader.readI32(),

                msgReader.readString());
              }
              msgReader.readMapEnd();
              msgBuilder.newgroups(value);
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 4: {
            if (fieldMeta.typeId == 14) {
              SetMetadata setMeta = msgReader.readSetBegin();
              // Duplicate elements collapse, e.g. a stream set of 3, 3, 5 yields {3, 5}.
              Set<Integer> value = new HashSet(setMeta.size);
              for (int i = 0; i<setMeta.size;i++) { 
                value.add(
                msgReader.readI32());
              }
              msgReader.readSetEnd();
              msgBuilder.delgroups(value);
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 5: {
            if (fieldMeta.typeId == 13){
              MapMetadata mapMeta = msgReader.readMapBegin();
              Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> value = new HashMap(mapMeta.size);
              for (int i = 0; i<mapMeta.size;i++) { 
                // Each value is a nested struct read by its own adapter right after its i16 key.
                value.put(
                msgReader.readI16(),

                SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.read(msgReader));
              }
              msgReader.readMapEnd();
              msgBuilder.namedFields(value);
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 6: {
            if (fieldMeta.typeId == 15) {
              ListMetadata listMeta = msgReader.readListBegin();
              // Element order from the stream is kept.
              List<SyncResponseBusinessObjectIndexCommandTO> value = new ArrayList(listMeta.size);
              for (int i = 0; i<listMeta.size;i++) { 
                value.add(
                SyncResponseBusinessObjectIndexCommandTO.ADAPTER.read(msgReader));
              }
              msgReader.readListEnd();
              msgBuilder.indexes(value);
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 7: {
            if (fieldMeta.typeId == 2){
              msgBuilder.storeInMasterdataDatabase(msgReader.readBool());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          default: com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
        }
        msgReader.readFieldEnd();
      }
      msgReader.readStructEnd();
      // Validation happens only here, after the whole struct has been consumed, so a missing
      // required field surfaces as IllegalStateException from build.
      return msgBuilder.build();
    }

    @Override
    public void write(Protocol msgWriter, SyncResponseBusinessObjectPoolMetaCommandTO o) throws IOException {
      msgWriter.writeStructBegin("SyncResponseBusinessObjectPoolMetaCommandTO");
      // Required fields are written unconditionally; build guarantees they are non-null.
      msgWriter.writeFieldBegin("poolId",1,(byte) 8);
      msgWriter.writeI32(o.poolId);
      msgWriter.writeFieldEnd();
      msgWriter.writeFieldBegin("poolName",2,(byte) 11);
      msgWriter.writeString(o.poolName);
      msgWriter.writeFieldEnd();
      // A null optional field is omitted entirely, which the reader sees as never set, while an
      // empty collection is still written with size 0.
      if (o.newgroups != null) {
        msgWriter.writeFieldBegin("newgroups",3,(byte) 13);
        // The header declares key type i32 (8), value type string (11) and the entry count;
        // entries follow as alternating key and value.
        msgWriter.writeMapBegin((byte) 8,(byte) 11,o.newgroups.size());

        for (Map.Entry<Integer,String> entry: o.newgroups.entrySet()) {
          Integer k=entry.getKey();
          String v=entry.getValue();
          msgWriter.writeI32(k);

          msgWriter.writeString(v);
        }
        msgWriter.writeMapEnd();
        msgWriter.writeFieldEnd();
      }
      if (o.delgroups != null) {
        msgWriter.writeFieldBegin("delgroups",4,(byte) 14);
        msgWriter.writeSetBegin((byte) 8,o.delgroups.size());
        for (Integer i : o.delgroups) {
          msgWriter.writeI32(i);
        }
        msgWriter.writeSetEnd();
        msgWriter.writeFieldEnd();
      }
      if (o.namedFields != null) {
        msgWriter.writeFieldBegin("namedFields",5,(byte) 13);
        // Key type i16 (6), value type struct (12); each value is written by its own adapter.
        msgWriter.writeMapBegin((byte) 6,(byte) 12,o.namedFields.size());

        for (Map.Entry<Short,SyncResponseBusinessObjectNamedFieldCommandTO> entry: o.namedFields.entrySet()) {
          Short k=entry.getKey();
          SyncResponseBusinessObjectNamedFieldCommandTO v=entry.getValue();
          msgWriter.writeI16(k);

          SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.write(msgWriter, v);
        }
        msgWriter.writeMapEnd();
        msgWriter.writeFieldEnd();
      }
      if (o.indexes != null) {
        msgWriter.writeFieldBegin("indexes",6,(byte) 15);
        // Element type struct (12); list order is preserved on the wire.
        msgWriter.writeListBegin((byte) 12,o.indexes.size());
        for (SyncResponseBusinessObjectIndexCommandTO i : o.indexes) {
          SyncResponseBusinessObjectIndexCommandTO.ADAPTER.write(msgWriter, i);
        }
        msgWriter.writeListEnd();
        msgWriter.writeFieldEnd();
      }
      if (o.storeInMasterdataDatabase != null) {
        msgWriter.writeFieldBegin("storeInMasterdataDatabase",7,(byte) 2);
        msgWriter.writeBool(o.storeInMasterdataDatabase);
        msgWriter.writeFieldEnd();
      }
      // The stop marker is what the reader's loop waits for; without it, read would run past the
      // struct.
      msgWriter.writeFieldStop();
      msgWriter.writeStructEnd();
    }
  }
}
