/*
 * Holds one immutable record of seven optional values (two string-keyed maps, a trigger struct and
 * four strings) and converts it to and from a Thrift Protocol stream. Instances are made only
 * through Builder, whose build passes the builder to the private constructor, which wraps the maps
 * as unmodifiable views. The nested adapter, reached through ADAPTER, reads fields in whatever
 * order the stream gives them into a Builder and then builds. It writes each non-null field in
 * ascending id order, followed by a stop marker. Nested MobileBundleValueEntryTO and
 * MobileBundleTargetTriggerTO values are read and written through their own ADAPTER instances on
 * the same stream.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

public final class SyncResponseBundleFlowStepCommandTO {

  /**
   * The adapter class has no fields, so this one shared instance serves every read and write,
   * including the instance method write below.
   */
  public static final Adapter<SyncResponseBundleFlowStepCommandTO, Builder> ADAPTER = new SyncResponseBundleFlowStepCommandTOAdapter();

  /**
   * Any field may be null. When read with a fresh Builder, a field missing from the stream stays
   * null, and write leaves out every null field.
   */
  public final Map<String, String> contextMappingOut;
  public final String targetPreScript;
  public final Map<String, MobileBundleValueEntryTO> targetConfigurations;
  public final MobileBundleTargetTriggerTO target;
  public final String targetPostScript;
  public final String scriptNextStep;
  public final String nextStep;

  private SyncResponseBundleFlowStepCommandTO(Builder b) {
    // unmodifiableMap wraps rather than copies, so the map handed to the builder is still shared.
    // Later changes to it show through this field, while holders of this object cannot change it
    // through the field.
    this.contextMappingOut = b.contextMappingOut == null ? null : Collections.unmodifiableMap(b.contextMappingOut);
    this.targetPreScript = b.targetPreScript;
    this.targetConfigurations = b.targetConfigurations == null ? null : Collections.unmodifiableMap(b.targetConfigurations);
    this.target = b.target;
    this.targetPostScript = b.targetPostScript;
    this.scriptNextStep = b.scriptNextStep;
    this.nextStep = b.nextStep;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBundleFlowStepCommandTO)) {
      return false;
    }
    SyncResponseBundleFlowStepCommandTO o = (SyncResponseBundleFlowStepCommandTO) other;
    // A field matches when both references are the same (including both null) or the left value is
    // non-null and equals the right one. So two instances with all fields null are equal, and a
    // null field never equals a set one.
    return (this.contextMappingOut == o.contextMappingOut || (this.contextMappingOut != null && this.contextMappingOut.equals(o.contextMappingOut)))
      && (this.targetPreScript == o.targetPreScript || (this.targetPreScript != null && this.targetPreScript.equals(o.targetPreScript)))
      && (this.targetConfigurations == o.targetConfigurations || (this.targetConfigurations != null && this.targetConfigurations.equals(o.targetConfigurations)))
      && (this.target == o.target || (this.target != null && this.target.equals(o.target)))
      && (this.targetPostScript == o.targetPostScript || (this.targetPostScript != null && this.targetPostScript.equals(o.targetPostScript)))
      && (this.scriptNextStep == o.scriptNextStep || (this.scriptNextStep != null && this.scriptNextStep.equals(o.scriptNextStep)))
      && (this.nextStep == o.nextStep || (this.nextStep != null && this.nextStep.equals(o.nextStep)))
    ;
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed; for each field in declaration order it XORs in the field's hash (0
    // for null) and multiplies by a fixed constant, letting int overflow wrap. It uses the same
    // fields as equals, so equal instances hash alike.
    int hashCode = 16777619;
    hashCode ^= (this.contextMappingOut == null ? 0 : this.contextMappingOut.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.targetPreScript == null ? 0 : this.targetPreScript.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.targetConfigurations == null ? 0 : this.targetConfigurations.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.target == null ? 0 : this.target.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.targetPostScript == null ? 0 : this.targetPostScript.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.scriptNextStep == null ? 0 : this.scriptNextStep.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.nextStep == null ? 0 : this.nextStep.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    // Maps and the nested struct are printed through their own toString, so whole script texts and
    // map contents appear in the output.
    return "SyncResponseBundleFlowStepCommandTO{"
           + "contextMappingOut=" + contextMappingOut
           + ", targetPreScript=" + targetPreScript
           + ", targetConfigurations=" + targetConfigurations
           + ", target=" + target
           + ", targetPostScript=" + targetPostScript
           + ", scriptNextStep=" + scriptNextStep
           + ", nextStep=" + nextStep
           + "}";
  }

  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  private final static class SyncResponseBundleFlowStepCommandTOAdapter implements Adapter<SyncResponseBundleFlowStepCommandTO, Builder> {

    @Override
    public SyncResponseBundleFlowStepCommandTO read(Protocol stream) throws IOException {
      // Each top-level read starts from an empty Builder, so no values carry over from earlier
      // reads.
      return read(stream, new Builder());
    }

    /**
     * Reads field headers until STOP, in any order. A field with an unknown id, or a wire type
     * other than the expected one, is skipped with ProtocolUtil.skip and leaves the builder
     * untouched. A field id that appears twice is applied twice, and the later value wins. The
     * builder is not reset here, so a reused builder keeps any value the stream does not override.
     */
    public SyncResponseBundleFlowStepCommandTO read(Protocol stream, Builder builder) throws IOException {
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
          case 10:
            if(field.typeId == TType.MAP) {
              // The header's entry count serves as both the loop bound and the HashMap initial
              // capacity. Each entry is a key string followed by a value string. Duplicate keys
              // keep the last value, so the map may end up with fewer entries than the header
              // stated.
              MapMetadata contextMappingOutMap = stream.readMapBegin();
              final Map<String, String> contextMappingOutNew = new HashMap<>(contextMappingOutMap.size);
              for(int i = 0; i < contextMappingOutMap.size; i++) {
                contextMappingOutNew.put(stream.readString(), stream.readString());
              }
              stream.readMapEnd();
              builder.contextMappingOut(contextMappingOutNew);
            } else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 11:
            if(field.typeId == TType.STRING)
            {
              final String targetPreScript = stream.readString();
              builder.targetPreScript(targetPreScript);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 12:
            if(field.typeId == TType.MAP) {
              MapMetadata targetConfigurationsMap = stream.readMapBegin();
              final Map<String, MobileBundleValueEntryTO> targetConfigurationsNew = new HashMap<>(targetConfigurationsMap.size);
              for(int i = 0; i < targetConfigurationsMap.size; i++) {
                // Each value is a whole nested struct, consumed by MobileBundleValueEntryTO's
                // adapter before the next key string is read.
                targetConfigurationsNew.put(stream.readString(), MobileBundleValueEntryTO.ADAPTER.read(stream));
              }
              stream.readMapEnd();
              builder.targetConfigurations(targetConfigurationsNew);
            } else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 13:
            if(field.typeId == TType.STRUCT)
            {
              final MobileBundleTargetTriggerTO target = MobileBundleTargetTriggerTO.ADAPTER.read(stream);
              builder.target(target);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 14:
            if(field.typeId == TType.STRING)
            {
              final String targetPostScript = stream.readString();
              builder.targetPostScript(targetPostScript);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 21:
            if(field.typeId == TType.STRING)
            {
              final String scriptNextStep = stream.readString();
              builder.scriptNextStep(scriptNextStep);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          case 22:
            if(field.typeId == TType.STRING)
            {
              final String nextStep = stream.readString();
              builder.nextStep(nextStep);
            }
            else {
              ProtocolUtil.skip(stream, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(stream, field.typeId);
        }
        // Every field, including skipped and unknown ones, is closed before the next header is
        // read.
        stream.readFieldEnd();
      }
      stream.readStructEnd();
      // This type's build has no required-field checks, so a stream holding only a STOP yields an
      // instance with all fields null.
      return builder.build();
    }

    @Override
    public void write(Protocol stream, SyncResponseBundleFlowStepCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncResponseBundleFlowStepCommandTO");
      // A null field is left out entirely, while an empty map is still written with size 0 and
      // reads back as an empty map. A round trip therefore keeps null apart from empty. Example:
      // {"a":"b"} is written as a field header (10, MAP), a map header (STRING, STRING, 1), then
      // "a" and "b".
      if(struct.contextMappingOut != null) {
        stream.writeFieldBegin( "contextMappingOut", 10, TType.MAP);
        stream.writeMapBegin(TType.STRING, TType.STRING, struct.contextMappingOut.size());
        for(Map.Entry<String, String> e : struct.contextMappingOut.entrySet()) {
          String $mapKey = e.getKey();
          String $mapVal = e.getValue();
          stream.writeString($mapKey);
          stream.writeString($mapVal);
        }
        stream.writeMapEnd();
        stream.writeFieldEnd();
      }
      if(struct.targetPreScript != null)
      {
        stream.writeFieldBegin("targetPreScript", 11, TType.STRING);
        stream.writeString(struct.targetPreScript);
        stream.writeFieldEnd();
      }
      if(struct.targetConfigurations != null) {
        stream.writeFieldBegin( "targetConfigurations", 12, TType.MAP);
        // Declares STRUCT values; each value goes through the same nested adapter that read uses,
        // so both sides agree on the layout.
        stream.writeMapBegin(TType.STRING, TType.STRUCT, struct.targetConfigurations.size());
        for(Map.Entry<String, MobileBundleValueEntryTO> e : struct.targetConfigurations.entrySet()) {
          String $mapKey = e.getKey();
          MobileBundleValueEntryTO $mapVal = e.getValue();
          stream.writeString($mapKey);
          MobileBundleValueEntryTO.ADAPTER.write(stream, $mapVal);
        }
        stream.writeMapEnd();
        stream.writeFieldEnd();
      }
      if(struct.target != null)
      {
        stream.writeFieldBegin("target", 13, TType.STRUCT);
        MobileBundleTargetTriggerTO.ADAPTER.write(stream, struct.target);
        stream.writeFieldEnd();
      }
      if(struct.targetPostScript != null)
      {
        stream.writeFieldBegin("targetPostScript", 14, TType.STRING);
        stream.writeString(struct.targetPostScript);
        stream.writeFieldEnd();
      }
      if(struct.scriptNextStep != null)
      {
        stream.writeFieldBegin("scriptNextStep", 21, TType.STRING);
        stream.writeString(struct.scriptNextStep);
        stream.writeFieldEnd();
      }
      if(struct.nextStep != null)
      {
        stream.writeFieldBegin("nextStep", 22, TType.STRING);
        stream.writeString(struct.nextStep);
        stream.writeFieldEnd();
      }
      // The stop marker is what ends the reader's loop; without it, the reader would take whatever
      // bytes follow as another field header.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }

  /**
   * A mutable collector with no synchronization. After reset, one instance can be reused across
   * reads.
   */
  public static final class Builder implements StructBuilder<SyncResponseBundleFlowStepCommandTO> {

    private Map<String, String> contextMappingOut;
    private String targetPreScript;
    private Map<String, MobileBundleValueEntryTO> targetConfigurations;
    private MobileBundleTargetTriggerTO target;
    private String targetPostScript;
    private String scriptNextStep;
    private String nextStep;

    public Builder() {
    }

    /**
     * Copies references, not contents. The maps taken from base are already its unmodifiable
     * views, and build wraps them again.
     */
    public Builder(SyncResponseBundleFlowStepCommandTO base) {
      this.contextMappingOut = base.contextMappingOut;
      this.targetPreScript = base.targetPreScript;
      this.targetConfigurations = base.targetConfigurations;
      this.target = base.target;
      this.targetPostScript = base.targetPostScript;
      this.scriptNextStep = base.scriptNextStep;
      this.nextStep = base.nextStep;
    }

    /**
     * Keeps the caller's map itself without copying it, so changing that map after build changes
     * what the built object shows.
     */
    public Builder contextMappingOut(Map<String, String> contextMappingOut) {
      this.contextMappingOut = contextMappingOut;
      return this;
    }

    public Builder targetPreScript(String targetPreScript) {
      this.targetPreScript = targetPreScript;
      return this;
    }

    public Builder targetConfigurations(Map<String, MobileBundleValueEntryTO> targetConfigurations) {
      this.targetConfigurations = targetConfigurations;
      return this;
    }

    public Builder target(MobileBundleTargetTriggerTO target) {
      this.target = target;
      return this;
    }

    public Builder targetPostScript(String targetPostScript) {
      this.targetPostScript = targetPostScript;
      return this;
    }

    public Builder scriptNextStep(String scriptNextStep) {
      this.scriptNextStep = scriptNextStep;
      return this;
    }

    public Builder nextStep(String nextStep) {
      this.nextStep = nextStep;
      return this;
    }

    /**
     * May be called more than once; each call makes a new instance that shares the same map
     * references.
     */
    public SyncResponseBundleFlowStepCommandTO build() {
      return new SyncResponseBundleFlowStepCommandTO(this);
    }

    @Override
    public void reset()
    {
      // Clears every field so a reused builder does not carry values from the previous struct into
      // the next read.
      this.contextMappingOut = null;
      this.targetPreScript = null;
      this.targetConfigurations = null;
      this.target = null;
      this.targetPostScript = null;
      this.scriptNextStep = null;
      this.nextStep = null;
    }

  }
}
