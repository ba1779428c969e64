/*
 * Holds a bundle file command, a file name and an executable flag, as an immutable value and
 * converts it to and from a Thrift stream through the nested adapter and Builder. Both fields are
 * optional: build accepts any combination, including neither, and null fields are left out on
 * write.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

public final class SyncResponseBundleFileCommandTO {
  public final String filename;
  
  public final Boolean executable;
  
  public static final Adapter<SyncResponseBundleFileCommandTO, Builder> ADAPTER = new SyncResponseBundleFileCommandTOAdapter();
  
  private SyncResponseBundleFileCommandTO(Builder builder) {
    this.filename = builder.filename;
    this.executable = builder.executable;
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (!(other instanceof SyncResponseBundleFileCommandTO))
      return false;
    SyncResponseBundleFileCommandTO o = (SyncResponseBundleFileCommandTO)other;
    // Equal when each field is null in both or equal by equals; a null flag and a false flag
    // differ.
    return ((this.filename == o.filename) || (this.filename != null && this.filename.equals(o.filename))) && ((this.executable == o.executable) || (this.executable != null && this.executable.equals(o.executable)));
  }
  
  @Override
  public int hashCode() {
    // Same fold as the other structs: xor each field's hash (0 for null), then multiply. An
    // instance with both fields null thus always gets one fixed hash.
    int hash = 16777619;
    hash ^= ((this.filename == null) ? 0 : this.filename.hashCode());
    hash *= -2128831035;
    hash ^= ((this.executable == null) ? 0 : this.executable.hashCode());
    hash *= -2128831035;
    return hash;
  }
  
  @Override
  public String toString() {
    return "SyncResponseBundleFileCommandTO{filename=" + this.filename + ", executable=" + this.executable + '}';
  }
  
  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }
  
  private static final class SyncResponseBundleFileCommandTOAdapter implements Adapter<SyncResponseBundleFileCommandTO, Builder> {
    @Override
    public SyncResponseBundleFileCommandTO read(Protocol stream) throws IOException {
      return read(stream, new Builder());
    }
    
    /**
     * Reads until the stop marker. Field 1 must be a string (type 11) and field 2 a bool (type 2),
     * otherwise the value is skipped, as are unknown ids. Because build checks nothing, an empty
     * struct on the wire yields an instance with both fields null.
     */
    @Override
    public SyncResponseBundleFileCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while (true) {
        FieldMetadata field = stream.readFieldBegin();
        if (field.typeId == 0)
          break; 
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 11) {
              builder.filename(stream.readString());
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 2:
            if (field.typeId == 2) {
              builder.executable(Boolean.valueOf(stream.readBool()));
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
    
    /**
     * Writes only non-null fields, so a null flag is absent on the wire and reads back as null
     * rather than false.
     */
    @Override
    public void write(Protocol stream, SyncResponseBundleFileCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncResponseBundleFileCommandTO");
      if (struct.filename != null) {
        stream.writeFieldBegin("filename", 1, (byte)11);
        stream.writeString(struct.filename);
        stream.writeFieldEnd();
      } 
      if (struct.executable != null) {
        stream.writeFieldBegin("executable", 2, (byte)2);
        stream.writeBool(struct.executable.booleanValue());
        stream.writeFieldEnd();
      } 
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
  
  public static final class Builder implements StructBuilder<SyncResponseBundleFileCommandTO> {
    private String filename;
    
    private Boolean executable;
    
    public Builder() {}
    
    public Builder(SyncResponseBundleFileCommandTO struct) {
      this.filename = struct.filename;
      this.executable = struct.executable;
    }
    
    public Builder filename(String filename) {
      this.filename = filename;
      return this;
    }
    
    public Builder executable(Boolean executable) {
      this.executable = executable;
      return this;
    }
    
    /**
     * No required fields, so this never fails; unset fields stay null.
     */
    public SyncResponseBundleFileCommandTO build() {
      return new SyncResponseBundleFileCommandTO(this);
    }
    
    public void reset() {
      this.filename = null;
      this.executable = null;
    }
  }
}
