/*
 * Defines an immutable Thrift struct for a mobile module: its type, parent module name, priority,
 * three string-keyed maps of bundle entries, a list of business-object sync listeners and a flow
 * definition. Values are built through the mutable Builder, and the constructor wraps each
 * collection in a read-only view. The private adapter reads the struct from a Thrifty Protocol by
 * filling a Builder field by field, and it writes the struct back out. Every field may be null; a
 * null field is left out on write, and a field missing on read stays null.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.ThriftException;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.ListMetadata;

/**
 * A field set to null here means the field is absent on the wire, because the adapter writes only
 * non-null fields.
 */
public final class MobileModuleTO {
  public final MobileModuleTypeTO moduleType;

  public final String parentModulename;

  public final Short priority;

  public final Map<String, MobileBundleValueEntryTO> configurations;

  public final Map<String, MobileBundleTargetListenerTO> targetListeners;

  public final Map<String, MobileBundleTargetTriggerTO> targetTriggers;

  public final List<MobileBundleBOSyncListenerTO> syncBOListeners;

  public final SyncResponseBundleFlowCommandTO flowDefinition;

  /**
   * One shared adapter instance handles every read and write of this type; it keeps no state of
   * its own between calls.
   */
  public static final Adapter<MobileModuleTO, Builder> ADAPTER = new MobileModuleTOAdapter();

  /**
   * Collections.unmodifiableMap and unmodifiableList return views rather than copies, so changes
   * made later through the map or list given to the builder still show in this struct; a null
   * collection stays null.
   */
  private MobileModuleTO(Builder builder) {
    this.moduleType = builder.moduleType;
    this.parentModulename = builder.parentModulename;
    this.priority = builder.priority;
    this.configurations = builder.configurations == null ? null : Collections.unmodifiableMap(builder.configurations);
    this.targetListeners = builder.targetListeners == null ? null : Collections.unmodifiableMap(builder.targetListeners);
    this.targetTriggers = builder.targetTriggers == null ? null : Collections.unmodifiableMap(builder.targetTriggers);
    this.syncBOListeners = builder.syncBOListeners != null ? Collections.unmodifiableList(builder.syncBOListeners) : null;
    this.flowDefinition = builder.flowDefinition;
  }

  /**
   * Compares all eight fields in order and returns false at the first one that differs. Each check
   * treats two nulls, or the same reference, as equal and otherwise calls equals, so the boxed
   * Short priority is compared by value and not only by reference.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof MobileModuleTO)) {
      return false;
    }
    MobileModuleTO that = (MobileModuleTO) o;
    if (!(this.moduleType == that.moduleType || (this.moduleType != null && this.moduleType.equals(that.moduleType)))) {
      return false;
    }
    if (!(this.parentModulename == that.parentModulename || (this.parentModulename != null && this.parentModulename.equals(that.parentModulename)))) {
      return false;
    }
    if (!(this.priority == that.priority || (this.priority != null && this.priority.equals(that.priority)))) {
      return false;
    }
    if (!(this.configurations == that.configurations || (this.configurations != null && this.configurations.equals(that.configurations)))) {
      return false;
    }
    if (!(this.targetListeners == that.targetListeners || (this.targetListeners != null && this.targetListeners.equals(that.targetListeners)))) {
      return false;
    }
    if (!(this.targetTriggers == that.targetTriggers || (this.targetTriggers != null && this.targetTriggers.equals(that.targetTriggers)))) {
      return false;
    }
    if (!(this.syncBOListeners == that.syncBOListeners || (this.syncBOListeners != null && this.syncBOListeners.equals(that.syncBOListeners)))) {
      return false;
    }
    if (!(this.flowDefinition == that.flowDefinition || (this.flowDefinition != null && this.flowDefinition.equals(that.flowDefinition)))) {
      return false;
    }
    return true;
  }

  /**
   * Folds the hash of each field into one int, using 0 for a null field. Each step XORs in the
   * field hash and then multiplies, and the multiplication wraps at 32 bits. Field order changes
   * the result, and because it covers the same fields as equals, equal structs always give equal
   * hashes.
   */
  @Override
  public int hashCode() {
    int hash = 16777619;
    hash ^= (moduleType == null) ? 0 : moduleType.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (parentModulename == null) ? 0 : parentModulename.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (priority == null) ? 0 : priority.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (configurations == null) ? 0 : configurations.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (targetListeners == null) ? 0 : targetListeners.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (targetTriggers == null) ? 0 : targetTriggers.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (syncBOListeners == null) ? 0 : syncBOListeners.hashCode();
    hash *= 0x811C9DC5;
    hash ^= (flowDefinition == null) ? 0 : flowDefinition.hashCode();
    hash *= 0x811C9DC5;
    return hash;
  }

