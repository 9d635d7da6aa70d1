package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Main screen. Every error dialog in this class is guarded by the static isAnyDialogShowing flag,
 * so only one error dialog is open at a time across all instances; its Fermer button clears the
 * flag.
 */
public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener {

	/**
	 * Appended to the end of the status line built in verificationRoaming.
	 */
	public static String DERNIER_RENDU="";
	
	String TAG = "EcranPrincipale";
	String adresseIP;

	/**
	 * Margin in dB that a scanned network must beat the current signal by before it is switched
	 * to.
	 */
	public static int equart=10; 
	/**
	 * Signal threshold as a positive number; the check compares RSSI against -decibel, so 60 means
	 * below -60 dBm.
	 */
	public static int decibel=60;

	public static boolean isAnyDialogShowing = false;
	
	NfcAdapter mNFCAdapter;

	public Runnable runOnUiThread;
	EcranPrincipale ecranPrincipaleContext;
	
	public TextView tvSSID;
	
	RoamingReceiver roamingReceiver = null;
	ScheduledFuture<?> resultScheduledFuture; 
	/**
	 * Static, so calling shutdown in onPause affects every instance; a shut-down executor rejects
	 * later schedules.
	 */
	static ScheduledExecutorService schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();
	
	public MyCount counter = null;
	public MyCount counterNiveau = null;
	
	public String vendeur="";
	public boolean roaming=false;
	public boolean roamingVente=false;
	
	/**
	 * Keeps the chosen list for later use; tagClick is not used.
	 */
	public void onClickAffichArticle(List map, int tagClick) {
		try {
			listChoisi = map;
		} catch (Exception e) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 58");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public void onClickListBuilder(List list, int item, String action) {
		try {
			listChoisi = list;
			modelProg = action;
		} catch (Exception e) {
			
			
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 59");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public void onClickFormulBuilder(List list, int item) {

	}

	/**
	 * Switches to a stronger network that appears both in the stored Wi-Fi list and in the
	 * device's saved configurations, then refreshes the SSID status line.
	 */
	void verificationRoaming() {
		WifiManager 	wifiManager 	= null;
		WifiInfo 		wifiInfo 		= null;
		List<List<String>> 	list = null;
		
		try {
			wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);		
			wifiInfo =  wifiManager.getConnectionInfo();
			DataBaseConfig myDataConf = new DataBaseConfig(this);
			list =  myDataConf.getListeWifi();
			myDataConf.close();
		} catch (Exception e) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 62");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

		// Runs the scan when the current signal is weak, for example -72 dBm with decibel 60. It
		// also runs when only one network is stored, whatever the signal.
		if(wifiInfo.getRssi() < - decibel || list.size() == 1) {

			List<ScanResult> results = null;
			try {
				results = wifiManager.getScanResults();
			} catch (Exception e) {
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erreur 63");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}

			// one entry per scan result: the strongest signal found in the scan
			List<ScanResult> resultsTempo = new ArrayList<ScanResult>();
			for ( ScanResult scanResult : results) {
				for( ScanResult scanResultTempo: results) {
					if(scanResultTempo.level > scanResult.level) {
						scanResult = scanResultTempo;
					}
				}
				try {
					resultsTempo.add(scanResult);
				} catch (Exception e) {
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Erreur 65");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					Log.d(TAG, "BUILDER befor isAnyDialogShowing= " + isAnyDialogShowing);
					if(!isAnyDialogShowing) {
						isAnyDialogShowing = true;
						Log.d(TAG, "BUILDER after isAnyDialogShowing= " + isAnyDialogShowing);
						Const.initPools();
						builder.show();
					}
				}
			}
			results = resultsTempo;

			boolean test = false;


			for ( ScanResult scanResult : results)   {
				try {
					// With the current RSSI at -70 and equart at 10, a candidate must be above
					// -60. A single stored network bypasses this margin.
					if (scanResult.level > wifiInfo.getRssi()+equart ||  list.size() == 1    ) {
						// Quotes are stripped before comparing because Android can return SSIDs
						// wrapped in double quotes.
						if( ! scanResult.SSID.equals(wifiInfo.getSSID().replaceAll("\"", "")) ) {
							if(!test) {
								for (List<String> li : list) {
									// Index 1 of each stored row is compared as the SSID, so every
									// row needs at least two entries.
									if(  scanResult.SSID.replaceAll("\"", "").equals(li.get(1).replaceAll("\"", ""))) {
										if(!test) {	
											try {
												List<WifiConfiguration> list1 = null;
												try {
													list1 =	wifimanager.getConfiguredNetworks();
												} catch (Exception e1) {
													AlertDialog.Builder builder = new AlertDialog.Builder(this);
													builder.setTitle("Erreur 68");
													builder.setMessage(e1.getMessage());
													builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
													if(!isAnyDialogShowing) {
														isAnyDialogShowing = true;
														Const.initPools();
														builder.show();
													}
												}
												for ( WifiConfiguration wifiConfig : list1)   {
													// Skips the network last switched to, so one pass
													// cannot pick the same target again.
													if (wifiConfig.SSID.replaceAll("\"", "").equals(li.get(1).replaceAll("\"", ""))
															&&  !test &&  !ssidBascule.replaceAll("\"", "").equals(wifiConfig.SSID.replaceAll("\"", "")) 	)   {

														try {					
															int idnetwork = wifiConfig.networkId;

															// Passing true asks the system to disable the other
															// configured networks while connecting to this one.
															wifimanager.enableNetwork(idnetwork, true);
															encours = true;
															ssidBascule = wifiConfig.SSID;

															// Cancelable, so the user can close it if the switch
															// never completes.
															myProgress = ProgressDialog.show(Const.currentContext, "", getResources().getString(R.string.Basculement_vers)
																																			+ " : "
																																			+ ssidBascule.replaceAll("\"", ""), true);
															if (myProgress != null) {
																try {
																	myProgress.setCancelable(true);
																	myProgress.setCanceledOnTouchOutside(true);
																}catch(Exception ex) {
																	ex.printStackTrace();
																}
															}

															Log.v(TAG, "Basculement vers le reseau: " +wifiConfig.SSID);
															test = true;
															Log.v(TAG, "" + list1.size() + " 31858 _____________END Basculement_____________ " + wifiConfig.SSID);
															// Returning here skips the status-line update and
															// the dialog dismissal below. The progress dialog
															// stays up until a later pass reads a connected
															// SSID.
															return;
														} catch (Exception e) {
															e.printStackTrace();
															AlertDialog.Builder builder = new AlertDialog.Builder(this);
															builder.setTitle("Erreur 67");
															builder.setMessage(e.getMessage());
															builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
															if(!isAnyDialogShowing) {
																isAnyDialogShowing = true;
																Const.initPools();
																builder.show();
															}
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												AlertDialog.Builder builder = new AlertDialog.Builder(this);
												builder.setTitle("Erreur 66");
												builder.setMessage(e.getMessage());
												builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
												if(!isAnyDialogShowing) {
													isAnyDialogShowing = true;
													Const.initPools();
													builder.show();
												}
											}
										}
									}
								}
							}
						}
					}
					if(test) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Erreur 69");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					Log.d(TAG, "BUILDER befor isAnyDialogShowing= " + isAnyDialogShowing);
					if(!isAnyDialogShowing) {
						isAnyDialogShowing = true;
						Log.d(TAG, "BUILDER after isAnyDialogShowing= " + isAnyDialogShowing);
						Const.initPools();
						builder.show();
					}
				}
			}
		}
		try {
			getAdresse_IP();
			
			// Read again after any switch so the status line shows the network now in use.
			SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
			
			if(roaming) {
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming" + DERNIER_RENDU) ;			
			}else if(roamingVente) {
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU) ;
			}else {
				tvSSID.setText("");
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip  + DERNIER_RENDU) ;
			}
			// When the SSID reads as "null", this returns before the progress dialog is dismissed.
			if(("" + SSID).equalsIgnoreCase("null")) {			
				return;
			}
			if (myProgress != null) {
				if (myProgress.isShowing()) {
					try {
						myProgress.hide();
						myProgress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 7292");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * The only place the single-dialog flag is cleared.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	public ProgressDialog myProgress=null;

	public List<String> listChoisi=null;
	public String modelProg=null;
	
	

	
	public String SSID = "";
	
	public receive receive = null;
	
	public boolean encours = false;
	public String ssidBascule = "";
	int compteur = 0;

	// attribut global
	public String adresse_ip = "192.168.0.2";
	public WifiManager wifimanager;
	
	/**
	 * Stops NFC dispatch, timers, receivers and dialogs while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause unregister all recivers");
		
		try {
	    	// Foreground dispatch is only touched on API levels above 8 and on devices with NFC.
	    	if (android.os.Build.VERSION.SDK_INT > 8) {
				if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
					mNFCAdapter.disableForegroundDispatch(this);
				}
			}
		 
	    	Const.UNKNOWN_STOP = true;
		}catch(Exception e) {
			e.printStackTrace();
		}
 
		try {
			if (myProgress != null) {
				if (myProgress.isShowing()) {
					try {
						myProgress.hide();
						myProgress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		
		SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.M_V_CONFIG, 0);
		boolean M_V_ECRAN_SAISIE = prefs.getBoolean(Const.M_V_ECRAN_SAISIE, false);
		
		// When the input-screen preference is set, the vendor-message task keeps running while
		// paused.
		if(!M_V_ECRAN_SAISIE) {
			try {
				if( resultScheduledFuture != null) {
					Log.e(TAG, "31856   cancel resultScheduledFuture 7878" );			
					resultScheduledFuture.cancel(true);
					schedulerMessagesVendeur.shutdown();
				}
			}catch(Exception e) {
				showError("onPause", e);
			}
		}


		try {
			// Each timer is nulled after cancel so it is not cancelled twice.
			if(counterNiveau != null) {
				counterNiveau.cancel();
				counterNiveau= null;
			}
			if(counter != null) {
				counter.cancel();
				counter= null;
			}

			Log.d(TAG, "6471 unregisterReceiver   receive   receiver");
			if(receive != null) {
				unregisterReceiver(receive);
			}
			if(roamingReceiver != null) {
				unregisterReceiver(roamingReceiver);
			}



			Log.d(TAG, "7833 ******************************** onPause");

			if(myProgress != null) {
				myProgress.dismiss();
			}
		} catch (Exception e) {
			showError("onPause", e);
		}
	}



	
	/**
	 * Checks that the till answers an HTTP POST and shows the elapsed time as a toast. The toasts
	 * go through runOnUiThread, so this can run off the UI thread. compteur counts the calls and
	 * prefixes the messages.
	 */
	private void ping () {
		
		Log.v(TAG, compteur + "  ping()...") ;

		adresseIP = "";

		if (!checkStatus()) {
			try {
				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {

						Toast.makeText(ecranPrincipaleContext, compteur + " Réseau sans fil non connecté", Toast.LENGTH_SHORT).show();
					}
				});	
				Log.v(TAG, compteur + " Réseau sans fil non connecté") ;
			}catch(Exception	e) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
				builder.setTitle("Erreur 171");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		}else {

			HttpURLConnection uc = null;
			URL u =null;

			// Final so the Runnables can capture it. The elapsed time is measured when each toast
			// is built.
			final long starttime = System.currentTimeMillis();	 	

			Connection_service.getInstance() ;

			try {

				List<String> liste = new ArrayList<String>();
				liste = getIPAddress();

				// getIPAddress returns the host at index 0 and the port at index 1.
				adresseIP =  liste.get(0);

				u = new URL("http://"+liste.get(0)+":"+ liste.get(1));
				try {
					uc = (HttpURLConnection)u.openConnection();

				}catch(Exception e) {
					e.printStackTrace();

					ecranPrincipaleContext.runOnUiThread(new Runnable() { 
						public void run() {
							Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, ""+compteur+" Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");
				}
				
			}catch(Exception e) {
				e.printStackTrace();

				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, ""+compteur+" Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");
				e.printStackTrace();
			}
			// If openConnection failed, uc is null here. The catch below then reports the till as
			// unreachable.
			try {
				
				uc.setDoOutput(true);	 				
				uc.connect();
				
			

				int adr = 0;
				try {
					adr = Integer.parseInt(adresse_ip.replace(".", "/").split("/")[3]) + 9000;
				}catch(Exception ex ) {

				}
				
				Log.v(TAG, "ComptesCours 6255 pour envoyer des pings");
				String requete = "<?xml version='1.0'?><soap:Envelop"
						+ "exmlns:soap='http://www.w3.org/2003/05/"
						+ "soap-envelpe'xmlns:ex='http://www.apple."
						+ "com/namespaces/cocoa/soap/example><soap:Body><list><value><string><value>ComptesCours"
						+ "</value></string><int><value>2</value></int><string><value>"
						+ adr
						+ "</value></string></value>"
						+ "</list>" + "</soap:Body>"
						+ "</soap:Envelope>";


				OutputStream out = uc.getOutputStream();
				Writer wout = new OutputStreamWriter(out);
				wout.write(requete);
				wout.flush();
				wout.close();

				// Only 200 shows the response time. Any other code shows nothing.
				int responseCode = uc.getResponseCode();
				if(responseCode ==200){
					
					ecranPrincipaleContext.runOnUiThread(new Runnable() { 
						public void run() {
							Toast.makeText(ecranPrincipaleContext, " Ping: " +  adresse_ip + " Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, " Ping: " +  adresse_ip + " Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");

				} 
			}catch(Exception	e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresse_ip + " caisse injoingnable Temps de réponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, ""+compteur+" Ping: " +  adresse_ip + " caisse injoingnable Temps de réponse:" + (System.currentTimeMillis() - starttime) + "ms");
			}
		}

		try {

			// Incremented on every call, whether the ping succeeded or not.
			compteur ++;
		}catch(Exception	e) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 173");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}
	
}
