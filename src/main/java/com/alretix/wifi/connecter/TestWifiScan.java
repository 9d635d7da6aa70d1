/*
 * Shows the device's Wi-Fi on/off state, the current connection details and a live list of
 * detected networks, and lets the user switch Wi-Fi with a checkbox or tap a network to open a
 * connect/edit screen. onCreate binds the views and draws the initial state. onResume registers
 * mReceiver and starts a scan. Each scan-results broadcast stores the list in mScanResults,
 * refreshes the adapter and requests another scan, so scanning repeats until onPause unregisters
 * the receiver. The adapter and the click listener both read mScanResults by row position, so a
 * row index always refers to the same entry in both.
 */
package com.alretix.wifi.connecter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.tools.WifiAdapter;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.List;

/**
 * TestWifiScan est une activité qui permet de lister les réseaux WIFI détectés par l'appareil,
 * elle permet aussi de sélectionner un réseau et de s'y connecter.
 *
 */
public class TestWifiScan extends Activity implements CompoundButton.OnCheckedChangeListener
{

	/**
	 * Assigned in onCreate; the receiver, onResume and onCheckedChanged all use it, so none of
	 * them can run before onCreate.
	 */
	private WifiManager mWifiManager;//permet de scanner et authentifier les points d'accés au réseau
	/**
	 * Stays null until the first scan-results broadcast arrives. getCount returns 0 until then,
	 * and getView and the click listener index into it by position, so it must only be replaced
	 * together with a call to notifyDataSetChanged.
	 */
	private List<ScanResult> mScanResults;//va mémoriser les réseaux détectés
	
	/**
	 * Assigned in onCreate; onCheckedChanged compares the event source against it by reference, so
	 * events from any other button are ignored.
	 */
	public CheckBox checkbox;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//on charge la vue
		setContentView(R.layout.testwifiscan);
		
		ListView listView = (ListView) findViewById(R.id.LVReseauDetectes);
		mWifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		
		//configuration de l'adapter de la ListeView
		listView.setAdapter(mListAdapter);
		// A click is resolved against mScanResults by position, so the listener must index the
		// same list the adapter draws from.
		listView.setOnItemClickListener(mItemOnClick);
		
		checkbox = (CheckBox) findViewById(R.id.CBtestwifiscanwifi);
		checkbox.setOnCheckedChangeListener(this);
		
