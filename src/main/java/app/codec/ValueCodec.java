/*
 * Encodes nested values as a one-byte type tag followed by a payload, and decodes them back
 * through DataInput. writeObject picks the tag from the value's runtime type and recurses into
 * maps, lists, sets and arrays, which carry an int count where -1 stands for null. readObject
 * reads the tag and readTagged dispatches on the same table, so both sides must change together.
 * deserializeMap instead walks an encoded tree with readEntry and keeps only values at registered
 * paths, a path being the list of serialized map keys from the root. Checked failures surface as
 * RuntimeException.
 */
package app.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Value Codec
 * 
 */
public class ValueCodec {

   
    /**
     * Each element is read with its own tag, then copied into an array of elementType; Array.set
     * throws, wrapped here, if an element is not assignable. readTagged passes Object.class, so an
     * int[] written by writeArray reads back as an Object[] of Integer values.
     */
    public static <T> T[] readArray(DataInput input, Class<T> elementType) {
        try {
            int length = input.readInt();
            // -1 is the marker writeArray emits for a null array; any negative count is treated
            // the same.
            if (length < 0) {
                return null;
            }
            
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < length; i++) {
                items.add(readObject(input));
            }
            @SuppressWarnings("unchecked")
            T[] array = (T[]) Array.newInstance(elementType, items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, items.get(i));
            }
            return array;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static byte[] readBytes(DataInput input) {
        try {
            int length = input.readInt();
            if (length < 0) {
                return null;
            }
            // The buffer starts at most 8192 bytes and grows only as data arrives, so a truncated
            // stream with a large declared length fails with an EOFException from readFully. A
            // length of 20000 is read as 8192, 8192 and 3616.
            int chunkSize = Math.min(length, 8192);
            ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int remaining = length;
            while (remaining > 0) {
                int n = Math.min(remaining, chunk.length);
                input.readFully(chunk, 0, n);
                out.write(chunk, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Used for lists, sets and arrays: elements add nothing to the path, so each is read with the
     * same parentPath, and a map inside any element can still reach registered paths below it.
     */
    public static <TKey> void readNestedEntries(DataInput input, Map<TKey, Object> entries, Map<List<ByteBuffer>, TKey> keyIdsByPath, List<ByteBuffer> parentPath) {
        try {
            int count = input.readInt();
            if (count < 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                readEntry(input, entries, keyIdsByPath, parentPath);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Elements are read one by one in stream order; a count of -1, written by writeList for null,
     * yields null.
     */
    public static List readList(DataInput input) {
        try {
            int length = input.readInt();
            if (length < 0) {
                
                return null;
            }
            List list = new ArrayList();
            for (int i = 0; i < length; i++) {
                list.add(readObject(input));
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    

    /**
     * sortMe is true for tag 15, so a SortedMap round-trips as a TreeMap whose keys must be
     * mutually comparable or insertion throws. Duplicate keys keep the last value read.
     */
    public static Map readMap(DataInput input, boolean sortMe) {
        try {
            int size = input.readInt();
            if (size < 0) {
                return null;
            }
            Map map;
            if (sortMe) {
                map = new TreeMap();
            } else {
                map = new HashMap();
            }
            for (int i = 0; i < size; i++) {
                Object key = readObject(input);
                Object val = readObject(input);
                map.put(key, val);
            }
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <TKey> void readMapNested(DataInput input, Map<TKey, Object> entries, Map<List<ByteBuffer>, TKey> keyIdsByPath, List<ByteBuffer> parentPath) {
        try {
            int length = input.readInt();
            if (length < 0) {
                return;
            }
            for (int i = 0; i < length; i++) {
                // each map key extends the path while its value is read
                Object key = readObject(input);
                // Keys are compared by their serialized bytes, tag included, so the path segment
                // for the String key "a" is the bytes 27, 0, 1, 97.
                ByteBuffer serializedKey = toByteBuffer(key);
                parentPath.add(serializedKey);
                readEntry(input, entries, keyIdsByPath, parentPath);
                // Popping the key restores the shared list before the next sibling, so siblings
                // and the caller see the parent's path unchanged.
                parentPath.remove(parentPath.size() - 1);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Reads one tag byte and its payload; nested containers recurse back through here.
     */
    public static Object readObject(DataInput input) {
        try {
            byte type = input.readByte();
            return readTagged(input, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static Object readTagged(DataInput input, byte type) {
        // Tag 0 means null and has no payload, so it returns before any further read.
        if (type == 0) {
            return null;
        }
        try {
            switch (type) {
                case 10: return readMap(input, false);
                case 15: return readMap(input, true);
                case 11: return readList(input);
                case 12: return readSet(input, false);
                case 16: return readSet(input, true);
                case 13: return readArray(input, Object.class);
                case 14: return readBytes(input);
                case 20: return input.readBoolean();
                case 21: return input.readByte();
                case 22: return input.readShort();
                case 23: return input.readInt();
                case 24: return input.readLong();
                case 25: return input.readFloat();
                case 26: return input.readDouble();
                case 27: return input.readUTF();
                case 28: 
                    // The length is one unsigned byte, 0 to 255, matching the limit writeObject
                    // enforces; the bytes are the two's-complement big-endian form.
                    int len = input.readUnsignedByte();
                    byte[] barr = new byte[len];
                    input.readFully(barr);
                    return new BigInteger(barr);
                case 29: 
                    long mostSig = input.readLong();
                    long leastSig = input.readLong();
                    return new UUID(mostSig, leastSig);
                case 31:
                    int strLen = input.readInt();
                    // Tag 31 carries an int byte count; the same 10485760-byte cap as the writer
                    // rejects corrupt lengths before allocation.
                    if (strLen < 0 || strLen > 10 * 1024 * 1024) { 
                        throw new IllegalArgumentException("String too large: " + strLen);
                    }
                    byte[] strBytes = new byte[strLen];
                    input.readFully(strBytes);
                    // Decoded with the same Encoding.CHARSET that writeObject uses to produce
                    // these bytes.
                    return new String(strBytes, Encoding.CHARSET);
                default:
                    throw new IllegalArgumentException("Unknown type: " + type);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes only the first value; any bytes after it are ignored.
     */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        return readObject(dis);
    }
    
    /**
     * Returns only the values whose path appears in keyIdsByPath, stored under the id mapped to
     * that path; paths that never occur are simply absent. An empty path, if registered, captures
     * the whole encoded value.
     */
    public static <TKey extends Comparable<TKey>> Map<TKey, Object> deserializeMap(byte[] data, Map<List<ByteBuffer>, TKey> keyIdsByPath) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        Map<TKey, Object> entries = new HashMap<TKey, Object>();
        // The path starts empty at the root and is mutated in place while descending.
        readEntry(dis, entries, keyIdsByPath, new ArrayList<ByteBuffer>());
        return entries;
    }
    
    // Stores the value found at a registered path under its key; otherwise walks containers and skips plain values.
    public static <TKey> void readEntry(DataInput input, Map<TKey, Object> entries, Map<List<ByteBuffer>, TKey> keyIdsByPath, List<ByteBuffer> parentPath) {
        try {
            // A registered path consumes the whole value here, tag included, so nothing below it
            // is matched separately. When one path is reached more than once, as inside several
            // list elements, the last value wins.
            TKey key = keyIdsByPath.get(parentPath);
            if (key != null) {
                Object val = readObject(input);
                entries.put(key, val);
                return;
            }
            // The tag is read here, so the nested readers start at the count that follows it.
            byte type = input.readByte();
            switch(type) {
                case 10: 
                case 15:
                    readMapNested(input, entries, keyIdsByPath, parentPath);
                    return;
                case 11:
                case 13:
                case 12: 
                case 16:
                    readNestedEntries(input, entries, keyIdsByPath, parentPath);
                    return;
                default:
                    // Any other value, null included, is decoded and discarded only to advance the
                    // stream past it; an unknown tag still throws.
                    readTagged(input, type);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * sortMe is true for tag 16, giving a TreeSet whose elements must be mutually comparable;
     * duplicates collapse to one entry.
     */
    public static Set readSet(DataInput input, boolean sortMe) {
        try {
            int length = input.readInt();
            if (length < 0) {
                return null;
            }
            Set set = sortMe ? new TreeSet() : new HashSet();
            for (int i = 0; i < length; i++) {
                Object item = readObject(input);
                set.add(item);
            }
            return set;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeArray(DataOutput output, Object array) {
        try {
            if (array == null) {
                output.writeInt(-1);
                return;
            } 
            int length = Array.getLength(array);
            output.writeInt(length);
            for (int i = 0; i < length; i++) {
                // Array.get boxes primitive elements, so each is written with its own scalar tag;
                // a null element gets tag 0.
                Object el = Array.get(array, i);
                writeObject(output, el);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Raw bytes follow an int length, -1 for null, with no per-byte tags.
     */
    public static void writeBytes(DataOutput output, byte[] value) {
        try {
            if (value == null) {
                output.writeInt(-1);
                return;
            }
            output.writeInt(value.length);
            output.write(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Null writes -1, which readList turns back into null.
     */
    public static void writeList(DataOutput output, List list) {
        try {
            if (list == null) {
                output.writeInt(-1);
                return;
            }
            output.writeInt(list.size());
            for (Object o : list) {
                writeObject(output, o);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static void writeMap(DataOutput output, Map map) {
        try {
            if (map == null) {
                output.writeInt(-1);
                return;
            }
            output.writeInt(map.size());
            // Each entry is written as key then value, the order readMap reads them back in.
            for (Object k : map.keySet()) {
                Object v = map.get(k);
                writeObject(output, k);
                writeObject(output, v);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static void writeObject(DataOutput output, Object value) {
        try {
            if (value == null) {
                output.writeByte(0);
                return;
            }
            // SortedMap and SortedSet get their own tags so the reader rebuilds them as TreeMap
            // and TreeSet.
            if (value instanceof Map) {
                output.writeByte((value instanceof SortedMap) ? 15 : 10);  writeMap(output, (Map) value);
            } else if (value instanceof List) {
                output.writeByte(11);  writeList(output, (List)value);
            } else if (value instanceof Set) {
                output.writeByte((value instanceof SortedSet) ? 16 : 12);  writeSet(output, (Set)value);
            } else if (value instanceof byte[]) {
                // byte[] is tested before the general array case, so it is written as one
                // length-prefixed block under tag 14 rather than tag 13 with a tag per element.
                output.writeByte(14); writeBytes(output, (byte[]) value);
            } else if (value.getClass().isArray()) {
                output.writeByte(13); writeArray(output, value);
            } else if (value instanceof Boolean) {
                output.writeByte(20); boolean b = (Boolean) value;
                output.writeBoolean(b);
            } else if (value instanceof Byte) {
                output.writeByte(21); byte b = (Byte) value;
                output.writeByte(b);
            } else if (value instanceof Short) {
                output.writeByte(22); short s = (Short) value;
                output.writeShort(s);
            } else if (value instanceof Integer) {
                output.writeByte(23); int i = (Integer) value;
                output.writeInt(i);
            } else if (value instanceof Long) {
                output.writeByte(24); long l = (Long) value;
                output.writeLong(l);
            } else if (value instanceof Float) {
                output.writeByte(25); float f = (Float) value;
                output.writeFloat(f);
            } else if (value instanceof Double) {
                output.writeByte(26); double d = (Double) value;
                output.writeDouble(d);
            } else if (value instanceof String) {
                String str = (String) value;
                byte[] bytes = str.getBytes(Encoding.CHARSET);
                int strLen = bytes.length;
                if (strLen < 0 || strLen > 10 * 1024 * 1024) { // sanity check
                    throw new IllegalArgumentException("String too large: " + strLen);
                }
                // Strings under 65535 encoded bytes whose writeUTF form also fits go through
                // writeUTF. Others use tag 31 with an int length and the bytes encoded in
                // Encoding.CHARSET. For example, a 70000-byte string is written as tag 31, then
                // 70000, then the bytes.
                if (strLen < 65535 && modifiedUtf8Length(str) <= 65535) { // writeUTF max is 65535 bytes
                    output.writeByte(27); // normal writeUTF path
                    output.writeUTF((String) value);
                } else {
                    output.writeByte(31); // length-prefixed encoded bytes
                    output.writeInt(strLen);
                    output.write(bytes);
                }
            } else if (value instanceof BigInteger) {
                output.writeByte(28); BigInteger bi = (BigInteger) value;
                byte[] barr = bi.toByteArray();
                // writeByte keeps only the low 8 bits of the length, so the byte array must stay
                // under 256 bytes to decode correctly; larger values are rejected.
                if (barr.length > 255) {
                    throw new IllegalArgumentException("BigInteger too large: " + barr.length);
                }
                output.writeByte(barr.length);
                output.write(barr);
            } else if (value instanceof UUID) {
                UUID uuid = (UUID) value;
                output.writeByte(29);
                output.writeLong(uuid.getMostSignificantBits());
                output.writeLong(uuid.getLeastSignificantBits());
            } else {
                // Any type outside this table is rejected, since the reader would have no tag to
                // decode it.
                throw new IllegalArgumentException("Unsupported type: " + value.getClass());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    

    /**
     * DataOutputStream writes straight through to the byte buffer, so all bytes are present when
     * toByteArray is called without a flush.
     */
    public static byte[] serialize(Object value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        writeObject(dos, value);
        return baos.toByteArray();
    }
    
    /**
     * Wrapping gives a buffer whose equals and hashCode depend on its bytes, which lets
     * readMapNested build path lists that match keys in keyIdsByPath.
     */
    public static ByteBuffer toByteBuffer(Object value) {
        byte[] serialized = serialize(value);
        return ByteBuffer.wrap(serialized);
    }

    // Length in bytes of the modified UTF-8 form that writeUTF produces.
    private static int modifiedUtf8Length(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The range starts at 0x0001 because writeUTF encodes the char 0 in two bytes. For
            // example, "é" (U+00E9) counts 2 and "€" (U+20AC) counts 3; each half of a surrogate
            // pair counts 3.
            if (c >= 0x0001 && c <= 0x007F) {
                len += 1;
            } else if (c <= 0x07FF) {
                len += 2;
            } else {
                len += 3;
            }
        }
        return len;
    }
    
    /**
     * Items are written in the set's own iteration order, which for a SortedSet is sorted order.
     */
    public static void writeSet(DataOutput output, Set set) {
        try {
            if (set == null) {
                output.writeInt(-1);
                return;
            }
            output.writeInt(set.size());
            for (Object item : set) {
                writeObject(output, item);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
