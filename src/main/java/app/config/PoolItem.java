/*
 * Converts one pool item to and from a byte array via ValueCodec. The item holds a properties map,
 * a name, named Settings entries, an optional TargetTrigger, a label, a summary and notes. toBytes
 * writes, in order, the properties, the name, a map from entry key to Settings bytes, the
 * trigger's bundle name and bytes, then label, summary and notes. The byte constructor reads them
 * back in exactly that sequence, so any field added must take the same position on both sides.
 */
package app.config;

import app.codec.ValueCodec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an Item of a Pool
 */
public class PoolItem {
	private Map<String, String> properties;
	private String name;
	private Map<String, Settings> entries;
	private TargetTrigger schema;
	private String label;
	private String summary;
	private String notes;

	public PoolItem(Map<String, String> properties, String name, Map<String, Settings> entries, TargetTrigger schema, String label, String summary, String notes) {
		this.properties = properties;
		this.name = name;
		this.entries = entries;
		this.schema = schema;
		this.label = label;
		this.summary = summary;
		this.notes = notes;
	}

	@SuppressWarnings("unchecked")
	public PoolItem(byte[] b) {
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bis);

		properties = (HashMap<String, String>) ValueCodec.readObject(dis);
		name = (String) ValueCodec.readObject(dis);
		// Read entries
		entries = new HashMap<String, Settings>();
		Map<String, byte[]> hMap = (HashMap<String, byte[]>) ValueCodec.readObject(dis);
		for (Map.Entry<String, byte[]> e : hMap.entrySet()) {
			entries.put(e.getKey(), new Settings(e.getValue()));
		}
		// A TargetTrigger is rebuilt only when a bundle name was stored and its data is non-empty.
		// With no trigger, toBytes writes a null name and empty bytes, which read back as null
		// here. Example: a trigger whose own toBytes output is empty also reads back as null.
		String bundleName = (String) ValueCodec.readObject(dis);
		byte[] data=ValueCodec.readBytes(dis);
		if(bundleName != null && data.length > 0) {
			this.schema = new TargetTrigger(bundleName, data);
		} else {
			this.schema = null;
		}

		this.label = (String) ValueCodec.readObject(dis);
		this.summary = (String) ValueCodec.readObject(dis);
		this.notes = (String) ValueCodec.readObject(dis);

		// By this point every field is read; a failure to close is only printed.
		try {
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getNotes() {
		return notes;
	}

	public String getSummary() {
		return summary;
	}

	public Map<String, Settings> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public TargetTrigger getSchema() {
		return schema;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			ValueCodec.writeObject(dos, this.properties);
			ValueCodec.writeObject(dos, this.name);
			// Write entries
			Map<String, byte[]> hMap = new HashMap<String, byte[]>();
			// The entries map must be non-null, otherwise this loop throws and toBytes rethrows
			// the error as a RuntimeException.
			for (Map.Entry<String, Settings> e : this.entries.entrySet()) {
				hMap.put(e.getKey(), e.getValue().toBytes());
			}
			ValueCodec.writeObject(dos, hMap);
			ValueCodec.writeObject(dos,  this.schema != null ? this.schema.getBundleName() : null);
			ValueCodec.writeBytes(dos, this.schema != null ? this.schema.toBytes() : new byte[] {});
			ValueCodec.writeObject(dos, this.label);
			ValueCodec.writeObject(dos, this.summary);
			ValueCodec.writeObject(dos, this.notes);

			return bos.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
