/*
 * Carries an error report (application id, a key, stack trace, extra text, a severity and an
 * operation) and converts it to and from a Thrift stream. The Builder collects values, build()
 * copies them into the immutable outer class, and the private adapter either reads fields into a
 * Builder or writes each non-null field. The two enum fields travel as their integer values. An
 * unknown field id is skipped, but an integer with no matching enum constant stops the read with
 * an exception.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.ThriftException;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncRequestErrorUploadCommandTO {
  /**
   * Shared codec instance with no state of its own, used by write(Protocol) and by callers that
   * decode.
   */
  public static final Adapter<SyncRequestErrorUploadCommandTO, Builder> ADAPTER = new SyncRequestErrorUploadCommandTOAdapter();

  public final Integer applicationid;

  public final String otherkey;

  public final String stacktrace;

  public final String additonal;

  public final SyncRequestErrorSeverityTO severity;

  public final MonitoringOperationsTO operation;

  private SyncRequestErrorUploadCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.otherkey = builder.otherkey;
    this.stacktrace = builder.stacktrace;
    this.additonal = builder.additonal;
    this.severity = builder.severity;
    this.operation = builder.operation;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null) {
      return false;
    }
    if(!(o instanceof SyncRequestErrorUploadCommandTO)) {
      return false;
    }
    SyncRequestErrorUploadCommandTO other = (SyncRequestErrorUploadCommandTO)o;
    // Each field matches when both sides are null or equal by equals(). The enum fields compare by
    // constant.
    return ((this.applicationid == other.applicationid) || (this.applicationid != null && this.applicationid.equals(other.applicationid))) && ((this.otherkey == other.otherkey) || (this.otherkey != null && this.otherkey.equals(other.otherkey))) && ((this.stacktrace == other.stacktrace) || (this.stacktrace != null && this.stacktrace.equals(other.stacktrace))) && ((this.additonal == other.additonal) || (this.additonal != null && this.additonal.equals(other.additonal))) && ((this.severity == other.severity) || (this.severity != null && this.severity.equals(other.severity))) && ((this.operation == other.operation) || (this.operation != null && this.operation.equals(other.operation)));
  }

  @Override
  public int hashCode() {
    // FNV-style hash over all fields
    int hash = 16777619;
    // Uses the same wrapping int hash as the other transfer objects, with 0 for null. Enum
    // hashCode is identity-based, so a message with severity or operation set can hash differently
    // between JVM runs, although equality is unaffected.
    hash = (hash ^ (applicationid == null ? 0 : applicationid.hashCode())) * (int)2166136261L;
    hash = (hash ^ (otherkey == null ? 0 : otherkey.hashCode())) * (int)2166136261L;
    hash = (hash ^ (stacktrace == null ? 0 : stacktrace.hashCode())) * (int)2166136261L;
    hash = (hash ^ (additonal == null ? 0 : additonal.hashCode())) * (int)2166136261L;
    hash = (hash ^ (severity == null ? 0 : severity.hashCode())) * (int)2166136261L;
    hash = (hash ^ (operation == null ? 0 : operation.hashCode())) * (int)2166136261L;
    return hash;
  }

  @Override
  public String toString() {
    // The full stack trace and extra text are included, so logging a message logs all of that
    // text.
    return "SyncRequestErrorUploadCommandTO{"+"applicationid="+applicationid+", "+"otherkey="+otherkey+", "+"stacktrace="+stacktrace+", "+"additonal="+additonal+", "+"severity="+severity+", "+"operation="+operation+"}";
  }

  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  public static final class Builder implements StructBuilder<SyncRequestErrorUploadCommandTO> {
    private Integer applicationid;

    private String otherkey;

    private String stacktrace;

    private String additonal;

    private SyncRequestErrorSeverityTO severity;

    private MonitoringOperationsTO operation;

    public Builder() {
    }

    /**
     * Copies every field reference from an existing message, so one field can be changed and a new
     * message built.
     */
    public Builder(SyncRequestErrorUploadCommandTO message) {
      this.applicationid = message.applicationid;
      this.otherkey = message.otherkey;
      this.stacktrace = message.stacktrace;
      this.additonal = message.additonal;
      this.severity = message.severity;
      this.operation = message.operation;
    }

    public Builder applicationid(Integer applicationid) {
      this.applicationid = applicationid;
      return this;
    }

    public Builder otherkey(String otherkey) {
      this.otherkey = otherkey;
      return this;
    }

    public Builder stacktrace(String stacktrace) {
      this.stacktrace = stacktrace;
      return this;
    }

    public Builder additonal(String additonal) {
      this.additonal = additonal;
      return this;
    }

    public Builder severity(SyncRequestErrorSeverityTO severity) {
      this.severity = severity;
      return this;
    }

    public Builder operation(MonitoringOperationsTO operation) {
      this.operation = operation;
      return this;
    }

    public SyncRequestErrorUploadCommandTO build() {
      return new SyncRequestErrorUploadCommandTO(this);
    }

    /**
     * Clears every field so a reused builder starts empty. This is needed before read(stream,
     * builder), which only sets the fields present in the stream.
     */
    public void reset() {
      applicationid = null;
      otherkey = null;
      stacktrace = null;
      additonal = null;
      severity = null;
      operation = null;
    }
  }

  private static final class SyncRequestErrorUploadCommandTOAdapter implements Adapter<SyncRequestErrorUploadCommandTO, Builder> {
    @Override
    public SyncRequestErrorUploadCommandTO read(Protocol stream) throws IOException {
      Builder builder = new Builder();
      return read(stream, builder);
    }

    /**
     * Loops over field headers until the stop marker, dispatching on field id. A mismatched type
     * or an unknown id is skipped, and a repeated id overwrites the earlier value.
     */
    public SyncRequestErrorUploadCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while(true) {
        FieldMetadata fieldHeader = stream.readFieldBegin();
        // a type id of 0 marks the end of the struct
        if(fieldHeader.typeId == 0) {
          stream.readStructEnd();
          return builder.build();
        }
        switch(fieldHeader.fieldId) {
          case 1:
          if(fieldHeader.typeId == 8) {
            builder.applicationid(stream.readI32());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 3:
          if(fieldHeader.typeId == 11) {
            builder.otherkey(stream.readString());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          // Field ids are not contiguous (1, 3, 10, 11, 20, 21). Each case must keep the same id
          // and type code that write() uses, or the value is skipped as unknown.
          case 10:
          if(fieldHeader.typeId == 11) {
            builder.stacktrace(stream.readString());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 11:
          if(fieldHeader.typeId == 11) {
            builder.additonal(stream.readString());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          // Severity arrives as an i32 (type id 8) and is mapped through findByValue. A null
          // result means no constant matches that number, and the whole read fails with a
          // PROTOCOL_ERROR whose message ends with the unmatched number k.
          case 20:
          if(fieldHeader.typeId == 8) {
            int k = stream.readI32();
            SyncRequestErrorSeverityTO v = SyncRequestErrorSeverityTO.findByValue(k);
            if(v != null) {
              builder.severity(v);
            } else {
              throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncRequestErrorSeverityTO: "+k);
            }
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          // The operation field uses the same mapping. A wire type other than i32 is skipped
          // instead, so only a well-typed but unmatched value raises the error.
          case 21:
          if(fieldHeader.typeId == 8) {
            int k = stream.readI32();
            MonitoringOperationsTO v = MonitoringOperationsTO.findByValue(k);
            if(v != null) {
              builder.operation(v);
            } else {
              throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MonitoringOperationsTO: "+k);
            }
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          default:
          // Unknown field ids are skipped, so a struct carrying extra fields still decodes.
          ProtocolSkipper.skip(stream, fieldHeader.typeId);
          break;
        }
        // readFieldEnd follows every field, read or skipped, to keep the protocol in step.
        stream.readFieldEnd();
      }
    }

    @Override
    public void write(Protocol stream, SyncRequestErrorUploadCommandTO struct) throws IOException {
      // Null fields are omitted, and the reader sees them as absent and leaves them null.
      stream.writeStructBegin("SyncRequestErrorUploadCommandTO");
      if(struct.applicationid != null) {
        stream.writeFieldBegin("applicationid", 1, (byte) 8);
        stream.writeI32(struct.applicationid);
        stream.writeFieldEnd();
      }
      if(struct.otherkey != null) {
        stream.writeFieldBegin("otherkey", 3, (byte) 11);
        stream.writeString(struct.otherkey);
        stream.writeFieldEnd();
      }
      if(struct.stacktrace != null) {
        stream.writeFieldBegin("stacktrace", 10, (byte) 11);
        stream.writeString(struct.stacktrace);
        stream.writeFieldEnd();
      }
      if(struct.additonal != null) {
        stream.writeFieldBegin("additonal", 11, (byte) 11);
        stream.writeString(struct.additonal);
        stream.writeFieldEnd();
      }
      if(struct.severity != null) {
        stream.writeFieldBegin("severity", 20, (byte) 8);
        // Enums are written as their value field. read() turns that number back into a constant
        // via findByValue, so the two must agree for a round trip.
        stream.writeI32(struct.severity.value);
        stream.writeFieldEnd();
      }
      if(struct.operation != null) {
        stream.writeFieldBegin("operation", 21, (byte) 8);
        stream.writeI32(struct.operation.value);
        stream.writeFieldEnd();
      }
      // Writes the stop marker that the reader's loop detects as type id 0.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
}
