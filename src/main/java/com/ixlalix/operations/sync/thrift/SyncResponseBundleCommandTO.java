/*
 * Holds one sync-response bundle command as an immutable value and converts it to and from a
 * Thrift protocol stream. Instances are made only through Builder, whose build checks that the
 * timestamp and type are set. The nested adapter reads fields into a Builder and calls build, and
 * writes the fields back in id order. Null optional fields (name, header command, file command)
 * are left out on write. Nested header and file commands go through their own ADAPTER constants.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import protocolutil.ProtocolSkipper;

public final class SyncResponseBundleCommandTO {
  public final Long bundleSyncTimestamp;
  public final SyncResponseCommandTypeTO type;
  public final String bundlename;
  public final SyncResponseBundleHeaderCommandTO bundleHeadCommand;
  public final SyncResponseBundleFileCommandTO bundleFileCommand;
  
  /**
   * Shared codec that keeps no state of its own, so one instance serves every read and write of
   * this struct.
   */
  public static final Adapter<SyncResponseBundleCommandTO, Builder> ADAPTER = new SyncResponseBundleCommandTOAdapter();
  
  /**
   * Only Builder.build calls this, after checking the two required fields, so bundleSyncTimestamp
   * and type are non-null in every instance.
   */
  private SyncResponseBundleCommandTO(Builder builder) {
    this.bundleSyncTimestamp = builder.bundleSyncTimestamp;
    this.type = builder.type;
    this.bundlename = builder.bundlename;
    this.bundleHeadCommand = builder.bundleHeadCommand;
    this.bundleFileCommand = builder.bundleFileCommand;
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (!(other instanceof SyncResponseBundleCommandTO))
      return false;
    SyncResponseBundleCommandTO o = (SyncResponseBundleCommandTO)other;
    // The timestamp and type are compared without null checks because build guarantees both are
    // set. The three optional fields match when both are null or equal by equals.
    return ((this.bundleSyncTimestamp == o.bundleSyncTimestamp) || (this.bundleSyncTimestamp.equals(o.bundleSyncTimestamp))) && ((this.type == o.type) || (this.type.equals(o.type))) && ((this.bundlename == o.bundlename) || (this.bundlename != null && this.bundlename.equals(o.bundlename))) && ((this.bundleHeadCommand == o.bundleHeadCommand) || (this.bundleHeadCommand != null && this.bundleHeadCommand.equals(o.bundleHeadCommand))) && ((this.bundleFileCommand == o.bundleFileCommand) || (this.bundleFileCommand != null && this.bundleFileCommand.equals(o.bundleFileCommand)));
  }
  
  @Override
  public int hashCode() {
    // Folds each field in turn: xor its hash into the running value, then multiply by the
    // constant, with a null optional field contributing 0. Equal structs therefore hash alike, and
    // swapping two field values usually changes the result.
    int hash = 16777619;
    hash ^= this.bundleSyncTimestamp.hashCode();
    hash *= -2128831035;
    hash ^= this.type.hashCode();
    hash *= -2128831035;
    hash ^= ((this.bundlename == null) ? 0 : this.bundlename.hashCode());
    hash *= -2128831035;
    hash ^= ((this.bundleHeadCommand == null) ? 0 : this.bundleHeadCommand.hashCode());
    hash *= -2128831035;
    hash ^= ((this.bundleFileCommand == null) ? 0 : this.bundleFileCommand.hashCode());
    hash *= -2128831035;
    return hash;
  }
  
  @Override
  public String toString() {
    return "SyncResponseBundleCommandTO{bundleSyncTimestamp=" + this.bundleSyncTimestamp + ", type=" + this.type + ", bundlename=" + this.bundlename + ", bundleHeadCommand=" + this.bundleHeadCommand + ", bundleFileCommand=" + this.bundleFileCommand + '}';
  }
  
  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }
  
  private static final class SyncResponseBundleCommandTOAdapter implements Adapter<SyncResponseBundleCommandTO, Builder> {
    @Override
    public SyncResponseBundleCommandTO read(Protocol stream) throws IOException {
      // A fresh Builder means nothing from an earlier read carries over.
      return read(stream, new Builder());
    }
    
    /**
     * Loops until the stop marker (type id 0) and dispatches on field id, expecting Thrift types
     * 10 (i64), 8 (i32), 11 (string) and 12 (struct). A known id with the wrong type is skipped,
     * as is any other id. The given builder is not reset first, so fields absent from the stream
     * keep what it already held, and build then throws IllegalStateException if the timestamp or
     * type is still unset.
     */
    @Override
    public SyncResponseBundleCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while (true) {
        FieldMetadata field = stream.readFieldBegin();
        if (field.typeId == 0)
          break; 
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 10) {
              builder.bundleSyncTimestamp(Long.valueOf(stream.readI64()));
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 2:
            if (field.typeId == 8) {
              int rawValue = stream.readI32();
              // An integer with no matching enum constant is rejected with a protocol error
              // instead of leaving type unset.
              SyncResponseCommandTypeTO value = SyncResponseCommandTypeTO.findByValue(rawValue);
              if (value == null)
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseCommandTypeTO: " + rawValue); 
              builder.type(value);
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) {
              builder.bundlename(stream.readString());
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 5:
            if (field.typeId == 12) {
              // The nested adapter consumes the sub-struct up to its own stop marker before this
              // loop reads the next field.
              builder.bundleHeadCommand(SyncResponseBundleHeaderCommandTO.ADAPTER.read(stream));
              break;
            } 
            ProtocolSkipper.skip(stream, field.typeId);
            break;
          case 6:
            if (field.typeId == 12) {
              builder.bundleFileCommand(SyncResponseBundleFileCommandTO.ADAPTER.read(stream));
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
     * The timestamp and type are written unconditionally, relying on build having made both
     * non-null. Optional fields are written only when non-null, and writeFieldStop ends the field
     * list so the reader's loop terminates.
     */
    @Override
    public void write(Protocol stream, SyncResponseBundleCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncResponseBundleCommandTO");
      stream.writeFieldBegin("bundleSyncTimestamp", 1, (byte)10);
      stream.writeI64(struct.bundleSyncTimestamp.longValue());
      stream.writeFieldEnd();
      stream.writeFieldBegin("type", 2, (byte)8);
      stream.writeI32(struct.type.value);
      stream.writeFieldEnd();
      if (struct.bundlename != null) {
        stream.writeFieldBegin("bundlename", 3, (byte)11);
        stream.writeString(struct.bundlename);
        stream.writeFieldEnd();
      } 
      if (struct.bundleHeadCommand != null) {
        stream.writeFieldBegin("bundleHeadCommand", 5, (byte)12);
        SyncResponseBundleHeaderCommandTO.ADAPTER.write(stream, struct.bundleHeadCommand);
        stream.writeFieldEnd();
      } 
      if (struct.bundleFileCommand != null) {
        stream.writeFieldBegin("bundleFileCommand", 6, (byte)12);
        SyncResponseBundleFileCommandTO.ADAPTER.write(stream, struct.bundleFileCommand);
        stream.writeFieldEnd();
      } 
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
  
  public static final class Builder implements StructBuilder<SyncResponseBundleCommandTO> {
    private Long bundleSyncTimestamp;
    
    private SyncResponseCommandTypeTO type;
    
    private String bundlename;
    
    private SyncResponseBundleHeaderCommandTO bundleHeadCommand;
    
    private SyncResponseBundleFileCommandTO bundleFileCommand;
    
    public Builder() {}
    
    /**
     * Copies every field so a struct can be altered and rebuilt; nested commands are shared by
     * reference, not copied.
     */
    public Builder(SyncResponseBundleCommandTO struct) {
      this.bundleSyncTimestamp = struct.bundleSyncTimestamp;
      this.type = struct.type;
      this.bundlename = struct.bundlename;
      this.bundleHeadCommand = struct.bundleHeadCommand;
      this.bundleFileCommand = struct.bundleFileCommand;
    }
    
    /**
     * Required setters reject null at once with NullPointerException, while build separately
     * catches a required field that was never set.
     */
    public Builder bundleSyncTimestamp(Long bundleSyncTimestamp) {
      if (bundleSyncTimestamp == null)
        throw new NullPointerException("Required field 'bundleSyncTimestamp' cannot be null"); 
      this.bundleSyncTimestamp = bundleSyncTimestamp;
      return this;
    }
    
    public Builder type(SyncResponseCommandTypeTO type) {
      if (type == null)
        throw new NullPointerException("Required field 'type' cannot be null"); 
      this.type = type;
      return this;
    }
    
    public Builder bundlename(String bundlename) {
      this.bundlename = bundlename;
      return this;
    }
    
    public Builder bundleHeadCommand(SyncResponseBundleHeaderCommandTO bundleHeadCommand) {
      this.bundleHeadCommand = bundleHeadCommand;
      return this;
    }
    
    public Builder bundleFileCommand(SyncResponseBundleFileCommandTO bundleFileCommand) {
      this.bundleFileCommand = bundleFileCommand;
      return this;
    }
    
    /**
     * For example, new Builder().bundlename("x").build() throws IllegalStateException for the
     * missing timestamp, which is checked before type.
     */
    public SyncResponseBundleCommandTO build() {
      if (this.bundleSyncTimestamp == null)
        throw new IllegalStateException("Required field 'bundleSyncTimestamp' is missing"); 
      if (this.type == null)
        throw new IllegalStateException("Required field 'type' is missing"); 
      return new SyncResponseBundleCommandTO(this);
    }
    
    /**
     * After this, build fails until the timestamp and type are set again.
     */
    public void reset() {
      this.bundleSyncTimestamp = null;
      this.type = null;
      this.bundlename = null;
      this.bundleHeadCommand = null;
      this.bundleFileCommand = null;
    }
  }
}
