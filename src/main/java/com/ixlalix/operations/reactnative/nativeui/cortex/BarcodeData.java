/*
 * Immutable pair of a scanned barcode's value and its type name, carried into barcode events;
 * toString prints both.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

public class BarcodeData {

	private String barcodeValue;

	private String barcodeType;

	public BarcodeData(String barcodeValue, String barcodeType) {
		this.barcodeValue = barcodeValue;
		this.barcodeType = barcodeType;
	}

	public String getBarcodeValue() {
		return barcodeValue;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	@Override
	public String toString() {
		return "BarcodeData=["
				+ "barcodeValue=" + barcodeValue
				+ ", barcodeType=" + barcodeType
				+ "]";
	}

}