		// Draws the initial Wi-Fi state before any broadcast arrives; the detailed connection
		// fields are filled only later, when actualiser runs from the receiver.
		affichageInterface();
	}
	
	public void affichageInterface()
	{
		try 
	    {
			// Each case sets the state label and the checkbox. Every state except ENABLED also
			// blanks the connection fields; ENABLED leaves them as actualiser last wrote them.
			switch (mWifiManager.getWifiState())
			{
				case WifiManager.WIFI_STATE_DISABLING:
					((TextView)this.findViewById(R.id.TVtestwifiscanEtatWifi)).setText(R.string.desactivation_en_cours);
					((CheckBox)this.findViewById(R.id.CBtestwifiscanwifi)).setChecked(false);
					((TextView)this.findViewById(R.id.TVtestwifiscanSSID)).setText("Point d'accès Aucun");
					((TextView)this.findViewById(R.id.TVtestwifiscanAdressIP)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanLinkSpeed)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSecurity)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSignalStrength)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanStatus)).setText("Déconnecté");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					((TextView)this.findViewById(R.id.TVtestwifiscanEtatWifi)).setText(R.string.desactiver_wifi);
					((CheckBox)this.findViewById(R.id.CBtestwifiscanwifi)).setChecked(false);
					((TextView)this.findViewById(R.id.TVtestwifiscanSSID)).setText("Point d'accès Aucun");
					((TextView)this.findViewById(R.id.TVtestwifiscanAdressIP)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanLinkSpeed)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSecurity)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSignalStrength)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanStatus)).setText("Déconnecté");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					((TextView)this.findViewById(R.id.TVtestwifiscanEtatWifi)).setText(R.string.activer_wifi);
					((CheckBox)this.findViewById(R.id.CBtestwifiscanwifi)).setChecked(true);
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					((TextView)this.findViewById(R.id.TVtestwifiscanEtatWifi)).setText(R.string.activation_en_cours);
					((CheckBox)this.findViewById(R.id.CBtestwifiscanwifi)).setChecked(true);
					((TextView)this.findViewById(R.id.TVtestwifiscanSSID)).setText("Point d'accès Aucun");
					((TextView)this.findViewById(R.id.TVtestwifiscanAdressIP)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanLinkSpeed)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSecurity)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSignalStrength)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanStatus)).setText("Déconnecté");
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					((TextView)this.findViewById(R.id.TVtestwifiscanEtatWifi)).setText(R.string.Unknown);
					((CheckBox)this.findViewById(R.id.CBtestwifiscanwifi)).setChecked(false);
					((TextView)this.findViewById(R.id.TVtestwifiscanSSID)).setText("Point d'accès Aucun");
					((TextView)this.findViewById(R.id.TVtestwifiscanAdressIP)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanLinkSpeed)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSecurity)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanSignalStrength)).setText("");
					((TextView)this.findViewById(R.id.TVtestwifiscanStatus)).setText("Déconnecté");
					break;
			}
	    }
	    catch (Exception e)
	    {
	    	// Any failure is logged here, and the updates that remain in that call are skipped.
	    	Log.d("Erreur KSD", e.getMessage());
	    }

	}
	
	/*
	 * Receiver.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every registered action ends in affichageInterface below; WIFI_STATE_CHANGED_ACTION
			// has no branch of its own and only gets that final refresh.
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				//on actualise le fenetre
				actualiser();
				
				mScanResults = mWifiManager.getScanResults();
				mListAdapter.notifyDataSetChanged();
				// Requesting a new scan here produces the next SCAN_RESULTS_AVAILABLE_ACTION,
				// which keeps the list updating for as long as the receiver stays registered.
				mWifiManager.startScan();
				
			}
			else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				//on actualise le fenetre
				actualiser();
				
				// Passes the network change on to any component listening for this app-specific
				// action.
				sendBroadcast(new Intent("com.alretix.android.wificonnecter.ON_NETWORK_STATE_CHANGED"));
			}
			
			//on actualise le fenetre
			affichageInterface();
		}
	};
	
	/*
	 *adapter
	 */
	private BaseAdapter mListAdapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each row is built from the ScanResult at the same position, and convertView is
			// passed along so a recycled row can be reused.
			return WifiAdapter.dessiner(getApplicationContext(), convertView, mScanResults.get(position));
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns null; the click listener reads mScanResults directly instead of calling
			// this.
			return null;
		}
		
		@Override
		public int getCount()
		{
			// mScanResults is null before the first scan-results broadcast, so the list shows no
			// rows until then.
			if (mScanResults == null)
			{
				return 0;
			}
			return mScanResults.size();
		}
	};
	
	private AdapterView.OnItemClickListener mItemOnClick = new AdapterView.OnItemClickListener()
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ScanResult result = mScanResults.get(position);//récupère le résultat sur lequel on a cliqué
			
			//Intent permet d'appeler la fenetre de config de l'access point pour notre appli.
			Intent intent = new Intent("com.alretix.wifi.connecter.action.CONNECT_OR_EDIT");
			// The ScanResult travels as a Parcelable extra. The screen that opens is whichever
			// activity handles the custom action above.
			intent.putExtra("com.alretix.wifi.connecter.extra.HOTSPOT", result);
			//puis on l'appelle....
			startActivity(intent);
		}
	};
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//on assigne un filtre sur les resultats
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		// Registration here and unregistration in onPause form a pair, so broadcasts reach this
		// activity only while it is resumed.
		registerReceiver(mReceiver,filter);
		// Starts the scan cycle that onReceive then keeps going.
		mWifiManager.startScan();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(mReceiver);
		
		// Tells listeners of this custom action that the screen has left the foreground.
		sendBroadcast(new Intent("com.alretix.android.wificonnecter.ON_PAUSE"));
	}
	
	/**
	 * Retourne l'adresse IP utilisée sur le matériel
	 * 
	 * @return String représentation de l'adresse
	 */
	protected String getAdresse_IP()
	{
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();

		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) 
		{
			ip = Integer.reverseBytes(ip);
		}

		byte[] ip_byte = BigInteger.valueOf(ip).toByteArray();

		try
		{
			return InetAddress.getByAddress(ip_byte).getHostAddress();
		}
		catch (UnknownHostException ex)
		{
			ex.printStackTrace();
			Log.e("TESTWIFISCAN", "Unable to get host address.");
		}

		// Returned when the byte array is not accepted as an address.
		return "0.0.0.0";
	}
	
	/**
	 * Retourne l'IP utilisée sur le matériel
	 * 
	 * @return String représentant l'adresse
	 */
	public String getAdresse_IP_OLD()
	{
		try 
		{
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
		    {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
		        {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		
		    		
		            if (!inetAddress.isLoopbackAddress())
		            {
		                return inetAddress.getHostAddress().toString();
		            }
		            else
		            {
		            	return "0.0.0.0";
		            }
		        }
		    }
		} 
		catch (SocketException ex)
		{
			Log.d("Erreur KSD récupération IP", ex.getMessage());
		}
		
		// Reached when no interface reports any address, or when the enumeration throws.
		return "0.0.0.0";
	}
	
	/**
	 * Actualise la vue afin d'afficher les information de connexion wifi
	 * 
	 */
	public void actualiser()
	{
		try 
	    {
	        // Reads a fresh WifiInfo on each call; the receiver calls this for scan results and
	        // for network-state changes.
	        WifiManager wi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wi.getConnectionInfo();
	
	        TextView tvSSID = (TextView)this.findViewById(R.id.TVtestwifiscanSSID);
	        TextView tvAdressIP = (TextView)this.findViewById(R.id.TVtestwifiscanAdressIP);
	        TextView tvSpeed = (TextView)this.findViewById(R.id.TVtestwifiscanLinkSpeed);
	        TextView tvSecurity = (TextView)this.findViewById(R.id.TVtestwifiscanSecurity);
	        TextView tvRssi = (TextView)this.findViewById(R.id.TVtestwifiscanSignalStrength);
	        TextView tvstatu = (TextView)this.findViewById(R.id.TVtestwifiscanStatus);
	      
	        // An SSID other than null or the "<unknown ssid>" of a radio that is not associated is
	        // treated as connected; otherwise ConnectivityManager tells connecting from disconnected.
	        if(info.getSSID() != null && !info.getSSID().equals("<unknown ssid>"))
	        {
	        	tvSSID.setText("Point d'accès " + info.getSSID());
	        	tvAdressIP.setText(getAdresse_IP());
	        	tvSpeed.setText(info.getLinkSpeed() + " Mbps");
	        	
	        	// The security text comes from matching the connected SSID against the latest scan
	        	// list, with the brackets removed, so "[WPA2-PSK-CCMP][ESS]" becomes
	        	// "WPA2-PSK-CCMPESS". If no entry matches, the field keeps its previous text.
	        	List<ScanResult> listeScanResult = wi.getScanResults();
	        	for(ScanResult scanResult : listeScanResult)
	        	{
	        		if(scanResult.SSID.equals(info.getSSID()))
	        		{
	        			tvSecurity.setText(scanResult.capabilities.replace("[", "").replace("]", ""));
	        			break;
	        		}
	        	}
	        	
	        	tvRssi.setText(info.getRssi() + " db");
	        	tvstatu.setText("Connecté");
	        }
	        else
	        {
	        	ConnectivityManager connecManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
	        	// Both branches blank the same fields and differ only in the status label.
	        	if(connecManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())
	        	{
	        		tvstatu.setText("Connexion en cours...");
	        		
	        		tvSSID.setText("Point d'accès Aucun");
	        		tvSpeed.setText("");
	        		tvRssi.setText("");
	        		tvAdressIP.setText("");
	        		tvSecurity.setText("");
	        	}
	        	else
	        	{
	        		tvstatu.setText("Déconnecté");
	        		
	        		tvSSID.setText("Point d'accès Aucun");
	        		tvSpeed.setText("");
	        		tvRssi.setText("");
	        		tvAdressIP.setText("");
	        		tvSecurity.setText("");
	        	}
	        }
	    }
	    catch(Exception e)
	    {
	        // Fields already set earlier in this call keep their new values; the rest stay
	        // unchanged.
	        Log.d("msg", e.getMessage() + e.getCause());
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Switches Wi-Fi to match the box and redraws at once. The redraw shows whatever
		// getWifiState reports at that moment, which may still be a transitional state; later
		// changes appear when WIFI_STATE_CHANGED_ACTION arrives while the activity is resumed.
		if(checkbox == buttonView && isChecked)
		{
			mWifiManager.setWifiEnabled(true);
			affichageInterface();
		}
		else if(checkbox == buttonView && !isChecked)
		{
			mWifiManager.setWifiEnabled(false);
			affichageInterface();
		}
	}

}
