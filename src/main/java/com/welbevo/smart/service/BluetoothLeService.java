package com.welbevo.smart.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	/**
	 * Only the connected and disconnected states are broadcast; connecting and disconnecting
	 * change nothing. The status argument is not checked.
	 */
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/*
	 * Implements callback methods for GATT events that the app cares about. For
	 * example, connection change and services discovered.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// 蓝牙连接状态发生改变
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String intentAction;
			// connectionState is set before the broadcast, so a receiver that reacts to the intent
			// sees the new state.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				connectionState = STATE_CONNECTED;
				broadcastAction(intentAction);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				connectionState = STATE_DISCONNECTED;
				broadcastAction(intentAction);
			}
		}

		// 发现新服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only successful discovery is broadcast; after a failed discovery no intent is sent
			// at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		// 读取数据
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		// 当数据有更新(需要设置setCharacteristicNotification客户端启动通知)
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications reach this callback only after setCharacteristicNotification has
			// enabled them for this characteristic.
			broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	// 发送动作广播
	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	// 发送特征值广播
	private void broadcastCharacteristic(final String action,final BluetoothGattCharacteristic characteristic) {
		// The value is sent as upper-case hex, two digits per byte, with no separators. For
		// example, bytes 0x0A and 0xFF (-1 as a Java byte) give "0AFF". A null or empty value
		// still sends the intent, but without EXTRA_DATA, so receivers must allow a missing extra.
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data) {
				stringBuilder.append(String.format("%02X", byteChar));
			}
			intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		}
		sendBroadcast(intent);
	}

	/*
	 * Binder that hands the service instance to bound clients.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called so that resources are cleaned up
		// properly.
		close();
		// Closing on unbind releases the GATT connection when the clients unbind. A later
		// connect() then always builds a new connection.
		return super.onUnbind(intent);
	}

	private final IBinder binder = new LocalBinder();

	/*
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// The manager is looked up once and then cached, but the adapter is fetched again on every
		// call. The other methods do nothing until this has returned true.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}

		return true;
	}

	/*
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 连接到GATT服务器
	 * 
	 * @param address The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 * connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		// Previously connected device. Try to reconnect.
		// 如果之前有连接
		if (deviceAddress != null && address.equals(deviceAddress)&& bluetoothGatt != null) {
			if (bluetoothGatt.connect()) {
				connectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}
		
		// getRemoteDevice throws IllegalArgumentException for a malformed address rather than
		// returning null.
		final BluetoothDevice bleDevice = bluetoothAdapter
				.getRemoteDevice(address);
		if (bleDevice == null) {
			return false;
		}
		// A link to another device is closed first, so its GATT client is released.
		close();
		// We want to directly connect to the device, so we are setting the
		// autoConnect parameter to false.
		bluetoothGatt = bleDevice.connectGatt(this, false, gattCallback);
		// The address is stored so that a later connect() with the same address takes the
		// reconnect path.
		deviceAddress = address;
		connectionState = STATE_CONNECTING;
		return true;
	}

	/*
	 * 断开与蓝牙设备的联接
	 **/
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		// This only requests the disconnect; the result arrives through onConnectionStateChange.
		// bluetoothGatt is kept so that the same address can reconnect.
		bluetoothGatt.disconnect();
	}

	/*
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are released properly.
	 */
	public void close() {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.close();
		// Clearing the reference makes the read, write and notify calls no-ops and forces
		// connect() to open a fresh connection.
		bluetoothGatt = null;
	}

	/*
	 * 手动请求读取一个蓝牙特征值。当特征值读取成功后，回调 {@code BluetoothGattCallback#
	 * onCharacteristicRead(android.bluetooth.BluetoothGatt,
	 * android.bluetooth.BluetoothGattCharacteristic, int) }
	 * @param characteristic The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The request is dropped silently when not initialized or not connected. The boolean
		// returned by the GATT call is not passed on, so callers cannot tell if it was queued.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
	}

	/*
	 * 写特征值
	 * @param characteristic The characteristic to write.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.writeCharacteristic(characteristic);
	}

	/*
	 * 为指定的特征值启动或停止特征值notification 。将回调 onCharacteristicChanged()
	 * 当特征被客户端启动通知。
	 * @param characteristic The characteristic for which to enable notification.
	 * @param enabled If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		// This changes only local delivery of changes; no descriptor is written to the device
		// here.
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/*
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null){ 
			// Returns null, not an empty list, when no connection exists.
			return null;
		}
		return bluetoothGatt.getServices();
	}

	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "EXTRA_DATA";

	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	private BluetoothGatt bluetoothGatt;
	private int connectionState = STATE_DISCONNECTED;
	private BluetoothManager bluetoothManager;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
}
