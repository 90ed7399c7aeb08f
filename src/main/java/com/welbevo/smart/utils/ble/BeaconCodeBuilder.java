/*
 * Builds and parses dash-separated hex codes shaped like a UUID. buildId assembles a code from a
 * rolling sequence number, a few numeric fields and the device suffix. parseBeaconInfo cuts a
 * received code back into a BeaconInfo by fixed character positions. buildId writes
 * secondaryPrefix, while parseBeaconInfo accepts only codes that start with prefix. The shared
 * instance keeps the sequence and the suffix between calls.
 */
package com.welbevo.smart.utils.ble;

import android.content.Context;

import com.welbevo.smart.utils.HexCodec;

public class BeaconCodeBuilder {
    public static final String UUID_TEMPLATE_PREFIX = "68820501-EEEE-0000-0000-";
    public static String prefix = "68820501";
    public static BeaconCodeBuilder instance;
    private Context context;
    private String deviceSuffix = "000000000000";
    private String secondaryPrefix = "68830501";
    private int sequence = 0;

    public BeaconCodeBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call and keeps that first context; later contexts
     * are ignored.
     */
    public static BeaconCodeBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconCodeBuilder(context);
        }
        return instance;
    }


    public void setDeviceSuffix(String deviceSuffix){
        this.deviceSuffix = deviceSuffix;
    }

    public String getDeviceSuffix() {
        return deviceSuffix;
    }

    private String generateDefaultId() {
        return buildId(0, 0, 0, 0,0);
    }

    /**
     * Each call advances the shared sequence first, so identical arguments still give different
     * codes. brand, deviceType and channel go through Integer.toHexString, which gives one
     * lowercase digit only for 0 to 15: brand 2, deviceType 3 and channel 10 give the group
     * "23a0", while 16 would add a digit.
     */
    public String buildId(int beaconType, int brand, int deviceType, int channel,int durationMode) {
        sequence = nextSequence(sequence);
        return secondaryPrefix + "-"
                + HexCodec.toHex(sequence) + HexCodec.toHex(beaconType) + "-"
                + Integer.toHexString(brand)
                + Integer.toHexString(deviceType)
                + Integer.toHexString(channel)
                + "0" + "-"
                + HexCodec.toHex(durationMode) + "00" + "-"
                +deviceSuffix;
    }

    /**
     * Returns null when code lacks prefix, and an all-default BeaconInfo when there are fewer than
     * five dash groups. Otherwise it reads fields by position: group 1 gives valueType, motorState
     * and battery; group 2 gives valueA to valueC; group 3 gives valueD and elapsed. A shorter
     * group makes substring throw StringIndexOutOfBoundsException.
     */
    public BeaconInfo parseBeaconInfo(String code){
        if (code.startsWith(prefix)) {
            BeaconInfo beaconInfo;
            String[] groups = code.split("-");
            if (groups.length >= 5) {
                beaconInfo = new BeaconInfo();
                beaconInfo.code = groups[0];
                beaconInfo.address = groups[4];
                beaconInfo.valueType = HexCodec.parseHex(groups[1].substring(0,2));
                beaconInfo.motorState = HexCodec.parseHex(groups[1].substring(2,3));
                beaconInfo.battery = HexCodec.parseHex(groups[1].substring(3,4));
                beaconInfo.valueA = HexCodec.parseHex(groups[2].substring(0,1));
                beaconInfo.valueB = HexCodec.parseHex(groups[2].substring(1,2));
                beaconInfo.valueC = HexCodec.parseHex(groups[2].substring(2,3));
                beaconInfo.valueD = HexCodec.parseHex(groups[3].substring(0, 2));
                beaconInfo.elapsed = HexCodec.parseHex(groups[3].substring(2, 4));
            } else {
                beaconInfo = new BeaconInfo("","",0,0,0,0,0,0,0,0);
            }
            return beaconInfo;
        }
        return null;
    }
    /**
     * Counts 1 to 255 and then wraps to 1, so after the first call the value is never 0; 255
     * becomes 1.
     */
    private int nextSequence(int sequence) {
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }
        return sequence;
    }

    public class BeaconInfo {
        public String code = "";
        public String address = "000000000000";
        public int valueA;
        public int valueB;
        public int valueC;
        public int valueD;
        public int elapsed;
        public int valueType;
        public int motorState;
        public int battery;

        /**
         * The arguments come in a different order from the fields: elapsed comes before valueD,
         * and valueType is last.
         */
        public BeaconInfo(String code, String address,int motorState,int battery, int valueA, int valueB, int valueC, int elapsed, int valueD, int valueType) {
            this.code = code;
            this.address = address;
            this.motorState = motorState;
            this.battery = battery;
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
            this.elapsed = elapsed;
            this.valueType = valueType;
        }

        public BeaconInfo() {
        }
    }
}
