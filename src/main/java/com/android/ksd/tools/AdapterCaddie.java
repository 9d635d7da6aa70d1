/*
 * Shows a list of Caddie entries as rows with quantity, label, price and dish group, coloured from
 * each entry's Icon text. The first test that matches decides the colour: Icon containing "Anl"
 * gives red, "Suite" light green, "Imp" dark green. Any other non-empty Icon gives yellow unless
 * Lib is "?". Every other entry gets white on black, or black on white when the style is "jour".
 * Clicking the label sends the entry and its position to every listener, the last one added first.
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

public class AdapterCaddie extends BaseAdapter
{
	private List <Caddie> ListC;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument; any value other than "jour" gives the dark style.
	 */
	private String typeStyleAffichage = "nuit";
	private Context mContext;
	private ArrayList<CaddieAdapterListener> mListListener = new ArrayList<CaddieAdapterListener>();


	public AdapterCaddie(final Context context, List <Caddie> ListC, String typeStyleAffichage )
	{
		this.typeStyleAffichage = typeStyleAffichage;
		mContext = context;
		this.ListC=  ListC;
		mInflater= LayoutInflater.from(mContext);
	}
	/**
	 * Swaps the context and backing list but keeps the style and listeners. It does not notify the
	 * list view itself.
	 */
	public void SetAdapter(final Context context, List <Caddie> listForCaddie)
	{
		mContext = context;
		this.ListC = listForCaddie;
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
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LinearLayout layoutItem=null;

		if(convertView==null) 
		{
			layoutItem=(LinearLayout)mInflater.inflate(R.layout.caddie, parent, false);
		} 
		else 
		{
			layoutItem=(LinearLayout)convertView;
		}

		final TextView tv_Qte = (TextView)layoutItem.findViewById(R.id.TV_Qte);
		final TextView tv_Lib = (TextView)layoutItem.findViewById(R.id.TV_Lib);
		final TextView tv_Price = (TextView)layoutItem.findViewById(R.id.TV_Price);
		final TextView tv_GroupPlat = (TextView)layoutItem.findViewById(R.id.TV_GroupPlat);

		// Qte is concatenated into text; Lib, Price and Plat are set as they are.
		tv_Qte.setText(""+ListC.get(position).Qte);            
		tv_Lib.setText(ListC.get(position).Lib);
		tv_Price.setText(ListC.get(position).Price);
		tv_GroupPlat.setText(ListC.get(position).Plat);
		
		// The order of the tests matters: an Icon containing both "Anl" and "Imp" turns red. Icon
		// and Lib must be non-null. Every branch sets all five colours, so a recycled row never
		// keeps the colours of the entry it showed before.
		if (ListC.get(position).Icon.contains("Anl")) 
		{
			layoutItem.setBackgroundColor(Color.rgb(255,0,0));
			tv_Qte.setTextColor(Color.BLACK);
            tv_Lib.setTextColor(Color.BLACK);
			tv_Price.setTextColor(Color.BLACK);
			tv_GroupPlat.setTextColor(Color.BLACK);
		}		
		else if (ListC.get(position).Icon.contains("Suite")) 
		{
			layoutItem.setBackgroundColor(Color.rgb(173,255,47));
			tv_Qte.setTextColor(Color.BLACK);
            tv_Lib.setTextColor(Color.BLACK);
			tv_Price.setTextColor(Color.BLACK);
			tv_GroupPlat.setTextColor(Color.BLACK);
		}
		else if (ListC.get(position).Icon.contains("Imp")) 
		{
			layoutItem.setBackgroundColor(Color.rgb(34,139,34));
			tv_Qte.setTextColor(Color.BLACK);
            tv_Lib.setTextColor(Color.BLACK);
			tv_Price.setTextColor(Color.BLACK);
			tv_GroupPlat.setTextColor(Color.BLACK);
		}
		else if ((!ListC.get(position).Icon.equals("")) && (!ListC.get(position).Lib.equals("?")))
		{
			layoutItem.setBackgroundColor(Color.YELLOW);
			tv_Qte.setTextColor(Color.BLACK);
            tv_Lib.setTextColor(Color.BLACK);
			tv_Price.setTextColor(Color.BLACK);
			tv_GroupPlat.setTextColor(Color.BLACK);
		}
		else
		{
			if (typeStyleAffichage.equals("jour"))
			{
				layoutItem.setBackgroundColor(Color.WHITE);
				tv_Qte.setTextColor(Color.BLACK);
				tv_Lib.setTextColor(Color.BLACK);
				tv_Price.setTextColor(Color.BLACK);
				tv_GroupPlat.setTextColor(Color.BLACK);
			}
			else
			{
				layoutItem.setBackgroundColor(Color.BLACK);
				tv_Qte.setTextColor(Color.WHITE);
				tv_Lib.setTextColor(Color.WHITE);
				tv_Price.setTextColor(Color.WHITE);
				tv_GroupPlat.setTextColor(Color.WHITE);	
			}
		}

		// The position is kept in the tag and read back on click to fetch the entry from ListC.
		tv_Lib.setTag(new Integer(position));
		tv_Lib.setOnClickListener(new View.OnClickListener() 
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
