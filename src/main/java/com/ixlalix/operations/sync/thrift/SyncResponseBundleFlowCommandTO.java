/*
 * Holds a bundle flow, an initial step name plus a map from step name to step command, as an
 * immutable value and converts it to and from a Thrift stream. Builder collects the fields, and
 * the constructor wraps the step map as read-only. The nested adapter reads and writes the map
 * entry by entry, delegating each step to the step command's own ADAPTER. Both fields are optional
 * and are omitted on write when null.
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
import protocolutil.ProtocolSkipper;

public final class SyncResponseBundleFlowCommandTO {
  public final String initialStep;
  
  public final Map<String, SyncResponseBundleFlowStepCommandTO> steps;
  
  public static final Adapter<SyncResponseBundleFlowCommandTO, Builder> ADAPTER = new SyncResponseBundleFlowCommandTOAdapter();
  
  private SyncResponseBundleFlowCommandTO(Builder builder) {
    this.initialStep = builder.initialStep;
    // Collections.unmodifiableMap returns a read-only view rather than a copy, so later changes to
    // the map given to Builder.steps still show through the built struct. A null map stays null
    // instead of becoming empty.
    this
      .steps = (builder.steps == null) ? null : Collections.<String, SyncResponseBundleFlowStepCommandTO>unmodifiableMap(builder.steps);
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (!(other instanceof SyncResponseBundleFlowCommandTO))
      return false;
    SyncResponseBundleFlowCommandTO o = (SyncResponseBundleFlowCommandTO)other;
    return ((this.initialStep == o.initialStep) || (this.initialStep != null && this.initialStep.equals(o.initialStep))) && ((this.steps == o.steps) || (this.steps != null && this.steps.equals(o.steps)));
  }
  
  @Override
  public int hashCode() {
    int hash = 16777619;
    hash ^= ((this.initialStep == null) ? 0 : this.initialStep.hashCode());
    hash *= -2128831035;
    // A map's hash is the sum of its entries' hashes, so it does not depend on iteration order and
    // matches for equal maps.
    hash ^= ((this.steps == null) ? 0 : this.steps.hashCode());
    hash *= -2128831035;
    return hash;
  }
  
  @Override
  public String toString() {
    return "SyncResponseBundleFlowCommandTO{initialStep=" + this.initialStep + ", steps=" + this.steps + '}';
  }
  
  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }
  
  private static final class SyncResponseBundleFlowCommandTOAdapter implements Adapter<SyncResponseBundleFlowCommandTO, Builder> {
    @Override
    public SyncResponseBundleFlowCommandTO read(Protocol stream) throws IOException {
      return read(stream, new Builder());
    }
    
    /**
     * Field 2 must have map type 13; its header size sets the HashMap's initial capacity and the
     * loop count. Each entry is a string key followed by a step struct, and a repeated key keeps
     * the last value read. Any other type or id is skipped. An empty map on the wire gives an
     * empty steps map, not null.
     */
    @Override
    public SyncResponseBundleFlowCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while (true) {
        FieldMetadata field = stream.readFieldBegin();
        if (field.typeId == 0)
          break; 
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 11) {
              builder.initialStep(stream.readString());
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 2:
            if (field.typeId == 13) {
              MapMetadata header = stream.readMapBegin();
              Map<String, SyncResponseBundleFlowStepCommandTO> steps = new HashMap<>(header.size);
              for (int i = 0; i < header.size; i++)
                steps.put(stream.readString(), SyncResponseBundleFlowStepCommandTO.ADAPTER.read(stream)); 
              stream.readMapEnd();
              builder.steps(steps);
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          default:
            ProtocolSkipper.skip(stream, field.typeId);
            break;
        } 
        stream.readFieldEnd();
      } 
      stream.readStructEnd();
      return builder.build();
    }
    
    @Override
    public void write(Protocol stream, SyncResponseBundleFlowCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncResponseBundleFlowCommandTO");
      if (struct.initialStep != null) {
        stream.writeFieldBegin("initialStep", 1, (byte)11);
        stream.writeString(struct.initialStep);
        stream.writeFieldEnd();
      } 
      if (struct.steps != null) {
        stream.writeFieldBegin("steps", 2, (byte)13);
        // Declares key type 11 (string), value type 12 (struct) and the entry count, which must
        // match the entries written next. Entries go out in the map's iteration order, not
        // necessarily the order they were read.
        stream.writeMapBegin((byte)11, (byte)12, struct.steps.size());
        for (Map.Entry<String, SyncResponseBundleFlowStepCommandTO> entry : struct.steps.entrySet()) {
          String key = entry.getKey();
          SyncResponseBundleFlowStepCommandTO value = entry.getValue();
          stream.writeString(key);
          SyncResponseBundleFlowStepCommandTO.ADAPTER.write(stream, value);
        } 
        stream.writeMapEnd();
        stream.writeFieldEnd();
      } 
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
  
  public static final class Builder implements StructBuilder<SyncResponseBundleFlowCommandTO> {
    private String initialStep;
    
    private Map<String, SyncResponseBundleFlowStepCommandTO> steps;
    
    public Builder() {}
    
    public Builder(SyncResponseBundleFlowCommandTO struct) {
      this.initialStep = struct.initialStep;
      // Shares the struct's read-only map; build then wraps it again in another read-only view.
      this.steps = struct.steps;
    }
    
    public Builder initialStep(String initialStep) {
      this.initialStep = initialStep;
      return this;
    }
    
    public Builder steps(Map<String, SyncResponseBundleFlowStepCommandTO> steps) {
      this.steps = steps;
      return this;
    }
    
    public SyncResponseBundleFlowCommandTO build() {
      return new SyncResponseBundleFlowCommandTO(this);
    }
    
    public void reset() {
      this.initialStep = null;
      this.steps = null;
    }
  }
}
