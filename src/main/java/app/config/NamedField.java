/*
 * Named field of a business object with its list of string values and a ValueType, convertible to
 * and from bytes. toBytes writes the name, the values and the type code as three ValueCodec
 * objects. The byte-array constructor reads them back in the same order, so both sides must change
 * together.
 */
package app.config;

import app.codec.ValueCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class NamedField {

    private String name;
    private List<String> values;
    private ValueType dataType;

    public NamedField(String name, List<String> values, ValueType dataType) {
        this.name = name;
        this.values = values;
        this.dataType = dataType;
    }

    public NamedField(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Any decoding or cast failure, such as an object of the wrong type, is rethrown as an
            // unchecked RuntimeException.
            this.name = (String) ValueCodec.readObject(dis);
            this.values = (List) ValueCodec.readObject(dis);
            this.dataType = ValueType.fromCode((Integer) ValueCodec.readObject(dis));
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public ValueType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }

    public byte[]  toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            ValueCodec.writeObject(dos, this.name);
            ValueCodec.writeObject(dos, this.values);
            // Only the integer code is stored, and ValueType.fromCode restores the type on read; a
            // null dataType fails here and surfaces as a RuntimeException.
            ValueCodec.writeObject(dos, this.dataType.code);
            // The array is taken before the finally block closes the stream.
            return baos.toByteArray();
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
