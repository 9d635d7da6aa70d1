/*
 * Runs a Wi‑Fi roaming loop: a repeating one-second countdown keeps triggering scans, and each
 * scan-result broadcast is checked against a stored list of networks so the device can move to a
 * clearly stronger one. onStart registers one receiver for connectivity and scan-result
 * broadcasts, reads an address from an XML config, and starts a thread that posts creation of the
 * counter to the handler of the calling thread. When connected with a weak signal, the receiver
 * ranks the scan by level and enables the first listed, configured network that is more than 10 dB
 * stronger; encours and ssidBascule carry that switch state between broadcasts. After each check
 * it rebuilds a sorted scan list for an adapter and sends a broadcast. onDestroy unregisters the
 * receiver and cancels the level counter and the timer.
 */
package com.android.ksd.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.ksd.tools.WifiAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class Service_roaming extends Service implements ServiceConnection {
	
	private String TAG = "Service_roaming";
	
	public static int SERVERPORT=9100;
	public static String SERVERIP="10.0.2.2";
	public Socket socketService;
	public ServerSocket socketEcoute;
	public Socket client;
	
	public Socket service1;
	
	public OutputStream sortieSocket;
	public InputStream entreeSocket;
	
	public static List<String> listPing = new ArrayList<String>();
	
	private ServerSocket serverSocket;
	
	public Thread thread = null;
	 
	/////////////////////////////// variable roaming///////
	public  WifiManager wifimanager;
	public LinearLayout llRetour;
	public ListView listebuilder;
	/**
	 * Used as the action of the broadcast sent after each scan-list refresh in
	 * afficherWifiDisponible.
	 */
	public static String resultatWifi = "resultat";
	
	static long i=0;
	/**
	 * Last scan read by afficherWifiDisponible, reordered strongest first; static, so shared by
	 * every instance.
	 */
	public static List<ScanResult> results = new ArrayList<ScanResult>();	
	private final int PERIOD = 1000;//période du timer en ms
	public Context context = null;
		
	/**
	 * The repeating "niveau" counter created from onStart; its onFinish drives the scans.
	 */
	public MyCount counterNiveau = null;
	public MyCount counterScan;
	public int compteur = 0;
	public String adresseIP = "0.0.0.0";
	/**
	 * Written by getAdresse_IP and getAdresse_IP_OLD; null after getAdresse_IP cannot build an
	 * address.
	 */
	public String adresse_ip = "0.0.0.0";
	/**
	 * True from an enableNetwork switch until a scan result arrives while Wi‑Fi is not connected;
	 * while true the receiver neither roams nor refreshes the list.
	 */
	public boolean encours = false;
	/**
	 * Quoted SSID of the network last enabled by the receiver, or empty when none was enabled or
	 * the device has since moved to another network.
	 */
	public String ssidBascule = "";
	
	//////////////////////////////////////////////////////
	private Receiver receiver;
	
	/**
	 * Created on the service's main thread, so runnables posted from the timer thread run there.
	 */
	private Handler handler = new Handler();
	private Timer timer = new Timer();
	private final IBinder binder = new MyBinder();
	
	public IBinder onBind(Intent arg0) {
	Toast.makeText(this, "Service_roamingHere is Onbind ...", Toast.LENGTH_LONG).show();
	Log.v(TAG, "Service_roamingHere is Onbind ..." );
	return binder;
	}
	public void onCreate() {
	super.onCreate();
	Toast.makeText(this, "Service_roamingService created ...", Toast.LENGTH_LONG).show();
	Log.v(TAG, "Service_roamingService created ..." );
	}
	public void onDestroy() {
	super.onDestroy();
	if (receiver != null) {
		unregisterReceiver(receiver);
	}
	// The self-restarting counter and the toast timer end with the service.
	close();
	timer.cancel();
	Toast.makeText(this, "Service_roamingService destroyed ...", Toast.LENGTH_LONG).show();
	Log.v(TAG, "Service_roamingService destroyed ..." );
	}
	
	/**
	 * Cancels only the level counter; the scan counter and timer keep running until onDestroy.
	 */
	public void close(){
		if (counterNiveau!=null){
			counterNiveau.cancel();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
	Toast.makeText(this, "  Service_roaming  Here is onStart ...", Toast.LENGTH_LONG).show();
	Log.v(TAG, " Service_roaming Here is onStart ..." );
	// Le roaming du service: bascule vers un réseau connu plus fort à chaque scan; un seul
	// récepteur pour tous les démarrages du service.
	if (receiver == null) {
		receiver = new Receiver();
		IntentFilter filtre = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filtre.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(receiver, filtre);
	}
	        
	          // le thread poste le démarrage du compteur sur le handler
	          Handler uiThreadCallback = new Handler();
	          // Runs on the thread that owns uiThreadCallback, the one calling onStart, so the
	          // CountDownTimer is built where a looper exists. A failure to build or start it is
	          // swallowed and no counter runs.
	          final Runnable runOnUiThread = new Runnable() {
	          public void run() {
	        	  try{
	        		  counterNiveau = new MyCount(1000, 1000, "niveau");
	 				  counterNiveau.start();
	        	  }catch(Exception e){};
	          }
	      };
			// A fresh thread on each onStart, started by Menu_Roaming; it only posts the runnable.
			thread = new Thread() {
	          public void run() {
	              
	              uiThreadCallback.post(runOnUiThread);
	          }
	      };
	      
	      try{
	      // This is the WifiManager the receiver uses to list and enable configured networks when
	      // switching.
	      wifimanager=(WifiManager)this.getSystemService(Service_roaming.this.WIFI_SERVICE);	  
	      // A missing or unreadable config leaves the address as it is; roaming starts anyway.
	      List<String> ipPort = getIPAdress();
	      if (!ipPort.isEmpty()) adresseIP = ipPort.get(0);
	      Menu_Roaming();
	      }catch(Exception e){};
	}
	
	//////// Fonction Roaming ///////
	public void add_List_View(Context c){
		 Button p = new Button(c);
		 p.setText("fffffffffffffffffff");
	}
	
	public void add_Context(Context c){
		this.context = c;
	}	
	public class ServerThread implements Runnable {
		
	public void run() {
		Toast.makeText(Service_roaming.this, "Service_roaming  Service created ...", Toast.LENGTH_LONG).show();
		Log.v(TAG, TAG + "  Service_roaming  Service created ..." );
	
	}
	}
	/**
	 * Returned by onBind; getService hands a client in the same process this service instance.
	 */
	public class MyBinder extends Binder {
		Service_roaming getService() {
			return Service_roaming.this;
		}
	}
	
	public void onServiceConnected(ComponentName name, IBinder boundService) {
		// A binder from any other service fails this cast with a ClassCastException.
		MyBinder binder = (MyBinder) boundService;
		Service_roaming serviceBinder = binder.getService();
	}
	public void onServiceDisconnected(ComponentName name) {

	}
	
	
	/**
	 * Each call schedules another repeating task on the same Timer; once onDestroy has cancelled
	 * it, scheduling throws IllegalStateException.
	 */
	public void setMainActivity() {
		startService();
	}
	
	private void startService() {
			// Starts at once and repeats every PERIOD ms until the timer is cancelled. The toast is
			// posted to the service's main-thread handler, as the timer thread has no looper.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(Service_roaming.this, "Service_roamingService timer ...", Toast.LENGTH_LONG).show();
						}
					});
					Log.v(TAG, "Service_roamingService timer ..." );	
				}
			}, 0, PERIOD);
	}
	
	
	/**
	 * Returns [ip, port] read from the children of /config. Every failure is swallowed, so the
	 * list may be empty, or hold only the ip when port is missing, since the ip is added before
	 * the port value is read.
	 */
	public List<String> getIPAdress(){
		List<String> liste_return = new ArrayList<String>();
		try{
		Element racine = GetRacineDocument(new File("/data/data/com.android.ksd/KSD_CONFIG.xml"));	
		XPath xpa = null;
		List<?> liste = null;

		try {
				xpa = XPath.newInstance("/config");
				
			} catch (JDOMException e) {
				
			}
		
		
		try {
			liste = xpa.selectNodes(racine);
			} catch (JDOMException e) {
			
			}
		
		 // Only the first /config element is read.
		 Element ip = (Element) liste.get(0);
	   	 ip = ip.getChild("ip");
	   	
	   	 Element port = (Element) liste.get(0);
	   	 port = port.getChild("port");
	   	 
	   	 liste_return.add(0, ip.getValue());
	   	 liste_return.add(1, port.getValue());
		}catch(Exception e){};
	   	 return liste_return;
	}
	
	
	/**
	 * Gives the root element, or null when the file cannot be built: parse and read errors are
	 * printed, document stays null, and the exception from getRootElement is caught.
	 */
	public Element GetRacineDocument(File f){
		Element racine=null;
		try{
		SAXBuilder sxb = new SAXBuilder();
		
		 Document document = null;
		try {
			document = sxb.build(f);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	   
		 racine = document.getRootElement();
   	 
		 return racine;
		}catch(Exception e){};
		 return racine;
	}
	
	
	public void Menu_Roaming(){
		try{
		thread.start();
		}catch(Exception e){};
	}
	
	/**
	 * True only when the Wi‑Fi NetworkInfo reports connected; a missing info or any other
	 * exception gives false.
	 */
	public boolean checkStatus() {
		boolean isConnected = false;
		
		try{
		    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		    final android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    
	           if (wifi.isConnected()) {
	                isConnected=true;
	                return isConnected;
	            }
	            else 
	               return isConnected;
		}catch(Exception e){
			return isConnected;
		}
		
	    
		}
	
	
	/**
	 * Walks every interface and address; each non-loopback address overwrites adresse_ip, so the
	 * last one enumerated wins, IPv4 or IPv6.
	 */
	public void getAdresse_IP_OLD() {
		try{
	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
	        NetworkInterface intf = en.nextElement();
	        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	            InetAddress inetAddress = enumIpAddr.nextElement();
	            if (!inetAddress.isLoopbackAddress()){ 
	            	adresse_ip = inetAddress.getHostAddress().toString();
	            }
	        }
	    }
		}catch(SocketException ex){};
	}
	
	
	protected void getAdresse_IP(){
	  
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
	    // getIpAddress packs the address with its first octet in the lowest byte.
	    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

	    // Convert little-endian to big-endian if needed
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
	 * Starts a new scan but reads the results already held, sorts them, feeds them to a
	 * WifiAdapter and broadcasts resultatWifi. The scan it starts answers through the receiver,
	 * which calls this again while connected and no switch is pending, so the two keep each other
	 * going.
	 */
	public void afficherWifiDisponible(){
		Toast.makeText(this, TAG + "  scan", Toast.LENGTH_SHORT).show();
		Log.v(TAG, TAG + " scan" );	
		
		try{
		WifiAdapter adapter = new WifiAdapter(Service_roaming.this);
		
		WifiManager wi=(WifiManager)this.getSystemService(Service_roaming.this.WIFI_SERVICE);
  		// The adapter gets the active SSID as getSSID returns it, before any entry is added.
  		adapter.setSSIDActive(wi.getConnectionInfo().getSSID());

		
		wi.startScan();
		results = wi.getScanResults();

		// Swap sort, strongest first: levels -70, -50, -60 become -50, -70, -60 after j=0, then
		// -50, -60, -70 after j=1.
		for(int j=0;j<results.size();j++){
			for(int i=j+1;i<results.size();i++){
				if(results.get(i).level > results.get(j).level){
					ScanResult scanTmp = results.get(i);
					results.set(i, results.get(j)) ;
					results.set(j,scanTmp) ;
					}
				}
			}	
		
		Toast.makeText(Service_roaming.this, "Service_roaming  results" + results.toString() , Toast.LENGTH_LONG).show();
		Log.v(TAG, TAG + "  Service_roaming  results" );
		
		for (int i = 0; i < results.size(); i++) {
			adapter.add(results.get(i));
		}
		
		Intent resultat = new Intent(this.resultatWifi);
		sendBroadcast(resultat); 
		//send broadcast
		}catch(Exception e){};
	}

	/**
	 * Connectivity changes only read the extras; scan results run the roaming decision.
	 */
	public class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Bundle bundle = null;
				try{
				bundle = intent.getExtras();
				}catch(Exception e){};
			}
			else
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {				

				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    
			    // Roaming waits while a switch is pending; the else branch clears encours once a
			    // scan arrives with Wi‑Fi down.
			    if (wifi.isConnected() && !encours) {
					///// On cherche un SSID plus puissant dans la liste de SSID à attacker
					WifiInfo currentConnection = null;
					WifiManager wi = null;
					List<List<String>> liste = null;
					DataBaseConfig myDataConf = null;
					try{
					 wi=(WifiManager)getSystemService(Service_roaming.this.WIFI_SERVICE);
					 currentConnection = wi.getConnectionInfo();
					 // Entries of getListeWifi are compared by their index 1, taken as the SSID.
					 myDataConf = new DataBaseConfig(context);
					 liste = myDataConf.getListeWifi();
					}catch(Exception e){}; 
					// The last switch is over once the device is on another network: that
					// network may be chosen again.
					if (!ssidBascule.replace("\"", "").equals(currentConnection.getSSID().replace("\"", ""))) ssidBascule = "";
					// Only a signal weaker than -60 dBm looks for another network.
					if(currentConnection.getRssi()<-60){
						////////
						List<ScanResult> results=null;
						List<ScanResult> resultsTempo=null;
						try{
						results=wi.getScanResults();
						resultsTempo = new ArrayList<ScanResult>();
						}catch(Exception e){};
						
						  // For each entry, the strongest network not yet listed is appended, so
						  // resultsTempo holds the whole scan, strongest first.
						  for (ScanResult scanResult : results) {
								// Determine the strongest SSID
								ScanResult strongestNetwork = null;
								for (ScanResult n : results) {

									if (!resultsTempo.contains(n) && (strongestNetwork == null || n.level > strongestNetwork.level)) {
										strongestNetwork = n;
									}
								}
								try{
								resultsTempo.add(strongestNetwork);
								}catch(Exception e){};
							}
						  results = resultsTempo;
						
						
						boolean test=false;
						for(ScanResult scan: results){
							try{
							// A candidate must be more than 10 dB stronger: with the current
							// network at -72, one at -61 qualifies and one at -62 does not.
							if(scan.level>currentConnection.getRssi()+10){
								if (!scan.SSID.equals(currentConnection.getSSID())) {
								// A stronger network counts only if the stored list names it; its
								// configured entry, matched by quoted SSID, is then enabled.
								for(List<String> li: liste){
									if (scan.SSID.equals(li.get(1))){
										try{
											List<WifiConfiguration> listeChemin = wifimanager.getConfiguredNetworks();
											
											for(WifiConfiguration w : listeChemin){
												
												if (w.SSID.equals("\""+li.get(1)+"\"")){
													// ssidBascule keeps the quoted SSID last switched
													// to, so the same network is not enabled again on
													// every scan while the device is on it.
													if (!ssidBascule.equals(w.SSID)){
														try{
														int idnetwork = w.networkId;
														// Passing true disables the other configured
														// networks so the device associates with this one.
														wifimanager.enableNetwork(idnetwork, true);
														encours=true;
														ssidBascule=w.SSID;
														}catch(Exception e){continue;};
														break;
													}
													
												} 
											}
											
											// The search ends at the first stronger scan whose
											// SSID is listed, whether or not a configuration was
											// found and enabled.
											test=true;
											break;
										}catch (Exception ex){
										}		
									}
								}//for liste
								}
								if (test) break; //on sort de la boucle for si on a trouvé un scanSSID dans la liste.
							}	
							}catch(Exception e){};
						}	//	fin for resultats
					}// fin de condition si rssi < -60
					////////
					
			    	try{
			    	// Close and refresh share one try, so a null myDataConf skips the refresh as
			    	// well.
			    	myDataConf.close();
			    	afficherWifiDisponible();
			    	}catch(Exception e){};
			    }else{
			    	encours = false;
			    	Toast.makeText(Service_roaming.this, "Service_roaming  " + encours, Toast.LENGTH_SHORT).show();
					Log.v(TAG, TAG + " Service_roaming  " + encours );
			    }
					
			} 
		}//receiver  function 
 
	}
	
	/**
	 * A countdown tagged by type; onFinish restarts counterNiveau, so with 1000 ms lengths it
	 * repeats about once a second until close cancels it.
	 */
	public class MyCount extends CountDownTimer{
		public String type;
        public MyCount(long millisInFuture, long countDownInterval, String type) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        	Toast.makeText(Service_roaming.this, "Service_roaming  Timer ...", Toast.LENGTH_LONG).show();
        	Log.v(TAG, TAG + "  Service_roaming  Timer ..." );
        	
        	counterNiveau.start();
        	           
		try{
        	// A null counterScan throws here and the catch swallows it.
        	if (this.type.equals("scan")){
           	afficherWifiDisponible();
        	counterScan.start();
           	}
           else if (this.type.equals("niveau")){
        	   afficherWifiDisponible();
        	   
        	  
        	   WifiManager wi=(WifiManager)Service_roaming.this.getSystemService(Service_roaming.this.WIFI_SERVICE);
 		  // The results of this scan come back through the receiver as
 		  // SCAN_RESULTS_AVAILABLE_ACTION.
 		  wi.startScan();
 		  
 		 
         	  
        	   counterNiveau.start();
           } 
		}catch(Exception e){};
          }
    }
		
	
	

}
