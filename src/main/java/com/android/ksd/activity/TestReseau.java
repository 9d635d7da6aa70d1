/*
 * Runs a network test screen that sends an HTTP POST every two seconds to the server whose ip and
 * port are in KSD_CONFIG.xml, logs the outcome and elapsed time, and lists the Wi-Fi networks
 * nearby. onCreate registers two receivers, binds and starts Service_roaming, and starts a thread
 * that posts the creation of the repeating MyCount timer to the UI thread. Each time the timer
 * finishes it calls ping and restarts itself. Receiver acts on scan results: on a weak link it
 * enables a stronger known network, then refreshes the network list and pings. The fields encours
 * and ssidBascule carry the roaming state from one scan to the next, and listPing collects every
 * ping line.
 */
package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.Service_roaming;
import com.android.ksd.tools.Const;
import com.android.ksd.tools.WifiAdapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class TestReseau extends Activity implements View.OnClickListener {
	public WifiManager wifimanager;
	public MyCount counterNiveau = null;
	/**
	 * Sequence number put in front of each ping line; ping increments it once at the end of each
	 * call, so lines from consecutive rounds count up by one.
	 */
	public int compteur = 0;
	/**
	 * Server address read from the config file, used only as the label in ping lines; the URL
	 * itself is rebuilt from getIPAdress on every ping.
	 */
	public String adresseIP = "0.0.0.0";
	/**
	 * The device's own Wi-Fi address, set by getAdresse_IP; ping turns its last octet into the
	 * number sent in the request.
	 */
	public String adresse_ip = "0.0.0.0";
	public Thread thread = null;
	/**
	 * Set when enableNetwork succeeds; while it is true, Receiver skips roaming, refresh and ping
	 * on every scan, and only a scan result that arrives while Wi-Fi is disconnected clears it
	 * again.
	 */
	public boolean encours = false;
	public String ssidBascule = "";
	/**
	 * Backing list shared by every adapter built for the ping ListView; entries are only ever
	 * appended, so the list grows for as long as the activity lives.
	 */
	public List<String> listPing = new ArrayList<String>();
	public MyCount counterScan;
	public Service_roaming serviceWifi;
	public LinearLayout llRetour;
	private Receiver receiver;
	private static String TAG = "TestReseau";

	/**
	 * Close action of the error dialogs: it clears the flag that the show path set, so the next
	 * error can raise a dialog again.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			EcranPrincipale.isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	/**
	 * Leaves the test by stopping the ping timer and the posting thread, closing the roaming
	 * helper and opening SimpleServiceController; the activity itself is not finished here.
	 */
	private void Menu_Redemarrer() {
		try {
			if (counterNiveau != null) {
				counterNiveau.cancel();
			}
			if (thread != null)
				thread.interrupt();
			serviceWifi.close();
			Intent intent = new Intent(this, SimpleServiceController.class);
			startActivity(intent);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 160");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The shared flag lets only one of these guarded error dialogs show at a time; an
			// error raised while one is open gets no dialog.
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * getAdresse_IP runs before the timer is created, so adresse_ip is already set when the first
	 * ping builds its request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testreseau);

		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ArrayAdapter<String> mainMenuAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listPing);
		getAdresse_IP();

		ListView myList = (ListView) findViewById(R.id.ListViewResultatPing);
		myList.setAdapter(mainMenuAdapter);
        // wifiReceiver refills the detected-networks list from Service_roaming.results each time a
        // resultatWifi broadcast arrives.
        IntentFilter filter = new IntentFilter(Service_roaming.resultatWifi);
        wifireceiver = new wifiReceiver();
        this.registerReceiver(wifireceiver, filter);
		// Le roaming de cet écran: bascule vers un réseau connu plus fort à chaque scan.
		receiver = new Receiver();
		IntentFilter filtreRoaming = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filtreRoaming.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(receiver, filtreRoaming);
		// The Service_roaming object is also the ServiceConnection passed to bindService, and
		// add_Context gives it this activity before the bind.
		serviceWifi = new Service_roaming();
		serviceWifi.add_Context(TestReseau.this);
		bindService(new Intent(TestReseau.this, Service_roaming.class),
				serviceWifi, Context.BIND_AUTO_CREATE);
		// The service is started as well as bound; onPause calls stopSelf on it.
		startService(new Intent(TestReseau.this, Service_roaming.class));

		// Created on the UI thread, so anything posted to it runs on that thread.
		final Handler uiThreadCallback = new Handler();

		// The CountDownTimer is built inside this runnable so that its construction happens on the
		// UI thread, whose Looper its Handler uses; with a total of 2000 ms and an interval of
		// 2000 ms, only onFinish matters and it fires about two seconds after each start.
		final Runnable runOnUiThread = new Runnable() {
			public void run() {
				try {
					counterNiveau = new MyCount(2000, 2000, "niveau");
					counterNiveau.start();
				} catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
					builder.setTitle("Erreur 162");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					if (!EcranPrincipale.isAnyDialogShowing) {
						EcranPrincipale.isAnyDialogShowing = true;
						Const.initPools();
						builder.show();
					}
				}
			}
		};
		// Its only work is the post, so it ends almost at once; interrupting it later has no
		// effect on the timer.
		thread = new Thread() {
			public void run() {
				uiThreadCallback.post(runOnUiThread);
			}
		};

		try {
			wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// getIPAdress returns [ip, port], or an empty list after its own error dialog: the
			// address then stays as it is, and llRetour and the timer are set up all the same.
			List<String> ipPort = getIPAdress();
			if (!ipPort.isEmpty()) adresseIP = ipPort.get(0);
			llRetour = (LinearLayout) findViewById(R.id.LL_retourTR);
			llRetour.setOnClickListener(this);

			// Starts the thread, which begins the ping cycle.
			Menu_Roaming();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 163");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}

	/**
	 * Returns false without calling super, so Activity's own key handling, the path that normally
	 * turns the back key into leaving the screen, does not run; leaving goes through llRetour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}


	/**
	 * Stops the two-second ping cycle when the screen leaves the foreground; counterNiveau is
	 * still null if the posted runnable has not run yet.
	 */
	@Override
	protected void onPause() {
		try {
			if (counterNiveau != null) {
				counterNiveau.cancel();
			}
			if (thread != null) {
				thread.interrupt();
				serviceWifi.stopSelf();
			}
			super.onPause();
		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 164");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}

		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

    wifiReceiver wifireceiver;
    /**
     * Unlike afficherWifiDisponible, this receiver lists Service_roaming.results in the order the
     * service left them, unsorted, and marks the current SSID through setSSIDActive.
     */
    public class wifiReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            List<ScanResult> results = Service_roaming.results;
            WifiAdapter adapter = new WifiAdapter(TestReseau.this) ;
            WifiManager wi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            adapter.setSSIDActive(wi.getConnectionInfo().getSSID());
            for (int i = 0; i < results.size(); i++) {
                    adapter.add(results.get(i));
            }
            ListView listebuilder = (ListView)findViewById(R.id.ListViewReseauDetectes);
            listebuilder.setAdapter(adapter);
        }
    }

	/**
	 * Parses the config file again on every call, so each ping sees the current file; the XPath
	 * "/config" matches the root only when it is named config, and ip and port come from the first
	 * match's children.
	 */
	public List<String> getIPAdress() {
		List<String> liste_return = new ArrayList<String>();
		try {


			Element racine = GetRacineDocument(new File(
					"/data/data/com.android.ksd/KSD_CONFIG.xml"));
			List<Element> liste = null;
			XPath xpa = null;
			try {
				// If this fails, xpa stays null and the selectNodes call below throws, which ends
				// in the outer Erreur 165 catch; while the 167 dialog is open, the flag keeps that
				// second dialog from showing.
				xpa = XPath.newInstance("/config");
			} catch (JDOMException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erreur 167");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!EcranPrincipale.isAnyDialogShowing) {
					EcranPrincipale.isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}

			try {
				liste = xpa.selectNodes(racine);
			} catch (JDOMException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erreur 166");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!EcranPrincipale.isAnyDialogShowing) {
					EcranPrincipale.isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}

			Element ip = liste.get(0).getChild("ip");
			Element port = liste.get(0).getChild("port");
			liste_return.add(0, ip.getValue());
			liste_return.add(1, port.getValue());

		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 165");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

		return liste_return;
	}

	/**
	 * Parse errors are only printed, which leaves document null; getRootElement then throws, the
	 * outer catch shows Erreur 168, and the method returns null.
	 */
	public Element GetRacineDocument(File xmlFile) {

		Element racine = null;
		try {
			SAXBuilder sxb = new SAXBuilder();
			Document document = null;
			try {
				document = sxb.build(xmlFile);

			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			racine = document.getRootElement();
		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 168");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

		return racine;
	}

	/**
	 * A Thread object can be started only once; a second call throws IllegalThreadStateException,
	 * which ends in the Erreur 169 dialog.
	 */
	public void Menu_Roaming() {

		try {
			thread.start();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 169");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}

	public ListView getLV() {
		ListView listebuilder = (ListView) findViewById(R.id.ListViewReseauDetectes);
		return listebuilder;
	}

	/**
	 * startScan only requests a scan, and getScanResults returns the results already held; the new
	 * results arrive later as SCAN_RESULTS_AVAILABLE_ACTION, and Receiver answers that by calling
	 * this method again while connected and not switching, so the scans keep chaining.
	 */
	public void afficherWifiDisponible() {
		try {

			WifiAdapter adapter = new WifiAdapter(this);
			WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			adapter.setSSIDActive(wi.getConnectionInfo().getSSID());

			wi.startScan();
			List<ScanResult> results = wi.getScanResults();

			// Tri des réseaux par niveau de signal décroissant
			for (int j = 0; j < results.size(); j++) {
				// Each pass j swaps in any later result that is stronger, leaving the strongest
				// remaining result at j; levels -70, -50, -60 become -50, -70, -60 after j=0 and
				// -50, -60, -70 after j=1.
				for (int i = j + 1; i < results.size(); i++) {
					if (results.get(i).level > results.get(j).level) {
						ScanResult scanTmp = results.get(i);
						results.set(i, results.get(j));
						results.set(j, scanTmp);
					}
				}
			}

			for (int i = 0; i < results.size(); i++) {
				adapter.add(results.get(i));
			}
			ListView listebuilder = (ListView) findViewById(R.id.ListViewReseauDetectes);
			listebuilder.setAdapter(adapter);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 170");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}

	/**
	 * Handles the two actions registered in onCreate; for CONNECTIVITY_ACTION it only reads the
	 * extras, and all the work is done on scan results.
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Bundle bd = null;
				try {
					bd = intent.getExtras();
				} catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
					builder.setTitle("Erreur 179");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					if (!EcranPrincipale.isAnyDialogShowing) {
						EcranPrincipale.isAnyDialogShowing = true;
						Const.initPools();
						builder.show();
					}
				}
			} else
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Roaming runs only while Wi-Fi is connected and no switch is pending; the else
				// branch at the end clears encours when a scan arrives while disconnected, which
				// re-arms roaming after a switch has dropped the old link.
				if (connManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).isConnected() && !encours) {
					WifiInfo wifiInfo = null;
					WifiManager wifiManager = null;
					List<List<String>> list = null;
					DataBaseConfig myDataConf = null;
					try {
						wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						wifiInfo = wifiManager.getConnectionInfo();
						myDataConf = new DataBaseConfig(TestReseau.this);
						// Known networks: each inner list holds the SSID at index 1, and the loop
						// below matches scan SSIDs against it.
						list = myDataConf.getListeWifi();
					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
						builder.setTitle("Erreur 180");
						builder.setMessage(e.getMessage());
						builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
						if (!EcranPrincipale.isAnyDialogShowing) {
							EcranPrincipale.isAnyDialogShowing = true;
							Const.initPools();
							builder.show();
						}
					}

					// The last switch is over once the device is on another network: that
					// network may be chosen again.
					if (!ssidBascule.replace("\"", "").equals(wifiInfo.getSSID().replace("\"", ""))) ssidBascule = "";
					// Signal faible : bascule vers un réseau connu nettement plus fort
					if (wifiInfo.getRssi() < -60) {

						List<ScanResult> results = null;
						List<ScanResult> resultsTempo = null;
						try {
							results = wifiManager.getScanResults();
							resultsTempo = new ArrayList<ScanResult>();
						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
							builder.setTitle("Erreur 181");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							if (!EcranPrincipale.isAnyDialogShowing) {
								EcranPrincipale.isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}
						// Each pass appends the strongest result not yet listed, so resultsTempo
						// holds the whole scan, strongest first.
						for (ScanResult scanResult : results) {
							// Each outer pass rescans all results to pick the strongest one not
							// yet added, so n results cost about n squared comparisons.
							ScanResult scanResultTempo = null;
							for (ScanResult scn : results) {
								if (!resultsTempo.contains(scn) && (scanResultTempo == null || scn.level > scanResultTempo.level)) {
									scanResultTempo = scn;
								}
							}
							try {
								resultsTempo.add(scanResultTempo);
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
								builder.setTitle("Erreur 184");
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
								if (!EcranPrincipale.isAnyDialogShowing) {
									EcranPrincipale.isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}

						// Example: levels -80, -50, -65 come out as -50, -65, -80.
						results = resultsTempo;

						// test ends the search once a candidate's SSID matches a known network,
						// whether or not a switch was made, so only the strongest matching
						// candidate is ever tried.
						boolean test = false;
						for (ScanResult scanResult : results) {
							try {
								// A candidate must beat the current signal by more than 10 dB: at
								// -72, a -58 network qualifies since -58 > -62, while a -63 one
								// does not.
								if (scanResult.level > (wifiInfo.getRssi() + 10)) {
									if (!scanResult.SSID.equals(wifiInfo.getSSID())) {
										for (List li : list) {
											if (scanResult.SSID.equals(li.get(1))) {
												try {
													List<WifiConfiguration> configurations = null;
													configurations = wifimanager.getConfiguredNetworks();
													for (WifiConfiguration config : configurations) {
														// Configured networks keep the SSID wrapped in
														// double quotes, so the known SSID is quoted before
														// the comparison.
														if (config.SSID.equals("\"" + li.get(1) + "\"")) {
															// ssidBascule remembers the last network switched
															// to, so the same network is not enabled again on
															// every scan while the device is on it.
															if (!ssidBascule.equals(config.SSID)) {
																try {
																	int idnetwork = config.networkId;
																	// disableOthers set to true disables every other
																	// configured network, so the device tries to join
																	// this one.
																	wifimanager.enableNetwork(idnetwork,true);
																	encours = true;
																	ssidBascule = config.SSID;
																} catch (Exception e) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
																	builder.setTitle("Erreur 185");
																	builder.setMessage(e.getMessage());
																	builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
																	if (!EcranPrincipale.isAnyDialogShowing) {
																		EcranPrincipale.isAnyDialogShowing = true;
																		Const.initPools();
																		builder.show();
																	}
																	// If enabling fails, the loop goes on to the next
																	// configuration; if it succeeds, the break below
																	// stops the search through configurations.
																	continue;
																}
																break;
															}
														}
													}
													test = true;

													break;
												} catch (Exception e) {
													AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
													builder.setTitle("Erreur 187");
													builder.setMessage(e.getMessage());
													builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
													if (!EcranPrincipale.isAnyDialogShowing) {
														EcranPrincipale.isAnyDialogShowing = true;
														Const.initPools();
														builder.show();
													}
												}
											}
										}
									}
								}
								if (test) {
									break;
								}
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
								builder.setTitle("Erreur 188");
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
								if (!EcranPrincipale.isAnyDialogShowing) {
									EcranPrincipale.isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}
					}

					try {
						// Runs after every scan received while connected, not only after a switch:
						// it closes the database, refreshes the list (which also requests the next
						// scan) and pings.
						myDataConf.close();
						afficherWifiDisponible();
						ping();
					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TestReseau.this);
						builder.setTitle("Erreur 189");
						builder.setMessage(e.getMessage());
						builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
						if (!EcranPrincipale.isAnyDialogShowing) {
							EcranPrincipale.isAnyDialogShowing = true;
							Const.initPools();
							builder.show();
						}
					}

				} else
					encours = false;
			}
		}

	}

	HttpURLConnection connection = null;

	/**
	 * Each call adds one line when Wi-Fi is down, one success line on HTTP 200, one or more
	 * "caisse injoingnable" lines when the request fails, and nothing for a response other than
	 * 200.
	 */
	public void ping() {
		ListView myList = (ListView) findViewById(R.id.ListViewResultatPing);

		if (checkStatus()) {
			HttpURLConnection connection = null;
			// The clock starts before the config is read, so the time reported covers reading
			// KSD_CONFIG.xml as well as the HTTP exchange.
			long starttime = System.currentTimeMillis();
			ArrayAdapter<String> mainMenuAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_list_item_1, listPing);
			ListView view = (ListView) findViewById(R.id.ListViewResultatPing);

			Connection_service conn = Connection_service.getInstance();
			try {
				List<String> liste = new ArrayList<String>();
				

				liste = getIPAdress();
				URL u = new URL("http://" + liste.get(0) + ":" + liste.get(1));

				URLConnection uc = null;
				try {
					uc = u.openConnection();
				} catch (Exception e) {
					e.printStackTrace();
					listPing.add(compteur + " Ping: " + adresseIP
							+ " caisse injoingnable Temps de reponse:"
							+ ((System.currentTimeMillis() - starttime)) + "ms");
					myList.setAdapter(mainMenuAdapter);
				}
				// If openConnection failed, uc is null, so connection is null and the next block
				// fails as well, adding a second unreachable line for the same round.
				connection = (HttpURLConnection) uc;
			} catch (Exception e) {
				listPing.add(compteur + " Ping: " + adresseIP
						+ " caisse injoingnable Temps de reponse:"
						+ ((System.currentTimeMillis() - starttime)) + "ms");
				myList.setAdapter(mainMenuAdapter);
				e.printStackTrace();
			}

			try {
				// setDoOutput(true) makes the request a POST that carries the body written below.
				connection.setDoOutput(true);
				connection.connect();
				int adr = 0;
				try {
					// The dots become slashes before split because split takes a regular
					// expression, in which a dot matches any character; an address ending in .23
					// gives 9023, and a null or unparsable adresse_ip leaves adr at 0.
					adr = 9000
							+ Integer.parseInt(adresse_ip.replace(".", "/")
									.split("/")[3]);
				} catch (Exception e) {

				}
				String requete = "<?xml version='1.0'?><soap:Envelope"
						+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
						+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
						+ "<soap:Body><list><value><string><value>ComptesCours</value></string>"
						+ "<int><value>2</value></int><string><value>" + adr
						+ "</value></string></value></list></soap:Body></soap:Envelope>";

				Log.v(TAG, "ComptesCours  TestReseau 669");

				OutputStream out = connection.getOutputStream();
				Writer wout = new OutputStreamWriter(out);
				wout.write(requete);
				wout.flush();
				wout.close();
				myList.setAdapter(mainMenuAdapter);
				// Only a 200 response counts as a success.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					listPing.add(compteur + " Ping: " + adresseIP
							+ " Temps de reponse:"
							+ ((System.currentTimeMillis() - starttime)) + "ms");
					myList.setAdapter(mainMenuAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				listPing.add(compteur + " Ping: " + adresseIP
						+ " caisse injoingnable Temps de réponse:"
						+ ((System.currentTimeMillis() - starttime)) + "ms");
				myList.setAdapter(mainMenuAdapter);
			}

		} else {
			try {
				listPing.add(compteur + " Réseau sans fil non connecté");
			} catch (Exception e) {
				// This dialog is shown without the shared flag and has no close action, so it can
				// appear next to another error dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erreur 171");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, null);
				builder.show();
			}
		}

		// A new adapter over listPing makes the ListView show the lines appended above.
		try {
			ArrayAdapter<String> mainMenuAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_list_item_1, listPing);
			myList.setAdapter(mainMenuAdapter);
			compteur++;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 173");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * Walks every interface and every address on it; the last non-loopback address seen is the one
	 * kept, so which one is kept depends on enumeration order.
	 */
	public void getAdresse_IP_OLD() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						adresse_ip = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 174");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}
	
	
	/**
	 * WifiInfo keeps the first address byte in the low-order bits, so on a little-endian device
	 * reverseBytes moves it to the top; toByteArray of a value whose first byte is nonzero then
	 * gives the four bytes a, b, c, d in order. When not connected the int is 0, toByteArray gives
	 * a single byte, getByAddress rejects that length, and adresse_ip becomes null.
	 */
	protected void getAdresse_IP(){
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			ipAddress = Integer.reverseBytes(ipAddress);
		}

		byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

		try {
			adresse_ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			 Log.e(TAG, "Unable to get host address.");
			adresse_ip = null;
			
		}
		
		
	}

	/**
	 * Starts at true and turns false when the Wi-Fi network info reports not connected or the
	 * lookup throws.
	 */
	public boolean checkStatus() {
		boolean wifiConnected = true;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!mWifi.isConnected()) {
				wifiConnected = false;
			}
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 175");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
			wifiConnected = false;
		}
		return wifiConnected;
	}

	/**
	 * Since the total and the interval are both 2000 ms, onTick has nothing to do; onFinish pings
	 * and restarts counterNiveau, and the cycle repeats until onPause or Menu_Redemarrer cancels
	 * it.
	 */
	public class MyCount extends CountDownTimer {
		public String type;

		public MyCount(long millisInFuture, long countDownInterval, String type) {
			super(millisInFuture, countDownInterval);
			this.type = type;
		}

		@Override
		public void onFinish() {
			// The next two seconds are counted only after ping returns, so rounds are spaced by
			// the ping time plus two seconds.
			ping();
			counterNiveau.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

    /**
     * llRetour is the only view registered with this listener in onCreate; a click on any other
     * view does nothing.
     */
    public void onClick(View v) {
        if (v == llRetour) {
            Menu_Redemarrer();

        }
    }
}
