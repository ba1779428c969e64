/*
 * Holds a pair of optional long bounds for barcode scan timestamps and converts them to and from a
 * Thrift stream. A Builder gathers the two values, build() freezes them in the immutable outer
 * class, and the private adapter reads i64 fields 1 and 2 into a Builder or writes whichever are
 * non-null. Either bound may be null. Nothing here checks that the minimum is not above the
 * maximum.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncRequestMetadataUploadCommandTO {
  /**
   * Shared codec instance with no state of its own. write(Protocol) delegates to it, and callers
   * decode with ADAPTER.read(stream).
   */
  public static final Adapter<SyncRequestMetadataUploadCommandTO, Builder> ADAPTER = new SyncRequestMetadataUploadCommandTOAdapter();

  public final Long minBarcodeScanTimestamp;

  public final Long maxBarcodeScanTimestamp;

  private SyncRequestMetadataUploadCommandTO(Builder builder) {
    this.minBarcodeScanTimestamp = builder.minBarcodeScanTimestamp;
    this.maxBarcodeScanTimestamp = builder.maxBarcodeScanTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null) {
      return false;
    }
    if(!(o instanceof SyncRequestMetadataUploadCommandTO)) {
      return false;
    }
    SyncRequestMetadataUploadCommandTO other = (SyncRequestMetadataUploadCommandTO)o;
    // == on Long compares references, so it only short-cuts the case of the same object or both
    // null. Otherwise equals() decides, which compares the numeric values.
    return ((this.minBarcodeScanTimestamp == other.minBarcodeScanTimestamp) || (this.minBarcodeScanTimestamp != null && this.minBarcodeScanTimestamp.equals(other.minBarcodeScanTimestamp))) && ((this.maxBarcodeScanTimestamp == other.maxBarcodeScanTimestamp) || (this.maxBarcodeScanTimestamp != null && this.maxBarcodeScanTimestamp.equals(other.maxBarcodeScanTimestamp)));
  }

  @Override
  public int hashCode() {
    // FNV-style hash over all fields
    int hash = 16777619;
    // Long.hashCode XORs the high and low 32 bits, so 1L hashes to 1. Null contributes 0, exactly
    // as 0L does. The products wrap in int arithmetic.
    hash = (hash ^ (minBarcodeScanTimestamp == null ? 0 : minBarcodeScanTimestamp.hashCode())) * (int)2166136261L;
    hash = (hash ^ (maxBarcodeScanTimestamp == null ? 0 : maxBarcodeScanTimestamp.hashCode())) * (int)2166136261L;
    return hash;
  }

  @Override
  public String toString() {
    return "SyncRequestMetadataUploadCommandTO{"+"minBarcodeScanTimestamp="+minBarcodeScanTimestamp+", "+"maxBarcodeScanTimestamp="+maxBarcodeScanTimestamp+"}";
  }

  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  public static final class Builder implements StructBuilder<SyncRequestMetadataUploadCommandTO> {
    private Long minBarcodeScanTimestamp;

    private Long maxBarcodeScanTimestamp;

    public Builder() {
    }

    /**
     * Copies both bounds from an existing message so one can be changed and a new message built.
     */
    public Builder(SyncRequestMetadataUploadCommandTO message) {
      this.minBarcodeScanTimestamp = message.minBarcodeScanTimestamp;
      this.maxBarcodeScanTimestamp = message.maxBarcodeScanTimestamp;
    }

    /**
     * Passing null clears the bound, and write() then omits it.
     */
    public Builder minBarcodeScanTimestamp(Long minBarcodeScanTimestamp) {
      this.minBarcodeScanTimestamp = minBarcodeScanTimestamp;
      return this;
    }

    public Builder maxBarcodeScanTimestamp(Long maxBarcodeScanTimestamp) {
      this.maxBarcodeScanTimestamp = maxBarcodeScanTimestamp;
      return this;
    }

    public SyncRequestMetadataUploadCommandTO build() {
      return new SyncRequestMetadataUploadCommandTO(this);
    }

    /**
     * Clears both bounds so a reused builder starts empty. This is needed before read(stream,
     * builder), which only sets the fields present in the stream.
     */
    public void reset() {
      minBarcodeScanTimestamp = null;
      maxBarcodeScanTimestamp = null;
    }
  }

  private static final class SyncRequestMetadataUploadCommandTOAdapter implements Adapter<SyncRequestMetadataUploadCommandTO, Builder> {
    @Override
    public SyncRequestMetadataUploadCommandTO read(Protocol stream) throws IOException {
      Builder builder = new Builder();
      return read(stream, builder);
    }

    /**
     * Loops over field headers until the stop marker. A bound missing from the stream stays as the
     * builder held it, which is null for a fresh builder.
     */
    public SyncRequestMetadataUploadCommandTO read(Protocol stream, Builder builder) throws IOException {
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
          // Type id 10 is Thrift's i64 code. The primitive long from readI64 is boxed into the
          // Long field, and any other wire type for this id is skipped.
          if(fieldHeader.typeId == 10) {
            builder.minBarcodeScanTimestamp(stream.readI64());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 2:
          if(fieldHeader.typeId == 10) {
            builder.maxBarcodeScanTimestamp(stream.readI64());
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
    public void write(Protocol stream, SyncRequestMetadataUploadCommandTO struct) throws IOException {
      stream.writeStructBegin("SyncRequestMetadataUploadCommandTO");
      // Only non-null bounds are written, and each is unboxed for writeI64. The ids 1 and 2 and
      // type 10 must match the cases in read.
      if(struct.minBarcodeScanTimestamp != null) {
        stream.writeFieldBegin("minBarcodeScanTimestamp", 1, (byte) 10);
        stream.writeI64(struct.minBarcodeScanTimestamp);
        stream.writeFieldEnd();
      }
      if(struct.maxBarcodeScanTimestamp != null) {
        stream.writeFieldBegin("maxBarcodeScanTimestamp", 2, (byte) 10);
        stream.writeI64(struct.maxBarcodeScanTimestamp);
        stream.writeFieldEnd();
      }
      // Writes the stop marker that the reader's loop detects as type id 0.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
}
