/*
 * Holds a blob download request (application id, container name, command id, path, and a list of
 * timestamp entries for blobs already present) and converts it to and from a Thrift protocol
 * stream. Values are collected in the mutable Builder, and build() freezes them into the immutable
 * outer class. The private adapter works in both directions: it reads fields one by one into a
 * Builder and writes each non-null field back out. Every field is optional, so any field left
 * unset or absent from the stream stays null, and build() enforces nothing.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.Adapter;

import protocolutil.ProtocolSkipper;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.ListMetadata;

public final class SyncRequestDownloadBlobsCommandTO {
  /**
   * Shared codec instance with no state of its own. write(Protocol) delegates to it, and callers
   * decode with ADAPTER.read(stream).
   */
  public static final Adapter<SyncRequestDownloadBlobsCommandTO, Builder> ADAPTER = new SyncRequestDownloadBlobsCommandTOAdapter();

  public final Integer applicationid;

  public final String containerName;

  public final Integer cmdid;

  public final String path;

  public final List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps;

  private SyncRequestDownloadBlobsCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.cmdid = builder.cmdid;
    this.path = builder.path;
    // Collections.unmodifiableList returns a read-only view, not a copy, so later changes to the
    // list given to the builder still show through this field. A null list stays null rather than
    // becoming empty.
    this.existingBlobPathEntryTimestamps = builder.existingBlobPathEntryTimestamps == null ? null : Collections.unmodifiableList(builder.existingBlobPathEntryTimestamps);
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null) {
      return false;
    }
    if(!(o instanceof SyncRequestDownloadBlobsCommandTO)) {
      return false;
    }
    SyncRequestDownloadBlobsCommandTO other = (SyncRequestDownloadBlobsCommandTO)o;
    // Each field matches when both sides are null or equal by equals(). The list compares element
    // by element, so the order of entries matters.
    return ((this.applicationid == other.applicationid) || (this.applicationid != null && this.applicationid.equals(other.applicationid))) && ((this.containerName == other.containerName) || (this.containerName != null && this.containerName.equals(other.containerName))) && ((this.cmdid == other.cmdid) || (this.cmdid != null && this.cmdid.equals(other.cmdid))) && ((this.path == other.path) || (this.path != null && this.path.equals(other.path))) && ((this.existingBlobPathEntryTimestamps == other.existingBlobPathEntryTimestamps) || (this.existingBlobPathEntryTimestamps != null && this.existingBlobPathEntryTimestamps.equals(other.existingBlobPathEntryTimestamps)));
  }

  @Override
  public int hashCode() {
    // FNV-style hash over all fields
    int hash = 16777619;
    // The cast turns 2166136261L into the int -2128831035, and each multiply overflows silently in
    // int arithmetic. A null field contributes 0, so null and a value whose hashCode is 0 hash
    // alike.
    hash = (hash ^ (applicationid == null ? 0 : applicationid.hashCode())) * (int)2166136261L;
    hash = (hash ^ (containerName == null ? 0 : containerName.hashCode())) * (int)2166136261L;
    hash = (hash ^ (cmdid == null ? 0 : cmdid.hashCode())) * (int)2166136261L;
    hash = (hash ^ (path == null ? 0 : path.hashCode())) * (int)2166136261L;
    hash = (hash ^ (existingBlobPathEntryTimestamps == null ? 0 : existingBlobPathEntryTimestamps.hashCode())) * (int)2166136261L;
    return hash;
  }

  @Override
  public String toString() {
    return "SyncRequestDownloadBlobsCommandTO{"+"applicationid="+applicationid+", "+"containerName="+containerName+", "+"cmdid="+cmdid+", "+"path="+path+", "+"existingBlobPathEntryTimestamps="+existingBlobPathEntryTimestamps+"}";
  }

  public void write(Protocol stream) throws IOException {
    ADAPTER.write(stream, this);
  }

  public static final class Builder implements StructBuilder<SyncRequestDownloadBlobsCommandTO> {
    private Integer applicationid;

    private String containerName;

    private Integer cmdid;

    private String path;

    private List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps;

    public Builder() {
    }

    /**
     * Copies an existing message's fields so that a changed variant can be built. The list
     * reference is the message's read-only view, which the new message wraps again rather than
     * cloning.
     */
    public Builder(SyncRequestDownloadBlobsCommandTO message) {
      this.applicationid = message.applicationid;
      this.containerName = message.containerName;
      this.cmdid = message.cmdid;
      this.path = message.path;
      this.existingBlobPathEntryTimestamps = message.existingBlobPathEntryTimestamps;
    }

    public Builder applicationid(Integer applicationid) {
      this.applicationid = applicationid;
      return this;
    }

    public Builder containerName(String containerName) {
      this.containerName = containerName;
      return this;
    }

    public Builder cmdid(Integer cmdid) {
      this.cmdid = cmdid;
      return this;
    }

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    /**
     * Stores the caller's list as given. It is not copied here or in build().
     */
    public Builder existingBlobPathEntryTimestamps(List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps) {
      this.existingBlobPathEntryTimestamps = existingBlobPathEntryTimestamps;
      return this;
    }

    public SyncRequestDownloadBlobsCommandTO build() {
      return new SyncRequestDownloadBlobsCommandTO(this);
    }

    /**
     * Clears every field so a reused builder starts empty. This is needed before passing the
     * builder to read(stream, builder), which only sets the fields it finds in the stream.
     */
    public void reset() {
      applicationid = null;
      containerName = null;
      cmdid = null;
      path = null;
      existingBlobPathEntryTimestamps = null;
    }
  }

  private static final class SyncRequestDownloadBlobsCommandTOAdapter implements Adapter<SyncRequestDownloadBlobsCommandTO, Builder> {
    @Override
    public SyncRequestDownloadBlobsCommandTO read(Protocol stream) throws IOException {
      Builder builder = new Builder();
      return read(stream, builder);
    }

    /**
     * Loops over field headers until the stop marker, dispatching on field id. A known id whose
     * wire type does not match is skipped like an unknown id, leaving that builder field as it
     * was. If an id appears twice, the later value wins because each setter overwrites.
     */
    public SyncRequestDownloadBlobsCommandTO read(Protocol stream, Builder builder) throws IOException {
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
          // Type id 8 is Thrift's i32 code. Any other type for this id goes to ProtocolSkipper
          // instead of failing the read.
          if(fieldHeader.typeId == 8) {
            builder.applicationid(stream.readI32());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 3:
          // Type id 11 is Thrift's string code.
          if(fieldHeader.typeId == 11) {
            builder.containerName(stream.readString());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 4:
          if(fieldHeader.typeId == 8) {
            builder.cmdid(stream.readI32());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 6:
          if(fieldHeader.typeId == 11) {
            builder.path(stream.readString());
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          case 11:
          // Type id 15 is a Thrift list. The ArrayList is sized from the announced count, and each
          // element is decoded as a BlobPathEntryTimestampTO struct. A count of 0 gives an empty,
          // non-null list, unlike an absent field, which stays null. A negative count makes the
          // ArrayList constructor throw IllegalArgumentException.
          if(fieldHeader.typeId == 15) {
            ListMetadata list_obj = stream.readListBegin();
            List<BlobPathEntryTimestampTO> list = new ArrayList<BlobPathEntryTimestampTO>(list_obj.size);
            for(int i_list = 0; i_list<list_obj.size; i_list++) {
              BlobPathEntryTimestampTO _list_item;
              _list_item = BlobPathEntryTimestampTO.ADAPTER.read(stream);
              list.add(_list_item);
            }
            stream.readListEnd();
            builder.existingBlobPathEntryTimestamps(list);
          } else {
            ProtocolSkipper.skip(stream, fieldHeader.typeId);
          }
          break;

          default:
          // Unknown field ids are skipped, so a struct carrying extra fields still decodes into
          // the known ones.
          ProtocolSkipper.skip(stream, fieldHeader.typeId);
          break;
        }
        // readFieldEnd must follow every field, read or skipped, to keep the protocol in step
        // before the next header is read.
        stream.readFieldEnd();
      }
    }

    @Override
    public void write(Protocol stream, SyncRequestDownloadBlobsCommandTO struct) throws IOException {
      // Null fields are left out entirely, and the reader then gets null back for them. The field
      // ids and type codes written here must match the cases in read, or the values will be
      // skipped as unknown.
      stream.writeStructBegin("SyncRequestDownloadBlobsCommandTO");
      if(struct.applicationid != null) {
        stream.writeFieldBegin("applicationid", 1, (byte) 8);
        stream.writeI32(struct.applicationid);
        stream.writeFieldEnd();
      }
      if(struct.containerName != null) {
        stream.writeFieldBegin("containerName", 3, (byte) 11);
        stream.writeString(struct.containerName);
        stream.writeFieldEnd();
      }
      if(struct.cmdid != null) {
        stream.writeFieldBegin("cmdid", 4, (byte) 8);
        stream.writeI32(struct.cmdid);
        stream.writeFieldEnd();
      }
      if(struct.path != null) {
        stream.writeFieldBegin("path", 6, (byte) 11);
        stream.writeString(struct.path);
        stream.writeFieldEnd();
      }
      if(struct.existingBlobPathEntryTimestamps != null) {
        stream.writeFieldBegin("existingBlobPathEntryTimestamps", 11, (byte) 15);
        // Element type 12 is Thrift's struct code, and the size is written first so the reader can
        // preallocate. For example, two entries are written as the header (12, 2) followed by two
        // structs.
        stream.writeListBegin((byte) 12, struct.existingBlobPathEntryTimestamps.size());
        for(BlobPathEntryTimestampTO list_item_iter : struct.existingBlobPathEntryTimestamps) {
          BlobPathEntryTimestampTO.ADAPTER.write(stream, list_item_iter);
        }
        stream.writeListEnd();
        stream.writeFieldEnd();
      }
      // The stop marker is what the read loop on the other side sees as type id 0, ending the
      // struct.
      stream.writeFieldStop();
      stream.writeStructEnd();
    }
  }
}
