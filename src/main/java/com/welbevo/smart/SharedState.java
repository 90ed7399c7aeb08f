/*
 * Process-wide holder obtained through a lazily created singleton. It mixes static counters with
 * per-instance image, selection, paging, location and rating fields, plus a string-keyed object
 * map for passing data around. release drops the singleton, so the next getInstance builds a fresh
 * object with default values.
 */
package com.welbevo.smart;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SharedState {
    public static int loadingCount = 0;
    public static int successCount = 0;

    public Bitmap bitmap = null;
    public String imagePath = "";

    public int imageWidth;
    public int imageHeight;

    public int selectedIndex = -1;
    public String title;
    public boolean selected;

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_KEY_ID = "YOUR_APP_KEY_ID";
    private double latitude = 0.0;
    private double longitude = 0.0;
    public int[] ratings = {0, 0, 0, 0, 0};
    public static int failureCount = 0;
    public int currentPage = 0;
    public int totalPages = 0;
    private Map<String, Object> dataMap = new HashMap<>();

    private static SharedState instance;

    public static SharedState getInstance() {
        if (instance == null) {
            instance = new SharedState();
        }
        return instance;
    }

    /**
     * A null argument is ignored and the previous map is kept. Otherwise the caller's map object
     * itself becomes the store.
     */
    public void setDataMap(Map<String, Object> dataMap) {
        if (dataMap == null) {
            return;
        }
        this.dataMap = dataMap;
    }

    /**
     * Removes the key only if it is present. A missing key changes nothing.
     */
    public void removeData(String key) {
        if (dataMap.containsKey(key)) {
            dataMap.remove(key);
        }
    }

    public void putData(String key, Object value) {
        dataMap.put(key, value);
    }

    public Object getData(String key) {
        if (dataMap == null) {
            return null;
        }
        return dataMap.get(key);
    }

    /**
     * Clears only the static reference. Objects already obtained keep their data, and the next
     * getInstance returns a new empty one.
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
