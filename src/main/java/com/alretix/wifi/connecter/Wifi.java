package com.alretix.wifi.connecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

public class Wifi {

	public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult result,
			String password, int numOpenNetworksKept) {
		return false;
	}
}
