/*
 * Wraps Android Bluetooth LE for one shared instance: scanning for nearby devices, and advertising
 * while serving a GATT server. Static state holds the adapter, the manager and the list of scanned
 * devices, and getInstance refreshes the adapter and clears the list on every call. getInstance
 * must run before scanning or advertising, since those read the static adapter and manager it
 * fills in. Scanning picks the newer scanner API or the older LeScanCallback by SDK level, and
 * stopScan must cancel through the same callback object. Advertising builds two services in
 * initAdvertiser, adds the first to the GATT server, and adds the second from onServiceAdded once
 * the first succeeds.
 */
package com.welbevo.smart.utils.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welbevo.smart.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothHelper {
    public static final int DEFAULT_FLAG = 0x01;
    /**
     * 16-bit codes expanded to full UUIDs through shortToUuid for the read-only characteristics of
     * the primary service.
     */
    private static final short MANUFACTURER_NAME_CODE = 0x2A29;
    private static final short MODEL_NUMBER_CODE = 0x2A24;
    /**
     * Static initialisers call shortToUuid, so the primary service UUID is the 16-bit value placed
     * into the base UUID pattern.
     */
    private static final UUID PRIMARY_SERVICE_UUID = shortToUuid(0x180A);
    /**
     * Full 128-bit UUID of the second service, which holds the notify characteristic and is listed
     * in the scan response.
     */
    private static final UUID ADVERTISE_SERVICE_UUID = UUID
            .fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700");
    private static final UUID DESCRIPTOR_UUID = shortToUuid(0x2902);
    private static final UUID MANUFACTURER_NAME_UUID = shortToUuid(MANUFACTURER_NAME_CODE);
    private static final UUID MODEL_NUMBER_UUID = shortToUuid(MODEL_NUMBER_CODE);
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("7772e5db-3868-4112-a1a9-f2669d106bf3");
    /**
     * Created once by the first getInstance call and then reused, so later calls with a different
     * Context keep the first one.
     */
    private static BluetoothHelper instance;

    /**
     * Set as a side effect of getAdapter, and startAdvertising uses it to open the GATT server.
     */
    private static BluetoothManager manager;

    /**
     * Shared by both scan callbacks and never de-duplicated, so a device seen many times is added
     * many times. getInstance empties it.
     */
    private static List<BluetoothDevice> scannedDevices = new ArrayList<>();

    /**
     * Reassigned by every getInstance call and null when the device lacks BLE. Every public
     * operation checks it first, apart from initAdvertiser, which relies on startAdvertising doing
     * so.
     */
    private static BluetoothAdapter adapter;

    /**
     * Context from the first getInstance call, used for toasts, bond receivers and opening the
     * GATT server.
     */
    private Context context;
    /**
     * Set on each startScan and read by both scan callbacks.
     */
    private DeviceScanListener listener;

    /**
     * When true, gattServerCallback starts bonding with a connecting device that has no bond; the
     * system asks the user to confirm it.
     */
    private boolean autoBond = true;
    /**
     * Replaced by a new callback on each startScan at API 21 and above, so stopScan can stop only
     * the latest scan.
     */
    @SuppressLint("NewApi")
    private ScanCallback scanCallback;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;
    /**
     * Opened once and reused across startAdvertising calls. It is cleared to null only when
     * clearServices throws.
     */
    private BluetoothGattServer gattServer;
    /**
     * Built by initAdvertiser and added from onServiceAdded after serverService succeeds.
     */
    private BluetoothGattService notifyService;
    /**
     * Built by initAdvertiser and added first in startAdvertising. Its successful addition
     * triggers adding notifyService.
     */
    private BluetoothGattService serverService;

    public BluetoothHelper(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized, so concurrent first calls could each create an instance. Each call also
     * re-checks the adapter, which may show a toast or ask to enable Bluetooth, and drops earlier
     * scan results.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothHelper(context);
        }
        adapter = getAdapter(context);
        scannedDevices.clear();
        return instance;
    }

    @SuppressLint({"Deprecation", "NewApi"})
    public void startScan(DeviceScanListener listener) {
        // Returns silently if BLE is missing or Bluetooth is off, so the listener is never called
        // and not stored.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scan passes no filters, so it reports every advertising device, using the
            // low-latency mode.
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)// 设置高功耗模式
                    .build();
            // Each result is appended and the whole accumulated list, not just the new device,
            // goes to the listener on the scanning callback thread.
            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    scannedDevices.add(device);
                    if (BluetoothHelper.this.listener != null) {
                        BluetoothHelper.this.listener.onDevicesFound(scannedDevices);
                    }
                    System.out.println(device.getAddress() + "," + device.getName() + ","
                            + device.getUuids());
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                            || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    }
                }
            };
            // Starts with a null filter list.
            leScanner.startScan(null, settings, scanCallback);
        } else {
            // Below API 21 the leScanCallback field is used, and stopScan must pass that same
            // object.
            adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Callback for the pre-API 21 path, kept in a final field so startLeScan and stopLeScan
     * receive the same object.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Same accumulation as the newer callback: duplicates are appended and the full list
            // is handed to the listener.
            scannedDevices.add(device);
            if (listener != null) {
                listener.onDevicesFound(scannedDevices);
            }
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                    || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            }
        }
    };
    /**
     * GATT server callback passed to openGattServer. It starts bonding on connection and chains
     * service registration.
     */
    final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Bonding starts only for devices with no bond, so bonded or bonding devices
                    // are left alone. The system asks the user to confirm the pairing.
                    if (autoBond && device.getBondState() == BluetoothDevice.BOND_NONE) {
                        // Registers a new bond-state receiver on each such connection. It listens
                        // to every device's bond broadcasts and removes itself only on
                        // BOND_BONDED, so other states leave it registered.
                        device.createBond();
                        IntentFilter bondFilter = new IntentFilter(
                                BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        context.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(final Context context, Intent intent) {
                                final String action = intent.getAction();
                                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                                    int bondState = intent.getIntExtra(
                                            BluetoothDevice.EXTRA_BOND_STATE,
                                            BluetoothDevice.ERROR);
                                    // A missing extra gives BluetoothDevice.ERROR, which matches
                                    // no case and is ignored.
                                    switch (bondState) {
                                        case BluetoothDevice.BOND_BONDED: {
                                            BluetoothDevice remoteDevice = intent
                                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                            // Unregisters with the Context passed to onReceive,
                                            // removing this receiver so it stops firing.
                                            context.unregisterReceiver(this);
                                        }
                                        break;
                                    }
                                }
                            }
                        }, bondFilter);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    String address = device.getAddress();
                    break;
            }
        }

        // The GATT server accepts one pending addService at a time, so the second service is added
        // only from this callback.
        @SuppressLint("NewApi")
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            // One service at a time: the advertised one goes in once the first is added.
            if (status == BluetoothGatt.GATT_SUCCESS && PRIMARY_SERVICE_UUID.equals(service.getUuid())) {
                // Reacts only to success of the primary service. If that fails, notifyService is
                // never added.
                gattServer.addService(notifyService);
            }
        }
    };
    // Asks the user to enable Bluetooth if it is off
    public static void requestEnable(Context context, BluetoothAdapter adapter) {
        // A null adapter means nothing to enable. When Bluetooth is off, the Context must be an
        // Activity, because the cast below fails otherwise.
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            // Intent to open bluetooth setting
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, BluetoothLeHelper.REQUEST_CODE_ENABLE_BT);
        }
    }

    /**
     * Returns null after a toast when the device lacks BLE. It throws when the manager reports no
     * adapter, and asks the user to enable Bluetooth when it is off, still returning the disabled
     * adapter.
     */
    @SuppressLint("NewApi")
    public static BluetoothAdapter getAdapter(Context context) {
        // Checks whether supports BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, context.getString(R.string.tip_bluetooth_low),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // Stored in the static field so startAdvertising can later open the GATT server.
        manager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        if (adapter == null) {
            throw new UnsupportedOperationException("Bluetooth is not available.");
        }
        // Bluetooth is currently not enabled
        if (!adapter.isEnabled()) {
            requestEnable(context, adapter);
        }
        return adapter;
    }

    // Expands a 16-bit short code to a full UUID based on the Bluetooth base UUID
    @NonNull
    public static UUID shortToUuid(int address) {
        // Masks to the low 16 bits and pads to four upper-case hex digits, so 0x180A gives
        // 0000180A-0000-1000-8000-00805F9B34FB.
        return UUID.fromString("0000" + String.format("%04X", (0xFFFF & address)) +
                "-0000-1000-8000-00805F9B34FB");
    }

    // Initializes advertiser
    @SuppressLint("NewApi")
    public BluetoothLeAdvertiser initAdvertiser(String deviceName) {
        // Returns null after a toast below API 21. Above that it throws when advertising is
        // unsupported, which startAdvertising catches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(context, context.getString(R.string.tip_bluetooth_or_sys_low),
                    Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
        // Bluetooth low energy hardware checks
        if (!adapter.isMultipleAdvertisementSupported()) {
            // Multiple-advertisement support is checked before asking for the advertiser.
            throw new UnsupportedOperationException(
                    "Bluetooth LE Advertising not supported on this device.");
        }

        // Initializes Bluetooth advertiser
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        // Is Bluetooth LE advertising not supported on the current device?
        if (advertiser == null) {
            throw new UnsupportedOperationException(
                    "Bluetooth LE Advertising not supported on this device.");
        }

        // Empty callback, so start success and failure are not reported anywhere.
        advertiseCallback = new AdvertiseCallback() {
        };
        // Sets Device Name
        adapter.setName(deviceName);
        //init service on server
        serverService = new BluetoothGattService(
                PRIMARY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Adds 2 fixed read-only characteristics to service
        serverService.addCharacteristic(
                new BluetoothGattCharacteristic(MANUFACTURER_NAME_UUID,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ));
        // Both read-only characteristics carry no value set here.
        serverService.addCharacteristic(
                new BluetoothGattCharacteristic(MODEL_NUMBER_UUID,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ));

        // Adds characteristic which is indicated for advertise
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(
                NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                        BluetoothGattCharacteristic.PROPERTY_READ |
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE |
                        BluetoothGattCharacteristic.PERMISSION_READ);

        // This is to allow notifications between the devices
        BluetoothGattDescriptor notifyDescriptor = new BluetoothGattDescriptor(DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
        // The descriptor starts with notifications enabled.
        notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyCharacteristic.addDescriptor(notifyDescriptor);
        // Writes to this characteristic expect no response, matching its
        // PROPERTY_WRITE_NO_RESPONSE flag.
        notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Builds advertise service
        notifyService = new BluetoothGattService(ADVERTISE_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only this service holds the notify characteristic. Both services are stored in fields
        // for startAdvertising and onServiceAdded.
        notifyService.addCharacteristic(notifyCharacteristic);
        return advertiser;
    }

    // Starts advertising
    @SuppressLint("NewApi")
    public boolean startAdvertising(String deviceName) {
        // Needs getInstance to have set an enabled adapter, and returns false otherwise.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        try {
            // Exceptions from initAdvertiser are printed and swallowed, and the null check below
            // decides whether to continue.
            advertiser = initAdvertiser(deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (advertiser == null) {
            return false;
        }
        if (null == gattServer) {
            // Uses the static manager set by getAdapter, and the server is reused on later calls.
            gattServer = manager.openGattServer(this.context, gattServerCallback);
        }
        if (null == gattServer) {
            return false;
        }
        // Adds only the primary service here. onServiceAdded adds the second after this one
        // succeeds.
        gattServer.addService(serverService);

        // A timeout of 0 means advertising has no time limit, and connectable lets centrals open
        // the GATT server.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .build();
        // Sets advertise data to device name and advertise power level
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeTxPowerLevel(true)
                .setIncludeDeviceName(true)
                .build();
        // Device name and TX power go in the main packet, while both service UUIDs go in the scan
        // response.
        AdvertiseData scanRespData = new AdvertiseData.Builder()
                .addServiceUuid(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()))
                .addServiceUuid(ParcelUuid.fromString(ADVERTISE_SERVICE_UUID.toString()))
                .build();
        // Returns true once the request is made. The actual outcome would arrive in the empty
        // advertiseCallback.
        advertiser.startAdvertising(settings, data, scanRespData, advertiseCallback);
        return true;
    }

    @SuppressLint("NewApi")
    public void stopAdvertising() {
        // Does nothing unless startAdvertising has set an advertiser.
        if (null == advertiser) {
            return;
        }
        try {
            // IllegalStateException, raised for example when Bluetooth is off, is ignored so the
            // server cleanup still runs.
            advertiser.stopAdvertising(advertiseCallback);
        } catch (IllegalStateException e) {
        }
        if (null != gattServer) {
            try {
                // Removes both services but keeps the server open. If clearing throws, the field
                // is dropped so the next startAdvertising opens a new server.
                gattServer.clearServices();
            } catch (Throwable ignored) {
                gattServer = null;
            }
        }
    }

    @SuppressLint({"Deprecation", "NewApi"})
    public void stopScan() {
        // Returns without stopping anything when getInstance found no usable adapter.
        if (adapter == null) {
            return;
        }
        try {
            // Stops the scan through the callback object matching the SDK branch that startScan
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                // getBluetoothLeScanner can return null when Bluetooth is off, and that failure is
                // swallowed by the Throwable catch.
                leScanner.stopScan(scanCallback);
            } else {
                adapter.stopLeScan(leScanCallback);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the live shared list, so it keeps growing during a scan and is emptied by the next
     * getInstance call.
     */
    public List<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    /**
     * Builds one service-UUID filter per string in uuids. With the array empty, it returns an
     * empty list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    public List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        String[] uuids = new String[]{};
        for (String id : uuids) {
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(id))
                    .build();
            scanFilters.add(filter);// specify the filter
        }
        return scanFilters;
    }

    /**
     * Called on every scan result with the whole accumulated list, which may repeat a device.
     */
    public interface DeviceScanListener {
        void onDevicesFound(List<BluetoothDevice> device);
    }
}
