package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AdapterAffichArticleBuilder;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.Caddie;
import com.android.ksd.tools.Clavier;
import com.android.ksd.tools.Const;
import com.crashlytics.android.Crashlytics;
import com.alretix.wifi.connecter.TestWifiScan;
import com.alretix.wifi.connecter.Wifi;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Registered as listener on every AdapterAffichArticleBuilder it creates, so a tapped row arrives
 * in onClickListBuilder or onClickAffichArticle and is kept in listChoisi until a dialog button
 * reads it.
 */
public class SimpleServiceController extends Activity implements AffichArticleAdapterListener {

	String TAG = "SimpleServiceController";

	/**
	 * Label picked in the Menu_Configuration list; Menu_Configuration resets it to null, and null
	 * there means no row was tapped yet.
	 */
	public String ConfigChoisi;

	/**
	 * Label picked in the password-protected network-management list; reset to null each time that
	 * list is built, so its Afficher button can tell that nothing was chosen.
	 */
	public String gestionChoisi;
	/**
	 * Static, so it is shared by every instance and by the wait threads started in getWIFIState;
	 * it counts polls up to 400 and is set back to 0 after each wait and in onCreate.
	 */
	private static int countRetry = 0;
	/**
	 * Set true when a wait thread is started in getWIFIState so further supplicant broadcasts
	 * start no second one; it goes back to false only when the wait ends online with a non-zero
	 * address.
	 */
	private boolean starting = false;

	private ProgressBar progressBar;
	private TextView erreurName;
	public ImageButton btnMenuSys;
	EditText ip;
	EditText port;
	/**
	 * Runnable that shares its name with the Activity method; ThreadLoadData and Receiver
	 * overwrite it just before posting it to a Handler, so each post carries whatever was assigned
	 * last.
	 */
	public Runnable runOnUiThread;

	/**
	 * Parsed from the string form of the API level; onCreate compares it with HONEYCOMB to decide
	 * whether to relax StrictMode.
	 */
	public static final int SDK = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Static value handed to Connection_service ping and sendOn; launchSystem loads it from
	 * DataBaseConfig and the timeout dialog replaces it with what setTimeOut returns.
	 */
	public static int TimeOut = 3000;
	Context serviceContext;
	/**
	 * Loading dialog opened by Receiver and closed from several places, including worker threads
	 * and onPause, each of which checks it for null and isShowing first.
	 */
	ProgressDialog myProgressDialog = null;
	/**
	 * Set in launchSystem and in the connect branch of afficheGestionModel; ReceiverConnect reads
	 * the current SSID through it.
	 */
	public WifiManager wifimanager;
	File file = null;
	/**
	 * The device's own Wi-Fi address as text, rewritten by getAdresse_IP; ThreadLoadData and
	 * LoadData go ahead only while it is non-null, and AlertDialogConfig saves it as
	 * ORIGINAL_IP_ADDRESS.
	 */
	public String adresse_ip = "192.168.0.2";
	/**
	 * Row last tapped in a list dialog; index 0 holds the saved entry id and index 1 the SSID, as
	 * deleteSSID and updateSSID use them, while scan-built rows put an empty id at 0.
	 */
	public List<String> listChoisi = null;
	public AlertDialog alert0 = null;
	/**
	 * Shared close action of the gated dialogs: it clears the progress flag and hides the progress
	 * views, reopens the dialog gate and resets the pools through Const.initPools.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			Const.PROGRESS_STATUE = false;
			setProgressVisibility();
			EcranPrincipale.isAnyDialogShowing = false;
			Const.initPools();
		}
	};
	  
	public ImageView imgLoupe;
	/**
	 * Static value read from DataBaseHelper for the current device address, or empty when no local
	 * database file exists; it is passed to every sendOn call.
	 */
	public static String getPoidsFaible;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * Receiver's worker thread run on the main thread.
	 */
	final Handler uiThreadCallback = new Handler();

	/**
	 * Built fresh by each getWIFIState call; onPause unregisters it only while
	 * isRegisteredwifiEnabledReceiver is true.
	 */
	BroadcastReceiver wifiEnabledReceiver;
	WifiManager mWifiManager = null;
	/**
	 * Registered by restartWIFI for Wi-Fi state and network state changes; each broadcast moves
	 * the restart cycle one step through etatWIFI, which unregisters it once Wi-Fi is enabled.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String action = intent.getAction();
			Log.e(TAG,"31895 intent=" +  intent.getAction());	
			etatWIFI();
		}
	};
	/**
	 * Created by the connect action in afficheGestionModel; the flag below tells onPause whether
	 * it still has to be unregistered.
	 */
	ReceiverConnect receiverConne = null;
	boolean isRegisteredReceiverConne = false;
	/**
	 * Set when ReceiverConnect first sees Wi-Fi connected, so the switching dialog is closed once
	 * per connection; a disconnect sets it back to false.
	 */
	public boolean encours = false;
	public ProgressDialog myProgress = null;
	@SuppressWarnings("unused")
	boolean isRegisteredReceiver = false;
	/**
	 * Created in launchSystem when switching to the single saved network; it waits for scan
	 * results and then calls affiche.
	 */
	public Receiver receiver = null;
	public String modelProg = null;
	
	boolean isRegisteredwifiEnabledReceiver = false;

