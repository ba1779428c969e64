/*
 * Holds six nullable values and turns them into bytes and back by writing them one after another
 * with ValueCodec through a data stream, with the enum kind stored as its integer code. The byte
 * constructor must read the values in exactly the order toBytes writes them. The static helpers
 * return null when given a null Settings.
 */
package app.config;

import app.codec.ValueCodec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Settings {
    private final Boolean active;
    private final ValueType kind;
    private final Long count;
    private final Double ratio;
    private final String label;
    private final Boolean checked;

    public Settings(Boolean active, ValueType kind, Long count, Double ratio, String label, Boolean checked) {
        this.active = active;
        this.kind = kind;
        this.count = count;
        this.ratio = ratio;
        this.label = label;
        this.checked = checked;
    }

    /**
     * Reads active, the kind code, count, ratio, label and checked in that order; any failed read
     * or cast is rethrown wrapped in a RuntimeException.
     */
    public Settings(byte[] data) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream stream = new DataInputStream(buffer);
        try {
            active = (Boolean) ValueCodec.readObject(stream);
            kind = ValueType.fromCode((Integer) ValueCodec.readObject(stream));
            count = (Long) ValueCodec.readObject(stream);
            ratio = (Double) ValueCodec.readObject(stream);
            this.label = (String) ValueCodec.readObject(stream);
            checked = (Boolean) ValueCodec.readObject(stream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A failed close is only printed, because every field is already set by this point.
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Boolean checkedOrNull(Settings settings) {
        return settings != null ? settings.getChecked() : null;
    }

    public static Double ratioOrNull(Settings settings) {
        return settings != null ? settings.getRatio() : null;
    }

    /**
     * Narrows with intValue, so counts outside int range wrap: 4294967297L yields 1.
     */
    public static Integer countOrNull(Settings settings) {
        return settings != null && settings.getCount() != null ? settings.getCount().intValue() : null;
    }

    public static String labelOrNull(Settings settings) {
        return settings != null ? settings.getLabel() : null;
    }

    public Boolean getChecked() {
        return checked;
    }

    public Double getRatio() {
        return ratio;
    }

    public Long getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public ValueType getKind() {
        return kind;
    }

    public Boolean getActive() {
        return active;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);
        byte[] result;
        try {
            ValueCodec.writeObject(stream, active);
            // kind must be non-null here; otherwise the dereference throws, and that is rethrown
            // as a RuntimeException like any other write failure.
            ValueCodec.writeObject(stream, kind.code);
            ValueCodec.writeObject(stream, count);
            ValueCodec.writeObject(stream, ratio);
            ValueCodec.writeObject(stream, label);
            ValueCodec.writeObject(stream, checked);
            result = buffer.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
