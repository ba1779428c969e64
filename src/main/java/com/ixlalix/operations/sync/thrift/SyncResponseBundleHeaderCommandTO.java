/*
 * An immutable Thrift struct with sixteen optional fields, plus a mutable Builder that assembles
 * it and a private adapter that moves it to and from a thrifty Protocol. When reading, the adapter
 * walks the incoming fields by numeric id and wire type and fills a Builder. Fields it does not
 * know, or whose wire type does not match, are skipped. It then calls build(), which copies the
 * Builder's values into final fields and wraps each collection in an unmodifiable view. When
 * writing, the adapter emits only the non-null fields in ascending id order, then a stop marker.
 * equals, hashCode and toString each cover all sixteen fields in the same order.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.microsoft.thrifty.Adapter;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;

/**
 * Every field is nullable, and null means the field is absent on the wire: write skips it, and
 * read leaves it null unless the incoming data carries it.
 */
public final class SyncResponseBundleHeaderCommandTO {

	/**
	 * Sent on the wire as the enum's int value (field id 1, i32). On read it is mapped back
	 * through findByValue, so only values known to MobileBundleTypeTO survive a round trip.
	 */
	public final MobileBundleTypeTO bundleType;
	public final String parentBundlename;
	public final Short priority;
	public final String title;
	public final Boolean showInMainMenu;
	public final Boolean autoStart;
	/**
	 * The collection fields hold unmodifiable views made in the constructor. A view wraps the map
	 * or list the Builder held without copying it, so later changes to that original collection
	 * still show through here.
	 */
	public final Map<String,MobileBundleValueEntryTO> configurations;
	public final Map<String,MobileBundleTargetListenerTO> targetListeners;
	public final Map<String,MobileBundleTargetTriggerTO> targetTriggers;
	public final List<MobileBundleBOSyncListenerTO> syncBOListeners;
	public final Map<String,MobileModuleTO> modules;
	public final SyncResponseBundleFlowCommandTO flowDefinition;
	public final String version;
	public final String versionInfo;
	public final Boolean emitBundleUpdateNotificationEvent;
	public final Boolean activateUpdatesByClientApi;

	/**
	 * A single adapter instance serves all reads and writes. It holds no fields of its own, so
	 * sharing it across calls carries no state between them.
	 */
	public static final Adapter<SyncResponseBundleHeaderCommandTO, Builder> ADAPTER = new SyncResponseBundleHeaderCommandTOAdapter();

	/**
	 * Only Builder.build() reaches this constructor. Scalar and struct values are taken as-is, and
	 * each non-null collection is wrapped read-only so callers of the struct cannot mutate it
	 * through these fields.
	 */
	private SyncResponseBundleHeaderCommandTO(Builder builder) {
	  this.bundleType = builder.bundleType;
	  this.parentBundlename = builder.parentBundlename;
	  this.priority = builder.priority;
	  this.title = builder.title;
	  this.showInMainMenu = builder.showInMainMenu;
	  this.autoStart = builder.autoStart;
	  // The null check is needed because Collections.unmodifiableMap throws on null. An absent
	  // collection stays null rather than becoming an empty view, and the writer relies on that to
	  // omit the field.
	  this.configurations = builder.configurations == null ? null : Collections.unmodifiableMap(builder.configurations);
	  this.targetListeners = builder.targetListeners == null ? null : Collections.unmodifiableMap(builder.targetListeners);
	  this.targetTriggers = builder.targetTriggers == null ? null : Collections.unmodifiableMap(builder.targetTriggers);
	  this.syncBOListeners = builder.syncBOListeners == null ? null : Collections.unmodifiableList(builder.syncBOListeners);
	  this.modules = builder.modules == null ? null : Collections.unmodifiableMap(builder.modules);
	  this.flowDefinition = builder.flowDefinition;
	  this.version = builder.version;
	  this.versionInfo = builder.versionInfo;
	  this.emitBundleUpdateNotificationEvent = builder.emitBundleUpdateNotificationEvent;
	  this.activateUpdatesByClientApi = builder.activateUpdatesByClientApi;
	}


