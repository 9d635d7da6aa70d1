package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.util.ArrayList;
import java.util.List;

public class EcranPrincipale extends Activity implements
		View.OnClickListener, ComptesAdapterListener,
		AffichArticleAdapterListener {

	String TAG = "EcranPrincipale";
	public static String DERNIER_RENDU = "";

	public Intent intent;

	public WifiManager wifimanager;
	public  String adresse_ip ="192.168.0.2";

	public TextView tvSSID;

	public static boolean isAnyDialogShowing = false;
	public String vendeur = "";
	public boolean roaming = false;
	public boolean roamingVente = false;
	/**
	 * Margin in dB that a scanned network must exceed the current signal by before switching.
	 */
	public static int equart = 10;
	/**
	 * Signal threshold in dB. The current RSSI must fall below its negative to trigger a roaming
	 * check.
	 */
	public static int decibel = 60;

	/**
	 * Static, so the failure count and timer are shared by every instance of the screen.
	 */
	static int checkRoamingCount = 0;
	static long starttimeRoaming = System.currentTimeMillis();

	/**
	 * Clearing the flag lets the next error show its dialog again.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            isAnyDialogShowing = false;
            Const.initPools();
        }

    };
	public ProgressDialog myProgress = null;

	public String SSID = "";
	public boolean encours = false;
	public String ssidBascule="";


	/***
	 * Detecte le roaming et bascule d'un réseau wifi à sur un autre
	 */
	public class RoamingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "5998  registerReceiver   receiver");
			try {
				Log.v(TAG,"31858 BroadcastReceiver RoamingReceiver onReceive  intent.getAction()=" + intent.getAction());

				// Broadcasts are ignored unless one of the roaming modes is on.
				if (roaming || roamingVente) {
					// When Wi-Fi reports a state change, nothing is done whether or not it is
					// connected. Roaming decisions only happen on scan results.
					if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
						final ConnectivityManager connectivityManager =	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (networkInfo.isConnected()) {
							return;
						}
					} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						final ConnectivityManager connectivityManager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						networkInfo.isConnected();
						intent.getExtras();
					} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

						// The switch dialog becomes dismissable once scan results arrive.
						if(null!= myProgress && myProgress.isShowing()) {
							try{ myProgress.setCancelable(true); myProgress.setCanceledOnTouchOutside(true); } catch (Exception e) { e.printStackTrace(); }
						}


						ConnectivityManager connectivityManager =	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// A scan right after a switch only clears encours. If Wi-Fi is connected
						// again it returns without evaluating, and otherwise it counts the failed
						// attempt.
						if (!networkInfo.isConnected() || encours == true) {
							encours = false;
							connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (!networkInfo.isConnected()) {
								Log.i(TAG,"31858   not Connected" + checkRoamingCount);
								checkRoamingCount++;

								// Once the count passes Const.MAX_TRY_CONNECT_ROAMING, the switch
								// dialog is closed, verificationRoaming runs and the count starts
								// over.
								if (checkRoamingCount > Const.MAX_TRY_CONNECT_ROAMING) {
									Log.e(TAG,"31858   not Connected"	+ checkRoamingCount + " Temps de reponse:"+(System.currentTimeMillis()-starttimeRoaming)/1000L+"ms");
									if(null!=myProgress) {
										if(myProgress.isShowing()) {
											try{ myProgress.hide(); myProgress.dismiss(); } catch (Exception e) { e.printStackTrace(); }
										}
									}
									verificationRoaming();
									checkRoamingCount=0;
									return;
								}
								else {
									return;
								}
							}
							else {
								return;
							}

						}
						else {
							// A connected scan outside a switch clears the failure count.
							checkRoamingCount = 0;
						}

						try {
							getAdresse_IP();
							// retourne le SSID de la connection à laquelle on s'est connecté
							SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");

							if(roaming) {
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip +"- Roaming" + DERNIER_RENDU);
							}
							else if(roamingVente) {
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip +"- Roaming Vente" + DERNIER_RENDU);
							}
							else {
								tvSSID.setText("");
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip + DERNIER_RENDU);

							}

							// la boite de basculement reste affichée tant qu'aucun SSID n'est connu
							if(!(SSID +"").equalsIgnoreCase("null") && null!= myProgress) {
								if(myProgress.isShowing()) {
									try{ myProgress.hide(); myProgress.dismiss(); } catch (Exception e) { e.printStackTrace(); }
								}
							}
						} catch (Exception e) {	e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
							builder.setTitle("Erreur 7399");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							// The flag is static, so only one error dialog can be open at a time
							// across the app's screens. The others are dropped, not queued.
							if(isAnyDialogShowing == false) {
								isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}
						WifiInfo wifiInfo = null;
						WifiManager mWiFiManager = null;
						List<List<String>> listeWifi = null;
						try {
							mWiFiManager = (WifiManager) getSystemService(WIFI_SERVICE);
							wifiInfo = mWiFiManager.getConnectionInfo();

							DataBaseConfig myDataConf = new DataBaseConfig(EcranPrincipale.this);
							listeWifi = myDataConf.getListeWifi();
							myDataConf.close();
						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
							builder.setTitle("Erreur 62");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							if(isAnyDialogShowing == false) {
								isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}
						// Roaming is only looked at when the signal is weaker than -decibel (with
						// decibel 60, -61 and below) or when exactly one network is configured.
						if (wifiInfo.getRssi() < -decibel || listeWifi.size()==1) {

							List<ScanResult> wifiList = null;
							try {
								wifiList = mWiFiManager.getScanResults();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
								builder.setTitle("Erreur 63");
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
								if(isAnyDialogShowing == false) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
							List<ScanResult> tempListe = new ArrayList<ScanResult>();

							ScanResult scanresultTempo = null;
							// Each pass of the inner loop picks the strongest entry of the whole
							// scan, so tempListe ends up holding that one result once per scan
							// entry. For example, levels -70, -50 and -60 give the -50 entry three
							// times.
							for(ScanResult scanResult : wifiList) {

								scanresultTempo = scanResult;
								for(ScanResult scanResult2 : wifiList) {
									if(scanResult2.level > scanresultTempo.level ){
										scanresultTempo = scanResult2;
									}
								}
								try {
									tempListe.add(scanresultTempo);
								} catch (Exception e) {
									AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
									builder.setTitle("Erreur 65");
									builder.setMessage(e.getMessage());
									builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
									Log.d(TAG, "BUILDER befor isAnyDialogShowing= "+isAnyDialogShowing);
									if(isAnyDialogShowing == false) {
										isAnyDialogShowing = true;
										Log.d(TAG, "BUILDER after isAnyDialogShowing= "+isAnyDialogShowing);
										Const.initPools();
										builder.show();
									}
								}
							}

							boolean onSwitteEffectuer = false;
							switchLoop: for (ScanResult scanResult : tempListe) {
								try {
									// A candidate must beat the current RSSI by more than equart
									// dB, unless only one network is configured. With -72 and
									// equart 10 it must be above -62. Quotes are stripped because
									// the connection SSID comes back quoted.
									if ((scanResult.level > wifiInfo.getRssi()	+ equart || listeWifi.size()==1	) && !scanResult.SSID.equals(wifiInfo.getSSID().replaceAll("\"", "")) &&	!onSwitteEffectuer) 	{
										for (List<String> wifiConf : listeWifi) {
											// Index 1 of each stored Wi-Fi row is compared against
											// SSIDs, so every row needs at least two elements.
											if (scanResult.SSID.equals(wifiConf.get(1)) && !onSwitteEffectuer) {
												try {
													List<WifiConfiguration> configuredNetworks = null;
													try {
														configuredNetworks = wifimanager.getConfiguredNetworks();
													} catch (Exception e) {
														AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
														builder.setTitle("Erreur 68");
														builder.setMessage(e.getMessage());
														builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
														if(isAnyDialogShowing == false) {
															isAnyDialogShowing = true;
															Const.initPools();
															builder.show();
														}
													}
													for (WifiConfiguration i : configuredNetworks) {

														if (i.SSID.replaceAll("\"", "").equals(wifiConf.get(1).replaceAll("\"", "")) && !onSwitteEffectuer) {
															// The network just switched to is never chosen
															// again, even when it is still the best candidate.
															if (!ssidBascule.replaceAll("\"", "").equals(i.SSID.replaceAll("\"", ""))) {
																try {
																	int idnetwork = i.networkId;
																	// Passing true asks the system to connect to this
																	// network in preference to the others.
																	wifimanager.enableNetwork(idnetwork, true);
																	// Makes the next scan result wait for the outcome of
																	// this switch instead of starting another one.
																	encours = true;
																	ssidBascule = i.SSID;
																	// The dialog is shown on Const.currentContext and
																	// stays up until a later scan sees a connection with
																	// a known SSID.
																	myProgress = ProgressDialog.show(	Const.currentContext,
																			"",
																			getResources().getString(R.string.Basculement_vers)	+ " : "+ ssidBascule.replaceAll("\"", ""), true);
																	if(null!=myProgress) {
																		try{ myProgress.setCancelable(true); myProgress.setCanceledOnTouchOutside(true); } catch (Exception e) { e.printStackTrace(); }
																	}
																	Log.v(TAG, "Basculement vers le reseau: " + i.SSID);
																	onSwitteEffectuer = true;
																	Log.v(TAG, configuredNetworks.size()+ " _____________END Basculement_____________ "+i.SSID);
																	// Leaving here skips resetting starttimeRoaming, so
																	// the failure log measures time from the last scan
																	// that did not switch.
																	return;
																} catch (Exception e) {	e.printStackTrace();
																	AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
																	builder.setTitle("Erreur 67");
																	builder.setMessage(e.getMessage());
																	builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
																	if(isAnyDialogShowing == false) {
																		isAnyDialogShowing = true;
																		Const.initPools();
																		builder.show();
																	}
																}
															}
														}

													}
												} catch (Exception e) {	e.printStackTrace();
													AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
													builder.setTitle("Erreur 66");
													builder.setMessage(e.getMessage());
													builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
													if(isAnyDialogShowing == false) {
														isAnyDialogShowing = true;
														Const.initPools();
														builder.show();
													}
												}
											}
										}
									}
									// Only one switch is attempted per scan result.
									if (onSwitteEffectuer) {
										break switchLoop;
									}
								} catch (Exception e) {	e.printStackTrace();
									AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
									builder.setTitle("Erreur 69");
									builder.setMessage(e.getMessage());
									builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
									Log.d(TAG, "BUILDER befor isAnyDialogShowing= "+isAnyDialogShowing);
									if(isAnyDialogShowing == false) {
										isAnyDialogShowing = true;
										Log.d(TAG, "BUILDER after isAnyDialogShowing= "+isAnyDialogShowing);
										Const.initPools();
										builder.show();
									}
								}
							}
						}

						// Marks the end of a full roaming evaluation for the next failure log's
						// elapsed time.
						starttimeRoaming = System.currentTimeMillis();
					}
				}
			} catch (Exception e) {	e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
				builder.setTitle("Erreur 60");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(isAnyDialogShowing == false) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		}

	}

}
