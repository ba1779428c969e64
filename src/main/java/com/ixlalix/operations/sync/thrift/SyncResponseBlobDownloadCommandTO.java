/*
 * Holds one immutable record of eleven optional values (ids, names, flags, a timestamp and a
 * string map) and converts it to and from a Thrifty Protocol stream. Instances come only from the
 * nested Builder, whose build passes itself to the private constructor. The adapter's read fills a
 * Builder field by field from the stream, and its write emits the fields in id order 1 to 11.
 * Every value is a nullable wrapper, and null means the field is left out of the encoded struct.
 * equals, hashCode and toString cover the same eleven fields, so a new field must also go into
 * read, write, the Builder copy constructor and reset.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncResponseBlobDownloadCommandTO {

  /**
   * One shared adapter with no state, used both by write(Protocol) below and by callers that
   * decode, so field ids and wire type ids are fixed in a single place.
   */
  public static final Adapter<SyncResponseBlobDownloadCommandTO, Builder> ADAPTER = new SyncResponseBlobDownloadCommandTOAdapter();

  public final Integer applicationid;

  public final String containerName;

  public final String path;

  public final String filename;

  public final Integer cmdid;

  public final Boolean exists;

  public final Long timestamp;

  public final String mimeType;

  /**
   * A read-only view made in the constructor, or null when the builder had no map; write treats
   * null as an absent field 9.
   */
  public final Map<String, String> metadata;

  public final Boolean hasChanged;

  public final Boolean cmdComplete;

  /**
   * Takes each builder value by reference, so setting or resetting the builder after build leaves
   * this instance unchanged, except that the metadata map is wrapped rather than copied.
   */
  private SyncResponseBlobDownloadCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.path = builder.path;
    this.filename = builder.filename;
    this.cmdid = builder.cmdid;
    this.exists = builder.exists;
    this.timestamp = builder.timestamp;
    this.mimeType = builder.mimeType;
    // An empty map stays an empty view and does not become null, so equals still tells an empty
    // map apart from an absent one.
    this.metadata = builder.metadata == null ? null : Collections.unmodifiableMap(builder.metadata);
    this.hasChanged = builder.hasChanged;
    this.cmdComplete = builder.cmdComplete;
  }

  @Override
  public boolean equals(Object other) {
    // The same reference returns true at once, and null or another type fails before any field is
    // compared.
    if (this == other) return true;
    if (other == null) return false;

    if ((other instanceof SyncResponseBlobDownloadCommandTO) == false) return false;

    boolean equals;
    SyncResponseBlobDownloadCommandTO that = (SyncResponseBlobDownloadCommandTO) other;

    // A field matches when both sides are the same reference, which covers both being null, or
    // when this side is non-null and equals the other. Boxed values that are distinct objects
    // still reach the equals call. Fields are checked in id order, and the first mismatch returns
    // false.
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

    equals = (this.exists == that.exists) || (this.exists != null && this.exists.equals(that.exists));
    if (!equals) return false;

    equals = (this.timestamp == that.timestamp) || (this.timestamp != null && this.timestamp.equals(that.timestamp));
    if (!equals) return false;

    equals = (this.mimeType == that.mimeType) || (this.mimeType != null && this.mimeType.equals(that.mimeType));
    if (!equals) return false;

    equals = (this.metadata == that.metadata) || (this.metadata != null && this.metadata.equals(that.metadata));
    if (!equals) return false;

    equals = (this.hasChanged == that.hasChanged) || (this.hasChanged != null && this.hasChanged.equals(that.hasChanged));
    if (!equals) return false;

    equals = (this.cmdComplete == that.cmdComplete) || (this.cmdComplete != null && this.cmdComplete.equals(that.cmdComplete));
    if (!equals) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the eleven field hashes in the same order as equals: xor in each hash (0 for null),
    // then multiply, with int overflow wrapping. Every input is also compared in equals, so equal
    // instances always get equal hashes.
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
    hashcode ^= this.exists == null ? 0 : this.exists.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.timestamp == null ? 0 : this.timestamp.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.mimeType == null ? 0 : this.mimeType.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.metadata == null ? 0 : this.metadata.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.hasChanged == null ? 0 : this.hasChanged.hashCode();
    hashcode *= 0x811c9dc5;
    hashcode ^= this.cmdComplete == null ? 0 : this.cmdComplete.hashCode();
    hashcode *= 0x811c9dc5;
    return hashcode;
  }

  @Override
  public String toString() {
    // Null fields print as the text null, and the metadata map prints through its own toString in
    // its iteration order.
    StringBuilder builder = new StringBuilder();
    builder.append("SyncResponseBlobDownloadCommandTO{");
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
    builder.append(", exists=");
    builder.append(this.exists);
    builder.append(", timestamp=");
    builder.append(this.timestamp);
    builder.append(", mimeType=");
    builder.append(this.mimeType);
    builder.append(", metadata=");
    builder.append(this.metadata);
    builder.append(", hasChanged=");
    builder.append(this.hasChanged);
    builder.append(", cmdComplete=");
    builder.append(this.cmdComplete);
    builder.append('}');
    return builder.toString();
  }

  /**
   * Delegates to ADAPTER, so encoding an instance and encoding through the adapter share one code
   * path.
   */
  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  private static final class SyncResponseBlobDownloadCommandTOAdapter implements Adapter<SyncResponseBlobDownloadCommandTO, Builder> {
    @Override
    public SyncResponseBlobDownloadCommandTO read(Protocol stream) throws IOException {
      // A fresh Builder means any field the stream does not carry stays null in the result.
      Builder builder = new Builder();
      return read(stream, builder);
    }

    /**
     * Reads one struct into the given builder and builds it. Values already in the builder survive
     * for any field the stream omits, and an id that appears twice keeps its last value because
     * each setter overwrites. Example: a builder holding cmdid 5 and a stream carrying only field
     * 1 yields the stream's applicationid together with cmdid 5.
     */
    public SyncResponseBlobDownloadCommandTO read(Protocol stream, Builder builder) throws IOException {
      stream.readStructBegin();
      while (true) {
        FieldMetadata field = stream.readFieldBegin();
        // Type id 0 is the stop marker that write emits last. It ends the loop before
        // readFieldEnd, and readStructEnd follows.
        if (field.typeId == 0) {
          break;
        }

        // A known id is read only when its type matches the one write uses for it: 8 with readI32,
        // 11 with readString, 2 with readBool, 10 with readI64 and 13 with the map. Any other type
        // goes to ProtocolSkipper.skip and leaves that builder field untouched.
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
            if (field.typeId == 2) {
              builder.exists(stream.readBool());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == 10) {
              builder.timestamp(stream.readI64());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == 11) {
              builder.mimeType(stream.readString());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == 13) {
              // The header's size bounds the loop, and each entry is one key string followed by
              // one value string, so a size of 2 consumes four strings before readMapEnd. The
              // header's key and value types are not checked.
              MapMetadata header = stream.readMapBegin();
              Map<String, String> map = new HashMap<String, String>(header.size);
              for (int i = 0; i < header.size; i++) {
                String key = stream.readString();
                String value = stream.readString();
                // A repeated key overwrites the earlier value, so the map can end up smaller than
                // header.size.
                map.put(key, value);
              }
              stream.readMapEnd();
              // The map goes to the builder as is, and the constructor later wraps it as a
              // read-only view.
              builder.metadata(map);
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 10:
            if (field.typeId == 2) {
              builder.hasChanged(stream.readBool());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == 2) {
              builder.cmdComplete(stream.readBool());
            } else {
              ProtocolSkipper.skip(stream, field.typeId);
            }
            break;
          // An unknown field id is passed to ProtocolSkipper.skip with its type id, and the read
          // does not fail.
          default:
            ProtocolSkipper.skip(stream, field.typeId);
        }
        // Runs for every field, whether it was read or skipped, and closes that field before the
        // next header.
        stream.readFieldEnd();
      }
      stream.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol stream, SyncResponseBlobDownloadCommandTO struct) throws IOException {
      // Each field is written only when non-null, using the same type ids that read expects. A
      // null field is simply absent, and read turns an absent field back into null.
      stream.writeStructBegin("SyncResponseBlobDownloadCommandTO");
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
      if (struct.exists != null) {
        stream.writeFieldBegin("exists", 6, (byte) 2);
        stream.writeBool(struct.exists);
        stream.writeFieldEnd();
      }
      if (struct.timestamp != null) {
        stream.writeFieldBegin("timestamp", 7, (byte) 10);
        stream.writeI64(struct.timestamp);
        stream.writeFieldEnd();
      }
      if (struct.mimeType != null) {
        stream.writeFieldBegin("mimeType", 8, (byte) 11);
        stream.writeString(struct.mimeType);
        stream.writeFieldEnd();
      }
      if (struct.metadata != null) {
        stream.writeFieldBegin("metadata", 9, (byte) 13);
        // The header declares type 11 for both keys and values, matching the readString pairs in
        // read, and gives the size that read uses as its loop bound. Entries follow in the map's
        // iteration order.
        stream.writeMapBegin((byte) 11, (byte) 11, struct.metadata.size());
        for (Map.Entry<String, String> entry : struct.metadata.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
          stream.writeString(key);
          stream.writeString(value);
        }
        stream.writeMapEnd();
        stream.writeFieldEnd();
      }
      if (struct.hasChanged != null) {
        stream.writeFieldBegin("hasChanged", 10, (byte) 2);
        stream.writeBool(struct.hasChanged);
        stream.writeFieldEnd();
      }
      if (struct.cmdComplete != null) {
        stream.writeFieldBegin("cmdComplete", 11, (byte) 2);
        stream.writeBool(struct.cmdComplete);
        stream.writeFieldEnd();
      }
      // The stop marker is what ends read's loop; without it, read would keep taking field headers
      // past this struct.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }

  /**
   * A mutable holder with no validation: every setter stores its argument, null included, and
   * returns this for chaining. build works with nothing set and then yields an instance whose
   * fields are all null.
   */
  public static final class Builder implements StructBuilder<SyncResponseBlobDownloadCommandTO> {
    private Integer applicationid;

    private String containerName;

    private String path;

    private String filename;

    private Integer cmdid;

    private Boolean exists;

    private Long timestamp;

    private String mimeType;

    private Map<String, String> metadata;

    private Boolean hasChanged;

    private Boolean cmdComplete;

    public Builder() {
    }

    /**
     * Starts from an existing instance's values so a caller can change a few and build a new one.
     * The metadata reference taken here is the instance's read-only view, which build wraps again.
     */
    public Builder(SyncResponseBlobDownloadCommandTO source) {
      this.applicationid = source.applicationid;
      this.containerName = source.containerName;
      this.path = source.path;
      this.filename = source.filename;
      this.cmdid = source.cmdid;
      this.exists = source.exists;
      this.timestamp = source.timestamp;
      this.mimeType = source.mimeType;
      this.metadata = source.metadata;
      this.hasChanged = source.hasChanged;
      this.cmdComplete = source.cmdComplete;
    }

    public Builder applicationid(Integer applicationid) {
      this.applicationid = applicationid;
      return this;
    }

    @Override
    public SyncResponseBlobDownloadCommandTO build() {
      return new SyncResponseBlobDownloadCommandTO(this);
    }

    public Builder cmdComplete(Boolean cmdComplete) {
      this.cmdComplete = cmdComplete;
      return this;
    }

    public Builder cmdid(Integer cmdid) {
      this.cmdid = cmdid;
      return this;
    }

    public Builder containerName(String containerName) {
      this.containerName = containerName;
      return this;
    }

    public Builder exists(Boolean exists) {
      this.exists = exists;
      return this;
    }

    public Builder filename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder hasChanged(Boolean hasChanged) {
      this.hasChanged = hasChanged;
      return this;
    }

    public Builder metadata(Map<String, String> metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder mimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    /**
     * Clears all eleven fields back to null, the same state as the no-argument constructor, so one
     * builder can be reused across reads.
     */
    @Override
    public void reset() {
      this.applicationid = null;
      this.containerName = null;
      this.path = null;
      this.filename = null;
      this.cmdid = null;
      this.exists = null;
      this.timestamp = null;
      this.mimeType = null;
      this.metadata = null;
      this.hasChanged = null;
      this.cmdComplete = null;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }
  }
}
