/*
 * Push notification for an application: title, body and a string data map, plus the application id
 * and a timestamp. Only title, body and data map go through the byte form. The application id and
 * timestamp are handed to the byte-array constructor separately, so whoever stores the bytes must
 * keep those two values alongside.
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

public class PushMessage {

    private final Integer applicationId;
    private final Long timestamp;
    private final String messageTitle;
    private final String messageBody;
    private final Map<String, String> dataMap;

    /**
     * Shallow copy: the new message shares the same dataMap instance, so changes to the map show
     * in both messages.
     */
    public PushMessage(PushMessage pushMessage) {
        this.applicationId = pushMessage.applicationId;
        this.timestamp = pushMessage.timestamp;
        this.messageTitle = pushMessage.messageTitle;
        this.messageBody = pushMessage.messageBody;
        this.dataMap = pushMessage.dataMap;
    }

    public PushMessage(Integer applicationId, Long timestamp, String messageTitle, String messageBody,
                       Map<String, String> dataMap) {
        this.applicationId = applicationId;
        this.timestamp = timestamp;
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
        this.dataMap = dataMap;
    }

    public PushMessage(Integer applicationId, Long timestamp, byte[] data) {
        this.applicationId = applicationId;
        this.timestamp = timestamp;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            this.messageTitle = (String) ValueCodec.readObject(dis);
            this.messageBody = (String) ValueCodec.readObject(dis);
            // The decoded map must be a HashMap; any other map type, like any decoding error, ends
            // as a RuntimeException.
            this.dataMap = (HashMap) ValueCodec.readObject(dis);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Close is reached only after a successful read, and a close failure is printed without
        // failing construction.
        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Write order must match the reads in the byte-array constructor: title, then body,
            // then map.
            ValueCodec.writeObject(dos, this.messageTitle);
            ValueCodec.writeObject(dos, this.messageBody);
            ValueCodec.writeObject(dos, this.dataMap);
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

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PushMessage=[");
        stringBuilder.append("applicationId=").append(this.applicationId);
        stringBuilder.append(", timestamp=").append(this.timestamp);
        stringBuilder.append(", messageTitle=").append(this.messageTitle);
        stringBuilder.append(", messageBody=").append(this.messageBody);
        // dataMap must be non-null here, or toString throws NullPointerException.
        stringBuilder.append(", dataMap=").append(this.dataMap.toString());
        stringBuilder.append(']');
        return stringBuilder.toString();
    }
}
