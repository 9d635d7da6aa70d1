package com.android.ksd.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.ksd.tools.Const;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;

/**
 * Client de la caisse: chaque appel est un POST HTTP bloquant vers http://ip:port/ de
 * KSD_CONFIG.xml, dans le délai donné par l'appelant. Les requêtes sont celles de SimpleService.
 */
public class Connection_service {

	private static final String TAG = "Connection_service";
	public static LinkedList<Thread> fifoThreads = new LinkedList<Thread>();
	private static Connection_service instance = null;
	private SimpleService service = new SimpleService();

	public static synchronized Connection_service getInstance() {
		if (instance == null) {
			instance = new Connection_service();
		}
		return instance;
	}

	/**
	 * [texte d'erreur, connexion, "true" si la caisse est injoignable, "true"/"false" selon la
	 * configuration].
	 */
	public List ping(int timeOut) {
		FileConfig();
		return service.ping(timeOut);
	}

	/**
	 * Relit KSD_CONFIG.xml: "ip:port", ou "false" tant que l'adresse n'est pas définie.
	 */
	public String FileConfig() {
		service.ip = service.FileConfig();
		return service.ip;
	}

	/**
	 * Vrai quand "Remet adresse IP" est activé et que l'adresse WiFi de la tablette (Const.currentIP,
	 * relevée par l'écran principal) n'est plus celle enregistrée à la configuration.
	 */
	public boolean isIPModified() {
		SharedPreferences remet = Const.currentContext.getSharedPreferences(Const.IP_REMET_CONFIG, Context.MODE_PRIVATE);
		String original = Const.currentContext.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE)
				.getString(Const.ORIGINAL_IP_ADDRESS, null);
		return remet.getBoolean(Const.REMET_ACTIVER_DESACTIVER, false) && original != null
				&& !original.equals(Const.currentIP);
	}

	/**
	 * Reconnecte le WiFi pour que la tablette reprenne son adresse.
	 */
	public void refreshIPAddress() {
		WifiManager wifi = (WifiManager) Const.currentContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.disconnect();
		wifi.reconnect();
	}

	/**
	 * Ouvre le POST vers la caisse, ou null si son adresse n'est pas configurée ou injoignable.
	 */
	private HttpURLConnection connexion(int timeOut) {
		try {
			if (FileConfig().equals("false")) {
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + service.ip + "/").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			return connection;
		} catch (Exception e) {
			Log.e(TAG, "connexion: " + e.getMessage());
			return null;
		}
	}

	/**
	 * "On" avec le poids faible de la base de la tablette; la réponse est écrite dans
	 * data/data/com.android.ksd/KSD.
	 */
	public File sendOn(Context context, int timeOut, String poidsFaible) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.sendOn(connection, poidsFaible);
	}

	public Document sendOnDocument(Context context, int timeOut, String poidsFaible) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.sendOnDocument(connection, poidsFaible);
	}

	public Document sendSocket(Context context, int timeOut, int type, List<String> liste) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.sendSocket(connection, type, liste);
	}

	public Document sendtestASCII(Context context, int timeOut, int type, List<String> liste) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.sendtest(connection, type, liste);
	}

	public Document appelCmpte(Context context, int timeOut, List<String> liste) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.appelCmpte(connection, liste);
	}

	/**
	 * Une requête d'un seul mot, comme "Recup".
	 */
	public Document sendOneWord(Context context, int timeOut, String mot) {
		List<String> liste = new ArrayList<String>();
		liste.add(mot);
		return sendSocket(context, timeOut, 7, liste);
	}

	public Document sendCompil(Context context, int timeOut) {
		return sendOneWord(context, timeOut, "Compil");
	}

	public File sendReponse(Context context, int timeOut, String montant) {
		HttpURLConnection connection = connexion(timeOut);
		return connection == null ? null : service.sendReponse(connection, montant);
	}
}
