// Stand-in for the native decoder SDK's library binding (com.codecorp.NativeLib, a JNI
// class): the members BarcodeReader calls, on the one decoder handle it uses. It holds no licence
// and makes no key: licence activation always answers an invalid status, and every decode answers
// 908, the status BarcodeReader reads as the licence not being in force, with no results.
// Integer properties set are kept and read back.
package com.codecorp;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NativeLib {

    /** What CRD_Set answers for the licence key (property 37): neither 0 nor 2, so not licensed. */
    private static final int LICENSE_INVALID = 99;
    /** What CRD_DecodeMulti answers: the licence is not in force (BarcodeReader.needsLicenseRenewal). */
    private static final int DECODE_UNLICENSED = 908;

    private static final Map<Integer, Integer> properties = new HashMap<>();

    public void initEdk() {
    }

    public void initGemalto() {
    }

    public synchronized void reset() {
        properties.clear();
    }

    /** Returns 1: the handle is created. */
    public int CRD_Create() {
        return 1;
    }

    public int CRD_Destroy(int handle) {
        return 0;
    }

    public synchronized int CRD_Set(int handle, int key, int value) {
        properties.put(key, value);
        return 0;
    }

    public int CRD_Set(int handle, int key, ByteBuffer value) {
        return key == 37 ? LICENSE_INVALID : 0;
    }

    /** A property set before, else 0 (no features, no version). */
    public synchronized int CRD_Get(int handle, int key, int value) {
        Integer stored = properties.get(key);
        return stored == null ? 0 : stored;
    }

    public byte[] CRD_Get2(int handle, int key, int length) {
        return new byte[length];
    }

    public static int CRD_InitMulti(int handle, int count) {
        return 0;
    }

    public static int CRD_DecodeMulti(int handle, int count) {
        return DECODE_UNLICENSED;
    }

    public static int CRD_GetMulti(int key, int index) {
        return 0;
    }

    public static byte[] CRD_GetMulti2(int key, int length, int index) {
        return new byte[length];
    }

    /** Online activation: anything but "0" or "00" is a failure. */
    public String activate(String key, String path) {
        return String.valueOf(LICENSE_INVALID);
    }

    /** Licence file update: out[0] other than 0 or 65 is a failure. */
    public void update(String path, int[] out) {
        out[0] = LICENSE_INVALID;
    }
}
