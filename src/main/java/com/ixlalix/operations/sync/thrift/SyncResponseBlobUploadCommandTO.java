/*
 * Holds one immutable record of six optional values (two integer ids, three strings and a
 * timestamp) and converts it to and from a Thrifty Protocol stream. The nested Builder collects
 * values, and its build passes it to the private constructor. The adapter's read fills a Builder
 * field by field from the stream, and its write emits fields 1 to 6 in order, skipping nulls.
 * equals, hashCode and toString cover the same six fields, so a new field must also go into read,
 * write, the Builder copy constructor and reset.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseBlobUploadCommandTO {

  /**
   * One shared adapter with no state; both write(Protocol) and decoding callers go through it.
   */
  public static final Adapter<SyncResponseBlobUploadCommandTO, Builder> ADAPTER = new SyncResponseBlobUploadCommandTOAdapter();

  public final Integer applicationid;

  public final String containerName;

  public final String path;

  public final String filename;

  public final Integer cmdid;

  public final Long timestamp;

  /**
   * Plain reference copies. Every value is an immutable wrapper or a string, so later changes to
   * the builder never reach this instance.
   */
  private SyncResponseBlobUploadCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.path = builder.path;
    this.filename = builder.filename;
    this.cmdid = builder.cmdid;
    this.timestamp = builder.timestamp;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;

    if ((other instanceof SyncResponseBlobUploadCommandTO) == false) return false;

    boolean equals;
    SyncResponseBlobUploadCommandTO that = (SyncResponseBlobUploadCommandTO) other;

    // A field matches when both sides are the same reference, which covers both being null, or
    // when this side is non-null and equals the other. The first mismatch returns false.
    equals = (this.applicationid == that.applicationid) || (this.applicationid != null && this.applicationid.equals(that.applicationid));
    if (!equals) return false;

    equals = (this.containerName == that.containerName) || (this.containerName != null && this.containerName.equals(that.containerName));
    if (!equals) return false;

    equals = (this.path == that.path) || (this.path != null && this.path.equals(that.path));
    if (!equals) return false;

    equals = (this.filename == that.filename) || (this.filename != null && this.filename.equals(that.filename));
    if (!equals) return false;

    equals = (this.cmdid == that.cmdid) || (this.cmdid != null && this.cmdid.equals(that.cmdid));
    if (!equals) return false;

    equals = (this.timestamp == that.timestamp) || (this.timestamp != null && this.timestamp.equals(that.timestamp));
    if (!equals) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals: xor in each field's hash (0 for null), then
    // multiply, with int overflow wrapping. Equal instances therefore always hash alike, and field
    // order affects the result.
    int hashcode = 16777619;
    hashcode ^= this.applicationid == null ? 0 : this.applicationid.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.containerName == null ? 0 : this.containerName.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.path == null ? 0 : this.path.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.filename == null ? 0 : this.filename.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.cmdid == null ? 0 : this.cmdid.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.timestamp == null ? 0 : this.timestamp.hashCode();
    hashcode *= 0x811c9dc5;
    return hashcode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("SyncResponseBlobUploadCommandTO{");
    builder.append("applicationid=");
    builder.append(this.applicationid);
    builder.append(", containerName=");
    builder.append(this.containerName);
    builder.append(", path=");
    builder.append(this.path);
    builder.append(", filename=");
    builder.append(this.filename);
    builder.append(", cmdid=");
    builder.append(this.cmdid);
    builder.append(", timestamp=");
    builder.append(this.timestamp);
    builder.append('}');
    return builder.toString();
  }

  /**
   * Delegates to ADAPTER, so writing an instance and writing through the adapter stay identical.
   */
  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  private static final class SyncResponseBlobUploadCommandTOAdapter implements Adapter<SyncResponseBlobUploadCommandTO, Builder> {
    @Override
    public SyncResponseBlobUploadCommandTO read(Protocol stream) throws IOException {
      Builder builder = new Builder();
      return read(stream, builder);
    }

    /**
     * Decodes into the supplied builder, so values it already holds remain for fields the stream
     * omits, and a repeated field id keeps its last value. Example: a stream carrying only fields
     * 1 and 6, read into a fresh builder, gives applicationid and timestamp set and the other four
     * fields null.
     */
    public SyncResponseBlobUploadCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while (true) {
        FieldMetadata field = stream.readFieldBegin();
        // Type id 0 is the stop marker that write puts last.
        if (field.typeId == 0) {
          break;
        }

        // A known id is read only with the type write uses for it. Here timestamp is id 6 with
        // type 10, while cmdid is id 5 with type 8. A known id with any other type, or an unknown
        // id, is passed to ProtocolSkipper.skip and leaves the builder unchanged.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 8) {
              builder.applicationid(stream.readI32());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 11) {
              builder.containerName(stream.readString());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == 11) {
              builder.path(stream.readString());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == 11) {
              builder.filename(stream.readString());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == 8) {
              builder.cmdid(stream.readI32());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 10) {
              builder.timestamp(stream.readI64());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          default:
            ProtocolSkipper.skip(stream, field.typeId);
        }
        // Closes every field, whether it was read or skipped, before the next header.
        stream.readFieldEnd();
      }
      stream.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol stream, SyncResponseBlobUploadCommandTO struct) throws IOException {
      // Fields 1 to 6 go out in order, each only when non-null, and read maps a missing field back
      // to null.
      stream.writeStructBegin("SyncResponseBlobUploadCommandTO");
      if (struct.applicationid != null) {
        stream.writeFieldBegin("applicationid", 1, (byte) 8);
        stream.writeI32(struct.applicationid);
        stream.writeFieldEnd();
      }
      if (struct.containerName != null) {
        stream.writeFieldBegin("containerName", 2, (byte) 11);
        stream.writeString(struct.containerName);
        stream.writeFieldEnd();
      }
      if (struct.path != null) {
        stream.writeFieldBegin("path", 3, (byte) 11);
        stream.writeString(struct.path);
        stream.writeFieldEnd();
      }
      if (struct.filename != null) {
        stream.writeFieldBegin("filename", 4, (byte) 11);
        stream.writeString(struct.filename);
        stream.writeFieldEnd();
      }
      if (struct.cmdid != null) {
        stream.writeFieldBegin("cmdid", 5, (byte) 8);
        stream.writeI32(struct.cmdid);
        stream.writeFieldEnd();
      }
      if (struct.timestamp != null) {
        stream.writeFieldBegin("timestamp", 6, (byte) 10);
        stream.writeI64(struct.timestamp);
        stream.writeFieldEnd();
      }
      // The stop marker ends read's loop; without it, read would keep consuming whatever follows.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }

  /**
   * A mutable holder with no validation. Setters accept null and return this, and build works with
   * any subset of fields set.
   */
  public static final class Builder implements StructBuilder<SyncResponseBlobUploadCommandTO> {
    private Integer applicationid;

    private String containerName;

    private String path;

    private String filename;

    private Integer cmdid;

    private Long timestamp;

    public Builder() {
    }

    /**
     * Copies an instance's six values so callers can change some of them and build a new instance,
     * while the source stays unchanged.
     */
    public Builder(SyncResponseBlobUploadCommandTO source) {
      this.applicationid = source.applicationid;
      this.containerName = source.containerName;
      this.path = source.path;
      this.filename = source.filename;
      this.cmdid = source.cmdid;
      this.timestamp = source.timestamp;
    }

    public Builder applicationid(Integer applicationid) {
      this.applicationid = applicationid;
      return this;
    }

    @Override
    public SyncResponseBlobUploadCommandTO build() {
      return new SyncResponseBlobUploadCommandTO(this);
    }

    public Builder cmdid(Integer cmdid) {
      this.cmdid = cmdid;
      return this;
    }

    public Builder containerName(String containerName) {
      this.containerName = containerName;
      return this;
    }

    public Builder filename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    /**
     * Returns every field to null, the same state as a new Builder, so one builder can serve
     * repeated reads.
     */
    @Override
    public void reset() {
      this.applicationid = null;
      this.containerName = null;
      this.path = null;
      this.filename = null;
      this.cmdid = null;
      this.timestamp = null;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }
  }
}
