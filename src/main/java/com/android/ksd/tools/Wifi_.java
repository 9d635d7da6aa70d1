/*
 * Wraps a WifiManager to add and enable Wi-Fi networks and to show scan results in a chooser
 * dialog. get_receiver creates and keeps a Receiver. Whoever registers it must set its list and
 * dialogView before scan results arrive, because onReceive fills that list with a WifiAdapter of
 * ScanResults and shows dialogView in an AlertDialog. add_network builds a WifiConfiguration with
 * get_network, adds it and enables the returned id, reporting the outcome in toasts.
 * connet_network enables a network that is already known by id, and both methods turn Wi-Fi on
 * first if it is off.
 */
package com.android.ksd.tools;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class Wifi_ 
{
	WifiManager wifi;
	Context context;
	
	
	public Wifi_(WifiManager wifi,Context context) 
	{
		this.wifi=wifi;
		this.context=context;
	}
	
	public void add_listView(ListView list,View dialogView)
	{
		
	}
	public void scan_wifi()
	{
		
	}
	
	/**
	 * Each call makes a new Receiver and replaces the stored one; a receiver registered earlier
	 * keeps its own list and view.
	 */
	public Receiver get_receiver()
	{
		receiver=new Receiver();
		return receiver;
	}
	
	Receiver receiver;
	
	
	public class Receiver extends BroadcastReceiver
	{
		/**
		 * Both stay null until the caller sets them, and a scan-results broadcast dereferences
		 * list.
		 */
		public ListView list=null;
		public View dialogView=null;
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Logs every received action with an empty tag.
			Log.i("", intent.getAction());
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
	             Bundle extras = intent.getExtras();
	             
			} 
			else if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				Toast.makeText(context, "dsf", Toast.LENGTH_LONG).show();
				WifiAdapter adapter=new WifiAdapter(context);
				// Returns the latest scan results from the framework; each is added to the adapter
				// in the order returned.
				List<ScanResult> wifis=wifi.getScanResults();
		        for(int i=0;i<wifis.size();i++)
				{
		        	adapter.add(wifis.get(i));
				}
		        list.setAdapter(adapter);
		    	AlertDialog.Builder ad=new AlertDialog.Builder(context);
		      	ad.setTitle("Choisir le réseau");
		      	ad.setView(dialogView);
		        ad.setPositiveButton("Fermer", null);
		        ad.show();
	        }
		     
		}	
	}	
	
		/**
		 * enableNetwork with true also disables the other configured networks; id must be a
		 * network id known to WifiManager.
		 */
		public void connet_network(int id)
		{
			if(!wifi.isWifiEnabled())
				wifi.setWifiEnabled(true);
			wifi.enableNetwork(id, true);
		}
		public void add_network(String network_id,String SSID, String type_cle, String password )
		{
			// setWifiEnabled returns before the radio is up, so the calls below may run while
			// Wi-Fi is still starting.
			if(!wifi.isWifiEnabled())
		    	wifi.setWifiEnabled(true);  
			try
			{
				// A null SSID, password or type makes get_network throw, and the catch below shows
				// the exception message in a toast.
				WifiConfiguration wf=get_network(SSID, password, type_cle);
				wifi.addNetwork(wf);
				int connId = wifi.addNetwork(wf);
				Toast.makeText(context, connId+"", Toast.LENGTH_LONG).show();
	               
				// addNetwork returns -1 when the framework rejects the configuration; any other
				// value is the new network id.
				if(connId != -1)
	            { 
					Toast.makeText(context, "Connexion au réseau Wifi "+SSID+" en cours", Toast.LENGTH_LONG).show();
	                wifi.enableNetwork(connId, true);
	            }
	            else
	            	Toast.makeText(context, "Erreur de connexion au réseau Wifi", Toast.LENGTH_LONG).show();
	            
			}catch(Exception e){Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();}
		}
	/**
	 * @param SSID      SSID
	 * @param password  le mote de passe
	 * @param type      cela desigbe le type de security
	 * @return retourn un objedt Wfconfgiruarion Pour  demmarré la connexion
	 */
	public WifiConfiguration get_network(String SSID,String password,String type)
	{
		// SSID is wrapped in double quotes, the form WifiConfiguration uses for plain-text names:
		// MyNet becomes "MyNet" with the quotes included. The type string picks one of four setups
		// by exact match; any other value returns a configuration with only SSID, status and
		// priority set.
		WifiConfiguration wfc=new WifiConfiguration();
		wfc.SSID = "\"".concat(SSID).concat("\"");
        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 40;
		// Open network: no key management and no authentication algorithms.
		if (type.equals("NONE"))   
	        {
	        	wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	            wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	            wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	            wfc.allowedAuthAlgorithms.clear();
	            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		    }else if(type.equals("WEP"))
		        {
		            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		            wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		            wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		            wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		            wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		            wfc.wepKeys[0] = "\"".concat(password).concat("\"");
		            wfc.wepTxKeyIndex = 0;
		        }else if(type.equals("WPA-PSK"))
		        {
		        	wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		        	wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		            wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		            wfc.preSharedKey = "\"".concat(password).concat("\"");
		            
		        }else if(type.equals("WPA2-PSK"))
		        {
		        	wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		            wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		            wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		            wfc.preSharedKey = "\"".concat(password).concat("\"");
		        }
		return wfc;
	}

}
