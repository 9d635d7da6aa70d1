package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;

public class EcranPrincipale extends Activity implements View.OnClickListener,
ComptesAdapterListener, AffichArticleAdapterListener{
	
	public static String DERNIER_RENDU = "";
	public Intent intent;
	public WifiManager wifimanager;
	String TAG = "EcranPrincipale";
	public String adresse_ip = "192.168.0.2" ;
	public MyCount counter = null ;
	public MyCount counterNiveau = null ;  //compteur pour le niveau
	
	/**
	 * The close button clears the one-dialog flag so the next error can show, and calls
	 * Const.initPools().
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};
	public String vendeur = "" ;
	
	public boolean roaming = false ;
	public boolean roamingVente = false ;
	public ProgressDialog myProgress = null;
	public String SSID = "";
	public receive receive = null;
	public boolean encours = false ;
	
	public TextView tvSSID ;
	
	/**
	 * Static, so shared by all instances. It is set just before an error dialog is shown, and
	 * cancelShowingCL clears it, so at most one error dialog opens at a time.
	 */
	public static boolean isAnyDialogShowing = false;

	public class ReceiverConnect extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				Log.v(TAG, "BroadcastReceiver ReceiverConnect onReceive  intent.getAction()="+intent.getAction());
				if ((intent != null) && (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))){
				}
				if ((intent != null) && (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))){
					
				}
				if ((intent != null) && (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))){
					if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
						
					}
					
				}else if ((intent != null) && (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))){
					intent.getExtras();
					// Refresh only on the first connected event. A repeat event while encours is
					// already set falls to the else branch and clears it, so the event after that
					// refreshes again. Any event without Wi-Fi also clears it.
					if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && !encours){
						encours = true;
						getAdresse_IP();
						// getSSID() may wrap the name in double quotes; they are stripped before
						// display.
						SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
						
						// roaming takes precedence over roamingVente; each adds its own suffix
						// before DERNIER_RENDU.
						if(roaming){
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming" + DERNIER_RENDU);
						}else if(roamingVente){
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming Vente" + DERNIER_RENDU);
						}else {
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip + DERNIER_RENDU);
						}
						// The progress dialog is closed only once the SSID text is not "null".
						// Errors from closing it are caught here, so they never reach the outer
						// error dialog.
						if(!(""+SSID).equalsIgnoreCase("null") && myProgress != null && myProgress.isShowing()){
							try{
								myProgress.hide();
								myProgress.dismiss() ;
							}catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
					}else{
						encours = false ;
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"ReceiverConnect:"+e.getMessage());
				if (e.getMessage() != null && !isAnyDialogShowing){
					isAnyDialogShowing = true;
					new AlertDialog.Builder(EcranPrincipale.this).setMessage("ReceiverConnect:"+e.getMessage()).setPositiveButton(R.string.Fermer, cancelShowingCL).show();
				}
			}
			
		}
	}
 
	public class receive extends BroadcastReceiver {  //mise a jour du Wifi
		@Override
		public void onReceive(final Context context, Intent intent) {
			try {
				Log.v(TAG, "BroadcastReceiver receive onReceive  intent.getAction()="+intent.getAction());
				
					
				// Unlike ReceiverConnect, this refreshes on every connectivity event while Wi-Fi
				// is connected, with no encours guard.
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
						&& ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
					
					getAdresse_IP();
					Log.v(TAG, "BroadcastReceiver receive onReceive if");
					
					SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
					if(roaming){
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming" + DERNIER_RENDU);
					}else if(roamingVente){
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming Vente" + DERNIER_RENDU);
					}else {
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip +  DERNIER_RENDU);
					}
					if(!(""+SSID).equalsIgnoreCase("null") && myProgress != null && myProgress.isShowing()){
						try{
							myProgress.hide();
							myProgress.dismiss() ;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				
				AlertDialog.Builder adb = new AlertDialog.Builder(EcranPrincipale.this) ;
				adb.setTitle("Info 352") ;
				// A null or empty exception message falls back to the not-connected text.
				if(e.getMessage() != null && e.getMessage().length() != 0){
					adb.setMessage(e.getMessage()) ;
				} else {
					adb.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil) ;
				}
				adb.setPositiveButton(R.string.Fermer, cancelShowingCL) ;
				if(!isAnyDialogShowing) { isAnyDialogShowing = true;Const.initPools(); adb.show() ;}
				
			}

		}
	}
 
	/**
	 * type selects the action on finish: "verrouiller" or "niveau". Any other value does nothing.
	 */
	public class MyCount extends CountDownTimer {
		public String type  ;
		public MyCount(long millisInFuture, long countDownInterval, String type) {
			super(millisInFuture, countDownInterval);
			this.type = type ;
		}
		
		
		@Override
		public void onFinish() {
			try {
				if(counter != null && type.equals("verrouiller")){
					counter.cancel();
				}
				if(counterNiveau != null && type.equals("niveau")){
					counterNiveau.cancel();
				}
				
				if(type.equals("verrouiller")){
					arreterWifiLock() ;
					// Locking stops the Wi-Fi lock, opens EcranVerrouille and closes this screen.
					startActivity(new Intent(EcranPrincipale.this, EcranVerrouille.class));
					finish() ;	
				}else if(type.equals("niveau")){
					//scan
				    WifiManager wifi=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				    wifi.startScan(); //lancer le scan
				    // Restarting after each scan keeps level scans repeating until counterNiveau
				    // is cancelled.
				    counterNiveau.start() ;
				}
				
			} catch (Exception e) {
				AlertDialog.Builder adb = new AlertDialog.Builder(EcranPrincipale.this) ;
				adb.setTitle("Erreur 39: onFinish() classe myCount") ;
				adb.setMessage(e.getMessage()) ;
				adb.setPositiveButton(R.string.Fermer, cancelShowingCL) ;
				if(!isAnyDialogShowing) {isAnyDialogShowing = true;Const.initPools(); adb.show() ;}
				
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
}