	/**
	 * Item ids 0 to 5 are the cases handled in onOptionsItemSelected; the last title gets the
	 * version string appended in brackets.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.Se_connecter);
		menu.add(0, 1, 0, R.string.Configuration);
		menu.add(0, 2, 0, R.string.Test_reseau);
		menu.add(0, 3, 0, R.string.Redemarrer);
		menu.add(0, 4, 0, R.string.Redemarrer_WiFi);
		menu.add(0, 5, 0, getResources().getString(R.string.Sortir) +

		" (" + getResources().getString(R.string.versionApp) + ")");
		return true;
	}

	/**
	 * Saves only what the superclass saves, so fields such as listChoisi and the chosen labels
	 * start over after recreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Maps each menu id to its dialog or action; an unknown id returns false so the system can
	 * handle the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retour = true;

		switch (item.getItemId()) {

		case 0:
			afficheGestionModel(getResources().getString(R.string.Se_connecter));
			break;

		case 1:
			Menu_Configuration();
			break;

		case 2:
			Menu_Pinguer();
			break;

		case 3:
			Menu_Redemarrer();
			break;

		case 4:
			restartWIFI();
			break;

		case 5:
			sortir();
			break;

		default:
			retour = false;
			break;

		}
		return retour;
	}
	/**
	 * Releases the wake lock and Wi-Fi lock held statically by EcranPrincipale and nulls them, so
	 * a second call does nothing; it is called before every finish, restart or start of another
	 * activity here, and errors are only printed.
	 */
	public void arreterWifiLock(){
		try{
			if (EcranPrincipale.wl != null){
				EcranPrincipale.wl.release();
				EcranPrincipale.wl = null;
			}
			if (EcranPrincipale.wifiLock != null){
				EcranPrincipale.wifiLock.release();
				EcranPrincipale.wifiLock = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a dialog only when no gated dialog is open; otherwise the message is only logged and
	 * dropped, and the Fermer button reopens the gate through cancelShowingCL.
	 */
	public void showMessage(String title, String message){
		
		   try{
				Log.v(TAG, "ShowMessage title="+title+"   message="+message);
				// The gate is taken before show, so a message arriving while this dialog is up
				// finds it true and is skipped.
				if (EcranPrincipale.isAnyDialogShowing == false)
					{
					EcranPrincipale.isAnyDialogShowing = true;
					new AlertDialog.Builder(SimpleServiceController.this)
			        .setTitle(""+title)
			        .setMessage(""+message)
			        .setNeutralButton("Fermer", cancelShowingCL)
			        .show();  
				}

			}catch(Exception e){
				if (EcranPrincipale.isAnyDialogShowing == false){
					EcranPrincipale.isAnyDialogShowing = true;
					new AlertDialog.Builder(SimpleServiceController.this)
			        .setTitle("Erreur fonction: showMessage")
			        .setMessage(""+e == null ? "L'objet d'exception est vide !" : e.getMessage())
			        .setNeutralButton("Fermer", cancelShowingCL)
			        .show();
				}
			    e.printStackTrace();
			}   
	}
	/**
	 * A null exception gets a fixed text dialog under the same gate; otherwise the exception
	 * message goes through showMessage and the stack trace is printed.
	 */
	public void showError(String functionName, Exception e){
		   try{	      
				
				if (e != null){
			    	showMessage("Erreur fonction: " +functionName, e.getMessage());
			    	e.printStackTrace();
			    }else{							

			    	if (EcranPrincipale.isAnyDialogShowing == false){
			    		EcranPrincipale.isAnyDialogShowing = true;
					    new AlertDialog.Builder(SimpleServiceController.this)
				        .setTitle("Erreur fonction: " +functionName)
				        .setMessage("L'objet d'exception est vide !")
				        .setNeutralButton("Fermer", cancelShowingCL)
				        .show();
			    	}
			    }
			}catch(Exception exp){				
				if (EcranPrincipale.isAnyDialogShowing == false){
					EcranPrincipale.isAnyDialogShowing = true;
				    new AlertDialog.Builder(SimpleServiceController.this)
			        .setTitle("Erreur fonction: showError")
			        .setMessage(""+exp == null ? "L'objet d'exception est vide !" : exp.getMessage())
			        .setNeutralButton("Fermer", cancelShowingCL)
			        .show();
				}
			    exp.printStackTrace();
			}
	 }
	/**
	 * Exit dialog with a password field; only the Continuer button, placed in the negative slot,
	 * acts, and Fermer just closes it.
	 */
	public void sortir() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle(R.string.Sortir);
			builder.setMessage(R.string.La_sortie_est_protegee_par_un_mot_de_passe);
			final EditText ETPasswd = new EditText(SimpleServiceController.this);
			builder.setView(ETPasswd);

			builder.setPositiveButton(R.string.Fermer, null);

			builder.setNegativeButton(R.string.Continuer,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The typed text is lowercased with the default locale before
							// comparison, so the letter case of the entry does not matter here.
							if (ETPasswd
									.getEditableText()
									.toString()
									.toLowerCase(Locale.getDefault())
									.equals("admin_password")) {
							
								try{
									// Clears the preferred-activity defaults recorded for this
									// package before leaving.
									getPackageManager().clearPackagePreferredActivities("com.android.ksd");
									 Context ctx = getApplicationContext();
					                 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
					                 SharedPreferences.Editor editor = sharedPref.edit();
					                 
					                 // MBCASH_STATUT is 0 after an accepted exit and 1 while the
					                 // screen is resumed, as written in onResume.
					                 editor.putInt("MBCASH_STATUT", 0);
					                 editor.commit();

									arreterWifiLock();
									finish();
									}catch(Exception e){
										Toast.makeText(SimpleServiceController.this, e.getMessage(), Toast.LENGTH_LONG).show();
									}
							} else {

								// Wrong password: the Réessayer button calls sortir again, so the
								// user can retry without reopening the menu.
								AlertDialog.Builder builder = 	new AlertDialog.Builder(SimpleServiceController.this);
		                        builder.setTitle(R.string.Acces_interdit);
		                        builder.setMessage(R.string.Le_mot_de_passe_que_vous_avez_entre_est_errone);
		                        builder.setPositiveButton(R.string.Fermer, null);
		                       builder.setNegativeButton(
			                   				R.string.Reessayer,
			                   					new DialogInterface.OnClickListener() {
			                   				public void onClick(DialogInterface dialog,int whichButton) {
			                                      sortir();
			                                        }
			                   					});
		                       builder.show();
							}
						}
					});

			builder.show();

		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle("Info 1");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The fallback dialog honours the gate too and resets the pools before showing.
			if (EcranPrincipale.isAnyDialogShowing == false) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	 /**
	  * Closes both progress dialogs so they are not left attached to a paused window, then
	  * unregisters the receivers whose flags say they are registered; mReceiver is not touched
	  * here, as etatWIFI unregisters it.
	  */
	 @Override
	  protected void onPause() {
	    super.onPause();

		 try{
				if (myProgressDialog!=null && myProgressDialog.isShowing() ){
					myProgressDialog.dismiss();
				}
				if (myProgress!=null && myProgress.isShowing() ){
					myProgress.dismiss();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each flag is cleared before unregisterReceiver, so even if that call throws the flag
			// stays false and the next pause skips it.
			try {
				if (receiverConne!=null && isRegisteredReceiverConne){
					isRegisteredReceiverConne = false;
					unregisterReceiver(receiverConne);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (receiver!=null && isRegisteredReceiver){
					isRegisteredReceiver = false;
					unregisterReceiver(receiver);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try{
				if (wifiEnabledReceiver != null  && isRegisteredwifiEnabledReceiver){
			    	
			    		isRegisteredwifiEnabledReceiver = false;
			    	    unregisterReceiver(wifiEnabledReceiver);
				   
			    }
			}catch (Exception e) {
				e.printStackTrace();
			}
		
	  
	  }

	 
	/**
	 * A permit-all thread policy lets disk and network calls run on the main thread without
	 * StrictMode stopping them; Menu_Pinguer and the newDB path of LoadData make such calls there.
	 */
	private void disableStrictMode() {
	    try {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                .permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    } catch (Exception ex) {
	        Log.w("disableStrictMode", ex);
	    }
	}

	/**
	 * Three entries: server addresses, network management and timeout; the Afficher button needs a
	 * tapped row and passes its label to afficheConfigModel.
	 */
	private void Menu_Configuration() {

		// Creating and Building the Dialog
		ConfigChoisi = null;

		final CharSequence[] ConfigModels = new CharSequence[] {
				getResources().getString(R.string.Adresses_IP),
				getResources().getString(R.string.Gestion_du_reseau),
				getResources().getString(R.string.Duree_TimeOut) };

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(
				SimpleServiceController.this);
		alt_bld.setTitle(R.string.Configuration);

		// Passing -1 leaves every row unchecked, so ConfigChoisi stays null until the user taps
		// one.
		alt_bld.setSingleChoiceItems(ConfigModels, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						ConfigChoisi = ConfigModels[item].toString();

					}
				});

		alt_bld.setPositiveButton(R.string.Fermer, null);

		alt_bld.setNegativeButton(R.string.Afficher,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (ConfigChoisi == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SimpleServiceController.this);
							builder.setTitle(R.string.Attention);
							builder.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);
							builder.setPositiveButton(R.string.Fermer, null);
							builder.show();
						} else {
							afficheConfigModel(ConfigChoisi);
						}
					}
				});

		alert0 = alt_bld.create();
		alert0.show();
	}

	/**
	 * Starts a Wi-Fi off-and-on cycle: it shows a progress dialog, turns Wi-Fi off and registers
	 * mReceiver, and etatWIFI then drives each following step.
	 */
	public void restartWIFI() {
		myProgress = ProgressDialog .show(SimpleServiceController.this, 
				getResources().getString(R.string.Redemarrage_WiFi),
				getResources().getString(R.string.Desactivation_en_cours) , true);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(false);
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);	
		
