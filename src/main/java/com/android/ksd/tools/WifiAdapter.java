package com.android.ksd.tools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiAdapter extends BaseAdapter {

	private List<ScanResult> liste = new ArrayList<ScanResult>();

	public WifiAdapter(Context context) {
	}

	public void add(ScanResult result) {
		liste.add(result);
	}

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
		return convertView;
	}
}
