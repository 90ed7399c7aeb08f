/*
 * Reads device and app facts from Build, the package manager and the network interfaces. The MAC
 * lookup tries WifiManager first and then the wlan0 interface, and treats the "02:00:00:00:00:00"
 * placeholder from either as failure. The no-argument form uses App.getAppContext. Manufacturer is
 * uppercased and model and brand have their whitespace stripped before use, and getSupportUrl
 * chooses a help page from the uppercased manufacturer.
 */
package com.welbevo.smart.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.welbevo.smart.App;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device information helpers
 */
public final class DeviceUtils {
  
    /**
     * Throwing here blocks instances even through reflection.
     */
    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
  
    /**
     * Get device SDK version
     * 
     * @return sdk version
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get device MAC address
     *
     * @param context Context
     * @return Mac Address, or null if it can't be read
     */
    public static String getMacAddress(Context context) {
    	String macAddress = getWifiMacAddress( context );
    	// Both helpers return "02:00:00:00:00:00" when they cannot read a real address.
    	// WifiManager is tried first, then wlan0, and null is returned if both fail.
    	if ("02:00:00:00:00:00".equals(macAddress)) {
    		macAddress = getWlanMacAddress();
    		if ("02:00:00:00:00:00".equals(macAddress))
    			return null;
    	}
    	return macAddress;
    }
    
    /**
  	 * 通过WifiManager获取mac地址，获取不到时返回"02:00:00:00:00:00"
  	 */
  	@SuppressLint("HardwareIds")
  	private static String getWifiMacAddress(Context context) {
  		try {
  			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  			if (wifi != null) {
  				WifiInfo info = wifi.getConnectionInfo();
  				if (info != null) {
  					// A null from getMacAddress passes straight through, and the caller then
  					// returns it without trying wlan0.
  					return info.getMacAddress();
  				}
  			}
  		} catch (Exception e) {
  			// A failure here is printed, and the placeholder is returned so the caller goes on to
  			// wlan0.
  			e.printStackTrace();
  		}
  		return "02:00:00:00:00:00";
  	}

  	/**
  	 * 获取设备wlan0 mac地址
  	 */
  	private static String getWlanMacAddress() {
  		try {
  			// Only the interface named wlan0, compared ignoring case, is read. Interfaces without
  			// a hardware address are skipped.
  			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
  			for (NetworkInterface intf : interfaces) {
  				if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
  				// 获取MAC地址
  				byte[] mac = intf.getHardwareAddress();
  				if (mac == null || mac.length == 0)
  					continue;
  				StringBuilder buf = new StringBuilder();
  				// Each byte becomes two lowercase hex digits followed by a colon. The colon after
  				// the last byte is removed below.
  				for (byte aMac : mac) buf.append(String.format("%02x:", aMac)); // 格式化为2位16进制并用:隔开
  				buf.deleteCharAt(buf.length() - 1);
  				return buf.toString();
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		return "02:00:00:00:00:00"; // 默认返回值，保持统一
  	}

    /**
     * Get manufacturer in upper case
     *
     * @return upper case
     */
    public static String getManufacturer() {
    	// Uppercasing lets getSupportUrl match however Build reports the case, so "Xiaomi" becomes
    	// "XIAOMI".
    	return Build.MANUFACTURER.toUpperCase();
    }

    public static String getSupportUrl() {
    	// Case labels must be uppercase to match. Unknown manufacturers get the index page.
    	switch (getManufacturer()) {
			case "HUAWEI":
				return "https://www.vendor-support.example/support/huawei/";
			case "XIAOMI":
				return "https://www.vendor-support.example/support/xiaomi/";
			case "OPPO":
				return "https://www.vendor-support.example/support/oppo/";
			case "VIVO":
				return "https://www.vendor-support.example/support/vivo/";
			case "LETV":
				return "https://www.vendor-support.example/support/letv/";
			case "NUBIA":
				return "https://www.vendor-support.example/support/nubia/";
			case "MEIZU":
				return "https://www.vendor-support.example/support/meizu/";
			default:
				return "https://www.vendor-support.example/support/index.html";
		}
	}

	/**
	 * Get model without whitespace
	 */
	public static String getModel() {
		String model = Build.MODEL;
		if (model != null) {
			// All whitespace is removed, not only at the ends, so "Mi 9 SE" becomes "Mi9SE".
			model = model.trim().replaceAll("\\s*", "");
		} else {
			model = "";
		}
		return model;
	}

    /**
     * Get brand without whitespace
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand != null) {
            // Same normalization as getModel, so spaces inside the brand are removed too.
            brand = brand.trim().replaceAll("\\s*", "");
        } else {
            brand = "";
        }
        return brand;
    }

    /** The manifest's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, and only versionName is read. Any failure,
            // such as a missing package, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        // Alias of getVersionName.
        return getVersionName(context);
    }

    public static String getMacAddress() {
        // Uses the application context from App, so it can be called without a Context at hand.
        return getMacAddress(App.getAppContext());
    }
}
