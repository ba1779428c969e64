/*
 * Holds the device details of a sync request (a platform type plus six optional strings) as an
 * immutable value, and moves that value to and from a Thrift protocol. Instances come only from
 * Builder.build, which copies the builder's fields into the final fields. The nested adapter reads
 * a struct field by field into a Builder, then writes each non-null field back under the same
 * field id. ADAPTER is the shared entry point for both directions, and write(Protocol) hands this
 * object to it. On the wire, field id 1 is an I32 enum value and ids 2 to 7 are strings.
 */
package com.ixlalix.operations.sync.thrift;

import java.io.IOException;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;

import protocolutil.ProtocolSkipper;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;

public final class SyncRequestDeviceInfoCommandTO {
    /**
     * Single stateless adapter instance shared by all callers; the struct's own write method and
     * any reader of this type both go through it.
     */
    public static final Adapter<SyncRequestDeviceInfoCommandTO, Builder> ADAPTER = new SyncRequestDeviceInfoCommandTOAdapter();

    /**
     * Platform type of the mobile device
     */
    public final MobilePlatformTypeTO platformType;

    /**
     * Field id 2 on the wire; null means the field was absent and it is left out when written.
     */
    public final String deviceInfo;

    /**
     * Field id 3; like the other strings it may be null, and a null value is not written.
     */
    public final String deviceId;

    /**
     * Firebase token of the device
     */
    public final String firebaseToken;

    /**
     * Client version the app is currently running
     */
    public final String clientVersion;

    /**
     * Package name of the container
     */
    public final String containerPackagename;

    /**
     * Version name of the container apk
     */
    public final String containerVersion;

    /**
     * Copies each builder value without any validation, so any field, platformType included, can
     * be null if the builder held null. Later setter or reset calls on the builder do not change
     * an instance that was already built.
     */
    private SyncRequestDeviceInfoCommandTO(Builder builder) {
        this.platformType = builder.platformType;
        this.deviceInfo = builder.deviceInfo;
        this.deviceId = builder.deviceId;
        this.firebaseToken = builder.firebaseToken;
        this.clientVersion = builder.clientVersion;
        this.containerPackagename = builder.containerPackagename;
        this.containerVersion = builder.containerVersion;
    }

