/*
 * Reads the active network from ConnectivityManager and maps it to a small code, checked in this
 * order: not connected, Wi-Fi, any other non-mobile type, then the mobile subtype.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * -1 no connected network, 1 Wi-Fi, 2, 3 and 4 a 2G, 3G and 4G (or later) mobile network, 5 a
     * network of unknown kind.
     */
    public static int getNetworkState(Context context) {
        // A missing ConnectivityManager is treated like no network and gives -1.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, returns 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Only the five listed subtypes give 2, and only LTE and NR give 4. UNKNOWN gives 5. Every
        // other subtype, for example UMTS or HSPA, falls to the default and counts as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 5;
            default:
                return 3;
        }
    }
}