		// The filter takes both Wi-Fi state and network state changes, so etatWIFI may run several
		// times for one state.
		registerReceiver(mReceiver, filter);	
	   }
	
	/**
	 * Steps the restart by the current Wi-Fi state: DISABLING repeats the disable, DISABLED turns
	 * Wi-Fi on, ENABLING only updates the dialog, ENABLED ends the cycle and UNKNOWN starts over
	 * with a disable. Every step except ENABLED acts only when myProgress is non-null, replacing
	 * the dialog each time. A normal run goes DISABLING, DISABLED, ENABLING, ENABLED.
	 */
	public void etatWIFI(){
		try{
			// mWifiManager must have been set by restartWIFI or getWIFIState; if it is null, the
			// exception is caught below and only logged.
			switch(mWifiManager.getWifiState()){
		       case WifiManager.WIFI_STATE_DISABLING:
				   if(myProgress != null){
				    	 if(myProgress.isShowing()){
				    		 myProgress.dismiss();  
				    	 }  
				    	 myProgress = ProgressDialog .show(SimpleServiceController.this, 
				    			 getResources().getString(R.string.Redemarrage_WiFi),
				    			 getResources().getString(R.string.Desactivation_en_cours) , true);
				    	 mWifiManager.setWifiEnabled(false);
			      }
				    
	     break;
		       case WifiManager.WIFI_STATE_DISABLED:
		    	 
		    	 if(myProgress != null){
		    		 if(myProgress.isShowing()){
		    			 myProgress.dismiss();  
		    		 }  
		    		 myProgress = ProgressDialog.show(SimpleServiceController.this, 
		    				 getResources().getString(R.string.Redemarrage_WiFi), 
		    				 getResources().getString(R.string.Activation_en_cours), true);
		    		 mWifiManager.setWifiEnabled(true);
		    	 }
		    	 
		    	 
	    	 break;
		       case WifiManager.WIFI_STATE_ENABLING:
		    	   if(myProgress != null){
			    		 if(myProgress.isShowing()){
			    			 myProgress.dismiss();  
			    		 }  
			    		 myProgress = ProgressDialog.show(SimpleServiceController.this, 
			    				 getResources().getString(R.string.Redemarrage_WiFi), 
			    				 getResources().getString(R.string.Activation_en_cours), true);
			    		
			    	 }
		     
	    	 break;
		       case WifiManager.WIFI_STATE_ENABLED:
				   if(myProgress != null && myProgress.isShowing()){
				    	 myProgress.dismiss();
				   }
				   // Ends the cycle; a further ENABLED notification, which the network-state
				   // action can bring, makes unregisterReceiver throw, and the catch below only
				   // logs it.
				   unregisterReceiver(mReceiver);

	    	 break;
		       case WifiManager.WIFI_STATE_UNKNOWN:
				   if(myProgress != null){
				    	 if(myProgress.isShowing()){
				    		 myProgress.dismiss();  
				    	 }
				    	myProgress = ProgressDialog.show(SimpleServiceController.this, 
				    			getResources().getString(R.string.Redemarrage_WiFi),
				    			getResources().getString(R.string.Desactivation_en_cours) , true);
				    	mWifiManager.setWifiEnabled(false);
			      }
	    	 break;
		       default:
	    	 break;
			}
		}catch (Exception e){
			e.printStackTrace();	
			Log.d(TAG,"Erreur KSD:" + e.getMessage());
		}
	}
	/**
	 * Chooses a branch by comparing the given label with the localized resource strings; a label
	 * that matches none of them only shows the toast.
	 */
	public void afficheConfigModel(final String ConfigChoisi) {

		Toast.makeText(this, ConfigChoisi + " " + getResources().getString(R.string.Adresses_IP), Toast.LENGTH_LONG).show();

		if (ConfigChoisi.equals(getResources().getString(R.string.Adresses_IP))) {

			AlertDialogConfig();

		}

		else if (ConfigChoisi.equals(getResources().getString(R.string.Duree_TimeOut))) {

			// Timeout branch: the field starts with the current TimeOut; Valider saves the text
			// through DataBaseConfig and reopens the configuration menu, and Revenir reopens it
			// without saving.
			View v = LayoutInflater.from(this).inflate(R.layout.dureetimeout, null);

			final EditText ETTimeOut = (EditText) v.findViewById(R.id.ETTimeOut);
			Log.e("SimpleServiceController", "TimeOut=" + TimeOut);
			ETTimeOut.setText("" + TimeOut);

			AlertDialog.Builder timeOutBuilder = new AlertDialog.Builder(this);
			timeOutBuilder.setTitle(R.string.Modifier_TimeOut);

			timeOutBuilder.setView(v);

			timeOutBuilder.setNeutralButton(R.string.Fermer, null);

			timeOutBuilder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								DataBaseConfig bdd = new DataBaseConfig(
										SimpleServiceController.this);
								// setTimeOut receives the raw text and its return value becomes
								// the static TimeOut; any exception leaves TimeOut unchanged and
								// shows a gated dialog.
								TimeOut = bdd.setTimeOut(ETTimeOut
										.getEditableText().toString());
								bdd.close();

							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG,
										"erreur afficheConfigModel Valider:"
												+ e.getMessage());
								if (EcranPrincipale.isAnyDialogShowing == false) {
									EcranPrincipale.isAnyDialogShowing = true;
									new AlertDialog.Builder(
											SimpleServiceController.this)
											.setMessage(
													"erreur afficheConfigModel Valider:"
															+ e.getMessage())
											.setNeutralButton(R.string.Fermer,
													cancelShowingCL).show();
								}
							}

							// Reached after both success and failure, so the configuration menu
							// comes back either way.
							Menu_Configuration();

						}
					});
			Log.e("SimpleServiceController", "TimeOut=" + TimeOut);
			timeOutBuilder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Menu_Configuration();

						}
					});

			timeOutBuilder.show();

		} else if (ConfigChoisi.equals(getResources().getString(R.string.Gestion_du_reseau))) {

			// Network-management branch: a password dialog leads to a list of five actions.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle(R.string.Parametrage_avance);
			builder.setMessage(R.string.L_acces_est_protege_par_un_mot_de_passe);
			final EditText ETPasswd = new EditText(this);
			builder.setView(ETPasswd);

			 builder.setNeutralButton(R.string.Fermer, null);
			 builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Menu_Configuration();
					}
				});

			builder.setNegativeButton(R.string.Continuer,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Accepts the fixed text only in all lowercase or all uppercase;
							// unlike sortir, mixed case is refused.
							if (ETPasswd.getEditableText().toString()
									.equals("admin_password")
									|| ETPasswd.getEditableText().toString()
											.equals("ADMIN_PASSWORD")) {

								gestionChoisi = null;
								// Ajouter opens an empty network form, Se connecter avancé starts
								// TestWifiScan, Redémarrer WiFi runs restartWIFI, and Modifier and
								// Supprimer go through the saved-network list in
								// afficheGestionModel.
								final CharSequence[] ConfigModels = new CharSequence[] {
										getResources().getString(
												R.string.Ajouter),
										getResources().getString(
												R.string.Modifier),
										getResources().getString(
												R.string.Supprimer),
										getResources().getString(
												R.string.Redemarrer_WiFi),
										getResources().getString(
												R.string.Se_connecter_Avance)
												};

								AlertDialog.Builder alt_bld = new AlertDialog.Builder(
										SimpleServiceController.this);
								alt_bld.setTitle(R.string.Gestion_du_reseau);

								alt_bld.setSingleChoiceItems(ConfigModels, -1,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int item) {
												gestionChoisi = ConfigModels[item]
														.toString();

											}
										});

								alt_bld.setNeutralButton(R.string.Fermer, null);

								alt_bld.setPositiveButton(R.string.Revenir,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Menu_Configuration();
											}
										});

								alt_bld.setNegativeButton(R.string.Afficher,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// With no row chosen, the toast is followed by a
												// call with the same label, which asks for the
												// password again.
												if (gestionChoisi == null) {
													Toast.makeText(
															SimpleServiceController.this,
															getResources()
																	.getString(
																			R.string.Choisir_d_abord_un_element_de_la_liste),
															Toast.LENGTH_LONG)
															.show();
													afficheConfigModel(ConfigChoisi);
												}

												else if (gestionChoisi
														.equals(getResources().getString(R.string.Ajouter))) {
													updateSSID(
															getResources()
																	.getString(
																			R.string.Ajouter_un_nouveau_reseau),
															null);
												} else if (gestionChoisi.equals(getResources()
														.getString(R.string.Se_connecter_Avance))) {
													
													arreterWifiLock();
													startActivity(new Intent(SimpleServiceController.this, TestWifiScan.class));
											
														
												}
												 else if (gestionChoisi
															.equals(getResources().getString(R.string.Redemarrer_WiFi))) {
													
															restartWIFI();
												} 

												else {
													// Modifier and Supprimer reach this branch, and
													// their label becomes the action button of the
													// saved-network list.
													afficheGestionModel(gestionChoisi);
												}

											}
										});

								alert0 = alt_bld.create();
								alert0.show();
							} else {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										SimpleServiceController.this);
								builder.setTitle(R.string.Acces_interdit);
								builder
										.setMessage(R.string.Le_mot_de_passe_que_vous_avez_entre_est_errone);
								builder.setPositiveButton(R.string.Fermer, null);
								builder
										.setNegativeButton(
												R.string.Reessayer,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Reopens the same branch, so the password prompt
														// shows again.
														afficheConfigModel(getResources()
																.getString(
																		R.string.Gestion_du_reseau));
													}
												});
								builder.show();
							}
						}
					});
			builder.show();
		}

	}

	/**
	 * Lists saved networks from DataBaseConfig.getListeWifi; a row tap stores the row in
	 * listChoisi, and the negative button, labelled with the action, then edits, deletes or
	 * connects to that row's network.
	 */
	public void afficheGestionModel(final String gestionChoisi) {

		View listLayout = LayoutInflater.from(SimpleServiceController.this)
				.inflate(R.layout.listbuilder, null);
		ListView listebuilder = (ListView) listLayout
				.findViewById(R.id.LV_listebuilder);
		Button btn = (Button) listLayout.findViewById(R.id.Button_SelectFamille);
		btn.setVisibility(View.GONE);

		DataBaseHelper bdd = new DataBaseHelper(this);
		DataBaseConfig myData = new DataBaseConfig(this);
		AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(
				this, myData.getListeWifi(), "ListBuilder", null, bdd);
		bdd.close();
		myData.close();
		// Registers this activity for row taps so onClickListBuilder or onClickAffichArticle can
		// fill listChoisi before the button is pressed.
		adapter.addListBuilderListener(this);
		listebuilder.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				SimpleServiceController.this);
		builder.setTitle(R.string.Choisir_le_reseau);
		builder.setView(listLayout);
		builder.setPositiveButton(R.string.Fermer, null);
		builder.setNegativeButton(gestionChoisi,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// A null listChoisi means no row was tapped; the else branch shows a toast
						// and rebuilds this list.
						if (listChoisi != null) {

							if ((gestionChoisi).equals(getResources().getString(R.string.Modifier))) {

								updateSSID("Modifier le réseau " + listChoisi.get(1), listChoisi.get(0));

							} else if ((gestionChoisi).equals(getResources().getString(R.string.Supprimer))) {
								DataBaseConfig myDataConf = new DataBaseConfig(
										SimpleServiceController.this);
								myDataConf.deleteSSID(listChoisi.get(0), listChoisi.get(1));
								myDataConf.close();
							} else if ((gestionChoisi).equals(getResources()
									.getString(R.string.Se_connecter))) {
								
								// Connect action: nothing happens when the chosen SSID already
								// matches the current one, after double quotes are stripped from
								// both, since the system may wrap SSIDs in quotes.
								wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);

								if (!listChoisi.get(1).replaceAll("\"", "").equals(
										wifimanager.getConnectionInfo().getSSID().replaceAll("\"", 
												""))) {

									myProgress = ProgressDialog	.show(SimpleServiceController.this, 
											"",
											getResources().getString(R.string.Basculement_vers) + " : " + listChoisi.get(1) + " *", true);
									if (myProgress != null) {
										try {
											myProgress.setCancelable(true);
											myProgress.setCanceledOnTouchOutside(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// One receiver instance is registered for three actions;
									// onPause unregisters it once, which removes all three
									// filters.
									receiverConne = new ReceiverConnect();
									boolean detecte = false;
									isRegisteredReceiverConne = true;
									registerReceiver(receiverConne, new IntentFilter(
											WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
									registerReceiver(receiverConne, new IntentFilter(
											ConnectivityManager.CONNECTIVITY_ACTION));
									registerReceiver(receiverConne, new IntentFilter(
											WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
									List<WifiConfiguration> configurations = wifimanager.getConfiguredNetworks();

									// Reads the cached results of the last scan; no new scan is
									// started here.
									List<ScanResult> listeReseauDecete = wifimanager.getScanResults();
									for (ScanResult scanResult : listeReseauDecete) {
										for (WifiConfiguration config : configurations) {
											if (config.SSID.replaceAll("\"", "")
													.equals(listChoisi.get(1).replaceAll("\"", ""))) {
												// A network is enabled only when it is both saved in
												// the system configuration and present in the scan,
												// compared without quotes.
												if (scanResult.SSID.replaceAll("\"", "").equals( listChoisi.get(1).replaceAll("\"", ""))) {
													detecte = true;
													try {

														int idnetwork = config.networkId;
														wifimanager.enableNetwork(idnetwork, true);
														// Returns right after enabling; the switching dialog
														// stays until ReceiverConnect sees Wi-Fi connected,
														// and listChoisi keeps its value on this path.
														return;

													} catch (Exception e) {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																SimpleServiceController.this);
														builder.setTitle("Erreur 234");
														builder.setMessage(e.getMessage());
														builder.setPositiveButton( R.string.Fermer,
																cancelShowingCL);
														if (EcranPrincipale.isAnyDialogShowing == false) {
															EcranPrincipale.isAnyDialogShowing = true;
															Const.initPools();
															builder.show();
														}
													}
												}
											}
										}

									}

									// No saved network with that SSID was seen in the scan, so the
									// progress closes and a gated message names the network.
									if (detecte == false) {
										try {
											if (myProgress != null
													&& myProgress.isShowing())
												myProgress.dismiss();
											AlertDialog.Builder builder = new AlertDialog.Builder(
													SimpleServiceController.this);
											builder.setTitle("Info 236");
											// The placeholder word in the resource text is
											// replaced by the SSID of the chosen row.
											builder.setMessage(getResources()
													.getString(
																	R.string.Le_reseau_sans_fil_NIMPORTEQUOI_est_actuellement_hors_porte_ou_l_appareil_ne_s_est_jamais_connecte_dessus)
													.replace("NIMPORTEQUOI",
															"" + listChoisi.get(1)));
											builder.setPositiveButton(
													R.string.Fermer, cancelShowingCL);
											if (EcranPrincipale.isAnyDialogShowing == false) {
												EcranPrincipale.isAnyDialogShowing = true;
												Const.initPools();
												builder.show();
											}
										} catch (Exception e) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													SimpleServiceController.this);
											builder.setTitle("Info 235");
											builder.setMessage(e.getMessage());
											builder.setPositiveButton(
													R.string.Fermer, cancelShowingCL);
											if (EcranPrincipale.isAnyDialogShowing == false) {
												EcranPrincipale.isAnyDialogShowing = true;
												Const.initPools();
												builder.show();
											}
										}
									}

								}

							}

							// Clears the choice after an edit, a delete or a connect that enabled
							// nothing, so the next action needs a new tap.
							listChoisi = null;

						} else {
							Toast
									.makeText(
											SimpleServiceController.this,
											getResources()
													.getString(
															R.string.Choisir_d_abord_un_element_de_la_liste),
											Toast.LENGTH_LONG).show();
							afficheGestionModel(gestionChoisi);
						}



					}
				});
		
		builder.show();

	}

	/**
	 * Shows the Clavier view bound to the given field; Valider copies Clavier.getText into the
	 * field, and Annuler leaves it unchanged.
	 */
	public void afficheClavier(final EditText reseauET) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				SimpleServiceController.this);

		final Clavier clavier = new Clavier(SimpleServiceController.this, reseauET);
		alert.setView(clavier.getview());
		alert.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						reseauET.setText(clavier.getText());
					}
				});
		alert.setPositiveButton(R.string.Annuler, null);
		alert.show();
	}

	/**
	 * Form to add a network when SSID_id is null or edit the saved entry with that id. Valider
	 * with an empty SSID shows the form again with an info dialog on top; otherwise it saves to
	 * DataBaseConfig and returns to the network-management branch. A new network that the system
	 * does not already know is joined when the scan shows it.
	 */
	public void updateSSID(final String titre, final String SSID_id) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			List<String> liste3 = new ArrayList<String>();

			builder.setTitle(titre + " 766");
			View v = LayoutInflater.from(this).inflate(R.layout.affichedetailreseau,
					null);
			final EditText reseauETssid = (EditText) v
					.findViewById(R.id.reseauSSID);
			final EditText reseauETpasswd = (EditText) v.findViewById(R.id.reseauCleReseau);
			imgLoupe = (ImageView) v.findViewById(R.id.ImageLoupe);

			// Only the add form gets a working magnifier that lists scanned networks; other forms
			// hide it.
			if (titre.contains(getResources().getString(R.string.Ajouter))) {

				imgLoupe.setOnClickListener(new View.OnClickListener() {

					public void onClick(

					View view) {

						try {
							WifiManager wi = (WifiManager) SimpleServiceController.this
									.getSystemService(Context.WIFI_SERVICE);

							// getScanResults returns the cached results of the previous scan,
							// because the new ones arrive later by broadcast.
							wi.startScan();
							List<ScanResult> scanResult = wi.getScanResults();
							List<List<String>> ListWifi = new ArrayList<List<String>>();

							for (int i = 0; i < scanResult.size(); i++) {
								List<String> wifiInfo = new ArrayList<String>();
								// Gives scan rows the same shape as saved rows, an empty id at
								// index 0 and the SSID at index 1, so the shared adapter and
								// listChoisi work the same way.
								wifiInfo.add(0, "");
								wifiInfo.add(1, scanResult.get(i).SSID);
								ListWifi.add(wifiInfo);
							}

							View listLayout = LayoutInflater.from(
									SimpleServiceController.this).inflate(
									R.layout.listbuilder, null);
							ListView listebuilder = (ListView) listLayout
									.findViewById(R.id.LV_listebuilder);
							Button btn = (Button) listLayout
									.findViewById(R.id.Button_SelectFamille);
							btn.setVisibility(View.GONE);

							DataBaseHelper bdd = new DataBaseHelper(
									SimpleServiceController.this);
							AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(
									SimpleServiceController.this, ListWifi,
									"ListBuilder", null, bdd);
							bdd.close();
							adapter
									.addListBuilderListener(SimpleServiceController.this);
							listebuilder.setAdapter(adapter);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SimpleServiceController.this);
							builder.setTitle(R.string.Reseaux_detectes);
							builder.setView(listLayout);
							builder.setPositiveButton(R.string.Fermer, null);
							Log.e(TAG, "31844 822 Choisir dans la liste");
							builder
									.setNegativeButton(
											R.string.Choisir_dans_la_liste,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Copies the tapped scan row's SSID into the form;
													// with nothing tapped it shows a toast and opens the
													// saved-network list for the current gestionChoisi.
													if (listChoisi != null) {
														reseauETssid
																.setText(listChoisi
																		.get(1));
													} else {
														Toast
																.makeText(
																		SimpleServiceController.this,
																		getResources()
																				.getString(
																						R.string.Choisir_d_abord_un_element_de_la_liste),
																		Toast.LENGTH_LONG)
																.show();
														afficheGestionModel(gestionChoisi);

													}

												}
											});

							builder.show();

						} catch (Exception e1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SimpleServiceController.this);
							builder.setTitle("Info 366");
							builder.setMessage(e1.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							if (EcranPrincipale.isAnyDialogShowing == false) {
								EcranPrincipale.isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}

					}

				});

			} else {

				imgLoupe.setVisibility(View.GONE);

			}

			ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, new String[] {
							"WEP", "WPA-PSK", "WPA2-PSK", "None" });

			// Edit mode: index 1 of the stored row fills the SSID field and index 3 the key field.
			if (SSID_id != null) {
				DataBaseConfig myDataConfig = new DataBaseConfig(
						SimpleServiceController.this);
				liste3 = myDataConfig.getWifi(SSID_id);
				myDataConfig.close();

				reseauETssid.setText(liste3.get(1));
				reseauETpasswd.setText(liste3.get(3));

			}

			builder.setView(v);

			builder.setNeutralButton(R.string.Fermer, null);

			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							afficheConfigModel("Gestion du réseau");

						}
					});

			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An empty SSID rebuilds the form from its arguments, so text typed
							// there is lost, and then shows the info dialog.
							if (reseauETssid.getEditableText().toString()
									.equals("")) {
								updateSSID(titre, SSID_id);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SimpleServiceController.this);
								builder.setTitle("Info 377");
								builder
										.setMessage(R.string.Entrer_un_nom_du_point_d_acces_valide);
								builder.setPositiveButton(R.string.Fermer, null);
								builder.show();
							} else {

								if (SSID_id == null) {

									DataBaseConfig myDataConfig = new DataBaseConfig(
											SimpleServiceController.this);
									// The middle field is stored as the literal text "null".
									myDataConfig.addSSID(reseauETssid
											.getEditableText().toString(),
											"null", reseauETpasswd
													.getEditableText()
													.toString());
									myDataConfig.close();

									WifiManager wi = (WifiManager) SimpleServiceController.this
											.getSystemService(Context.WIFI_SERVICE);
									wi.startScan();
									List<WifiConfiguration> listeconfig = wi
											.getConfiguredNetworks();

									boolean existe = false;

									// If the system already has a configuration for this SSID,
									// compared without quotes, only the database entry is added
									// and no join is attempted.
									for (WifiConfiguration conf : listeconfig) {
										if (conf.SSID.replaceAll("\"", "")
												.equals(
														reseauETssid
																.getEditableText()
																.toString())) {
											existe = true;
											break;
										}

									}
									if (!existe) {
										new Wifi();
										List<ScanResult> listescran = wi
												.getScanResults();
										ScanResult sauvResult = null;
										for (ScanResult result : listescran) {
											// Scan SSIDs come without quotes, so the typed text is
											// compared as is.
											if (result.SSID
													.equals(reseauETssid
															.getEditableText()
															.toString())) {
												sauvResult = result;
												break;
											}
										}
										if (sauvResult != null) {
											// Joins through the Wi-Fi helper with the typed key; a
											// false return shows a dialog asking the user to check
											// the password.
											boolean rep = Wifi
													.connectToNewNetwork(
															SimpleServiceController.this,
															wi,
															sauvResult,
															reseauETpasswd
																	.getEditableText()
																	.toString(),
															0);

											if (!rep) {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														SimpleServiceController.this);
												builder.setTitle("Info 378");
												builder
														.setMessage(R.string.Connexion_echouee_verifier_le_mot_de_passe);
												builder.setPositiveButton(
														R.string.Fermer, null);
												builder.show();
											}
										}
									}

								} else {
									// Edit mode only rewrites the database row; the system's Wi-Fi
									// configuration is left as it is.
									DataBaseConfig myDataConfig = new DataBaseConfig(
											SimpleServiceController.this);
									myDataConfig.updateSSID(SSID_id,
											reseauETssid.getEditableText()
													.toString(),
											"null", reseauETpasswd
													.getEditableText()
													.toString());
									myDataConfig.close();
								}
								// Either path ends on the password prompt of the
								// network-management branch.
								afficheConfigModel(getResources().getString(R.string.Gestion_du_reseau));

							}

						}
					});

			builder.show();

		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle("Info 16");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (EcranPrincipale.isAnyDialogShowing == false) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * Runs Connection_service ping with TimeOut on the calling thread; index 0 of the result is
	 * the message and index 2 the flag, and each result dialog offers Tester à nouveau, which runs
	 * the test again.
	 */
	private void Menu_Pinguer() {
		try {
			List liste1 = Connection_service.getInstance().ping(TimeOut);
			String Erreur = (String) liste1.get(0);
			// The flag is compared by reference with the literal "true"; a match shows the
			// returned message, any other value shows the no-problem text.
			if ((String)liste1.get(2)=="true") {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SimpleServiceController.this);
				builder.setTitle(R.string.Resultat_du_test);
				builder.setMessage(Erreur);
				builder.setNegativeButton(R.string.Fermer, null);
				builder.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Menu_Pinguer();
							}
						});
				builder.show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SimpleServiceController.this);
				builder.setTitle(R.string.Resultat_du_test);
				builder.setMessage(R.string.Aucun_probleme_n_a_ete_detecte_sur_le_reseau);
				builder.setNegativeButton(R.string.Fermer, null);
				builder.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Menu_Pinguer();
							}
						});
				builder.show();

			}
		} catch (Exception e) {
			showError(
					getResources().getString(R.string.Resultat_du_test),
					e);
		}
	}

	/**
	 * Restarts only while Wi-Fi is connected: it releases the locks and rebuilds the activity,
	 * which runs onCreate and launchSystem again, then clears UNKNOWN_STOP and finishes any open
	 * Ticket.
	 */
	private void Menu_Redemarrer() {
	
		if (isOnline()) {
			
			
			try {
				arreterWifiLock();

				// From API 11 recreate rebuilds the activity in place; older versions finish and
				// start the same intent again, with transition animations set to none.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					recreate();
				}else{
					Intent intentR = getIntent();
					intentR.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intentR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();

					overridePendingTransition(0, 0);
					startActivity(intentR);
					overridePendingTransition(0, 0);
				}
				Const.UNKNOWN_STOP = false;
				if(Ticket.currentTicket != null){
					Ticket.currentTicket.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without a Wi-Fi connection only a gated message is shown.
			showMessage("Info 3978",
					getResources()
					.getString(
									R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
		}

	}
	/**
	 * Reads the server ip and port from the first config element of the XML file and returns them
	 * as a two-item list with ip at index 0; any failure shows an error dialog and returns null.
	 */
	public List<String> getIPAddress(){
		
		List<String>  list = null;
		try {
			Element racine = GetRacineDocument (new File("/data/data/com.android.ksd/KSD_CONFIG.xml"));
			// The XPath selects the root config element, so index 0 is that root.
			List<Element> liste = XPath.newInstance("/config").selectNodes(racine);
			Element ip = liste.get(0).getChild("ip");
			Element  port = liste.get(0).getChild("port");
			
			list = new ArrayList<String>();
			
			list.add(0,ip.getValue());
			list.add(1,port.getValue());
			
		} catch (Exception e) {

			showError("getIPAddress", e);
			list = null;
		}
		
		 return list;
		
		
	}
	/**
	 * Starts crash reporting, stores this activity as Const.currentContext for dialogs built
	 * elsewhere, applies the saved orientation and runs launchSystem; errors go to showError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		starting = false;
		Const.currentContext = SimpleServiceController.this;
		
		countRetry = 0;
		SharedPreferences prefs = Const.currentContext.getSharedPreferences(
		"SENS_AFFICHAGE_CONFIG", Context.MODE_PRIVATE);
		// Portrait when the preference is missing, because the default is true.
		boolean typeConf = prefs.getBoolean("SENS_AFFICHAGE", true);
		if (typeConf) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		try {
			// The test is strictly greater, so API 11 itself keeps the default policy.
			if (SDK > Build.VERSION_CODES.HONEYCOMB) {
				disableStrictMode();
			}
			launchSystem();

		} catch (Exception e) {
			showError("Fonction onCreate", e);
		}

	}
	/**
	 * Each launch, recreate included, adds one to Caddie.rebootNbre, sets up the screen and reads
	 * TimeOut and the saved networks. It then switches networks, shows the demo choice, or calls
	 * affiche.
	 */
	private void launchSystem() {

		try {

			Caddie.rebootNbre++;
			Log.d(TAG,"31860 LaunchSystem Redémarrage:" + String.valueOf(Caddie.rebootNbre));
			
			// Keeps the screen on while this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.main);
			btnMenuSys = (ImageButton) findViewById(R.id.btnMenu);
	        btnMenuSys.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	
	            	SimpleServiceController.this.openOptionsMenu();

	            }

	        });
	        
	        
	        erreurName = (TextView) findViewById(R.id.erreurName);
	    	progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    	
	    	Const.PROGRESS_STATUE = true;
	    	// The progress bar and error label show until a gated dialog is closed through
	    	// cancelShowingCL.
	    	setProgressVisibility();
	        

			// Refreshes adresse_ip first; a zero address also registers the supplicant receiver
			// through getWIFIState.
			getAdresse_IP();
			wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
			List<List<String>> listeWifi;
			DataBaseConfig myData = new DataBaseConfig(this);
			TimeOut = myData.getTimeOut();
			listeWifi= myData.getListeWifi();
			myData.close();
			
			// Switching case: exactly one saved network and it is not the current one; only the
			// current SSID has its quotes stripped.
			if( listeWifi.size() == 1 && 
					!(listeWifi.get(0).get(1)).equals(wifimanager.getConnectionInfo().getSSID().replaceAll("\"", ""))){
				
				// Called from the main thread, so the action runs at once and myProgress is set
				// before the check below.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							myProgress = ProgressDialog.show(Const.currentContext, 
									"",
									"  Basculement vers: " + listeWifi.get(0).get(1), true);
							
						} catch (Exception e) {
							
							e.printStackTrace();
						}

					}
				});
			
				if (myProgress != null) {
					try {
						myProgress.setCancelable(true);
						myProgress.setCanceledOnTouchOutside(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Receiver waits for scan results and then continues to affiche.
				receiver = new Receiver();
				
				isRegisteredReceiver = true;
				
				registerReceiver(receiver,
						new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				// Enables the first configured network whose SSID matches without quotes, then
				// returns, leaving the rest of start-up to Receiver.
				List<WifiConfiguration> configurations = wifimanager.getConfiguredNetworks();
				for (WifiConfiguration config : configurations) {
					if (config.SSID.replaceAll("\"", "").equals( (""+listeWifi.get(0).get(1)).replaceAll("\"", ""))) {
						try {
							int idnetwork = config.networkId;
							wifimanager.enableNetwork(idnetwork, true);
							return;
						} catch (Exception e1) {
							showError("onCreate 217", e1);
						}
					}
				}
				// With no match nothing is enabled, and start-up still waits for Receiver.
				return;
	
			}

			SharedPreferences prefs = Const.currentContext.getSharedPreferences(
					Const.IP_CONFIG, Context.MODE_PRIVATE);
			String ORIGINAL_IP_ADDRESS = prefs.getString(Const.ORIGINAL_IP_ADDRESS, null);
			Log.w(TAG, "Setting ORIGINAL_IP_ADDRESS=" + ORIGINAL_IP_ADDRESS);

			// Demo case: the file exists, its ip equals the all-zeros value and a device address
			// was saved earlier; the file check comes first, so getIPAddress reads an existing
			// file.
			if(new File("/data/data/com.android.ksd/KSD_CONFIG.xml").exists() && 
					(getIPAddress().get(0)).equals("0.0.0.0") && ORIGINAL_IP_ADDRESS != null){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SimpleServiceController.this);
				builder.setTitle(R.string.Attention);
				builder
						.setMessage(getResources().getString(
						R.string.Vous_etes_en_mode_DEMO_de_l_application_redefinir_l_adresse_de_la_caisse_pour_activer_la_version_complete_si_non_continuer));
				// Continuer opens EcranPrincipale directly, without loading data.
				builder.setNegativeButton(R.string.Continuer,new DialogInterface.OnClickListener() {
					public void onClick(	DialogInterface dialog,	int whichButton) {
					
						arreterWifiLock();
						startActivity(new Intent(SimpleServiceController.this, EcranPrincipale.class));
						finish();
					}
				});
				builder.setPositiveButton(R.string.redefinir_l_adresse,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						AlertDialogConfig();
					}
				});
				builder.show();
				
			}
			else{
			
			affiche();
			// Closes the loading dialog on a separate thread if one is showing.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (myProgressDialog!=null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
			};
			thread.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			showError("launchSystem", e);
		}
	}
	
	/**
	 * Shows or hides the error label and the progress bar together from the static
	 * Const.PROGRESS_STATUE; it goes through runOnUiThread, so any thread may call it once
	 * launchSystem has found the views.
	 */
	public void setProgressVisibility(){
		runOnUiThread(new Runnable() {	
			public void run() {
				
				if(Const.PROGRESS_STATUE == false){	
					erreurName.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}else{
					erreurName.setVisibility(View.VISIBLE);	
					progressBar.setVisibility(View.VISIBLE);	
				}
			}
		});		
	}
	/**
	 * Creates the XML config with both values set to the text "null" when the file is missing,
	 * then reads it back. It returns "ip:port", for example an ip text A and port text B give
	 * "A:B", or "false" while the ip is still the text "null".
	 */
	public String FileConfig() {

		String retour ="false";

		File f = new File("data/data/com.android.ksd", "KSD_CONFIG.xml");
		if (!f.exists()) {

			Element racine = new Element("config");
			Element ip = new Element("ip");
			Element port = new Element("port");

			ip.setText("null");
			port.setText("null");

			racine.addContent(ip);
			racine.addContent(port);

			Document document = new Document(racine);
			XMLOutputter sortie = new XMLOutputter( Format.getPrettyFormat());
			try {
				sortie.output(document, new FileOutputStream("data/data/com.android.ksd/KSD_CONFIG.xml")); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Element racine = GetRacineDocument(f); 

		Element ip = racine.getChild("ip");
		Element port = racine.getChild("port");
		
		// The text "null" means the address was never set; AlertDialogConfig checks the same
		// marker.
		if (!ip.getValue().equals("null")){
			
			
			retour = ip.getValue() + ":" + port.getValue();
		}
		return retour;

	}
	/**
	 * Loads data only when the config holds an ip and AlertDialogConfig has saved
	 * ORIGINAL_IP_ADDRESS; otherwise it opens the set-up dialog.
	 */
	private void affiche() {
		SharedPreferences prefs = Const.currentContext.getSharedPreferences(
				Const.IP_CONFIG, Context.MODE_PRIVATE);
				String ORIGINAL_IP_ADDRESS = prefs
						.getString(Const.ORIGINAL_IP_ADDRESS, null);

		if (!FileConfig().equals("false") && ORIGINAL_IP_ADDRESS != null){

		Log.d(TAG,"31895 ThreadLoadData called xxx ");
			ThreadLoadData();
			
		} else {
			AlertDialogConfig();
		}

	}
	
	
	/**
	 * On a worker thread, checks that Wi-Fi is connected and the address is known, then fetches
	 * the reply file with sendOn. A reply leads to LoadData, no reply to a restart prompt and no
	 * connection to a gated message, each posted to the main thread.
	 */
	public void ThreadLoadData() {
			try {
				Log.d(TAG,"31860   1389");
				// This local Handler hides the field and belongs to the calling thread, so
				// ThreadLoadData must be called on the main thread for the posts to run there.
				final Handler uiThreadCallback = new Handler();
				runOnUiThread = new Runnable() {
					public void run() {
						Log.d(TAG, "31895 LOAD DATA Call  ");
						LoadData();
					}

				};
				
			Thread thread = new Thread() {

				@Override
				public void run() {
					// Gives the worker thread a Looper for the work below; the code at the end of
					// run quits it.
					Looper.prepare();
					Log.d("X","31860 thread 1412");
					File destination = new File("data/data/com.android.ksd/",
					"KSD_DB");

					Log.d(TAG, "31895 xxx getAdresse_IP");
					// Runs on the worker thread; when the address is zero, getWIFIState registers
					// its receiver from here.
					getAdresse_IP();
					// Only the Wi-Fi network counts here, and a null adresse_ip stops the load as
					// well.
					if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
								.isConnected() && (adresse_ip != null)) {

						// The weight comes from the local database only when its file exists;
						// otherwise it is empty.
						if (destination.exists()) {
							DataBaseHelper bdd = new DataBaseHelper(
							SimpleServiceController.this);
							getPoidsFaible = bdd.getPoidsFaible(adresse_ip);
							bdd.close();

						} else {
							getPoidsFaible = "";
						}

						Log.d("X","31860 1429 Simple adresse_ip " + adresse_ip + " var "+getPoidsFaible);

						// The reply is kept in the field file, which LoadData reads on the main
						// thread after the post below.
						file = Connection_service.getInstance().sendOn(SimpleServiceController.this,
						TimeOut, getPoidsFaible);
						
						if (file != null) {
							Log.i(TAG,"31860 var:" + getPoidsFaible + " adresse:" + adresse_ip + " Taille:" + file.length());
							afficherSurLog("31860",file);
							
							uiThreadCallback.post(runOnUiThread);
	
							if (myProgressDialog!=null && myProgressDialog.isShowing() ){
								myProgressDialog.dismiss();
							}

						}else{
							Log.e(TAG, "file est NULL !!");
							if (myProgressDialog!=null && myProgressDialog.isShowing() ){
								myProgressDialog.dismiss();
							}
							
							// A null reply posts a dialog whose Redémarrer button runs
							// Menu_Redemarrer.
							runOnUiThread = new Runnable() {
								public void run() {

									new AlertDialog.Builder(
											SimpleServiceController.this)
											.setTitle(R.string.Attention)
											.setMessage(
													"Redémarrer l'application")
											.setNeutralButton(R.string.Fermer,
													null)
											.setNegativeButton(
													R.string.Redemarrer,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															Menu_Redemarrer();
														}
													}).show();

								}

							};
							uiThreadCallback.post(runOnUiThread);

						}
					} else {
					
						if (myProgressDialog!=null && myProgressDialog.isShowing() ){
							myProgressDialog.dismiss();
						}
						
						Log.e("info2",
								"31861-------------------------------------------------");
						Log.e("info2",
								"31861-----probleme ip--------------------ip="
										+ adresse_ip);
						Log.e("info2",
								"31861-------------------------------------------------");

						// Not connected or no address: a gated dialog built on
						// Const.currentContext is posted.
						runOnUiThread = new Runnable() {
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										Const.currentContext);
								builder.setTitle("INFO 1418");
								builder
										.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
								builder.setPositiveButton(R.string.Fermer,
										cancelShowingCL);
								if (EcranPrincipale.isAnyDialogShowing == false) {
									EcranPrincipale.isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						};
						uiThreadCallback.post(runOnUiThread);
					
					}
					// Nothing is posted to this thread's looper: it is quit first, so loop() returns
					// at once and the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}
				
			};
			
			thread.start();

		
	}catch (Exception e){
		e.printStackTrace();
	}
}

	/**
	 * Walks every network interface and keeps the last non-loopback address found, so an IPv6
	 * address listed after the IPv4 one replaces it.
	 */
	public void getAdresse_IP_OLD() {

		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			for (; en.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				for (; enumIpAddr.hasMoreElements();) {

					InetAddress inetAddress = enumIpAddr.nextElement();
					Log.v(TAG, "TAG  " + inetAddress.getHostAddress().toString());
					if (!inetAddress.isLoopbackAddress()) {
						adresse_ip = inetAddress.getHostAddress().toString();
						Log.v(TAG, "TAG  if =" + adresse_ip);
					}

				}

			}

		}

		catch (SocketException ex) {
			showError("Fonction getAdresse_IP", ex);
		}

	}
	 /**
	  * Turns the int from WifiManager into dotted text in adresse_ip. The int holds the first
	  * octet in its low byte, so on little-endian devices the bytes are reversed. A zero address
	  * also registers the supplicant receiver, and any failure keeps the old adresse_ip and shows
	  * a gated retry dialog.
	  */
	 protected void getAdresse_IP() {
								int ipAddress = 0;
								WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

										ipAddress = wifiManager.getConnectionInfo()
												.getIpAddress();
			
										Log.e(TAG,"31895 1  ipAddress=" + ipAddress);

										// Convert little-endian to big-endian if
										// needed
										if (ByteOrder.nativeOrder().equals(
												ByteOrder.LITTLE_ENDIAN)) {
											// For a first octet 10, last octet 5 and zeros
											// between, the int is 0x0500000A; after reversal it is
											// 0x0A000005 and the bytes read 10, 0, 0, 5.
											ipAddress = Integer
													.reverseBytes(ipAddress);
										}
					
										Log.e(TAG,"31895 2 ipAddress=" + ipAddress);
										// Zero means no address yet; getWIFIState waits for the
										// supplicant and rebuilds the activity once a valid
										// address appears.
										if (ipAddress == 0) {
											getWIFIState();

										}
										// toByteArray drops leading zero bytes, so zero yields one
										// byte and getByAddress throws, which leads to the retry
										// dialog; a first octet of 128 or more still gives four
										// bytes.
										byte[] ipByteArray = BigInteger
												.valueOf(ipAddress).toByteArray();

										try {
											adresse_ip = InetAddress.getByAddress(
													ipByteArray).getHostAddress();
											Log.e(TAG,"31895 adresse_ip="+ adresse_ip);
										} catch (Exception ex) {
											if (myProgressDialog!=null && myProgressDialog.isShowing() ){
												myProgressDialog.dismiss();
											}
											ex.printStackTrace();
											Log.e(TAG,"31895 Unable to get host address.");

											AlertDialog.Builder builder = new AlertDialog.Builder(
													Const.currentContext);
											builder.setTitle("INFO 1459");
											builder.setMessage(	R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
											builder.setPositiveButton(
													R.string.Reessayer,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															affiche();
														}
													});
											builder.setNegativeButton(
													R.string.abandonner,
													cancelShowingCL);
											if (EcranPrincipale.isAnyDialogShowing == false) {
												EcranPrincipale.isAnyDialogShowing = true;
												Const.initPools();
												// The dialog is shown through runOnUiThread because
												// this method also runs on the ThreadLoadData
												// worker.
												runOnUiThread(new Runnable() {
													public void run() {
														builder.show();
													}
												});
												
												
											}
										}

	}
	/**
	 * Parses the file with SAX; parse and read errors are only printed, which leaves the document
	 * null, so the caller gets a NullPointerException from getRootElement.
	 */
	public org.jdom.Element GetRacineDocument( File f) {

		SAXBuilder sxb = new SAXBuilder();

		Document document = null;
		try {

			document = sxb.build(f);
		} catch (JDOMException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		Element racine = document.getRootElement();

		return racine;
	}

	/**
	 * Returns the text of the first node the XPath selects under the given element; a bad path or
	 * no match ends in a NullPointerException for the caller.
	 */
	public String GetTupleType(Element racine,String PATH) {

		String nomRef = "";
		XPath xpa = null;
		Element monNoeud = null;
		try {
			xpa = XPath.newInstance(PATH);
		} catch (JDOMException e) {
			e.printStackTrace();
			e.getMessage();
		}
		try {
			monNoeud = (Element) xpa.selectSingleNode(racine);
		} catch (JDOMException e1) {
			e1.printStackTrace();
			e1.getMessage();
		}
		// LoadData tests this text against "Info" for the path of the first tuple's string value.
		nomRef = monNoeud.getValue();

		return nomRef;
	}

	/**
	 * Logs files smaller than 400000 bytes as one entry, joining the lines with no separator;
	 * larger files, which LoadData treats as a database, are not logged.
	 */
	public void afficherSurLog(String titre, File file) {

		try {
			if (file.length() < 400000) {
				Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8");
				String text = "";
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					text = text + line;
				}
				Log.i(TAG, "file " + titre + " :" + text);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "erreur afficherSurLog :" + e.getMessage());
		}
	}

	/**
	 * Handles the reply kept in file. Over 400000 bytes it is copied to KSD_DB and newDB is set.
	 * Then, with Wi-Fi and an address present and KSD_DB existing, the reply XML (or a fresh one
	 * fetched after a new database) goes to EcranPrincipale as the string extra "g". Without
	 * KSD_DB, an Info reply is shown and any other reply asks for the database.
	 */
	@SuppressWarnings("unchecked")
	public void LoadData()  {
						
		try {
		
			
			org.jdom.Element racine = null;
			boolean newDB = false;
				if (file != null) {
					afficherSurLog("début", file);
				}
				
// Size alone decides: a reply over 400000 bytes is taken as the database file rather than XML.
if (file != null && file.length() > 400000) {
							newDB = true;
							try {
								File destination = new File("data/data/com.android.ksd/","KSD_DB");
								destination.deleteOnExit();
								FileInputStream in = new FileInputStream(file);
								FileOutputStream destinationFile = new FileOutputStream(destination);

								// Copies in 1 MiB (1048576-byte) chunks until read returns -1,
								// writing only the bytes read each time.
								byte[] buffer = new byte[1048576];
								while (true) {

									int nbLecture = in.read(buffer);
									if (nbLecture == -1) {

										break;

									}

									destinationFile.write(buffer, 0, nbLecture);

								}
								in.close();


								Toast.makeText(
										SimpleServiceController.this, getResources().getString(R.string.La_mise_a_jour_de_la_base_de_donnees_a_ete_effectuee_avec_succes), Toast.LENGTH_LONG).show();
							
								
								// Marks the new database on the application object so other
								// screens can see it.
								Myapp ob;
								ob = (Myapp) getApplicationContext();
								ob.setNewDB(true);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
		
			
				File destination = new File("data/data/com.android.ksd/",
						"KSD_DB");
				
				Log.d(TAG,"31895 zzz getAdresse_IP");
				// Refreshes the address before the same Wi-Fi check that ThreadLoadData made on
				// its worker.
				getAdresse_IP();
				if (!((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.isConnected()
						|| (adresse_ip == null)) {

					Log.e(TAG,"31861-----probleme ip--------------------ip="
											+ adresse_ip);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SimpleServiceController.this);
					builder.setTitle("INFO 1661");
					builder
							.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					if (EcranPrincipale.isAnyDialogShowing == false) {
						EcranPrincipale.isAnyDialogShowing = true;
						Const.initPools();
						builder.show();
					}

				} else {
					// The local database decides the path: with it the app continues to
					// EcranPrincipale, without it only a message is shown.
					if (destination.exists()) {
						try {
						DataBaseConfig myData = new DataBaseConfig(
								SimpleServiceController.this);
						myData.getListeWifi();
						myData.close();
						Intent intent = new Intent(
								SimpleServiceController.this,
								EcranPrincipale.class);

						// After a normal reply the same file is parsed; after a new database the
						// server is asked again, so the weight now comes from the new database.
						if (!newDB) {
							Bundle extras = new Bundle();
							SAXBuilder sb = new SAXBuilder();
							if (file != null) {
								afficherSurLog("SAXBuilder", file);
							} else {
								Log.d(TAG, "31864 File is null!!!!");
							}
							Document doc = sb.build(file);
							Log.i(TAG, "Doc SimpleServiceController:"
											+ new XMLOutputter()
													.outputString(doc));
							// EcranPrincipale receives the reply as serialized XML text under the
							// key "g".
							extras.putString("g",
									new XMLOutputter().outputString(doc));
							intent.putExtras(extras);
						} else {
							Bundle extras = new Bundle();
							SAXBuilder sb = new SAXBuilder();
							if (new File("data/data/com.android.ksd/", "KSD_DB").exists()){
								DataBaseHelper bdd = new DataBaseHelper(SimpleServiceController.this);
								getPoidsFaible = bdd.getPoidsFaible(adresse_ip);
								bdd.close();
								
							}else{
								getPoidsFaible = "";
							}
							Log.d("Y","31860 Simple adresse_ip "  + adresse_ip + " var "+ getPoidsFaible);
							file = Connection_service.getInstance().sendOn(SimpleServiceController.this, 
									TimeOut, getPoidsFaible);

							if (file != null) {
								afficherSurLog("SAXBuilder", file);
							}
							Document doc = sb.build(file);
							Log.i(TAG,"doc SimpleServiceController:" + new XMLOutputter().outputString(doc));
							extras.putString("g", new XMLOutputter().outputString(doc));
							intent.putExtras(extras);
						}

						// The locks are released and this screen finished only after the intent is
						// ready; any error before here leaves the user on this screen with a log
						// entry.
						arreterWifiLock();
						startActivity(intent);
						finish();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG,"erreur LoadData()1:" + e.getMessage());
						}

					} else {

						try {
							racine = GetRacineDocument(file);
							// When the first tuple's string value is "Info", the text of every
							// direct value child is joined, without separators, into one message.
							if (GetTupleType(racine,
							"/list/value/tuple/value/string/value")
											.equals("Info")) {
								try {
								Iterator i1 = racine.getChildren("value")
										.iterator();
								String liste = "";
								while (i1.hasNext()) {
									Element courant = (Element) i1.next();
									liste = liste + "" + courant.getValue();
								}
								showMessage(getResources().getString(R.string.Attention), liste);
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,"erreur LoadData()2:" + e.getMessage());
								}
							} else {
								try {
								AlertDialog.Builder builder = new AlertDialog.Builder(SimpleServiceController.this);
								builder.setTitle(R.string.Alerte);
								builder.setMessage(R.string.base_de_donn_es_absente_veuillez_la_recharger);
								builder.setPositiveButton(R.string.Fermer,
										new DialogInterface.OnClickListener() {
									          public void onClick(DialogInterface dialog,int whichButton) {
									        	 
									        	  // Without a database, closing the alert also closes
									        	  // this screen.
									        	  finish();
									        	  
									         }
									    });
								builder.show();
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,"erreur LoadData()3:" + e.getMessage());
								}
							
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG,"erreur LoadData()4:" + e.getMessage());
						}
					}

				}
		} catch (Exception e) { 
			showError("LoadData", e);
		}
	}

	/**
	 * Set-up dialog for the server address and port. The device's own address is shown read-only;
	 * tapping it opens the system Wi-Fi IP settings. Valider saves the addresses, rewrites the XML
	 * and restarts, Fermer closes the screen and Revenir opens the configuration menu.
	 */
	public void AlertDialogConfig() {

		
		// A null return from getIPAddress makes the get calls below throw, and the exception goes
		// to the caller.
		List<String> list_IpPort = getIPAddress();

		AlertDialog.Builder alert = new AlertDialog.Builder(
				SimpleServiceController.this);
		alert.setTitle("Setup KSD");

		View v = LayoutInflater.from(SimpleServiceController.this).inflate(
				R.layout.ipadresses, null);

		final EditText ipTab = (EditText) v.findViewById(R.id.ET_AdresseIPTab);
		// TYPE_NULL keeps the soft keyboard from opening, so the device address cannot be typed
		// over.
		ipTab.setInputType(InputType.TYPE_NULL);
		ipTab.setText(adresse_ip);
		ipTab.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 arreterWifiLock();
                      	startActivity(new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS));
                      	
	              }
	         });
		ip = (EditText) v.findViewById(R.id.ET_AdresseIP);
		port = (EditText) v.findViewById(R.id.ET_PortNum);
		
		// The "null" marker written by FileConfig gets an address prefix to complete, and an unset
		// port gets the fixed default.
		if (list_IpPort.get(0).equals("null")){
			ip.setText("192.168.0.");
			
		}else{
			ip.setText(list_IpPort.get(0));
		}
		
		if (list_IpPort.get(1).equals("null")){
			port.setText("50010");
		}else{
			port.setText(list_IpPort.get(1));
		}
				
		alert.setView(v);

		alert.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences.Editor editor = getSharedPreferences(
											Const.IP_CONFIG, Context.MODE_PRIVATE)
											.edit();
									// affiche needs ORIGINAL_IP_ADDRESS to be non-null, so data
									// loading starts only after this dialog has been validated
									// once; the server address is stored trimmed.
									editor.putString(
											Const.ORIGINAL_IP_ADDRESS,
											adresse_ip);
									editor.putString(
											Const.ORIGINAL_PASSERELLE,
											ip.getText().toString().trim());
									editor.commit();

						// The XML gets the server address as typed, untrimmed, and Menu_Redemarrer
						// then restarts only if Wi-Fi is connected.
						SetParamConfig(ip.getText().toString(), port
								.getText().toString());
						Menu_Redemarrer();

					}
				});

		alert.setNeutralButton(R.string.Fermer,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						finish();

					}
				});

		alert.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Menu_Configuration();
					}
				});

		// Posted through runOnUiThread so the dialog shows on the main thread when a worker
		// reaches this method.
		runOnUiThread(new Runnable() {
			public void run() {
				alert.show();
			}
		});

	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		
		return super.moveTaskToBack(nonRoot);
		
	}

	/**
	 * Replaces the whole config file with a new config root holding the given ip and port, then
	 * calls FileConfig on Connection_service; errors go to showError.
	 */
	public void SetParamConfig(String IP, String PORT) {

		try {
			Element racine = new Element("config");
			Element ip = new Element("ip");
			Element port = new Element("port");

			ip.setText(IP);
			port.setText(PORT);
			racine.addContent(ip);
			racine.addContent(port);

			Document document = new Document(racine);
			XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
			sortie.output(document, new FileOutputStream(
					"data/data/com.android.ksd/KSD_CONFIG.xml"));

			Connection_service.getInstance().FileConfig();

		} catch (Exception e) {
			showError("SetParamConfig", e);
		}

	}

	/**
	 * Keeps the tapped row for the next dialog button; the position is not used.
	 */
	@Override
	public void onClickAffichArticle(List liste2, int position) {
		
		try {
			listChoisi = liste2;
	
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle("Erreur 218");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (EcranPrincipale.isAnyDialogShowing == false) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}

	@Override
	public void onClickFormulBuilder(List liste2, int position) {
	}

	/**
	 * Same as onClickAffichArticle, and also keeps the row's modelProg.
	 */
	@Override
	public void onClickListBuilder(List liste2, final int position,		String modelProg) {
		try {
			listChoisi = liste2;
			this.modelProg = modelProg;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SimpleServiceController.this);
			builder.setTitle("Erreur 220");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (EcranPrincipale.isAnyDialogShowing == false) {
				EcranPrincipale.isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}
	/**
	 * Counts only the Wi-Fi network; mobile data does not make it true, and missing Wi-Fi info
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return (netInfo != null && netInfo.isConnected());
	}
	/**
	 * Registers a new receiver for supplicant connection and state changes. A connection change,
	 * or a COMPLETED state, starts one wait thread while starting is false. The thread rebuilds
	 * the activity once Wi-Fi is connected with a non-zero address.
	 */
	public void getWIFIState(){
		Log.i(TAG,"31895 *** getWIFIState");
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter(
								  WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
				filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				wifiEnabledReceiver =  new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG,"31895 action= " + action);

				// A connection change arriving while a wait is running goes to the else-if below
				// instead.
				if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION) && starting == false) {
				starting = true;

				// wait up to 400 x 200 ms for the Wi-Fi connection and a valid IP, on a thread of its
				// own so that the main thread goes on; recreate is posted back to the main thread
				new Thread() { public void run() {
				try {
				// The pre-increment stops the loop when countRetry reaches 400, so at most 399
				// sleeps, about 79.8 seconds.
				while ((!isOnline() || !isGoodIP())&& ++countRetry < 400) {
				Thread.sleep(200);
				}
				} catch (Exception e) {
				e.printStackTrace();
				}
				countRetry = 0;
				// When the wait ends without a connection, starting stays true, so later
				// supplicant broadcasts to this receiver start no new wait.
				if (isOnline() && isGoodIP()) {
					
						starting = false;

							if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
							// recreate must run on the main thread, so it is posted from the wait
							// thread.
							runOnUiThread(new Runnable() { public void run() { recreate(); } });
							}else{
							Intent intentR = getIntent();
							intentR.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish();

							overridePendingTransition(0, 0);
							startActivity(intentR);
							overridePendingTransition(0, 0);
							}
							Const.UNKNOWN_STOP = false;
		         								} 
				} }.start();
				} else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION) || action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				
				// Only COMPLETED starts a wait; other states, and a missing extra, are ignored.
				SupplicantState state = (SupplicantState) intent .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				
				if (state == SupplicantState.COMPLETED && starting == false) {
				starting = true;

				// the same wait, off the main thread
				new Thread() { public void run() {
				try {
				while ((!isOnline() || !isGoodIP())&& ++countRetry < 400) {
				Thread.sleep(200);
				}
				} catch (Exception e) {
				e.printStackTrace();
				}
				countRetry = 0;
				if (isOnline() && isGoodIP()) {
					
				starting = false;
				
								
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				runOnUiThread(new Runnable() { public void run() { recreate(); } });
				}else{
				Intent intentR = getIntent();
				intentR.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();

				overridePendingTransition(0, 0);
				startActivity(intentR);
				overridePendingTransition(0, 0);
				}
				Const.UNKNOWN_STOP = false;
				} 
				} }.start();
				}
				}
				}
				};
				isRegisteredwifiEnabledReceiver = true;
				registerReceiver(wifiEnabledReceiver, filter);
				}
	   /**
	    * True when WifiManager reports any non-zero address; the byte reversal does not change
	    * whether the value is zero.
	    */
	   protected boolean isGoodIP() {
		   int ipAddress = 0;
		   WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		   ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		   // Convert little-endian to big-endian if needed
		   if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
		   ipAddress = Integer .reverseBytes(ipAddress);
		   }

		   return (ipAddress != 0);

	   }
	   /**
	    * Writes MBCASH_STATUT as 1 each time the screen comes back; sortir sets it to 0 before
	    * finishing.
	    */
	   @Override
	    protected void onResume() {
	       super.onResume();
                try {
                    
                 	Context ctx = getApplicationContext();
   	                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
   	                SharedPreferences.Editor editor = sharedPref.edit();
                    	editor.putInt("MBCASH_STATUT", 1);
   			editor.commit();

               }catch (Exception e){
                   showError(" 6865", e); 
                   e.printStackTrace();
		   Log.e(TAG,"ERREUR 6865: "+e.getMessage());
	       }
	    }
	   /**
	    * Closes the switching dialog of the connect action once Wi-Fi is connected. Only
	    * connectivity broadcasts do anything, and the encours flag limits the dismiss to once per
	    * connection.
	    */
	   public class ReceiverConnect extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {

					Log.i(TAG,"31895 ReceiverConnect intent=" + intent.getAction());
					if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					}
					if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					}
					if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

						if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
								.isConnected()) {
						}
					} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						intent.getExtras();

						// A connected Wi-Fi seen for the first time sets encours; any other
						// connectivity broadcast clears it.
						if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
								.isConnected()	&& encours == false) {
							encours = true;
							// Dismisses only when the current SSID text is not "null"; a null
							// myProgress throws and is handled below.
							if (myProgress.isShowing()
									&& !("" + wifimanager.getConnectionInfo()
											.getSSID()).equals("null")) {
								myProgress.dismiss();
							}
						} else {

							encours = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				        Log.e(TAG,"ReceiverConnect:" +e.getMessage());
				        // The error dialog needs a non-null message and a free gate; otherwise the
				        // error is only logged.
				        if (e.getMessage()!=null && EcranPrincipale.isAnyDialogShowing == false){
				        	EcranPrincipale.isAnyDialogShowing = true;
				        	new AlertDialog.Builder(SimpleServiceController.this)
				            .setMessage("ReceiverConnect:" + e.getMessage())
				            .setPositiveButton(R.string.Fermer, cancelShowingCL)
				            .show();
				            }
				}

			}

		}
	   /**
	    * Continues the start-up that launchSystem left waiting. Everything here happens only on a
	    * scan-results broadcast that arrives while Wi-Fi is not connected. It shows the demo
	    * choice when the config ip is all zeros, or else shows a loading dialog and posts affiche
	    * to the main thread.
	    */
	   public class Receiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					Log.e(TAG,"31895  Receiver 1239 intent="+ intent.getAction());

					if (intent.getAction().equals(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						if (!isOnline()) {
							if (myProgress.isShowing()) {
								// hide keeps the dialog object, but isShowing is then false for
								// later checks.
								myProgress.hide();
							}

							// Unlike launchSystem, this test does not require a saved device
							// address.
							if (new File("/data/data/com.android.ksd/KSD_CONFIG.xml").exists() && 
									(getIPAddress().get(0)).equals("0.0.0.0")){
								
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SimpleServiceController.this);
								builder.setTitle(R.string.Attention);
								builder
										.setMessage(R.string.Vous_etes_en_mode_DEMO_de_l_application_redefinir_l_adresse_de_la_caisse_pour_activer_la_version_complete_si_non_continuer);
								builder.setNegativeButton(R.string.Continuer,new DialogInterface.OnClickListener() {
									public void onClick(	DialogInterface dialog,	int whichButton) {
									 arreterWifiLock();
									 startActivity(new Intent(SimpleServiceController.this, EcranPrincipale.class));
									 finish();
								  }
					});
					builder.setPositiveButton(R.string.redefinir_l_adresse,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							
							AlertDialogConfig();
						}
					});
					builder.show();
				}else{
							// Built on Const.currentContext, which onCreate set to this activity.
							myProgressDialog = ProgressDialog .show(	Const.currentContext, "",
											getResources()
													.getString(
															R.string.Chargement),
											true);
							runOnUiThread = new Runnable() {
								public void run() {
									Log.d(TAG,"31895 affiche on recive 1242");
									affiche();
								}
							};

							// The worker closes the loading dialog straight away and posts affiche
							// through uiThreadCallback, so the work itself runs on the main
							// thread.
							Thread thread = new Thread() {
								@Override
								public void run() {
									if (myProgressDialog!=null && myProgressDialog.isShowing() ){
										myProgressDialog.dismiss();
									}
									uiThreadCallback.post(runOnUiThread);
								}
							};
							thread.start();
						}
				}
					 

				}
				} catch (Exception e) {
					Log.e(TAG,"31895 Receiver E exception");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SimpleServiceController.this);
					builder.setTitle("Erreur 217");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					if (EcranPrincipale.isAnyDialogShowing == false) {
						EcranPrincipale.isAnyDialogShowing = true;
						Const.initPools();
						builder.show();
					}
				}

			}

		}
   
  
}
