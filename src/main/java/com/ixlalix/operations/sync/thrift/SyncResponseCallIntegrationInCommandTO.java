/*
 * Holds an immutable Thrift struct of six optional fields: three i32 ids, a name string, a failure
 * flag and an exception message. The nested Builder gathers values through setters that all accept
 * null, and build does no validation. The shared ADAPTER reads and writes instances over a thrifty
 * Protocol. Reading loops over field headers until the stop type and keeps only fields whose id
 * and type both match. Writing emits each field only when non-null, so a struct with every field
 * null serialises as just the stop marker.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseCallIntegrationInCommandTO {
  /**
   * One adapter with no fields of its own, shared by all instances.
   */
  public static final Adapter<SyncResponseCallIntegrationInCommandTO, Builder> ADAPTER = new SyncResponseCallIntegrationInCommandTOAdapter();

  public final Integer applicationid;

  public final Integer thingid;

  public final String integrationInName;

  public final Integer cmdid;

  public final Boolean failedWithException;

  public final String exceptionMessage;

  /**
   * Copies the builder's six values directly; they are boxed numbers, a Boolean and strings, so
   * later builder changes do not reach the struct.
   */
  private SyncResponseCallIntegrationInCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.thingid = builder.thingid;
    this.integrationInName = builder.integrationInName;
    this.cmdid = builder.cmdid;
    this.failedWithException = builder.failedWithException;
    this.exceptionMessage = builder.exceptionMessage;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseCallIntegrationInCommandTO)) {
      return false;
    }
    SyncResponseCallIntegrationInCommandTO o = (SyncResponseCallIntegrationInCommandTO) other;
    // Every field is optional, so each comparison is null-safe: two fields match when both are
    // null or when equals holds. For example, failedWithException null on one side and false on
    // the other makes the structs unequal.
    return ((this.applicationid == o.applicationid) || (applicationid != null && applicationid.equals(o.applicationid)))
        && ((this.thingid == o.thingid) || (thingid != null && thingid.equals(o.thingid)))
        && ((this.integrationInName == o.integrationInName) || (integrationInName != null && integrationInName.equals(o.integrationInName)))
        && ((this.cmdid == o.cmdid) || (cmdid != null && cmdid.equals(o.cmdid)))
        && ((this.failedWithException == o.failedWithException) || (failedWithException != null && failedWithException.equals(o.failedWithException)))
        && ((this.exceptionMessage == o.exceptionMessage) || (exceptionMessage != null && exceptionMessage.equals(o.exceptionMessage)));
  }

  @Override
  public int hashCode() {
    // XORs each field's hash in declaration order and multiplies by the constant, letting int
    // overflow wrap. Null contributes 0, so a null id and an Integer 0 hash alike and only equals
    // tells them apart.
    int hash = 16777619;
    hash ^= (applicationid == null ? 0 : applicationid.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (thingid == null ? 0 : thingid.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (integrationInName == null ? 0 : integrationInName.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (cmdid == null ? 0 : cmdid.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (failedWithException == null ? 0 : failedWithException.hashCode());
    hash *= 0x811c9dc5;
    hash ^= (exceptionMessage == null ? 0 : exceptionMessage.hashCode());
    hash *= 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder data = new StringBuilder();
    data.append("SyncResponseCallIntegrationInCommandTO{");
    data.append("applicationid=");
    data.append(applicationid);
    data.append(", ");
    data.append("thingid=");
    data.append(thingid);
    data.append(", ");
    data.append("integrationInName=");
    data.append(integrationInName);
    data.append(", ");
    data.append("cmdid=");
    data.append(cmdid);
    data.append(", ");
    data.append("failedWithException=");
    data.append(failedWithException);
    data.append(", ");
    data.append("exceptionMessage=");
    data.append(exceptionMessage);
    data.append("}");
    return data.toString();
  }

  /**
   * Serialises this struct through the shared adapter.
   */
  public void write(Protocol msgWriter) throws IOException {
    ADAPTER.write(msgWriter, this);
  }

  public static final class Builder implements com.microsoft.thrifty.StructBuilder<SyncResponseCallIntegrationInCommandTO> {
    private Integer applicationid;

    private Integer thingid;

    private String integrationInName;

    private Integer cmdid;

    private Boolean failedWithException;

    private String exceptionMessage;

    /**
     * A fresh builder leaves failedWithException null, so it is omitted on write until set.
     */
    public Builder() {
    }

    public Builder(SyncResponseCallIntegrationInCommandTO message) {
      this.applicationid = message.applicationid;
      this.thingid = message.thingid;
      this.integrationInName = message.integrationInName;
      this.cmdid = message.cmdid;
      this.failedWithException = message.failedWithException;
      this.exceptionMessage = message.exceptionMessage;
    }

    /**
     * Optional setters take null to clear a field.
     */
    public Builder applicationid(Integer applicationid) {
      this.applicationid = applicationid;
      return this;
    }

    public Builder thingid(Integer thingid) {
      this.thingid = thingid;
      return this;
    }

    public Builder integrationInName(String integrationInName) {
      this.integrationInName = integrationInName;
      return this;
    }

    public Builder cmdid(Integer cmdid) {
      this.cmdid = cmdid;
      return this;
    }

    public Builder failedWithException(Boolean failedWithException) {
      this.failedWithException = failedWithException;
      return this;
    }

    public Builder exceptionMessage(String exceptionMessage) {
      this.exceptionMessage = exceptionMessage;
      return this;
    }

    /**
     * With no required fields, build never throws; an empty builder yields a struct whose fields
     * are all null.
     */
    public SyncResponseCallIntegrationInCommandTO build() {
      return new SyncResponseCallIntegrationInCommandTO(this);
    }

    /**
     * Clears every field back to null, matching the no-arg constructor.
     */
    public void reset() {
      this.applicationid = null;
      this.thingid = null;
      this.integrationInName = null;
      this.cmdid = null;
      this.failedWithException = null;
      this.exceptionMessage = null;
    }
  }

  private static final class SyncResponseCallIntegrationInCommandTOAdapter implements Adapter<SyncResponseCallIntegrationInCommandTO, Builder> {
    @Override
    public SyncResponseCallIntegrationInCommandTO read(Protocol msgReader) throws IOException {
      return read(msgReader, new Builder());
    }

    /**
     * Decodes into the given builder, so values already set there and absent from the stream are
     * kept. A repeated field id overwrites the earlier value, and an unknown id or a known id with
     * the wrong type is skipped, leaving that field unchanged.
     */
    public SyncResponseCallIntegrationInCommandTO read(Protocol msgReader, Builder msgBuilder) throws IOException {
      msgReader.readStructBegin();
      FieldMetadata fieldMeta;
      // a field type of 0 marks the end of the struct
      while ((fieldMeta=msgReader.readFieldBegin()).typeId != 0) {
        switch (fieldMeta.fieldId) {
          case 1: {
            // Type id 8 is the Thrift i32 type; below, 11 is string and 2 is bool.
            if (fieldMeta.typeId == 8){
              msgBuilder.applicationid(msgReader.readI32());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 2: {
            if (fieldMeta.typeId == 8){
              msgBuilder.thingid(msgReader.readI32());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 3: {
            if (fieldMeta.typeId == 11){
              msgBuilder.integrationInName(msgReader.readString());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 4: {
            if (fieldMeta.typeId == 8){
              msgBuilder.cmdid(msgReader.readI32());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 5: {
            if (fieldMeta.typeId == 2){
              msgBuilder.failedWithException(msgReader.readBool());
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(msgReader, fieldMeta.typeId);
            }
            break;
          }
          case 6: {
            if (fieldMeta.typeId == 11){
              msgBuilder.exceptionMessage(msgReader.readString());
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
      // build performs no checks, so a stream holding only the stop marker decodes to an all-null
      // struct.
      return msgBuilder.build();
    }

    @Override
    public void write(Protocol msgWriter, SyncResponseCallIntegrationInCommandTO o) throws IOException {
      msgWriter.writeStructBegin("SyncResponseCallIntegrationInCommandTO");
      // Each field is written only when non-null, with the same ids and types the reader accepts;
      // a null field is absent on the wire, and read turns it back into null.
      if (o.applicationid != null) {
        msgWriter.writeFieldBegin("applicationid",1,(byte) 8);
        msgWriter.writeI32(o.applicationid);
        msgWriter.writeFieldEnd();
      }
      if (o.thingid != null) {
        msgWriter.writeFieldBegin("thingid",2,(byte) 8);
        msgWriter.writeI32(o.thingid);
        msgWriter.writeFieldEnd();
      }
      if (o.integrationInName != null) {
        msgWriter.writeFieldBegin("integrationInName",3,(byte) 11);
        msgWriter.writeString(o.integrationInName);
        msgWriter.writeFieldEnd();
      }
      if (o.cmdid != null) {
        msgWriter.writeFieldBegin("cmdid",4,(byte) 8);
        msgWriter.writeI32(o.cmdid);
        msgWriter.writeFieldEnd();
      }
      if (o.failedWithException != null) {
        msgWriter.writeFieldBegin("failedWithException",5,(byte) 2);
        msgWriter.writeBool(o.failedWithException);
        msgWriter.writeFieldEnd();
      }
      if (o.exceptionMessage != null) {
        msgWriter.writeFieldBegin("exceptionMessage",6,(byte) 11);
        msgWriter.writeString(o.exceptionMessage);
        msgWriter.writeFieldEnd();
      }
      // The stop marker ends the field loop in read; without it, the reader would consume bytes
      // past this struct.
      msgWriter.writeFieldStop();
      msgWriter.writeStructEnd();
    }
  }
}
