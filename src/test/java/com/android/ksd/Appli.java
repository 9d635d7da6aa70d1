package com.android.ksd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.tools.Const;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Aide des tests: une installation neuve de l'application et une tablette connectée au WiFi. */
public class Appli {

	public static final File DOSSIER = new File("/data/data/com.android.ksd");

	/** Efface les fichiers de l'application, remet son état statique et recrée sa base. */
	public static Application installationNeuve() {
		effacer(DOSSIER);
		DOSSIER.mkdirs();
		EcranPrincipale.isAnyDialogShowing = false;
		Const.initPools();
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		return app;
	}

	/** La tablette est connectée au réseau ssid avec l'adresse 192.168.0.20. */
	public static void connecterWifi(String ssid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.20"));
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void effacer(File f) {
		File[] fils = f.listFiles();
		if (fils != null) {
			for (File fil : fils) {
				effacer(fil);
			}
		}
		f.delete();
	}
}
