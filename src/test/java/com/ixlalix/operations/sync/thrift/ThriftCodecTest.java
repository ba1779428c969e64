/*
 * Shares one okio Buffer between a BinaryProtocol writer and reader, so each write fills the
 * buffer and the read that follows drains it. Round-trip tests push whole SyncResponseCommandTO
 * trees, with structs nested in maps nested in structs, through SyncResponseCommandTO.ADAPTER and
 * compare the result with the original. The skip test frames one value of each Thrift type between
 * a struct header and a trailing i32 field, then skips it knowing only its type id. Every check
 * ends by asserting the buffer is empty, which shows the reader used exactly the bytes the writer
 * produced.
 */
package com.ixlalix.operations.sync.thrift;

import static org.junit.Assert.assertEquals;

import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.transport.BufferTransport;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.junit.Test;

import protocolutil.ProtocolSkipper;

/**
 * Wire codec: response commands written with their ADAPTER over BinaryProtocol read back equal,
 * and ProtocolSkipper skips a field of each Thrift type so that the next field stays readable.
 */
public class ThriftCodecTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts with an empty
     * buffer; calls within one test must leave it empty for the next call.
     */
    private final Buffer buffer = new Buffer();
    /**
     * Reads and writes go through this one protocol on the same buffer, so a read sees the bytes
     * of the write just before it.
     */
    private final Protocol protocol = new BinaryProtocol(new BufferTransport(buffer));

    /**
     * The mandatory STRING entry used as a map value in several places, so entries are encoded
     * inside maps.
     */
    private static MobileBundleValueEntryTO stringEntry(String value) {
        return new MobileBundleValueEntryTO.Builder().datatype(MobileValueTypeTO.STRING).mandatory(true).valueString(value).build();
    }

    /**
     * Builds a nested flow in which the steps map holds a step, the step holds a trigger, and the
     * trigger holds a map of entries, so the codec must recurse through maps of structs three
     * levels deep.
     */
    private static SyncResponseBundleFlowCommandTO flow() {
        MobileBundleTargetTriggerTO trigger = new MobileBundleTargetTriggerTO.Builder().callTarget("next").callBundle("b1")
                .contextOutputs(Collections.singletonMap("out", stringEntry("x"))).type(MobileBundleTargetTriggerTypeTO.HIGHEST_PRIO).build();
        SyncResponseBundleFlowStepCommandTO step = new SyncResponseBundleFlowStepCommandTO.Builder()
                .contextMappingOut(Collections.singletonMap("a", "b")).target(trigger).nextStep("end").build();
        return new SyncResponseBundleFlowCommandTO.Builder().initialStep("start").steps(Collections.singletonMap("start", step)).build();
    }

    /**
     * Writes one command and reads it straight back from the same buffer.
     */
    private SyncResponseCommandTO roundTrip(SyncResponseCommandTO command) throws IOException {
        SyncResponseCommandTO.ADAPTER.write(protocol, command);
        SyncResponseCommandTO read = SyncResponseCommandTO.ADAPTER.read(protocol);
        // Leftover bytes here would mean the reader stopped before the end of what the writer
        // produced.
        assertEquals(0, buffer.size());
        return read;
    }

    @Test
    public void bundleCommandsRoundTrip() throws IOException {
        MobileModuleTO module = new MobileModuleTO.Builder().moduleType(MobileModuleTypeTO.FLOW).priority((short) 2)
                .configurations(Collections.singletonMap("m", stringEntry("v"))).flowDefinition(flow()).build();
        SyncResponseBundleHeaderCommandTO header = new SyncResponseBundleHeaderCommandTO.Builder()
                .bundleType(MobileBundleTypeTO.FLOWBUNDLE).priority((short) 5).title("Bundle").showInMainMenu(true)
                .configurations(Collections.singletonMap("c", new MobileBundleValueEntryTO.Builder()
                        .datatype(MobileValueTypeTO.FLOAT).valueFloat(1.5).build()))
                .syncBOListeners(Collections.singletonList(new MobileBundleBOSyncListenerTO.Builder().poolid(7).isUpdate(true).script("s").build()))
                .modules(Collections.singletonMap("mod", module)).flowDefinition(flow()).version("1.0").build();
        // 123456789012 is above the int maximum of 2147483647, so the timestamp only survives if
        // it is written as an i64.
        SyncResponseCommandTO headerCommand = new SyncResponseCommandTO.Builder().application(3)
                .bundleCommand(new SyncResponseBundleCommandTO.Builder().bundleSyncTimestamp(123456789012L)
                        .type(SyncResponseCommandTypeTO.UPDATE).bundlename("b1").bundleHeadCommand(header).build()).build();
        // numDataBytes is 10, but no payload bytes follow the struct; roundTrip only uses the
        // adapter, so here the field is just a number to compare.
        SyncResponseCommandTO fileCommand = new SyncResponseCommandTO.Builder().application(3).numDataBytes(10)
                .bundleCommand(new SyncResponseBundleCommandTO.Builder().bundleSyncTimestamp(1L)
                        .type(SyncResponseCommandTypeTO.UPDATE).bundlename("b1")
                        .bundleFileCommand(new SyncResponseBundleFileCommandTO.Builder().filename("index.js").executable(true).build()).build()).build();

        // Both commands pass through the same buffer one after the other, and roundTrip's
        // empty-buffer check makes sure the first one left nothing behind for the second to read.
        assertEquals(headerCommand, roundTrip(headerCommand));
        assertEquals(fileCommand, roundTrip(fileCommand));
    }

    @Test
    public void businessObjectEntryCommandRoundTrip() throws IOException {
        // Two-level map of group, then thing id, to timestamp, so the codec must handle a map
        // whose values are maps.
        Map<Integer, Map<Integer, Long>> acks = new HashMap<>();
        acks.put(4, Collections.singletonMap(9, 99L));
        // 5000000000 is also beyond the int range, so it tests the i64 timestamp field.
        SyncResponseCommandTO command = new SyncResponseCommandTO.Builder().application(3).numDataBytes(42)
                .businessObjectEntryCommand(new SyncResponseBusinessObjectEntryCommandTO.Builder().poolId(2)
                        .type(SyncResponseCommandTypeTO.DELETE).thingidEntry(11).groupid(4).key("k")
                        .timestamp(5000000000L).thingidAck(9).updateAckTimestamps(acks).build()).build();

        assertEquals(command, roundTrip(command));
    }

    /**
     * Lets the lambdas below throw IOException, which the java.util.function interfaces do not
     * allow.
     */
    private interface FieldWriter {
        void write(Protocol p) throws IOException;
    }

    /** Writes field 1 of the given type, then an i32 field 2; skips field 1 and reads field 2. */
    private void assertSkips(byte type, FieldWriter value) throws IOException {
        protocol.writeStructBegin("S");
        protocol.writeFieldBegin("skipped", 1, type);
        value.write(protocol);
        protocol.writeFieldEnd();
        // Type 8 is Thrift's i32; this field is the marker that must still be readable after the
        // skip.
        protocol.writeFieldBegin("next", 2, (byte) 8);
        protocol.writeI32(4242);
        protocol.writeFieldEnd();
        // The stop marker carries type id 0, which is checked after field 2 is read.
        protocol.writeFieldStop();
        protocol.writeStructEnd();

        protocol.readStructBegin();
        FieldMetadata first = protocol.readFieldBegin();
        // The skipper gets only the type id, so it must work out from the bytes how far the value
        // reaches, including container headers and nested struct stops.
        ProtocolSkipper.skip(protocol, first.typeId);
        protocol.readFieldEnd();
        FieldMetadata next = protocol.readFieldBegin();
        // Field id 2 and type 8 being read back shows that the skip ended exactly at the next
        // field header.
        assertEquals("type " + type, 2, next.fieldId);
        assertEquals("type " + type, 8, next.typeId);
        assertEquals("type " + type, 4242, protocol.readI32());
        protocol.readFieldEnd();
        // The stop marker must come next; type 0 ends the struct.
        assertEquals("type " + type, 0, protocol.readFieldBegin().typeId);
        protocol.readStructEnd();
        // Besides checking the framing, this leaves the shared buffer empty for the next
        // assertSkips call in the same test.
        assertEquals("type " + type, 0, buffer.size());
    }

    @Test
    public void skipperLeavesNextFieldReadable() throws IOException {
        // One call for each Thrift type id: 2 bool, 3 byte, 4 double, 6 i16, 8 i32, 10 i64, 11
        // string, 12 struct, 13 map, 14 set, 15 list.
        assertSkips((byte) 2, p -> p.writeBool(true));
        assertSkips((byte) 3, p -> p.writeByte((byte) 7));
        assertSkips((byte) 4, p -> p.writeDouble(3.25));
        // 300 does not fit in a byte, 70000 does not fit in an i16, and 1L << 40 does not fit in
        // an i32, so each value needs the full width of its type.
        assertSkips((byte) 6, p -> p.writeI16((short) 300));
        assertSkips((byte) 8, p -> p.writeI32(70000));
        assertSkips((byte) 10, p -> p.writeI64(1L << 40));
        assertSkips((byte) 11, p -> p.writeString("skip me"));
        // A whole generated struct is the skipped value, so the skipper must read up to that
        // struct's own stop marker.
        assertSkips((byte) 12, p -> new SyncResponseBundleFileCommandTO.Builder().filename("f").executable(false).build().write(p));
        assertSkips((byte) 13, p -> {
            // Map header with string keys (11), i16 values (6) and 2 entries; the skipper must
            // read both element types from the header and skip two key-value pairs.
            p.writeMapBegin((byte) 11, (byte) 6, 2);
            for (String k : Arrays.asList("a", "b")) {
                p.writeString(k);
                p.writeI16((short) 1);
            }
            p.writeMapEnd();
        });
        assertSkips((byte) 14, p -> {
            // Set of two doubles; the skipper must skip eight bytes for each element.
            p.writeSetBegin((byte) 4, 2);
            p.writeDouble(1.0);
            p.writeDouble(2.0);
            p.writeSetEnd();
        });
        assertSkips((byte) 15, p -> {
            // List of two i64 values, the element type being read from the list header.
            p.writeListBegin((byte) 10, 2);
            p.writeI64(1L);
            p.writeI64(2L);
            p.writeListEnd();
        });
    }
}
