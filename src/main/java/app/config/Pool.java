/*
 * Holds a named set of pool items and converts it to and from bytes with ValueCodec. toBytes
 * writes the name, then a map from item key to each item's own bytes. The byte constructor reads
 * those two objects in the same order and rebuilds each item from its bytes, so both sides must
 * change together.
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

public class Pool {
	private String name;
	private Map<String, PoolItem> items;

	public Pool(String name, Map<String, PoolItem> items) {
		this.name = name;
		this.items = items;
	}

	@SuppressWarnings("unchecked")
	public Pool(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);

		this.name = (String) ValueCodec.readObject(dis);
		// Read Pool items
		items = new HashMap<String, PoolItem>();
		// The second decoded object is expected to be a map of item bytes; each entry is turned
		// back into a PoolItem under the same key.
		Map<String, byte[]> hMap = (HashMap<String, byte[]>) ValueCodec.readObject(dis);
		for (Map.Entry<String, byte[]> e : hMap.entrySet()) {
			items.put(e.getKey(), new PoolItem(e.getValue()));
		}
	}

	public String getName() {
		return name;
	}

	public Map<String, PoolItem> getItems() {
		return items;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			ValueCodec.writeObject(dos, this.name);
			// Write Pool items
			Map<String, byte[]> hMap = new HashMap<String, byte[]>();
			for (Map.Entry<String, PoolItem> e : items.entrySet()) {
				hMap.put(e.getKey(), e.getValue().toBytes());
			}
			ValueCodec.writeObject(dos, hMap);

			return bos.toByteArray();
		} catch (Exception e) {
			// Any failure while writing is rethrown unchecked. A failure to close the stream
			// afterwards is only printed.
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
