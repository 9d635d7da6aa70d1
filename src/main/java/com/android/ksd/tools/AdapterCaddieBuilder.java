/*
 * Shows Caddie entries as rows whose quantity, label, price and dish each sit in their own
 * LinearLayout. The colours come only from the display style: white cells with black text for
 * "jour", black cells with white text otherwise. Clicking the label's container sends the entry
 * and its position to every listener, the last one added first.
 */
package com.android.ksd.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ksd.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterCaddieBuilder extends BaseAdapter
{
	private List <Caddie> ListC;
	private LayoutInflater mInflater;
	private String typeStyleAffichage = "nuit";
	private Context mContext;
	private ArrayList<CaddieAdapterListener> mListListener = new ArrayList<CaddieAdapterListener>();


	public AdapterCaddieBuilder(final Context context, List <Caddie> ListC, String typeStyleAffichage )
	{
		this.typeStyleAffichage = typeStyleAffichage;
		mContext = context;
		this.ListC=  ListC;
		mInflater= LayoutInflater.from(mContext);
	}
	public void addListener(CaddieAdapterListener aListener) 
	{
		mListListener.add(aListener);
	}

	private void sendListener(Caddie eventItem, int position) 
	{
		for (int i=mListListener.size()-1; i>=0; i--)
			mListListener.get(i).onClickCaddie(eventItem,position);
	}
	public int getCount() 
	{
		return ListC.size();
	}
	public Object getItem(int position) 
	{
		return ListC.get(position);
	}
	public long getItemId(int position) 
	{
		return position;
	}
	/**
	 * Every value is set on each call, including an empty dish, so a recycled row shows nothing
	 * left over from the entry it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LinearLayout layoutItem=null;

		if(convertView==null) 
		{
			layoutItem=(LinearLayout)mInflater.inflate(R.layout.caddiebuilder, parent, false);
		} 
		else 
		{
			layoutItem=(LinearLayout)convertView;
		}

		final TextView tv_Qte = (TextView)layoutItem.findViewById(R.id.TV_Qte);
		final LinearLayout ll_Qte = (LinearLayout)layoutItem.findViewById(R.id.LL_Qte);
		final TextView tv_Lib = (TextView)layoutItem.findViewById(R.id.TV_Lib);
		final LinearLayout ll_Lib = (LinearLayout)layoutItem.findViewById(R.id.LL_Lib);
		final TextView tv_Price = (TextView)layoutItem.findViewById(R.id.TV_Price);
		final LinearLayout ll_Price = (LinearLayout)layoutItem.findViewById(R.id.LL_Price);
		final TextView tv_Plat = (TextView)layoutItem.findViewById(R.id.TV_Plat);
		final LinearLayout ll_Plat = (LinearLayout)layoutItem.findViewById(R.id.LL_Plat);

		tv_Qte.setText(""+ListC.get(position).Qte);            
		tv_Lib.setText(ListC.get(position).Lib);
		tv_Price.setText(ListC.get(position).Price);
		// An empty Plat clears the dish text a reused row may still show; Plat must not be null.
		if (ListC.get(position).Plat.length() > 0)
			tv_Plat.setText(ListC.get(position).Plat);
		else
			tv_Plat.setText("");

		// The style is fixed at construction, so all rows share one colour scheme whatever the
		// entry holds.
		if (typeStyleAffichage.equals("jour"))
		{
			ll_Qte.setBackgroundColor(Color.WHITE);
			tv_Qte.setTextColor(Color.BLACK);
			ll_Lib.setBackgroundColor(Color.WHITE);
			tv_Lib.setTextColor(Color.BLACK);
			ll_Price.setBackgroundColor(Color.WHITE);
			tv_Price.setTextColor(Color.BLACK);
			ll_Plat.setBackgroundColor(Color.WHITE);
			tv_Plat.setTextColor(Color.BLACK);
		}
		else
		{
			ll_Qte.setBackgroundColor(Color.BLACK);
			tv_Qte.setTextColor(Color.WHITE);
			ll_Lib.setBackgroundColor(Color.BLACK);
			tv_Lib.setTextColor(Color.WHITE);
			ll_Price.setBackgroundColor(Color.BLACK);
			tv_Price.setTextColor(Color.WHITE);
			ll_Plat.setBackgroundColor(Color.BLACK);
			tv_Plat.setTextColor(Color.WHITE);	
		}

		// The tag carries the position that the click handler uses to look the entry up again in
		// ListC.
		ll_Lib.setTag(new Integer(position));
		ll_Lib.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Integer position = (Integer)v.getTag();
				sendListener(ListC.get(position),position);
			}
		});

		return layoutItem;            
	}        
}