	/**
	 * Decodes and encodes this struct field by field. The numeric ids and wire type codes used in
	 * read must match those used in write, or a written struct will not read back.
	 */
	private static final class SyncResponseBundleHeaderCommandTOAdapter implements Adapter<SyncResponseBundleHeaderCommandTO, Builder> {

	  /**
	   * Starts from an empty Builder, so any field missing from the input ends up null in the
	   * result.
	   */
	  public SyncResponseBundleHeaderCommandTO read(Protocol protocol) throws IOException {
		return read(protocol, new Builder());
	  }

	  /**
	   * The caller's builder is not reset first. Any field it already holds that the input does
	   * not carry is kept in the result, which lets a caller layer decoded data over defaults.
	   */
	  public SyncResponseBundleHeaderCommandTO read(Protocol protocol, Builder builder) throws IOException {
		protocol.readStructBegin();

		// Thrift marks the end of a struct with a field header of type 0 (STOP). The loop reads
		// headers until it sees one, whatever order the fields arrive in.
		while (true) {
		  FieldMetadata schemeField = protocol.readFieldBegin();
		  if (schemeField.typeId == 0) {
			break;
		  }
		  // Each known id accepts exactly one wire type. A field with a known id but the wrong
		  // type is skipped rather than treated as an error, so a peer using a different type for
		  // an id does not abort the whole read.
		  switch (schemeField.fieldId) {
			case 1:
			  // Type 8 is Thrift's i32, the encoding used for enums.
			  if (schemeField.typeId == 8) {
				int handlingValue = protocol.readI32();
				MobileBundleTypeTO handling = MobileBundleTypeTO.findByValue(handlingValue);
				// Unlike other mismatches, an enum number outside MobileBundleTypeTO fails the
				// whole read with a protocol error instead of being skipped. For example, a value
				// that findByValue maps to null throws here.
				if (handling == null) {
				  throw new com.microsoft.thrifty.ThriftException(com.microsoft.thrifty.ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileBundleTypeTO: " + handlingValue);
				}
				builder.bundleType(handling);
			  } else {
				// ProtocolUtil.skip consumes the value according to its wire type, including
				// nested containers, so the next readFieldBegin starts at the right position.
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 2:
			  if (schemeField.typeId == 11) {
				builder.parentBundlename(protocol.readString());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			// The ids are not contiguous (1, 2, 10, 11, 13, 14, 20 and so on). Each id here must
			// stay equal to the one passed to writeFieldBegin in write.
			case 10:
			  if (schemeField.typeId == 6) {
				builder.priority(protocol.readI16());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 11:
			  if (schemeField.typeId == 11) {
				builder.title(protocol.readString());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 13:
			  if (schemeField.typeId == 2) {
				builder.showInMainMenu(protocol.readBool());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 14:
			  if (schemeField.typeId == 2) {
				builder.autoStart(protocol.readBool());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 20:
			  // Type 13 is a Thrift map. Each entry is a string key followed by a struct value
			  // decoded by that type's own adapter. The HashMap is presized from the header's
			  // count, and a repeated key keeps the last value read.
			  if (schemeField.typeId == 13) {
				MapMetadata configurationsHeader = protocol.readMapBegin();
				Map<String,MobileBundleValueEntryTO> configurationsMap = new HashMap<String,MobileBundleValueEntryTO>(configurationsHeader.size);
				for (int configurationsHeader_i = 0; configurationsHeader_i < configurationsHeader.size; configurationsHeader_i++) {
				  String configurationsKey = protocol.readString();
				  MobileBundleValueEntryTO configurations = MobileBundleValueEntryTO.ADAPTER.read(protocol);
				  configurationsMap.put(configurationsKey, configurations);
				}
				protocol.readMapEnd();
				// The map is handed to the builder without copying, and build() then wraps this
				// same instance read-only.
				builder.configurations(configurationsMap);
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 21:
			  if (schemeField.typeId == 13) {
				MapMetadata targetListenersHeader = protocol.readMapBegin();
				Map<String,MobileBundleTargetListenerTO> targetListenersMap = new HashMap<String,MobileBundleTargetListenerTO>(targetListenersHeader.size);
				for (int targetListenersHeader_i = 0; targetListenersHeader_i < targetListenersHeader.size; targetListenersHeader_i++) {
				  String targetListenersKey = protocol.readString();
				  MobileBundleTargetListenerTO targetListeners = MobileBundleTargetListenerTO.ADAPTER.read(protocol);
				  targetListenersMap.put(targetListenersKey, targetListeners);
				}
				protocol.readMapEnd();
				builder.targetListeners(targetListenersMap);
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 22:
			  if (schemeField.typeId == 13) {
				MapMetadata targetTriggersHeader = protocol.readMapBegin();
				Map<String,MobileBundleTargetTriggerTO> targetTriggersMap = new HashMap<String,MobileBundleTargetTriggerTO>(targetTriggersHeader.size);
				for (int targetTriggersHeader_i = 0; targetTriggersHeader_i < targetTriggersHeader.size; targetTriggersHeader_i++) {
				  String targetTriggersKey = protocol.readString();
				  MobileBundleTargetTriggerTO targetTriggers = MobileBundleTargetTriggerTO.ADAPTER.read(protocol);
				  targetTriggersMap.put(targetTriggersKey, targetTriggers);
				}
				protocol.readMapEnd();
				builder.targetTriggers(targetTriggersMap);
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 23:
			  // Type 15 is a Thrift list. Its elements are structs read in order, so the list
			  // keeps the sender's order.
			  if (schemeField.typeId == 15) {
				ListMetadata syncBOListenersList = protocol.readListBegin();
				List<MobileBundleBOSyncListenerTO> syncBOListeners = new ArrayList<MobileBundleBOSyncListenerTO>(syncBOListenersList.size);
				for (int syncBOListenersList_i = 0; syncBOListenersList_i < syncBOListenersList.size; ++syncBOListenersList_i) {
				  MobileBundleBOSyncListenerTO syncBOListenersItem = MobileBundleBOSyncListenerTO.ADAPTER.read(protocol);
				  syncBOListeners.add(syncBOListenersItem);
				}
				protocol.readListEnd();
				builder.syncBOListeners(syncBOListeners);
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 25:
			  if (schemeField.typeId == 13) {
				MapMetadata modulesHeader = protocol.readMapBegin();
				Map<String,MobileModuleTO> modulesMap = new HashMap<String,MobileModuleTO>(modulesHeader.size);
				for (int modulesHeader_i = 0; modulesHeader_i < modulesHeader.size; modulesHeader_i++) {
				  String modulesKey = protocol.readString();
				  MobileModuleTO modules = MobileModuleTO.ADAPTER.read(protocol);
				  modulesMap.put(modulesKey, modules);
				}
				protocol.readMapEnd();
				builder.modules(modulesMap);
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 30:
			  // Type 12 is a nested struct, decoded by the SyncResponseBundleFlowCommandTO
			  // adapter, which reads its own begin, fields and end.
			  if (schemeField.typeId == 12) {
				builder.flowDefinition(SyncResponseBundleFlowCommandTO.ADAPTER.read(protocol));
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 50:
			  if (schemeField.typeId == 11) {
				builder.version(protocol.readString());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 51:
			  if (schemeField.typeId == 11) {
				builder.versionInfo(protocol.readString());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 52:
			  if (schemeField.typeId == 2) {
				builder.emitBundleUpdateNotificationEvent(protocol.readBool());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			case 53:
			  if (schemeField.typeId == 2) {
				builder.activateUpdatesByClientApi(protocol.readBool());
			  } else {
				com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
			  }
				break;
			// Ids not listed above are skipped, so data carrying extra fields still decodes into
			// the fields known here.
			default:
			  com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, schemeField.typeId);
		  }
		  // Called after every field, whether it was decoded or skipped, to keep begin/end calls
		  // paired for protocols that track nesting.
		  protocol.readFieldEnd();
		}
		protocol.readStructEnd();

		// No required-field check is made, so a struct whose input held only a STOP marker comes
		// back with every field null.
		return builder.build();
	  }

	  /**
	   * The write order (ids 1 up to 53) mirrors the case order in read. Thrift readers accept any
	   * order, but keeping it ascending keeps the output stable for identical structs.
	   */
	  public void write(Protocol protocol, SyncResponseBundleHeaderCommandTO struct) throws IOException {
		protocol.writeStructBegin("SyncResponseBundleHeaderCommandTO");
		// Null fields are left out entirely, with no header written, which matches read's
		// treatment of a missing field as null.
		if (struct.bundleType != null) {
			protocol.writeFieldBegin("bundleType", 1, (byte)8);
		   	// The enum is written by its numeric value, the same number read maps back through
		   	// findByValue.
		   	protocol.writeI32(struct.bundleType.value);
			protocol.writeFieldEnd();
		}
		if (struct.parentBundlename != null) {
			protocol.writeFieldBegin("parentBundlename", 2, (byte)11);
			protocol.writeString(struct.parentBundlename);
			protocol.writeFieldEnd();
		}
		if (struct.priority != null) {
			protocol.writeFieldBegin("priority", 10, (byte)6);
		   	protocol.writeI16(struct.priority);
			protocol.writeFieldEnd();
		}
		if (struct.title != null) {
			protocol.writeFieldBegin("title", 11, (byte)11);
			protocol.writeString(struct.title);
			protocol.writeFieldEnd();
		}
		if (struct.showInMainMenu != null) {
			protocol.writeFieldBegin("showInMainMenu", 13, (byte)2);
		   	protocol.writeBool(struct.showInMainMenu);
			protocol.writeFieldEnd();
		}
		if (struct.autoStart != null) {
			protocol.writeFieldBegin("autoStart", 14, (byte)2);
		   	protocol.writeBool(struct.autoStart);
			protocol.writeFieldEnd();
		}
		if (struct.configurations != null) {
			protocol.writeFieldBegin("configurations", 20, (byte)13);
			{
			  // The map header declares string keys (type 11), struct values (type 12) and the
			  // entry count. The number of entries written below must equal that count, or the
			  // reader loses its place.
			  protocol.writeMapBegin((byte)11, (byte)12, struct.configurations.size());
			  for (Map.Entry<String, MobileBundleValueEntryTO> configurations_iter : struct.configurations.entrySet())		  {
				protocol.writeString(configurations_iter.getKey());
				MobileBundleValueEntryTO configurations_value = configurations_iter.getValue();
				MobileBundleValueEntryTO.ADAPTER.write(protocol, configurations_value);
			  }
			  protocol.writeMapEnd();
			}
			protocol.writeFieldEnd();
		}
		if (struct.targetListeners != null) {
			protocol.writeFieldBegin("targetListeners", 21, (byte)13);
			{
			  protocol.writeMapBegin((byte)11, (byte)12, struct.targetListeners.size());
			  for (Map.Entry<String, MobileBundleTargetListenerTO> targetListeners_iter : struct.targetListeners.entrySet())		  {
				protocol.writeString(targetListeners_iter.getKey());
				MobileBundleTargetListenerTO targetListeners_value = targetListeners_iter.getValue();
				MobileBundleTargetListenerTO.ADAPTER.write(protocol, targetListeners_value);
			  }
			  protocol.writeMapEnd();
			}
			protocol.writeFieldEnd();
		}
		if (struct.targetTriggers != null) {
			protocol.writeFieldBegin("targetTriggers", 22, (byte)13);
			{
			  protocol.writeMapBegin((byte)11, (byte)12, struct.targetTriggers.size());
			  for (Map.Entry<String, MobileBundleTargetTriggerTO> targetTriggers_iter : struct.targetTriggers.entrySet())		  {
				protocol.writeString(targetTriggers_iter.getKey());
				MobileBundleTargetTriggerTO targetTriggers_value = targetTriggers_iter.getValue();
				MobileBundleTargetTriggerTO.ADAPTER.write(protocol, targetTriggers_value);
			  }
			  protocol.writeMapEnd();
			}
			protocol.writeFieldEnd();
		}
		if (struct.syncBOListeners != null) {
			protocol.writeFieldBegin("syncBOListeners", 23, (byte)15);
			{
			  // The list header declares struct elements (type 12) and the count, then writes each
			  // element in the list's iteration order.
			  protocol.writeListBegin((byte)12, struct.syncBOListeners.size());
			  for (MobileBundleBOSyncListenerTO syncBOListeners_iter : struct.syncBOListeners)
			  {
				MobileBundleBOSyncListenerTO syncBOListeners_value = syncBOListeners_iter;
				MobileBundleBOSyncListenerTO.ADAPTER.write(protocol, syncBOListeners_value);
			  }
			  protocol.writeListEnd();
			}
			protocol.writeFieldEnd();
		}
		if (struct.modules != null) {
			protocol.writeFieldBegin("modules", 25, (byte)13);
			{
			  protocol.writeMapBegin((byte)11, (byte)12, struct.modules.size());
			  for (Map.Entry<String, MobileModuleTO> modules_iter : struct.modules.entrySet())		  {
				protocol.writeString(modules_iter.getKey());
				MobileModuleTO modules_value = modules_iter.getValue();
				MobileModuleTO.ADAPTER.write(protocol, modules_value);
			  }
			  protocol.writeMapEnd();
			}
			protocol.writeFieldEnd();
		}
		// The nested struct writes its own struct begin, fields, stop and end inside this field's
		// begin/end pair.
		if (struct.flowDefinition != null) {
			protocol.writeFieldBegin("flowDefinition", 30, (byte)12);
			SyncResponseBundleFlowCommandTO.ADAPTER.write(protocol, struct.flowDefinition);
			protocol.writeFieldEnd();
		}
		if (struct.version != null) {
			protocol.writeFieldBegin("version", 50, (byte)11);
			protocol.writeString(struct.version);
			protocol.writeFieldEnd();
		}
		if (struct.versionInfo != null) {
			protocol.writeFieldBegin("versionInfo", 51, (byte)11);
			protocol.writeString(struct.versionInfo);
			protocol.writeFieldEnd();
		}
		if (struct.emitBundleUpdateNotificationEvent != null) {
			protocol.writeFieldBegin("emitBundleUpdateNotificationEvent", 52, (byte)2);
		   	protocol.writeBool(struct.emitBundleUpdateNotificationEvent);
			protocol.writeFieldEnd();
		}
		if (struct.activateUpdatesByClientApi != null) {
			protocol.writeFieldBegin("activateUpdatesByClientApi", 53, (byte)2);
		   	protocol.writeBool(struct.activateUpdatesByClientApi);
			protocol.writeFieldEnd();
		}
		// The stop marker is what ends the reader's loop when it sees typeId 0. Without it, a
		// reader would take the next bytes as another field header.
		protocol.writeFieldStop();
		protocol.writeStructEnd();
	  }

	}


	/**
	 * A mutable holder for the sixteen values. Setters return the builder for chaining, build()
	 * may be called repeatedly, and reset() clears it for reuse, as when an adapter is given an
	 * existing builder.
	 */
	public static final class Builder implements com.microsoft.thrifty.StructBuilder<SyncResponseBundleHeaderCommandTO> {

	  private MobileBundleTypeTO bundleType;
	  private String parentBundlename;
	  private Short priority;
	  private String title;
	  private Boolean showInMainMenu;
	  private Boolean autoStart;
	  private Map<String,MobileBundleValueEntryTO> configurations;
	  private Map<String,MobileBundleTargetListenerTO> targetListeners;
	  private Map<String,MobileBundleTargetTriggerTO> targetTriggers;
	  private List<MobileBundleBOSyncListenerTO> syncBOListeners;
	  private Map<String,MobileModuleTO> modules;
	  private SyncResponseBundleFlowCommandTO flowDefinition;
	  private String version;
	  private String versionInfo;
	  private Boolean emitBundleUpdateNotificationEvent;
	  private Boolean activateUpdatesByClientApi;

	  public Builder() {
	  }

	  /**
	   * Starts a builder from an existing struct to produce a modified copy. The collection
	   * references are shared, not copied, so they are the struct's read-only views and cannot be
	   * changed in place through this builder.
	   */
	  public Builder(SyncResponseBundleHeaderCommandTO struct) {
		this.bundleType = struct.bundleType;
		this.parentBundlename = struct.parentBundlename;
		this.priority = struct.priority;
		this.title = struct.title;
		this.showInMainMenu = struct.showInMainMenu;
		this.autoStart = struct.autoStart;
		this.configurations = struct.configurations;
		this.targetListeners = struct.targetListeners;
		this.targetTriggers = struct.targetTriggers;
		this.syncBOListeners = struct.syncBOListeners;
		this.modules = struct.modules;
		this.flowDefinition = struct.flowDefinition;
		this.version = struct.version;
		this.versionInfo = struct.versionInfo;
		this.emitBundleUpdateNotificationEvent = struct.emitBundleUpdateNotificationEvent;
		this.activateUpdatesByClientApi = struct.activateUpdatesByClientApi;
	  }


	  public Builder bundleType(MobileBundleTypeTO bundleType) {
		this.bundleType = bundleType;
		return this;
	  }

	  public Builder parentBundlename(String parentBundlename) {
		this.parentBundlename = parentBundlename;
		return this;
	  }

	  public Builder priority(Short priority) {
		this.priority = priority;
		return this;
	  }

	  public Builder title(String title) {
		this.title = title;
		return this;
	  }

	  public Builder showInMainMenu(Boolean showInMainMenu) {
		this.showInMainMenu = showInMainMenu;
		return this;
	  }

	  public Builder autoStart(Boolean autoStart) {
		this.autoStart = autoStart;
		return this;
	  }

	  /**
	   * The map is stored by reference. Changing it after build() changes what the built struct
	   * shows, since the struct only wraps it.
	   */
	  public Builder configurations(Map<String,MobileBundleValueEntryTO> configurations) {
		this.configurations = configurations;
		return this;
	  }

	  public Builder targetListeners(Map<String,MobileBundleTargetListenerTO> targetListeners) {
		this.targetListeners = targetListeners;
		return this;
	  }

	  public Builder targetTriggers(Map<String,MobileBundleTargetTriggerTO> targetTriggers) {
		this.targetTriggers = targetTriggers;
		return this;
	  }

	  /**
	   * Stored by reference, like the maps. Element order is kept as given and is the order write
	   * emits.
	   */
	  public Builder syncBOListeners(List<MobileBundleBOSyncListenerTO> syncBOListeners) {
		this.syncBOListeners = syncBOListeners;
		return this;
	  }

	  public Builder modules(Map<String,MobileModuleTO> modules) {
		this.modules = modules;
		return this;
	  }

	  public Builder flowDefinition(SyncResponseBundleFlowCommandTO flowDefinition) {
		this.flowDefinition = flowDefinition;
		return this;
	  }

	  public Builder version(String version) {
		this.version = version;
		return this;
	  }

	  public Builder versionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
		return this;
	  }

	  public Builder emitBundleUpdateNotificationEvent(Boolean emitBundleUpdateNotificationEvent) {
		this.emitBundleUpdateNotificationEvent = emitBundleUpdateNotificationEvent;
		return this;
	  }

	  public Builder activateUpdatesByClientApi(Boolean activateUpdatesByClientApi) {
		this.activateUpdatesByClientApi = activateUpdatesByClientApi;
		return this;
	  }

	  /**
	   * Performs no validation, so any combination of null fields is accepted. Each call makes a
	   * new struct from the builder's current values.
	   */
	  public SyncResponseBundleHeaderCommandTO build() {
		return new SyncResponseBundleHeaderCommandTO(this);
	  }

	  @Override
	  public void reset() {
		this.bundleType = null;
		this.parentBundlename = null;
		this.priority = null;
		this.title = null;
		this.showInMainMenu = null;
		this.autoStart = null;
		this.configurations = null;
		this.targetListeners = null;
		this.targetTriggers = null;
		this.syncBOListeners = null;
		this.modules = null;
		this.flowDefinition = null;
		this.version = null;
		this.versionInfo = null;
		this.emitBundleUpdateNotificationEvent = null;
		this.activateUpdatesByClientApi = null;
	  }

	}

	/**
	 * Compares all sixteen fields. For each one, two nulls or the same reference count as equal;
	 * otherwise the field's own equals decides, so maps and lists compare by content, not
	 * identity.
	 */
	@Override
	public boolean equals(Object obj) {
	  if (this == obj) {
		return true;
	  }
	  if (obj == null) {
		return false;
	  }
	  if (!(obj instanceof SyncResponseBundleHeaderCommandTO)) {
		return false;
	  }
	  SyncResponseBundleHeaderCommandTO o = (SyncResponseBundleHeaderCommandTO) obj;
	  // The first unequal field short-circuits the chain. A struct with a null field never equals
	  // one where that field is set.
	  return
		((this.bundleType == o.bundleType) || (this.bundleType != null && this.bundleType.equals(o.bundleType)))
		  && ((this.parentBundlename == o.parentBundlename) || (this.parentBundlename != null && this.parentBundlename.equals(o.parentBundlename)))
		  && ((this.priority == o.priority) || (this.priority != null && this.priority.equals(o.priority)))
		  && ((this.title == o.title) || (this.title != null && this.title.equals(o.title)))
		  && ((this.showInMainMenu == o.showInMainMenu) || (this.showInMainMenu != null && this.showInMainMenu.equals(o.showInMainMenu)))
		  && ((this.autoStart == o.autoStart) || (this.autoStart != null && this.autoStart.equals(o.autoStart)))
		  && ((this.configurations == o.configurations) || (this.configurations != null && this.configurations.equals(o.configurations)))
		  && ((this.targetListeners == o.targetListeners) || (this.targetListeners != null && this.targetListeners.equals(o.targetListeners)))
		  && ((this.targetTriggers == o.targetTriggers) || (this.targetTriggers != null && this.targetTriggers.equals(o.targetTriggers)))
		  && ((this.syncBOListeners == o.syncBOListeners) || (this.syncBOListeners != null && this.syncBOListeners.equals(o.syncBOListeners)))
		  && ((this.modules == o.modules) || (this.modules != null && this.modules.equals(o.modules)))
		  && ((this.flowDefinition == o.flowDefinition) || (this.flowDefinition != null && this.flowDefinition.equals(o.flowDefinition)))
		  && ((this.version == o.version) || (this.version != null && this.version.equals(o.version)))
		  && ((this.versionInfo == o.versionInfo) || (this.versionInfo != null && this.versionInfo.equals(o.versionInfo)))
		  && ((this.emitBundleUpdateNotificationEvent == o.emitBundleUpdateNotificationEvent) || (this.emitBundleUpdateNotificationEvent != null && this.emitBundleUpdateNotificationEvent.equals(o.emitBundleUpdateNotificationEvent)))
		  && ((this.activateUpdatesByClientApi == o.activateUpdatesByClientApi) || (this.activateUpdatesByClientApi != null && this.activateUpdatesByClientApi.equals(o.activateUpdatesByClientApi)))
		;
	}

	@Override
	public int hashCode() {
	  // Starts at 16777619. For each field in declaration order, it XORs in that field's hash (0
	  // for null) and multiplies by -2128831035 with int wraparound, so the same values in
	  // different fields give different results. Because equals compares the same fields, equal
	  // structs hash alike.
	  int hash = 16777619;
	  // With every field null each step XORs 0, so an all-null struct's hash is 16777619
	  // multiplied by -2128831035 sixteen times, wrapped to int.
	  hash = (hash ^ (this.bundleType == null ? 0 : this.bundleType.hashCode())) * -2128831035;
	  hash = (hash ^ (this.parentBundlename == null ? 0 : this.parentBundlename.hashCode())) * -2128831035;
	  hash = (hash ^ (this.priority == null ? 0 : this.priority.hashCode())) * -2128831035;
	  hash = (hash ^ (this.title == null ? 0 : this.title.hashCode())) * -2128831035;
	  hash = (hash ^ (this.showInMainMenu == null ? 0 : this.showInMainMenu.hashCode())) * -2128831035;
	  hash = (hash ^ (this.autoStart == null ? 0 : this.autoStart.hashCode())) * -2128831035;
	  hash = (hash ^ (this.configurations == null ? 0 : this.configurations.hashCode())) * -2128831035;
	  hash = (hash ^ (this.targetListeners == null ? 0 : this.targetListeners.hashCode())) * -2128831035;
	  hash = (hash ^ (this.targetTriggers == null ? 0 : this.targetTriggers.hashCode())) * -2128831035;
	  hash = (hash ^ (this.syncBOListeners == null ? 0 : this.syncBOListeners.hashCode())) * -2128831035;
	  hash = (hash ^ (this.modules == null ? 0 : this.modules.hashCode())) * -2128831035;
	  hash = (hash ^ (this.flowDefinition == null ? 0 : this.flowDefinition.hashCode())) * -2128831035;
	  hash = (hash ^ (this.version == null ? 0 : this.version.hashCode())) * -2128831035;
	  hash = (hash ^ (this.versionInfo == null ? 0 : this.versionInfo.hashCode())) * -2128831035;
	  hash = (hash ^ (this.emitBundleUpdateNotificationEvent == null ? 0 : this.emitBundleUpdateNotificationEvent.hashCode())) * -2128831035;
	  hash = (hash ^ (this.activateUpdatesByClientApi == null ? 0 : this.activateUpdatesByClientApi.hashCode())) * -2128831035;
	  return hash;
	}

	@Override
	public String toString() {
	  // StringBuilder.append prints null fields as "null", and collections and nested structs as
	  // their own toString. The output looks like
	  // SyncResponseBundleHeaderCommandTO{bundleType=..., ..., activateUpdatesByClientApi=...}.
	  StringBuilder sb = new StringBuilder("SyncResponseBundleHeaderCommandTO");
	  sb.append("{");
	  sb.append("bundleType=");
	  sb.append(this.bundleType);
	  sb.append(", parentBundlename=");
	  sb.append(this.parentBundlename);
	  sb.append(", priority=");
	  sb.append(this.priority);
	  sb.append(", title=");
	  sb.append(this.title);
	  sb.append(", showInMainMenu=");
	  sb.append(this.showInMainMenu);
	  sb.append(", autoStart=");
	  sb.append(this.autoStart);
	  sb.append(", configurations=");
	  sb.append(this.configurations);
	  sb.append(", targetListeners=");
	  sb.append(this.targetListeners);
	  sb.append(", targetTriggers=");
	  sb.append(this.targetTriggers);
	  sb.append(", syncBOListeners=");
	  sb.append(this.syncBOListeners);
	  sb.append(", modules=");
	  sb.append(this.modules);
	  sb.append(", flowDefinition=");
	  sb.append(this.flowDefinition);
	  sb.append(", version=");
	  sb.append(this.version);
	  sb.append(", versionInfo=");
	  sb.append(this.versionInfo);
	  sb.append(", emitBundleUpdateNotificationEvent=");
	  sb.append(this.emitBundleUpdateNotificationEvent);
	  sb.append(", activateUpdatesByClientApi=");
	  sb.append(this.activateUpdatesByClientApi);
	  sb.append("}");
	  return sb.toString();
	}

	/**
	 * A shortcut that serializes this instance through the shared ADAPTER, producing the same
	 * bytes as calling ADAPTER.write directly.
	 */
	public void write(Protocol protocol) throws IOException {
	  ADAPTER.write(protocol, this);
	}
}