  @Override
  public String toString() {
    return "MobileModuleTO" + "{"
        + "moduleType="
        + this.moduleType
        + ", "
        + "parentModulename="
        + this.parentModulename
        + ", "
        + "priority="
        + this.priority
        + ", "
        + "configurations="
        + this.configurations
        + ", "
        + "targetListeners="
        + this.targetListeners
        + ", "
        + "targetTriggers="
        + this.targetTriggers
        + ", "
        + "syncBOListeners="
        + this.syncBOListeners
        + ", "
        + "flowDefinition="
        + this.flowDefinition
        + "}";
  }

  /**
   * Serializes this struct by passing it to the shared adapter, so the field ids and wire types
   * come from the adapter's write method.
   */
  public void write(Protocol oprot) throws IOException {
    ADAPTER.write(oprot, this);
  }

  /**
   * Mutable holder for the struct's fields. Each setter stores the given reference as it is,
   * accepts null and returns this so calls can be chained.
   */
  public static final class Builder implements StructBuilder<MobileModuleTO> {
    private MobileModuleTypeTO moduleType;

    private String parentModulename;

    private Short priority;

    private Map<String, MobileBundleValueEntryTO> configurations;

    private Map<String, MobileBundleTargetListenerTO> targetListeners;

    private Map<String, MobileBundleTargetTriggerTO> targetTriggers;

    private List<MobileBundleBOSyncListenerTO> syncBOListeners;

    private SyncResponseBundleFlowCommandTO flowDefinition;

    public Builder moduleType(MobileModuleTypeTO moduleType) {
      this.moduleType = moduleType;
      return this;
    }

    public Builder parentModulename(String parentModulename) {
      this.parentModulename = parentModulename;
      return this;
    }

    public Builder priority(Short priority) {
      this.priority = priority;
      return this;
    }

    public Builder configurations(Map<String, MobileBundleValueEntryTO> configurations) {
      this.configurations = configurations;
      return this;
    }

    public Builder targetListeners(Map<String, MobileBundleTargetListenerTO> targetListeners) {
      this.targetListeners = targetListeners;
      return this;
    }

    public Builder targetTriggers(Map<String, MobileBundleTargetTriggerTO> targetTriggers) {
      this.targetTriggers = targetTriggers;
      return this;
    }

    public Builder syncBOListeners(List<MobileBundleBOSyncListenerTO> syncBOListeners) {
      this.syncBOListeners = syncBOListeners;
      return this;
    }

    public Builder flowDefinition(SyncResponseBundleFlowCommandTO flowDefinition) {
      this.flowDefinition = flowDefinition;
      return this;
    }

    /**
     * Sets every field back to null so the same builder can be used for another struct. The
     * two-argument read does not call this, so a reused builder must be reset first.
     */
    public void reset() {
      this.moduleType = null;
      this.parentModulename = null;
      this.priority = null;
      this.configurations = null;
      this.targetListeners = null;
      this.targetTriggers = null;
      this.syncBOListeners = null;
      this.flowDefinition = null;
    }

    /**
     * Each call creates a new struct from the builder's current fields, and the builder can still
     * be changed afterwards.
     */
    public MobileModuleTO build() {
      return new MobileModuleTO(this);
    }

    public Builder() {
    }

