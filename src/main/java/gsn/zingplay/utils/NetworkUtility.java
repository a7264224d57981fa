/*
 * Answers whether the device has a usable network and what its local IPv4 address is; the
 * no-argument check runs the Context check on ZingPlayActivity.instance and turns the result into
 * 1 or 0.
 */
package gsn.zingplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gsn.game.ZingPlayActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtility {
    /**
     * Wi-Fi counts when connected or still connecting, and only otherwise is mobile tried, where a
     * full connection is required: Wi-Fi still connecting gives true, while mobile still
     * connecting alone gives false.
     */
    public static boolean checkNetworkAvaiable(Context context) {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo infoNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (infoNetwork == null || !infoNetwork.isConnectedOrConnecting()) {
            infoNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infoNetwork == null || !infoNetwork.isConnected()) {
                result = false;
            }
        }
        return (result);
    }

    public static int checkNetworkAvaiable() {
        return checkNetworkAvaiable(ZingPlayActivity.instance) ? 1 : 0;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the system lists interfaces and
     * their addresses, so IPv6 addresses are skipped; the result is empty when none exists or
     * listing the interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return (inetAddress.getHostAddress());
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return ("");
    }

}