    @Override
    public boolean equals(Object other) {
        // Identity shortcut before the field-by-field comparison.
        if (other == this)
            return true;
        
        if (other == null)
            return false;
        
        if (!(other instanceof SyncRequestDeviceInfoCommandTO)) {
            return false;
        } else {
            SyncRequestDeviceInfoCommandTO o = (SyncRequestDeviceInfoCommandTO) other;
            // A field matches when both references are identical, which covers both being null, or
            // when this side is non-null and equals the other. So two instances whose fields are
            // all null are equal, and platform types compare by enum constant.
            return (( this.platformType == o.platformType) || (this.platformType != null && this.platformType.equals(o.platformType))) &&
                   (( this.deviceInfo == o.deviceInfo) || (this.deviceInfo != null && this.deviceInfo.equals(o.deviceInfo))) &&
                   (( this.deviceId == o.deviceId) || (this.deviceId != null && this.deviceId.equals(o.deviceId))) &&
                   (( this.firebaseToken == o.firebaseToken) || (this.firebaseToken != null && this.firebaseToken.equals(o.firebaseToken))) &&
                   (( this.clientVersion == o.clientVersion) || (this.clientVersion != null && this.clientVersion.equals(o.clientVersion))) &&
                   (( this.containerPackagename == o.containerPackagename) || (this.containerPackagename != null && this.containerPackagename.equals(o.containerPackagename))) &&
                   (( this.containerVersion == o.containerVersion) || (this.containerVersion != null && this.containerVersion.equals(o.containerVersion)));
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields into an int in declaration order. It starts from 16777619, XORs in each
        // field's hash (0 for null) and multiplies by -2128831035, with int overflow wrapping
        // silently. Because order matters, swapping the deviceInfo and deviceId values generally
        // changes the result. Objects that are equal by equals always get equal hashes, since both
        // methods use the same seven fields.
        return (((((((16777619 ^ ((this.platformType == null) ? 0 : this.platformType.hashCode())) * -2128831035 ^
               ((this.deviceInfo == null) ? 0 : this.deviceInfo.hashCode())) * -2128831035 ^
               ((this.deviceId == null) ? 0 : this.deviceId.hashCode())) * -2128831035 ^
               ((this.firebaseToken == null) ? 0 : this.firebaseToken.hashCode())) * -2128831035 ^
               ((this.clientVersion == null) ? 0 : this.clientVersion.hashCode())) * -2128831035 ^
               ((this.containerPackagename == null) ? 0 : this.containerPackagename.hashCode())) * -2128831035 ^
               ((this.containerVersion == null) ? 0 : this.containerVersion.hashCode())) * -2128831035;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order; null values appear as the word null.
        return "SyncRequestDeviceInfoCommandTO" + "{" +
               "platformType=" + this.platformType +
               ", " + "deviceInfo=" + this.deviceInfo +
               ", " + "deviceId=" + this.deviceId +
               ", " + "firebaseToken=" + this.firebaseToken +
               ", " + "clientVersion=" + this.clientVersion +
               ", " + "containerPackagename=" + this.containerPackagename +
               ", " + "containerVersion=" + this.containerVersion +
               '}';
    }

    /**
     * Serializes through the shared adapter, so the output is identical to ADAPTER.write on this
     * instance.
     */
    public void write(Protocol oprot) throws IOException {
        ADAPTER.write(oprot, this);
    }

    /**
     * Mutable collector whose setters return the builder for chaining. build can be called
     * repeatedly, and each call makes a new instance from the current values.
     */
    public static final class Builder implements StructBuilder<SyncRequestDeviceInfoCommandTO> {
        private MobilePlatformTypeTO platformType;

        private String deviceInfo;

        private String deviceId;

        private String firebaseToken;

        private String clientVersion;

        private String containerPackagename;

        private String containerVersion;

        /**
         * A new builder starts with MULTIPLATFORM and every string null. As a result, a struct
         * decoded without field 1 reports MULTIPLATFORM rather than null.
         */
        public Builder() {
            this.platformType = MobilePlatformTypeTO.MULTIPLATFORM;
        }

        /**
         * Copies all seven values from an existing instance so that an edited copy can be built.
         * source must be non-null because its fields are read directly.
         */
        public Builder(SyncRequestDeviceInfoCommandTO source) {
            this.platformType = source.platformType;
            this.deviceInfo = source.deviceInfo;
            this.deviceId = source.deviceId;
            this.firebaseToken = source.firebaseToken;
            this.clientVersion = source.clientVersion;
            this.containerPackagename = source.containerPackagename;
            this.containerVersion = source.containerVersion;
        }

        /**
         * Platform type of the mobile device
         */
        public Builder platformType(MobilePlatformTypeTO platformType) {
            // Accepts null, which replaces the MULTIPLATFORM default and causes field 1 to be
            // omitted on write.
            this.platformType = platformType;
            return this;
        }

        public Builder deviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Firebase token of the device
         */
        public Builder firebaseToken(String firebaseToken) {
            this.firebaseToken = firebaseToken;
            return this;
        }

        /**
         * Client version the app is currently running
         */
        public Builder clientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        /**
         * Package name of the container
         */
        public Builder containerPackagename(String containerPackagename) {
            this.containerPackagename = containerPackagename;
            return this;
        }

        /**
         * Version name of the container apk
         */
        public Builder containerVersion(String containerVersion) {
            this.containerVersion = containerVersion;
            return this;
        }

        public SyncRequestDeviceInfoCommandTO build(){
            return new SyncRequestDeviceInfoCommandTO(this);
        }

        /**
         * Restores the same state as the no-argument constructor: MULTIPLATFORM plus six null
         * strings.
         */
        public void reset() {
            this.platformType = MobilePlatformTypeTO.MULTIPLATFORM;
            this.deviceInfo = null;
            this.deviceId = null;
            this.firebaseToken = null;
            this.clientVersion = null;
            this.containerPackagename = null;
            this.containerVersion = null;
        }
    }

    /**
     * Encodes and decodes with Thrift field ids 1 to 7. Type ids 8 and 11 are the Thrift I32 and
     * STRING codes, and 0 is STOP.
     */
    private static final class SyncRequestDeviceInfoCommandTOAdapter implements Adapter<SyncRequestDeviceInfoCommandTO, Builder> {
        @Override
        public SyncRequestDeviceInfoCommandTO read(Protocol iprot) throws IOException {
            // Starts from a fresh builder, so fields missing from the input keep the builder
            // defaults.
            return read(iprot, new Builder());
        }

        /**
         * Reads fields until the STOP marker and applies each recognized one to the supplied
         * builder. Any field with an unknown id or an unexpected wire type is skipped, which lets
         * the reader pass over fields it does not handle. Values already in the passed builder
         * survive for fields that are absent from the input. If an id repeats, the last occurrence
         * wins.
         */
        public SyncRequestDeviceInfoCommandTO read(Protocol iprot, Builder builder) throws IOException {
            iprot.readStructBegin();
            boolean isDone = false;
            while (!isDone) {
                FieldMetadata field = iprot.readFieldBegin();
                // Type id 0 marks the end of the struct's fields; readFieldEnd is not called for
                // it.
                if (field.typeId == (byte) 0) {
                    isDone = true;
                } else {
                    switch (field.fieldId) {
                        case 1:
                            if (field.typeId == ((byte) 8)) {
                                // The enum travels as its integer value. An integer that matches
                                // no constant fails the whole read with a PROTOCOL_ERROR instead
                                // of being skipped.
                                int rawEnumValue = iprot.readI32();
                                MobilePlatformTypeTO value = MobilePlatformTypeTO.findByValue(rawEnumValue);
                                if (value == null) {
                                    throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobilePlatformTypeTO: " + rawEnumValue);
                                }
                                builder.platformType(value);
                            } else {
                                // A field 1 with any other wire type is skipped in full, leaving
                                // the builder's current platformType in place.
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 2:
                            if (field.typeId == ((byte) 11)) {
                                builder.deviceInfo(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 3:
                            if (field.typeId == ((byte) 11)) {
                                builder.deviceId(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 4:
                            if (field.typeId == ((byte) 11)) {
                                builder.firebaseToken(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 5:
                            if (field.typeId == ((byte) 11)) {
                                builder.clientVersion(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 6:
                            if (field.typeId == ((byte) 11)) {
                                builder.containerPackagename(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        case 7:
                            if (field.typeId == ((byte) 11)) {
                                builder.containerVersion(iprot.readString());
                            } else {
                                ProtocolSkipper.skip(iprot, field.typeId);
                            }
                            break;
                        // Ids outside 1 to 7 are consumed and ignored, which keeps the stream
                        // aligned for the next field.
                        default:
                            ProtocolSkipper.skip(iprot, field.typeId);
                    }
                    // Closes every non-STOP field, including skipped ones, before the next
                    // readFieldBegin.
                    iprot.readFieldEnd();
                }
            }
            iprot.readStructEnd();
            // build runs only after readStructEnd, so a read that throws part way never yields an
            // object.
            return builder.build();
        }


        @Override
        public void write(Protocol oprot, SyncRequestDeviceInfoCommandTO struct) throws IOException {
            // Writes only non-null fields, each with the id and type id the reader expects, then a
            // STOP marker. A default-built struct still writes field 1, because platformType
            // starts as MULTIPLATFORM.
            oprot.writeStructBegin("SyncRequestDeviceInfoCommandTO");
            if (struct.platformType != null) {

                oprot.writeFieldBegin("platformType", 1, (byte) 8);
                // Writes the enum's integer value, which read turns back into a constant through
                // findByValue.
                oprot.writeI32(struct.platformType.value);
                oprot.writeFieldEnd();

            }
            if (struct.deviceInfo != null) {

                oprot.writeFieldBegin("deviceInfo", 2, (byte) 11);
                oprot.writeString(struct.deviceInfo);
                oprot.writeFieldEnd();

            }
            if (struct.deviceId != null) {

                oprot.writeFieldBegin("deviceId", 3, (byte) 11);
                oprot.writeString(struct.deviceId);
                oprot.writeFieldEnd();

            }
            if (struct.firebaseToken != null) {

                oprot.writeFieldBegin("firebaseToken", 4, (byte) 11);
                oprot.writeString(struct.firebaseToken);
                oprot.writeFieldEnd();

            }
            if (struct.clientVersion != null) {

                oprot.writeFieldBegin("clientVersion", 5, (byte) 11);
                oprot.writeString(struct.clientVersion);
                oprot.writeFieldEnd();

            }
            if (struct.containerPackagename != null) {

                oprot.writeFieldBegin("containerPackagename", 6, (byte) 11);
                oprot.writeString(struct.containerPackagename);
                oprot.writeFieldEnd();

            }
            if (struct.containerVersion != null) {

                oprot.writeFieldBegin("containerVersion", 7, (byte) 11);
                oprot.writeString(struct.containerVersion);
                oprot.writeFieldEnd();

            }
            // The STOP marker is what ends the reader's loop; without it, read would consume bytes
            // beyond this struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}
