/*
 * Collects device, locale, network and install-attribution details and packs them into one
 * JSONObject through getAppInfo. The individual getters read the build constants, settings, the
 * telephony service, system properties and network interfaces. The attribution values come from
 * SpUtils keys that are written elsewhere. GetIMSI and isVpnUsed catch their own failures and fall
 * back to an empty string or false. isInDebug gates the debug-only logging in this class, in
 * LogUtil and in UmengUtils.
 */
package com.melsalia.cscframework.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melsalia.cscframework.AppConfig;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoUtils {

    /**
     * This is an instance field, so the static methods cannot read it; GetIMSI logs with the same
     * literal instead.
     */
    public final String TAG = "SysInfoUtils";

    public static String GetMFR() {
        return Build.MANUFACTURER;
    }

    public static String GetAndtioID(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String GetIMSI(Context context) {
        String IMSI = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = java.lang.Class
                    .forName("android.telephony.TelephonyManager");
            // getSubscriberId is called by reflection with a subscription argument of 0: an int on
            // API 22 and later, a long on API 21. Below API 21 nothing is called and IMSI stays
            // empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Method getSubscriberId = telephonyClass.getMethod("getSubscriberId", int.class);
                IMSI = (String) getSubscriberId.invoke(telephonyManager, 0);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Method getSubscriberId = telephonyClass.getMethod("getSubscriberId", long.class);
                IMSI = (String) getSubscriberId.invoke(telephonyManager, Long.parseLong("0"));
            }
        } catch (Exception e) {
            // Any failure is caught here and IMSI is left empty, including one thrown inside the
            // invoked method and arriving wrapped by invoke.
            e.printStackTrace();
        }
        if (isInDebug(context)) {
            Log.i("SysInfoUtils", "IMSI=" + IMSI);
        }
        // The invoked method may return null, and that case is mapped to an empty string so this
        // method never returns null.
        if (IMSI != null)
            return IMSI;
        else
            return "";
    }

    public static String GetSysLanguge(Context context) {
        Locale locale;
        // On API 24 and later the first entry of the locale list is the primary locale; older
        // versions expose a single locale field. toString gives forms such as en_US.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.toString();
    }

    public static String GetNetInfo(Context context) {
        ArrayList<String> list = new ArrayList<>();
        if (isWifiProxy(context)) {
            list.add("Proxy");
        }
        if (isVpnUsed()) {
            list.add("VPN");
        }
        // With neither flag set, the list holds one empty string and prints as "[]". With both
        // flags set, it prints as "[Proxy, VPN]".
        if (list.size() < 1) {
            list.add("");
        }
        return list.toString();
    }

    public static boolean isWifiProxy(Context context) {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which the return check treats as no proxy. A
            // non-numeric value makes parseInt throw NumberFormatException, and nothing here
            // catches it.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        // Both a non-empty host and a port other than -1 are required.
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tun0
                    // or ppp0 does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    // Only the names tun0 and ppp0 are matched; an active interface under any
                    // other name leads to false.
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static JSONObject getAppInfo(Context context) {
        JSONObject appInfo = new JSONObject();
        try {
            String product_version = PackageUtils.getVersionName(context);
            int ver_code = PackageUtils.getVersionCode(context);
            appInfo.put("platform", "android");
            appInfo.put("product", AppConfig.APP_SHORT_NAME);
            appInfo.put("product_version", product_version);
            // ver_code is stored as a string, not as a JSON number.
            appInfo.put("ver_code", ver_code + "");
            appInfo.put("os", "android");
            appInfo.put("os_version", Build.VERSION.RELEASE);
            appInfo.put("lang", GetSysLanguge(context));
            appInfo.put("android_id", GetAndtioID(context));
            appInfo.put("imsi", GetIMSI(context));
            appInfo.put("mfr", GetMFR());
            appInfo.put("network", GetNetInfo(context));
            // Each attribution key is added only when its stored value is non-empty, so the object
            // omits such keys rather than holding null or empty values.
            String install_utm_source = SpUtils.getString("install_utm_source", null);
            if (!TextUtils.isEmpty(install_utm_source)) {
                appInfo.put("channel", install_utm_source);
            }
            String install_utm_medium = SpUtils.getString("install_utm_medium", null);
            if (!TextUtils.isEmpty(install_utm_medium)) {
                appInfo.put("utm_medium", install_utm_medium);
            }
            String install_utm_term = SpUtils.getString("install_utm_term", null);
            if (!TextUtils.isEmpty(install_utm_term)) {
                appInfo.put("utm_term", install_utm_term);
            }
            String install_anid = SpUtils.getString("install_anid", null);
            if (!TextUtils.isEmpty(install_anid)) {
                appInfo.put("anid", install_anid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static boolean isInDebug(Context mContext) {
        // The context is ignored and the result is always true, so every isInDebug-gated log in
        // these utilities is written.
        return true;
    }
}
