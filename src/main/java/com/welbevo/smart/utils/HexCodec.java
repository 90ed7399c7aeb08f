/*
 * Forwards one-byte hex formatting to BluetoothLeHelper and hex parsing to DateUtils, so both
 * share one implementation.
 */
package com.welbevo.smart.utils;

import com.welbevo.smart.utils.ble.BluetoothLeHelper;

public class HexCodec {

    /** The low byte as exactly two hex digits. */
    public static String toHex(int value) {
        return BluetoothLeHelper.byteToHex((byte) value);
    }

    public static int parseHex(String hex) {
        return DateUtils.parseHexInt(hex);
    }
}
