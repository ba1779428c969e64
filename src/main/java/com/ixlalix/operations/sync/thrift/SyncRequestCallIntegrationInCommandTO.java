/*
 * Holds an immutable Thrift struct and converts it to and from a Thrifty Protocol stream. The
 * struct has three optional i32 ids, an optional name string and two optional maps from string to
 * binary ByteString. A Builder collects the values and build() hands it to the private
 * constructor. The adapter's read decodes fields by id into a Builder, and write emits each
 * non-null field in id order 1 to 6. Null marks a field absent on the wire, and equals and
 * hashCode compare and mix all six fields, null included.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncRequestCallIntegrationInCommandTO {
  public static final Adapter<SyncRequestCallIntegrationInCommandTO, Builder> ADAPTER = new SyncRequestCallIntegrationInCommandTOAdapter();

  /**
   * Wire field 1, Thrift type 8 (i32); thingid and cmdid use the same type as fields 2 and 4.
   */
  public final Integer applicationid;

  public final Integer thingid;

  /**
   * Wire field 3, Thrift type 11 (string).
   */
  public final String integrationInName;

  public final Integer cmdid;

  /**
   * Wire field 5; headers is field 6 and has the same wire shape: string keys with binary values.
   */
  public final Map<String, ByteString> parameters;

  public final Map<String, ByteString> headers;

  private SyncRequestCallIntegrationInCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.thingid = builder.thingid;
    this.integrationInName = builder.integrationInName;
    this.cmdid = builder.cmdid;
    // unmodifiableMap returns a view, so later changes to the builder's map remain visible through
    // this struct.
    this.parameters = builder.parameters == null ? null : Collections.unmodifiableMap(builder.parameters);
    this.headers = builder.headers != null ? Collections.unmodifiableMap(builder.headers) : null;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true; 
    if (obj == null)
      return false; 
    if (obj instanceof SyncRequestCallIntegrationInCommandTO) {
      SyncRequestCallIntegrationInCommandTO that = (SyncRequestCallIntegrationInCommandTO)obj;
      // Null-safe comparison of each field: identical references, which includes both being null,
      // or equals on this side; all six fields must match.
      if ((this.applicationid == that.applicationid || (this.applicationid != null && this.applicationid.equals(that.applicationid))) && (this.thingid == that.thingid || (this.thingid != null && this.thingid.equals(that.thingid))) && (this.integrationInName == that.integrationInName || (this.integrationInName != null && this.integrationInName.equals(that.integrationInName))) && (this.cmdid == that.cmdid || (this.cmdid != null && this.cmdid.equals(that.cmdid))) && (this.parameters == that.parameters || (this.parameters != null && this.parameters.equals(that.parameters))) && (this.headers == that.headers || (this.headers != null && this.headers.equals(that.headers))))
        return true; 
    } 
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order: XOR in each hash (0 for null), then multiply by a
    // constant and truncate to int. Because of the multiply, swapping applicationid and thingid
    // values, for example 1 and 2, generally changes the result.
    int hashCode = 16777619;
    Integer integer = this.applicationid;
    hashCode ^= ((integer == null) ? 0 : integer.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Integer thing = this.thingid;
    hashCode ^= ((thing == null) ? 0 : thing.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    String str = this.integrationInName;
    hashCode ^= ((str == null) ? 0 : str.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Integer command = this.cmdid;
    hashCode ^= ((command == null) ? 0 : command.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Map<String, ByteString> parameterMap = this.parameters;
    hashCode ^= ((parameterMap == null) ? 0 : parameterMap.hashCode());
    hashCode = (int)(hashCode * -2128831035L);
    Map<String, ByteString> map = this.headers;
    hashCode ^= ((map != null) ? map.hashCode() : 0);
    return (int)(hashCode * -2128831035L);
  }

  @Override
  public String toString() {
    return "SyncRequestCallIntegrationInCommandTO{applicationid=" + this.applicationid + ", thingid=" + this.thingid + ", integrationInName=" + this.integrationInName + ", cmdid=" + this.cmdid + ", parameters=" + this.parameters + ", headers=" + this.headers + '}';
  }

  public void write(Protocol protoStream) throws IOException {
    ADAPTER.write(protoStream, this);
  }

  private static final class SyncRequestCallIntegrationInCommandTOAdapter implements Adapter<SyncRequestCallIntegrationInCommandTO, Builder> {
    @Override
    public SyncRequestCallIntegrationInCommandTO read(Protocol protoStream) throws IOException {
      return this.read(protoStream, new Builder());
    }

    /**
     * Reads headers until the STOP type id 0; fields absent from the stream keep whatever the
     * passed builder already held, and a repeated field id keeps its last value.
     */
    public SyncRequestCallIntegrationInCommandTO read(Protocol protoStream, Builder builder) throws IOException {
      protoStream.readStructBegin();
      while (true) {
        FieldMetadata fieldHeader = protoStream.readFieldBegin();
        if (fieldHeader.typeId != 0) {
          // Unknown ids are skipped by ProtocolSkipper so the stream stays aligned on the next
          // header.
          switch (fieldHeader.fieldId) {
            default:
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 6:
              // 13 is the map type; a field with the right id but another type is skipped.
              if (fieldHeader.typeId == 13) {
                MapMetadata headersHeader = protoStream.readMapBegin();
                // The entry count from the stream becomes the initial capacity, and a negative
                // count makes the HashMap constructor throw IllegalArgumentException.
                Map<String, ByteString> headerMap = new HashMap<>(headersHeader.size);
                for (int n = 0; n < headersHeader.size; n++) {
                  String key = protoStream.readString();
                  ByteString value = protoStream.readBinary();
                  // A repeated key replaces the earlier value, leaving fewer entries than the
                  // header count.
                  headerMap.put(key, value);
                } 
                protoStream.readMapEnd();
                builder.headers(headerMap);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 5:
              if (fieldHeader.typeId == 13) {
                MapMetadata parametersHeader = protoStream.readMapBegin();
                Map<String, ByteString> parameterMap = new HashMap<>(parametersHeader.size);
                for (int n = 0; n < parametersHeader.size; n++) {
                  String key = protoStream.readString();
                  ByteString value = protoStream.readBinary();
                  parameterMap.put(key, value);
                } 
                protoStream.readMapEnd();
                builder.parameters(parameterMap);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 4:
              if (fieldHeader.typeId == 8) {
                Integer integer = Integer.valueOf(protoStream.readI32());
                builder.cmdid(integer);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 3:
              // 11 is Thrift's string type; binary values share that type id, as the map headers
              // in write show.
              if (fieldHeader.typeId == 11) {
                String str = protoStream.readString();
                builder.integrationInName(str);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 2:
              if (fieldHeader.typeId == 8) {
                Integer integer = Integer.valueOf(protoStream.readI32());
                builder.thingid(integer);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
            case 1:
              if (fieldHeader.typeId == 8) {
                Integer integer = Integer.valueOf(protoStream.readI32());
                builder.applicationid(integer);
                break;
              } 
              ProtocolSkipper.skip(protoStream, fieldHeader.typeId);
              break;
          } 
          // Runs for every non-STOP field, whether it was decoded or skipped, since the cases only
          // break.
          protoStream.readFieldEnd();
          continue;
        } 
        protoStream.readStructEnd();
        return builder.build();
      } 
    }

    @Override
    public void write(Protocol protoStream, SyncRequestCallIntegrationInCommandTO struct) throws IOException {
      protoStream.writeStructBegin("SyncRequestCallIntegrationInCommandTO");
      // Only non-null fields are written, so a reader sees a null field as absent.
      if (struct.applicationid != null) {
        protoStream.writeFieldBegin("applicationid", 1, (byte)8);
        protoStream.writeI32(struct.applicationid.intValue());
        protoStream.writeFieldEnd();
      } 
      if (struct.thingid != null) {
        protoStream.writeFieldBegin("thingid", 2, (byte)8);
        protoStream.writeI32(struct.thingid.intValue());
        protoStream.writeFieldEnd();
      } 
      if (struct.integrationInName != null) {
        protoStream.writeFieldBegin("integrationInName", 3, (byte)11);
        protoStream.writeString(struct.integrationInName);
        protoStream.writeFieldEnd();
      } 
      if (struct.cmdid != null) {
        protoStream.writeFieldBegin("cmdid", 4, (byte)8);
        protoStream.writeI32(struct.cmdid.intValue());
        protoStream.writeFieldEnd();
      } 
      if (struct.parameters != null) {
        protoStream.writeFieldBegin("parameters", 5, (byte)13);
        // Both key and value are declared as type 11 because Thrift encodes binary with the string
        // type; the count comes from the same map the loop walks.
        protoStream.writeMapBegin((byte)11, (byte)11, struct.parameters.size());
        for (Map.Entry<String, ByteString> entry : struct.parameters.entrySet()) {
          String str = entry.getKey();
          ByteString value = entry.getValue();
          protoStream.writeString(str);
          protoStream.writeBinary(value);
        } 
        protoStream.writeMapEnd();
        protoStream.writeFieldEnd();
      } 
      if (struct.headers != null) {
        protoStream.writeFieldBegin("headers", 6, (byte)13);
        protoStream.writeMapBegin((byte)11, (byte)11, struct.headers.size());
        for (Map.Entry<String, ByteString> entry : struct.headers.entrySet()) {
          String str = entry.getKey();
          ByteString value = entry.getValue();
          protoStream.writeString(str);
          protoStream.writeBinary(value);
        } 
        protoStream.writeMapEnd();
        protoStream.writeFieldEnd();
      } 
      // STOP ends the reader's field loop; it must come after all fields and before
      // writeStructEnd.
      protoStream.writeFieldStop();
      protoStream.writeStructEnd();
    }
  }

  /**
   * Mutable, unsynchronized staging area; setters keep references to the given maps.
   */
  public static final class Builder implements StructBuilder<SyncRequestCallIntegrationInCommandTO> {
    private Integer applicationid;

    private Integer thingid;

    private String integrationInName;

    private Integer cmdid;

    private Map<String, ByteString> parameters;

    private Map<String, ByteString> headers;

    public Builder() {}

    /**
     * Copies references, so the source's unmodifiable map views become this builder's values.
     */
    public Builder(SyncRequestCallIntegrationInCommandTO struct) {
      this.applicationid = struct.applicationid;
      this.thingid = struct.thingid;
      this.integrationInName = struct.integrationInName;
      this.cmdid = struct.cmdid;
      this.parameters = struct.parameters;
      this.headers = struct.headers;
    }

    /**
     * Sets all six fields to null, the same state as a new Builder.
     */
    public void reset() {
      this.applicationid = null;
      this.thingid = null;
      this.integrationInName = null;
      this.cmdid = null;
      this.parameters = null;
      this.headers = null;
    }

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

    public Builder parameters(Map<String, ByteString> parameters) {
      this.parameters = parameters;
      return this;
    }

    public Builder headers(Map<String, ByteString> headers) {
      this.headers = headers;
      return this;
    }

    public SyncRequestCallIntegrationInCommandTO build() {
      return new SyncRequestCallIntegrationInCommandTO(this);
    }
  }
}
