/*
 * Holds only string constants, with no methods or state; every value is a compile-time constant,
 * so classes that read them get the literal copied in at compile time.
 */
package com.welbevo.smart.utils;

/**
 * VENDOR_* values are upper-case maker keys and MARKET_* values are app-store package names.
 * OTHER_FALLBACK is the same string as VENDOR_OTHER, so comparing against either one gives the
 * same result.
 */
public class MarketConstants {
    /**
     * The twelve VENDOR_ keys and the eleven MARKET_ names are not paired one to one; Lenovo,
     * Tencent, Baidu, Qihoo, PP and BBK have market names but no vendor key.
     */
    public static final String VENDOR_HUAWEI = "HUAWEI";
    public static final String VENDOR_XIAOMI = "XIAOMI";
    public static final String VENDOR_OPPO = "OPPO";
    public static final String VENDOR_VIVO = "VIVO";
    public static final String VENDOR_NUBIA = "NUBIA";
    public static final String VENDOR_MEIZU = "MEIZU";
    public static final String VENDOR_LETV = "LETV";
    public static final String VENDOR_GIONEE = "GIONEE";
    public static final String VENDOR_ONEPLUS = "ONEPLUS";
    public static final String VENDOR_SAMSUNG = "SAMSUNG";
    public static final String VENDOR_360 = "360";
    public static final String VENDOR_OTHER = "OTHER";
    public static final String MARKET_HUAWEI = "com.huawei.appmarket";
    public static final String MARKET_XIAOMI = "com.xiaomi.market";
    public static final String MARKET_OPPO = "com.oppo.market";
    public static final String MARKET_BBK = "com.bbk.appstore";
    public static final String MARKET_MEIZU = "com.meizu.mstore";
    public static final String MARKET_GIONEE = "com.gionee.aora.market";
    public static final String MARKET_LENOVO = "com.lenovo.leos.appstore";
    public static final String MARKET_TENCENT = "com.tencent.android.qqdownloader";
    public static final String MARKET_BAIDU = "com.baidu.appsearch";
    public static final String MARKET_QIHOO = "com.qihoo.appstore";
    public static final String MARKET_PP = "com.pp.assistant";
    /**
     * Being a compile-time constant, it can be a switch case label, but not in the same switch as
     * VENDOR_OTHER, since the two labels would duplicate.
     */
    public static final String OTHER_FALLBACK = VENDOR_OTHER;
}
