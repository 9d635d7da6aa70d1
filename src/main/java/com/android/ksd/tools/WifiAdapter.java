package com.android.ksd.tools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ksd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste des réseaux WiFi détectés (layout item: SSID, sécurité, niveau, icône du signal).
 */
public class WifiAdapter extends BaseAdapter {

	private static final int[] mIcons = {
		R.drawable.ic_wifi_signal_1,
		R.drawable.ic_wifi_signal_2,
		R.drawable.ic_wifi_signal_3,
		R.drawable.ic_wifi_signal_4,
		R.drawable.ic_wifi_lock_signal_1,
		R.drawable.ic_wifi_lock_signal_2,
		R.drawable.ic_wifi_lock_signal_3,
		R.drawable.ic_wifi_lock_signal_4
	};

	private Context context;
	private List<ScanResult> liste = new ArrayList<ScanResult>();

	public WifiAdapter(Context context) {
		this.context = context;
	}

	public void add(ScanResult result) {
		liste.add(result);
	}

	/** Le réseau connecté n'est pas distingué dans la liste, comme dans celle de TestWifiScan. */
	public void setSSIDActive(String ssid) {
	}

	public int getCount() {
		return liste.size();
	}

	public Object getItem(int position) {
		return liste.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ScanResult item = liste.get(position);
		convertView = dessiner(context, convertView, item);
		return convertView;
	}

	/** Dessine un réseau détecté dans la vue item, recréée seulement s'il n'y en a pas à réutiliser. */
	public static View dessiner(Context context, View convertView, ScanResult item) {
		/*
		 * Pour améliorer les performances de l'adapteur, on réutilise
		 * l'item déjà créé (convertView) et ses vues mémorisées dans un ViewHolder ;
		 * on ne crée un nouvel item que s'il n'y en a pas à réutiliser.
		 */
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context,R.layout.item, null);
			holder.text1 = (TextView)convertView.findViewById(R.id.text1);
			holder.text2 = (TextView)convertView.findViewById(R.id.text2);
			holder.text3 = (TextView)convertView.findViewById(R.id.text3);
			holder.image1 = (ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);//on enregistre pour une potentiel utilisation ultérieur
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();//on utilise que celui enregistré.
		}
		
		holder.text1.setText(item.SSID);
		holder.text2.setText(item.capabilities);
		holder.text3.setText(String.valueOf(item.level));
		
		// calculateSignalLevel(level, 4) yields 0..3, which picks one of the first four icons;
		// adding 4 moves to the matching lock icon, so mIcons must keep the four open icons
		// before the four lock icons. If level maps to 2 on a network with non-empty
		// capabilities, j is 6 and ic_wifi_lock_signal_3 is shown.
		int j = WifiManager.calculateSignalLevel(item.level, 4);
		if (item.capabilities.length() > 0)
		{	
			j += 4;
		}
		holder.image1.setImageResource(mIcons[j]);

		return convertView;
	}

	private static class ViewHolder
	{
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView image1;
	}
}
