// Stands in for the smart toothbrush: under Robolectric's Bluetooth shadows it advertises bind and status
// service UUIDs to the phone's running scans and obeys the commands the phone advertises.
package com.welbevo.smart.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class ToothbrushStub {
    /** Motor states as the status beacon's motorState carries them. */
    public static final int IDLE = 0, BRUSHING = 1, PAUSED = 2, STOPPED = 3;

    private final String mac;
    private int state = IDLE;
    private int mode = 0;
    private int duration = 120;
    private int elapsed;
    private int battery = 15;
    private String lastCommand;

    public ToothbrushStub(String mac) {
        this.mac = mac.toLowerCase();
    }

    /** Pairing mode: 68820501-eeee-0000-0000-MAC. */
    public void advertiseBind() {
        advertise("68820501-eeee-0000-0000-" + mac);
    }

    /** 68820501-TTAB-CDEx-FFGG-MAC: type 01, A motor state, B battery 0-15, GG elapsed seconds. */
    public void advertiseStatus() {
        advertise(String.format("68820501-01%x%x-0000-00%02x-%s", state, battery, elapsed, mac));
    }

    /** Reads the phone's last advertised command (68830501-SSTT-B000-DD00-MAC) and obeys it once. */
    public boolean readCommand() {
        AdvertiseData data = shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        if (data == null || data.getServiceUuids().isEmpty()) {
            return false;
        }
        String uuid = data.getServiceUuids().get(0).toString();
        String[] g = uuid.split("-");
        if (!g[0].equals("68830501") || !g[4].equals(mac) || uuid.equals(lastCommand)) {
            return false;
        }
        lastCommand = uuid;
        int type = Integer.parseInt(g[1].substring(2, 4), 16);
        if (type == 1) {
            start(Integer.parseInt(g[2].substring(0, 1), 16), Integer.parseInt(g[3].substring(0, 2), 16));
        } else if (type == 3 && state == BRUSHING) {
            state = PAUSED;
        } else if (type == 2 && state != IDLE) {
            state = STOPPED;
        }
        return true;
    }

    /** The brush's own button: pauses while brushing, else starts (or resumes) with its mode and duration. */
    public void pressButton() {
        if (state == BRUSHING) {
            state = PAUSED;
        } else {
            start(mode, duration);
        }
    }

    /** Runs the brush's clock; it stops by itself when the duration is reached. */
    public void tick(int seconds) {
        // The clock moves only when a test calls this, unlike a real brush, whose timer runs by
        // itself.
        if (state == BRUSHING) {
            elapsed = Math.min(elapsed + seconds, duration);
            if (elapsed == duration) {
                state = STOPPED;
            }
        }
    }

    public void setBattery(int level) {
        // The level changes only through this call, where a real brush's battery drains as it
        // runs.
        battery = level;
    }

    public String getMac() { return mac; }
    public int getState() { return state; }
    public int getMode() { return mode; }
    public int getDuration() { return duration; }
    public int getElapsed() { return elapsed; }
    public int getBattery() { return battery; }

    private void start(int mode, int duration) {
        if (state != BRUSHING && state != PAUSED) {
            this.mode = mode;
            this.duration = duration;
            elapsed = 0;
        }
        state = BRUSHING;
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Hands one advertisement (a complete list of one 128-bit service UUID) to every running scan. */
    private void advertise(String serviceUuid) {
        UUID u = UUID.fromString(serviceUuid);
        byte[] bytes = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits()).array();
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, bytes));
        BluetoothDevice device = adapter().getRemoteDevice(mac.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Signal strength is fixed at -50 here, where a real brush's reading varies with distance.
        ScanResult result = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // Each call delivers one result at once, unlike a real advertiser, which repeats its
        // packet until stopped.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