    /**
     * Takes the source's field references, including its read-only collection views, so building
     * without changes gives a struct equal to the source.
     */
    public Builder(MobileModuleTO source) {
      this.moduleType = source.moduleType;
      this.parentModulename = source.parentModulename;
      this.priority = source.priority;
      this.configurations = source.configurations;
      this.targetListeners = source.targetListeners;
      this.targetTriggers = source.targetTriggers;
      this.syncBOListeners = source.syncBOListeners;
      this.flowDefinition = source.flowDefinition;
    }
  }

  private static final class MobileModuleTOAdapter implements Adapter<MobileModuleTO, Builder> {
    @Override
    public MobileModuleTO read(Protocol iprot) throws IOException {
      // Reads into a new, empty builder, so fields missing from the input stay null.
      return read(iprot, new Builder());
    }

    /**
     * Reads one field header at a time until the stop marker. For each known field id it checks
     * the wire type, reads the value into the builder and calls readFieldEnd. Fields already set
     * on a passed-in builder keep their values unless the input holds the same field id, and a
     * repeated field id in the input overwrites the earlier value.
     */
    public MobileModuleTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the Thrift stop marker, which the writer sends after its last field.
        if (field.typeId == 0) {
          break;
        }
        // The field ids are not consecutive (1, 2, 10, 20 to 23, 30), and they must match the ids
        // used in write.
        switch (field.fieldId) {
          case 1:
            // Type 8 is a Thrift I32, which carries the enum's numeric value.
            if (field.typeId == 8) {
              int enumValue = iprot.readI32();
              MobileModuleTypeTO value = MobileModuleTypeTO.findByValue(enumValue);
              // A number that findByValue does not know is treated as a protocol error and stops
              // the read. For field 1 it is not skipped.
              if (value == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileModuleTypeTO: " + enumValue);
              }
              builder.moduleType(value);
            } else {
              // A known id that arrives with a different wire type is skipped, so the field stays
              // as it was in the builder.
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 11 is a Thrift string.
            if (field.typeId == 11) {
              builder.parentModulename(iprot.readString());
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 10:
            // Type 6 is a Thrift I16, which is stored as the boxed Short priority.
            if (field.typeId == 6) {
              builder.priority(iprot.readI16());
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 20:
            // Type 13 is a Thrift map. Keys are read as strings, and each value is read as a
            // nested struct by that type's adapter.
            if (field.typeId == 13) {
              MapMetadata _map = iprot.readMapBegin();
              // The map is sized from the count in the map header. If a key repeats, put keeps the
              // last value read, so the map can end up with fewer entries than the header's count.
              Map<String, MobileBundleValueEntryTO> _map_value = new HashMap<String, MobileBundleValueEntryTO>(_map.size);
              for(int _i = 0; _i < _map.size; _i++) {
                String _key = iprot.readString();
                MobileBundleValueEntryTO _value = MobileBundleValueEntryTO.ADAPTER.read(iprot);
                _map_value.put(_key, _value);
              }
              iprot.readMapEnd();
              builder.configurations(_map_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 21:
            if (field.typeId == 13) {
              MapMetadata _map = iprot.readMapBegin();
              Map<String, MobileBundleTargetListenerTO> _map_value = new HashMap<String, MobileBundleTargetListenerTO>(_map.size);
              for(int _i = 0; _i < _map.size; _i++) {
                String _key = iprot.readString();
                MobileBundleTargetListenerTO _value = MobileBundleTargetListenerTO.ADAPTER.read(iprot);
                _map_value.put(_key, _value);
              }
              iprot.readMapEnd();
              builder.targetListeners(_map_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 22:
            if (field.typeId == 13) {
              MapMetadata _map = iprot.readMapBegin();
              Map<String, MobileBundleTargetTriggerTO> _map_value = new HashMap<String, MobileBundleTargetTriggerTO>(_map.size);
              for(int _i = 0; _i < _map.size; _i++) {
                String _key = iprot.readString();
                MobileBundleTargetTriggerTO _value = MobileBundleTargetTriggerTO.ADAPTER.read(iprot);
                _map_value.put(_key, _value);
              }
              iprot.readMapEnd();
              builder.targetTriggers(_map_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 23:
            // Type 15 is a Thrift list. Its elements are nested structs read one by one, in wire
            // order.
            if (field.typeId == 15) {
              ListMetadata _list = iprot.readListBegin();
              List<MobileBundleBOSyncListenerTO> _list_value = new ArrayList<MobileBundleBOSyncListenerTO>(_list.size);
              for(int _i = 0; _i < _list.size; _i++) {
                MobileBundleBOSyncListenerTO _value = MobileBundleBOSyncListenerTO.ADAPTER.read(iprot);
                _list_value.add(_value);
              }
              iprot.readListEnd();
              builder.syncBOListeners(_list_value);
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          case 30:
            // Type 12 is a nested Thrift struct, read by its own adapter.
            if (field.typeId == 12) {
              builder.flowDefinition(SyncResponseBundleFlowCommandTO.ADAPTER.read(iprot));
            } else {
              ProtocolSkipper.skip(iprot, field.typeId);
            }
            break;
          // Unknown field ids are skipped by their wire type, so input holding extra fields can
          // still be read.
          default:
            ProtocolSkipper.skip(iprot, field.typeId);
        }
        // Each field is closed before the next header is read, whichever branch was taken.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol oprot, MobileModuleTO struct) throws IOException {
      oprot.writeStructBegin("MobileModuleTO");
      if (struct.moduleType != null) {
        oprot.writeFieldBegin("moduleType", (short)1, (byte)8);
        // Writes the enum's numeric value, which read turns back into the constant with
        // findByValue.
        oprot.writeI32(struct.moduleType.value);
        oprot.writeFieldEnd();
      }
      if (struct.parentModulename != null) {
        oprot.writeFieldBegin("parentModulename", (short)2, (byte)11);
        oprot.writeString(struct.parentModulename);
        oprot.writeFieldEnd();
      }
      if (struct.priority != null) {
        oprot.writeFieldBegin("priority", (short)10, (byte)6);
        oprot.writeI16(struct.priority);
        oprot.writeFieldEnd();
      }
      if (struct.configurations != null) {
        oprot.writeFieldBegin("configurations", (short)20, (byte)13);
        // The map header declares string keys (11), struct values (12) and the entry count, and
        // the loop must then write exactly that many key and value pairs.
        oprot.writeMapBegin((byte)11, (byte)12, struct.configurations.size());
        for (Map.Entry<String, MobileBundleValueEntryTO> _iter9 : struct.configurations.entrySet())         {
          oprot.writeString(_iter9.getKey());
          MobileBundleValueEntryTO.ADAPTER.write(oprot, _iter9.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetListeners != null) {
        oprot.writeFieldBegin("targetListeners", (short)21, (byte)13);
        oprot.writeMapBegin((byte)11, (byte)12, struct.targetListeners.size());
        for (Map.Entry<String, MobileBundleTargetListenerTO> _iter10 : struct.targetListeners.entrySet())         {
          oprot.writeString(_iter10.getKey());
          MobileBundleTargetListenerTO.ADAPTER.write(oprot, _iter10.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetTriggers != null) {
        oprot.writeFieldBegin("targetTriggers", (short)22, (byte)13);
        oprot.writeMapBegin((byte)11, (byte)12, struct.targetTriggers.size());
        for (Map.Entry<String, MobileBundleTargetTriggerTO> _iter11 : struct.targetTriggers.entrySet())         {
          oprot.writeString(_iter11.getKey());
          MobileBundleTargetTriggerTO.ADAPTER.write(oprot, _iter11.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.syncBOListeners != null) {
        oprot.writeFieldBegin("syncBOListeners", (short)23, (byte)15);
        // The list header declares struct elements (12) and the element count taken from size().
        oprot.writeListBegin((byte)12, struct.syncBOListeners.size());
        for (MobileBundleBOSyncListenerTO _iter12 : struct.syncBOListeners)         {
          MobileBundleBOSyncListenerTO.ADAPTER.write(oprot, _iter12);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.flowDefinition != null) {
        oprot.writeFieldBegin("flowDefinition", (short)30, (byte)12);
        SyncResponseBundleFlowCommandTO.ADAPTER.write(oprot, struct.flowDefinition);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop, and it has to come before writeStructEnd.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
