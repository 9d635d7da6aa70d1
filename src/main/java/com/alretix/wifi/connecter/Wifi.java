package com.alretix.wifi.connecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.android.ksd.tools.Wifi_;

/**
 * Connexion à un réseau détecté: sa sécurité est lue dans les capacités du ScanResult.
 */
public class Wifi {

	/** "WPA2-PSK", "WPA-PSK", "WEP" ou "NONE", comme Wifi_.get_network les attend. */
	public static String getSecurite(ScanResult result) {
		if (result.capabilities.contains("WPA2-PSK")) {
			return "WPA2-PSK";
		} else if (result.capabilities.contains("WPA-PSK")) {
			return "WPA-PSK";
		} else if (result.capabilities.contains("WEP")) {
			return "WEP";
		}
		return "NONE";
	}

	/**
	 * Ajoute le réseau et s'y connecte; faux si le WifiManager le refuse.
	 */
	public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult result,
			String password, int numOpenNetworksKept) {
		WifiConfiguration config = new Wifi_(wifiManager, context).get_network(result.SSID, password, getSecurite(result));
		int id = wifiManager.addNetwork(config);
		return id != -1 && wifiManager.enableNetwork(id, true);
	}
}
