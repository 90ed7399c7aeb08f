/*
 * Wraps Android Bluetooth LE so the phone can advertise as a connectable peripheral with a GATT
 * server and can scan for nearby advertisers, passing each find to an OnDeviceFoundListener as a
 * BluetoothDeviceC. getInstance must run first: it stores the static bluetoothAdapter, and its
 * helper getBluetoothAdapter also stores bluetoothManager, which startAdvertising needs to open
 * the server. Advertising runs prepareAdvertiser to build two services, adds the first to the
 * server and lets gattServerCallback add the second once the first is confirmed. Scanning uses
 * BluetoothLeScanner with a fresh ScanCallback on Android 5.0 and later, or leScanCallback before
 * that.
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
import android.util.Log;
import android.widget.Toast;

import com.welbevo.smart.bean.common.BluetoothDeviceC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class BluetoothLeHelper {
    /**
     * Request code that requestEnableBluetooth passes to startActivityForResult; the Activity's
     * onActivityResult can match on it to learn the user's answer.
     */
    public static final int REQUEST_CODE_ENABLE_BT = 1;
    private static BluetoothLeHelper instance;
    /**
     * Static and overwritten by every getInstance call. startAdvertising, startScan and stopScan
     * treat null as Bluetooth being unavailable.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Set only as a side effect of getBluetoothAdapter; startAdvertising uses it to open the GATT
     * server.
     */
    private static BluetoothManager bluetoothManager;
    private static UUID immediateAlertServiceUuid = uuidFromShort(0x1802);
    private static UUID serviceUuid = uuidFromShort(0x180A);
    private static final UUID secondaryServiceUuid = UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700");
    private static final UUID descriptorUuid = uuidFromShort(0x2902);
    private static final short MANUFACTURER_NAME_CODE = 0x2A29;
    private static final short MODEL_NUMBER_CODE = 0x2A24;
    private static UUID manufacturerNameUuid = uuidFromShort(MANUFACTURER_NAME_CODE);
    private static UUID modelNumberUuid = uuidFromShort(MODEL_NUMBER_CODE);
    private static final UUID notifyCharUuid = UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3");
    /**
     * Global switch for reverseUuidBytes and reverseUuidString. While it is false, both return
     * their input unchanged, so startAdvertising advertises typeId as given.
     */
    public static boolean reverseUuidEnabled = false;
    private static List<BluetoothDevice> scannedDevices = new ArrayList<>();
    private boolean autoBond = true;
    private String deviceIdPrefix = "883E1234";
    /**
     * prepareAdvertiser sets this as the adapter's name, which renames the phone's Bluetooth
     * adapter; the advertise data itself leaves the name out.
     */
    private String deviceName = "drys";
    private String productCode = "862";
    private Timer timer;
    private Context context;
    private BluetoothLeAdvertiser advertiser;
    private BluetoothGattService primaryService;
    private BluetoothGattService secondaryService;
    private AdvertiseSettings advertiseSettings;
    private AdvertiseData advertiseData;
    private AdvertiseData serviceAdvertiseData;
    /**
     * Both scan callbacks read this when a result arrives, and startScan replaces it; a null
     * listener makes them drop results.
     */
    private OnDeviceFoundListener scanListener;
    /**
     * Kept so that stopScan can hand the same callback object back to the scanner; each startScan
     * replaces it.
     */
    @SuppressLint("NewApi")
    private ScanCallback scanCallback;
    /**
     * Opened once by startAdvertising and then reused. stopAdvertising drops the reference only
     * when clearServices throws, so the next start opens a new server.
     */
    private BluetoothGattServer gattServer;
    /**
     * prepareAdvertiser creates this with no overrides, so start success or failure is not
     * reported. stopAdvertising must pass this same object.
     */
    private AdvertiseCallback advertiseCallback;

    public BluetoothLeHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the one shared instance and keeps the context from the first call, but re-reads the
     * adapter every time. Any call can therefore show a toast or the enable prompt, and it can
     * throw when the device has no adapter.
     */
    public static BluetoothLeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothLeHelper(context);
        }
        bluetoothAdapter = getBluetoothAdapter(context);

        return instance;
    }

    /**
     * Each byte becomes two lowercase hex digits through byteToHex: {0x0A, (byte) 0xFF} gives
     * "0aff", and null gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(byteToHex(b));
        }
        return result.toString();
    }

    /**
     * Every UUID is followed by a semicolon, the last one too, so UUIDs a and b give "a;b;", and
     * an empty list gives "".
     */
    public static String uuidListToString(List<ParcelUuid> value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (ParcelUuid uuid : value) {
            result.append(uuid.toString());
            result.append(";");
        }
        return result.toString();
    }

    /**
     * Hex-encodes each array and ends it with a semicolon, in the collection's iteration order:
     * {0x01, 0x02} and {0xFF} give "0102;ff;". An empty array still adds a lone semicolon.
     */
    public static String byteArrayCollectionToString(Collection<byte[]> value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (byte[] item : value) {
            for (byte single : item) {
                result.append(byteToHex(single));
            }
            result.append(";");
        }
        return result.toString();
    }

    /**
     * Does nothing when the adapter is null or already on. The context is cast to Activity, so any
     * other kind of context throws ClassCastException.
     */
    public static void requestEnableBluetooth(Context context, BluetoothAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_ENABLE_BT);
        }
    }

    /**
     * Has three outcomes: null with a toast when the phone lacks the LE feature,
     * UnsupportedOperationException when there is no adapter, and otherwise the adapter. An
     * adapter that is off is still returned after the enable prompt is started, since enabling
     * finishes later in the system dialog.
     */
    @SuppressLint("NewApi")
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "手机蓝牙版本太低", Toast.LENGTH_SHORT).show();
            return null;
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (null == adapter) {
            throw new UnsupportedOperationException("Bluetooth is not available.");
        }
        if (!adapter.isEnabled()) {
            requestEnableBluetooth(context, adapter);
        }
        return adapter;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Builds a 128-bit UUID from a 16-bit short UUID and the Bluetooth base UUID.
     *
     * @param code The short UUID; only the lower 16 bits are used.
     * @return 128-bit UUID 0000XXXX-0000-1000-8000-00805F9B34FB
     */
    @NonNull
    public static UUID uuidFromShort(int code) {
        // Negative codes are masked too: -1 becomes FFFF, and 0x12A29 becomes 2A29.
        return UUID.fromString("0000" + String.format("%04X", code & 0x0000FFFF) + "-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Returns null below Android 5.0 and throws when the adapter offers no LE advertiser. On
     * success it renames the adapter and rebuilds both service objects and advertiseCallback, but
     * it adds nothing to the GATT server; startAdvertising and gattServerCallback do that.
     */
    @SuppressLint("NewApi")
    public BluetoothLeAdvertiser prepareAdvertiser() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(context, "手机系统版本太低，需要Android 5.0以上", Toast.LENGTH_SHORT).show();
            return null;
        }
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (null == advertiser) {
            throw new UnsupportedOperationException("Bluetooth LE Advertising not supported on this device.");
        }
        advertiseCallback = new AdvertiseCallback() {
        };
        bluetoothAdapter.setName(deviceName);
        primaryService = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic manufacturerNameCharacteristic = new BluetoothGattCharacteristic(manufacturerNameUuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        primaryService.addCharacteristic(manufacturerNameCharacteristic);
        BluetoothGattCharacteristic modelNumberCharacteristic = new BluetoothGattCharacteristic(modelNumberUuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        primaryService.addCharacteristic(modelNumberCharacteristic);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(
                notifyCharUuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ
        );
        BluetoothGattDescriptor notifyDescriptor = new BluetoothGattDescriptor(
                descriptorUuid,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ
        );
        // The notify descriptor's stored value starts out as the enable-notification value.
        notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyCharacteristic.addDescriptor(notifyDescriptor);
        notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Declared as a primary service with its own UUID. It is not added to the server here;
        // onServiceAdded adds it after primaryService is confirmed.
        secondaryService = new BluetoothGattService(secondaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        secondaryService.addCharacteristic(notifyCharacteristic);
        return advertiser;
    }

    /**
     * Returns false when Bluetooth is off or missing, when no advertiser is available or when the
     * GATT server cannot be opened. It returns true once advertising has been requested; the
     * actual start result goes to advertiseCallback.
     */
    @SuppressLint("NewApi")
    public boolean startAdvertising(String typeId) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        // Exceptions from prepareAdvertiser are only printed. advertiser then keeps any value from
        // an earlier call, so the null check below fires only if none was ever obtained or the
        // version check returned null.
        try {
            advertiser = prepareAdvertiser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == advertiser) {
            Toast.makeText(context, "手机系统版本太低，需要Android 5.0以上", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (gattServer == null) {
            gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
        }
        if (gattServer == null) {
            Log.d("startAdvertising", "gattServer is null, check Bluetooth is ON.");
            return false;
        }
        // Only the primary service is added here; gattServerCallback.onServiceAdded adds the
        // secondary one.
        gattServer.addService(primaryService);
        AdvertiseSettings.Builder advertiseSettingsB = new AdvertiseSettings.Builder();
        advertiseSettingsB.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        advertiseSettingsB.setConnectable(true);
        // A timeout of 0 keeps advertising running until stopAdvertising is called.
        advertiseSettingsB.setTimeout(0);
        advertiseSettingsB.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        advertiseSettings = advertiseSettingsB.build();
        AdvertiseData.Builder advertiseDataB = new AdvertiseData.Builder();
        // typeId, after reverseUuidString, must be a valid UUID string; otherwise UUID.fromString
        // throws IllegalArgumentException, which is not caught here.
        ParcelUuid pUuid = new ParcelUuid(UUID.fromString(reverseUuidString(typeId)));
        advertiseDataB.addServiceUuid(pUuid);
        advertiseDataB.setIncludeTxPowerLevel(false);
        advertiseDataB.setIncludeDeviceName(false);
        advertiseData = advertiseDataB.build();
        AdvertiseData.Builder serviceAdvertiseDataB = new AdvertiseData.Builder();
        ParcelUuid pServiceUuid = ParcelUuid.fromString(serviceUuid.toString());
        serviceAdvertiseDataB.addServiceUuid(pServiceUuid);
        serviceAdvertiseData = serviceAdvertiseDataB.build();
        // Only advertiseData is sent: the single typeId UUID with no name and no TX power, and no
        // scan response.
        advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        return true;
    }

    /**
     * 将16进制的字符串转换为字节数组
     *
     * @param strPart 16进制的字符串形式
     * @return 字节数组
     */
    public static byte[] hexToBytes(String strPart) {
        // An odd length gets one extra byte whose low nibble is 0: for "ABC" the length is 3/2 + 1
        // = 2, giving 0xAB and 0xC0. Character.digit returns -1 for a non-hex character, and that
        // value is folded into the byte as it is.
        byte[] result = new byte[strPart.length() / 2 + strPart.length() % 2];
        for (int i = 0; i < strPart.length(); i += 2) {
            result[i / 2] = (byte) ((Character.digit(strPart.charAt(i), 16) << 4)
                    + ((i + 1 >= strPart.length()) ? 0 : Character.digit(strPart.charAt(i + 1), 16)));
        }
        return result;
    }

    /**
     * Does nothing before the first successful startAdvertising. An IllegalStateException from
     * stopping is ignored, the services are cleared while the server stays open for reuse, and any
     * timer is cancelled.
     */
    @SuppressLint("NewApi")
    public void stopAdvertising() {
        if (advertiser == null) {
            return;
        }
        try {
            advertiser.stopAdvertising(advertiseCallback);
        } catch (IllegalStateException e) {
            //忽略蓝牙关闭
        }
        if (gattServer != null) {
            try {
                gattServer.clearServices();
            } catch (Throwable throwable) {
                gattServer = null;
            }
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds one service-UUID filter per entry of uuids; with that array empty, the result is
     * always an empty list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    public List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        String[] uuids = {};
        for (String uuid : uuids) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(ParcelUuid.fromString(uuid));
            scanFilters.add(builder.build());
        }
        return scanFilters;
    }

    /**
     * 很常用的字节转字符串简化方法
     *
     * @param b 一个字节数据
     * @return 字节的16进制文本
     */
    public static String byteToHex(byte b) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xFF maps negative bytes to 0 to 255, and a single digit gets a leading
        // zero: (byte) 0xAB, which is -85, gives "ab", and 5 gives "05".
        String tempStr = Integer.toHexString(b & 0XFF);
        if (tempStr.length() == 1) {
            sb.append('0');
        }
        sb.append(tempStr);
        return sb.toString();
    }

    /**
     * Reverses the order of the hex byte pairs over the whole string, then puts dashes back at the
     * original group lengths: "0011-2233" becomes "3322-1100". An odd number of hex digits drops
     * the first digit, and the regrouping then throws StringIndexOutOfBoundsException.
     */
    public static String reverseUuidBytes(String data) {
        if (!reverseUuidEnabled) {
            return data;
        }
        String[] groups = data.split("-");
        data = data.replaceAll("-", "");
        int offset = 0;
        int len = data.length();
        StringBuilder reversed = new StringBuilder();
        for (int i = len; i > 1; i -= 2) {
            reversed.append(data.substring(i - 2, i));
        }
        StringBuilder regrouped = new StringBuilder();
        for (int i = 0; i < groups.length; i++) {
            regrouped.append(reversed.substring(offset, offset + groups[i].length()));
            if (i < groups.length - 1) {
                regrouped.append("-");
            }
            offset += groups[i].length();
        }
        return regrouped.toString();
    }

    /**
     * Same steps as reverseUuidBytes; startAdvertising applies it to typeId. For a 36-character
     * UUID the 32 digits are reversed as 16 bytes and regrouped 8-4-4-4-12, so the result is still
     * a valid UUID string.
     */
    public static String reverseUuidString(String data) {
        if (!reverseUuidEnabled) {
            return data;
        }
        String[] groups = data.split("-");
        data = data.replaceAll("-", "");
        int offset = 0;
        int len = data.length();
        StringBuilder reversed = new StringBuilder();
        for (int i = len; i > 1; i -= 2) {
            reversed.append(data.substring(i - 2, i));
        }
        StringBuilder regrouped = new StringBuilder();
        for (int i = 0; i < groups.length; i++) {
            regrouped.append(reversed.substring(offset, offset + groups[i].length()));
            if (i < groups.length - 1) {
                regrouped.append("-");
            }
            offset += groups[i].length();
        }
        return regrouped.toString();
    }

    /**
     * Returns silently when Bluetooth is missing or off. On Android 5.0 and later it scans with no
     * filters, so every advertiser is seen, in low-latency mode with a report delay of 0, so each
     * result reaches onScanResult at once. It does not stop a scan that is already running;
     * setOnDeviceFoundListener does that first.
     */
    public void startScan(OnDeviceFoundListener listener) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        this.scanListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanSettings. Builder builder = new ScanSettings.Builder();
            builder.setReportDelay(0);
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            ScanSettings scanSettings = builder.build();
            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    if (scanListener != null) {
                        // Only results whose scan record lists at least one service UUID reach the
                        // listener. The UUID list and the service data values go along as text,
                        // each entry ending with a semicolon.
                        if(result.getScanRecord().getServiceUuids()!= null && result.getScanRecord().getServiceUuids().size()>0) {
                            scanListener.onDeviceFound(new BluetoothDeviceC(device, result.getRssi(), uuidListToString(result.getScanRecord().getServiceUuids()), byteArrayCollectionToString(result.getScanRecord().getServiceData().values())));
                        }
                    }
                    if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                        return;
                    }
                }

                // With a report delay of 0, results come through onScanResult. This path passes
                // only the device and the RSSI, with no service UUID check.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        BluetoothDevice device = result.getDevice();
                        if (scanListener != null) {
                            scanListener.onDeviceFound(new BluetoothDeviceC(device, result.getRssi()));
                        }

                    }
                }
            };
            scanner.startScan(scanFilters, scanSettings, scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Stops any current scan before starting one with the new listener, so only one callback stays
     * registered.
     */
    public void setOnDeviceFoundListener(OnDeviceFoundListener listener) {
        stopScan();
        startScan(listener);
    }

    public List<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    /**
     * Stops whichever scan path startScan used, passing the stored scanCallback on Android 5.0 and
     * later. Every Throwable is swallowed, for example when no scan has started yet or when
     * getBluetoothLeScanner returns null because Bluetooth is off.
     */
    public void stopScan() {
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (Throwable e) {
        }
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(BluetoothDeviceC scannedDevice);
    }

    /**
     * startAdvertising passes this to openGattServer; it handles connection changes and chains the
     * second service.
     */
    @SuppressLint("NewApi")
    final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // bond with a newly connected, unbonded device; the system asks the user to confirm
                    if (autoBond && device.getBondState() == BluetoothDevice.BOND_NONE) {
                        device.createBond();
                        // The receiver hears bond changes for any device and unregisters itself on
                        // the first BOND_BONDED broadcast, whichever device that broadcast names;
                        // other states leave it registered.
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        context.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                                    if (state == BluetoothDevice.BOND_BONDED) {
                                        BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                        context.unregisterReceiver(this);
                                    }
                                }
                            }
                        }, filter);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    device.getAddress();
                    break;
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            // one service at a time: the second goes in once the first is added
            if (status == BluetoothGatt.GATT_SUCCESS && serviceUuid.equals(service.getUuid())) {
                // gattServer is already set here, because this callback only follows an addService
                // call on it.
                gattServer.addService(secondaryService);
            }
        }
    };
    /**
     * Used before Android 5.0. Unlike the newer path, it reports every result, with an empty UUID
     * string and the whole raw scan record as hex.
     */
    @SuppressLint("NewApi")
    private final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    if (scanListener != null) {
                        scanListener.onDeviceFound(new BluetoothDeviceC(device, rssi, "", bytesToHex(scanRecord)));
                    }
                }
            };
}
