package com.android.ksd.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Hashtable;

public class PrinterTicketAdapter extends BaseAdapter {

	public PrinterTicketAdapter(Context context, Hashtable<String, String> mobilePrinterParams) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
