/*
 * Pairs a scanned Bluetooth device with its signal strength. Depending on the constructor used, it
 * also holds either the raw advertisement bytes or a uuid with service data text; any field a
 * constructor does not set stays null.
 */
package com.welbevo.smart.bean.common;

import android.bluetooth.BluetoothDevice;

/**
 * <p>
 * Description
 * </p>
 */
public class BluetoothDeviceC {

    public BluetoothDevice device;
    public int rssi;
    /** 广播数据 **/
    public byte[] scanRecordStr;
    public String uuid;
    public String serviceData;


    public BluetoothDeviceC() {
    }

    public BluetoothDeviceC(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;

    }

    /**
     * Keeps the caller's array itself rather than a copy.
     */
    public BluetoothDeviceC(BluetoothDevice device, int rssi, byte[] scanRecordStr) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecordStr = scanRecordStr;
    }

    public BluetoothDeviceC(BluetoothDevice device, int rssi, String uuid, String serviceData) {
        this.device = device;
        this.rssi = rssi;
        this.uuid = uuid;
        this.serviceData = serviceData;
    }
}
