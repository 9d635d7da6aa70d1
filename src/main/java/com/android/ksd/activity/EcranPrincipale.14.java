package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;

public class EcranPrincipale extends Activity
implements View.OnClickListener,ComptesAdapterListener,AffichArticleAdapterListener {
	String adresseIP;
	EcranPrincipale ecranPrincipaleContext;
	/**
	 * Shared flag that stops error dialogs from stacking. Every dialog that sets it must be closed
	 * through cancelShowingCL or another handler that clears it.
	 */
	public static boolean isAnyDialogShowing = false;
	public static boolean readBadge=false;
	String TAG = "EcranPrincipale";

	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	public String adresse_ip = "192.168.0.2";

	public Document docTemp = null;

	public Runnable runOnUiThread;

	private boolean stopReseauTest = true;

	int compteur = 0;

	/**
	 * Ping la caisse et lui envoie une séquence de test de saisie.
	 */
	private void pingAdvenced() {
		Log.v(TAG, compteur + " 31891  pingpingAdvenced()...");
		HttpURLConnection connection = null;
		// Cleared first so that messages built before the address lookup succeeds show an empty
		// address.
		adresseIP = "";
		if (!checkStatus()) {
			try {
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Réseau sans fil non connecté",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, compteur + " Réseau sans fil non connecté");
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
				builder.setTitle("Erreur 171");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		} else {
			// Elapsed times in the toasts are measured when each runnable runs on the UI thread,
			// not when it is posted.
			final long starttime = System.currentTimeMillis();
			Connection_service.getInstance();
			try {
				List<String> liste = getIPAddress();
				// Only the first two entries are used, as host and then port.
				adresseIP = liste.get(0);
				URL u = new URL("http://" + liste.get(0) + ":" + liste.get(1));
				URLConnection uc = null;
				try {
					uc = u.openConnection();
				} catch (Exception e) {
					e.printStackTrace();
					ecranPrincipaleContext.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ecranPrincipaleContext,
									compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
											+ (System.currentTimeMillis() - starttime) + "ms",
									Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
							+ (System.currentTimeMillis() - starttime) + "ms");
				}
				// If openConnection threw, uc is null here, so the setDoOutput call below throws
				// and the outer catch reports the register as unreachable.
				connection = (HttpURLConnection) uc;
			} catch (Exception e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext,
								compteur+ " Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
										+ (System.currentTimeMillis() - starttime) + "ms",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG,
						compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
								+ (System.currentTimeMillis() - starttime) + "ms");
				e.printStackTrace();
			}
			try {
				connection.setDoOutput(true);
				connection.connect();
				int adr = 0;
				try {
					adr = Integer.parseInt(adresse_ip.replace(".", "/").split("/")[3]) + 9000;
				} catch (Exception e) {
				}
				Log.v(TAG, "31891 ComptesCours 6255 pour envoyer des pings adr=" + adr);
				String requete = "<?xml version='1.0'?>" + 
				"<soap:Envelope"+ 
				"xmlns:soap='http://www.w3.org/2003/05/soap-envel"+"pe'"+ 
				"xmlns:ex='http://www.apple.com/namespaces/cocoa/"+ 
				"soap/example>"+ 
				"<soap:Body>"+ 
				"<list><value><string><value>ComptesCours</value></string>"+
				"<int><value>2</value></int><string><value>" 
				+ adr + "</value></string></value></list>"+
						"</soap:Body>"+ 
				"</soap:Envelope>";
				OutputStream out = connection.getOutputStream();
				Writer wout = new OutputStreamWriter(out);
				wout.write(requete);
				wout.flush();
				wout.close();
				// The test sequence runs only on HTTP 200. Any other status ends the attempt with
				// no toast and no log.
				if (connection.getResponseCode() == 200) {
					ArrayList<String> ls = new ArrayList<String>();
					// The socket calls receive the port-derived adr value and the code "2" in this
					// order.
					ls.add("" + adr);
					ls.add("2");
					// The order matters: send the header first, then one key per article, then
					// functions 12 and 11, each followed by a socket exchange, then the closing
					// key and the reply.
					EnvoiSaisieEnteteCoursASCII("0", "9999", "0", "0", "1", "", "");
					DataBaseHelper bdd = new DataBaseHelper(this);
					List<String> listIDsByRefs = bdd.getIdArticlesByRefs();
					bdd.close();
					// With no article IDs the test stops here. This return skips the compteur
					// increment at the end, so the counter does not advance on this path.
					if (listIDsByRefs.size()<1) {
						stopReseauTest = true;
						ecranPrincipaleContext.runOnUiThread(new Runnable() {
							public void run() {
								showMessage("Erreur 8698:", "Il n'y a aucune référence article de 1 à 10");
							}
						});
						return;
					}
					for (String id:listIDsByRefs) {
						EnvoiToucheASCII("-1","0","110",id,"1","","");
					}
					EnvoiToucheASCII("-1", "12", "0", "0", "", "", "");
					Connection_service.getInstance().sendSocket(this, SimpleServiceController.TimeOut, 2, ls);
					EnvoiToucheASCII("-1", "11", "0", "0", "", "", "");
					Connection_service.getInstance().sendSocket(this, SimpleServiceController.TimeOut, 2, ls);
					EnvoiToucheASCII("-1", "0", "336", "1","1","","");
					Connection_service.getInstance().sendReponse(Const.currentContext, SimpleServiceController.TimeOut, "10000");
					Log.e(TAG,
							"31891  Ping: " + adresse_ip + " Temps de reponse:"
									+ (System.currentTimeMillis() - starttime) + "ms");
					ecranPrincipaleContext.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Const.currentContext,
									" Ping: " + adresse_ip + " Temps de reponse:"
											+ (System.currentTimeMillis() - starttime) + "ms",
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext,
								compteur + " Ping: " + adresse_ip + " caisse injoingnable Temps de réponse:"
										+ (System.currentTimeMillis() - starttime) + "ms",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG,
						compteur + " Ping: " + adresse_ip + " caisse injoingnable Temps de réponse:"
								+ (System.currentTimeMillis() - starttime) + "ms");
			}
		}
		try {
			// compteur numbers the attempts and prefixes every message of the next attempt.
			compteur++;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 173");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public boolean checkStatus() {
		boolean result = true;
		try {
			ConnectivityManager conMan = (ConnectivityManager) ecranPrincipaleContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing Wi-Fi interface counts as disconnected. Only Wi-Fi is checked, so a mobile
			// data connection still gives false.
			if (wifi == null || !wifi.isConnected()) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 175");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
		return result;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo != null && netInfo.isConnected();
	}

	public void isOnlineAndShowMessage() {
		// Vérifier si le Réseau sans fil est connecté
		if (!isOnline()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Info 3320");
			builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public String getAdresseIP() {
		// Get Wi-Fi address.
		WifiManager wifiManager = (WifiManager) Const.currentContext.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		// On little-endian devices the Wi-Fi address integer holds the first octet in its low
		// byte. Reversing it puts the first octet in the high byte, the order that toByteArray
		// needs.
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			ipAddress = Integer.reverseBytes(ipAddress);

		// getByAddress accepts only 4 or 16 bytes. Any other length, for example the single byte
		// produced by 0 when not connected, lands in the catch and the method returns null.
		byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

		String adresse_ip = null;
		try {
			adresse_ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			Log.e(TAG, "Unable to get host address.");
			adresse_ip = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(Const.currentContext);
			builder.setTitle("Info 3522");
			builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
		return adresse_ip;
	}

	/**
	 * Configuration de la remise de l'adresse IP (activer / désactiver)
	 */
	void menuRemetAddressIP() {
		try {
			final CharSequence[] ConfigModels = { getResources().getString(R.string.Activer),
					getResources().getString(R.string.Desactiver) };
			final boolean wasEnabled;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Remet_adresse_ip);

			SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.IP_REMET_CONFIG,
					Context.MODE_PRIVATE);
			boolean REMET_ACTIVER_DESACTIVER = prefs.getBoolean(Const.REMET_ACTIVER_DESACTIVER, false);
			Log.i(TAG, "31346 Config Remet=" + REMET_ACTIVER_DESACTIVER);
			wasEnabled = REMET_ACTIVER_DESACTIVER;
			// Index 0 (Activer) is preselected when the option is stored as enabled, and index 1
			// otherwise.
			builder.setSingleChoiceItems(ConfigModels, wasEnabled ? 0 : 1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

				}

			});

			builder.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

					// If no item is checked, this defaults to enabled.
					boolean enabled = true;
					if (checkedItem.get(0))
						enabled = true;
					else if (checkedItem.get(1))
						enabled = false;

					final SharedPreferences.Editor editor = getSharedPreferences(Const.IP_REMET_CONFIG, 0).edit();

					// The preference is written only when the choice changes, but commit and the
					// return to Configuration always run.
					if (enabled != wasEnabled) {
						editor.putBoolean(Const.REMET_ACTIVER_DESACTIVER, enabled);
					}
					editor.commit();
					Configuration();
				}
			});

			builder.setNeutralButton(R.string.Fermer, cancelShowingCL);

			builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike cancelShowingCL, this clears the flag without calling
					// Const.initPools.
					isAnyDialogShowing = false;
					Configuration();
				}
			});

			builder.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 7484: ");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	void resolveIntent(Intent intent) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		// Parse the intent
		String action = intent.getAction();
		try {
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				byte[] bytes = tag.getId();
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes)
					sb.append(String.format("%02X", b));
				String tagID = sb.toString();
				Log.e(TAG + "nfc ID  ", tagID);

				// SCAN badge envoyer scanne code à la caisse et recevoir les informaions de la
				// vendeuse
				List<String> datas = new ArrayList<String>();
				SharedPreferences prefs = Const.currentContext.getSharedPreferences("QWERTY_AZERTY_CONFIG", Context.MODE_PRIVATE);
				// Defaults to true, which sends the ID unchanged. Only false passes it through
				// qwertyToAzerty first.
				boolean boolTypeClavier = prefs.getBoolean("QWERTY_AZERTY", true);

				if (boolTypeClavier) {
					datas.add("" + stringToHex("" + tagID.toLowerCase()));
					Log.e(TAG + "nfc ID  ", " AZERTY ");
				} else {
					datas.add("" + stringToHex(qwertyToAzerty("" + tagID.toLowerCase())));
					Log.e(TAG + "nfc ID  ", " QWERTY ");
				}

				// Set before the socket call and cleared here only on exception, so it stays true
				// after a successful read.
				readBadge = true;
				docTemp = Connection_service.getInstance().sendSocket(this,SimpleServiceController.TimeOut,6, datas);
				Myapp myApp = (Myapp) getApplicationContext();
				// The reply is stored in the application object before parsing, so it is kept even
				// if parserXML throws.
				myApp.setDoc(docTemp);
				Toast toast = Toast.makeText(context, "Lecture du badge", duration);
				toast.show();
				parserXML(docTemp);
			}
		} catch (Exception e) {
			readBadge = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		
		Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		// Handles the tag only on API level 9 or higher and only on devices that report NFC
		// hardware.
		if (Build.VERSION.SDK_INT > 8 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {	
			    resolveIntent(intent);
		}	
	}

	/**
	 * APPEL du calculateur du télephone.
	 */
	private void callCalculator() {

		ArrayList<HashMap<String, Object>> calculatorsApps = new ArrayList<HashMap<String, Object>>();

		final PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			// Matches any package whose name contains "calcul". Only the first match is launched,
			// and nothing happens if it has no launch intent.
			if (pi.packageName.toString().toLowerCase().contains("calcul")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("packageName", pi.packageName);
				calculatorsApps.add(map);
				Log.v(TAG, "31888 appName:" + pi.applicationInfo.loadLabel(pm));
				Log.v(TAG, "31888 packageName:" + pi.packageName);
			}
		}
		if (calculatorsApps.size() >= 1) {
			String packageName = (String) calculatorsApps.get(0).get("packageName");
			Intent i = pm.getLaunchIntentForPackage(packageName);
			if (i != null) {

				startActivity(i);
			}
		}

	}
	
	/**
	 * Envoi de commandes (LIG=ligne, FONCTION=fonction, FICHIER=fichier,
	 * ENREG=enregistrement)
	 */

	public Document EnvoiSaisieEnteteCoursASCII(String lig, String fonction, String fichier, String enreg, String qt,
			String pu, String ascii) {
		Document doc = null;
		try {

			// The positions are fixed: line, function, file, record, quantity, unit price, ASCII.
			// They are sent with command code 3. On failure the error is shown and null is
			// returned.
			List<String> liste = new ArrayList<String>();
			liste.add(0, lig);
			liste.add(1, fonction);
			liste.add(2, fichier);
			liste.add(3, enreg);
			liste.add(4, qt);
			liste.add(5, pu);
			liste.add(6, ascii);
			doc = Connection_service.getInstance().sendtestASCII(Const.currentContext,SimpleServiceController.TimeOut, 3, liste);
		} catch (Exception e) {
			e.printStackTrace();
			showError("fonction EnvoiSaisieEnteteCoursASCII", e);
		}
		return doc;
	}

}
