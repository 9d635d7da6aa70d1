/*
 * Shows account rows from a list of string hashtables. The display mode picks a light ("jour") or
 * dark layout when a row view is first inflated. The type picks which four keys fill zones 1 to 4:
 * number, status, debit and seller for open or closed accounts, or number, client name, party size
 * and time for reservations. getView attaches no click handler; sendListener is public, so calls
 * to it come from outside this class.
 */
package com.android.ksd.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ksd.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AdapterComptesBuilder extends BaseAdapter
{
	static int idTxts = 0;
	String TAG = "AdapterComptesBuilder";
	public LinearLayout layoutItemSauv = null;
	/**
	 * Ten views are added on every getView call and the list is not cleared in this class, so it
	 * grows with each bind, including for recycled views.
	 */
	List<TextView> TV_liste = new ArrayList<TextView>();
	public List<TextView> comptesSauv = new ArrayList<TextView>();
	public List <Hashtable <String,String>> ListC;
	private String type;
	private Context mContext;
	private LayoutInflater mInflater;
	String modeAffichage = "jour";
	private ArrayList<ComptesAdapterListener> mListListener = new ArrayList<ComptesAdapterListener>();

	public AdapterComptesBuilder(final Context context, List <Hashtable <String,String>> listElemBuilder, String type,String modeAffichage)
	{
		mContext = context;
		this.ListC=  listElemBuilder;
		this.type = type;
		// The inflater comes from the context's system service.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.modeAffichage = modeAffichage;
	}
	public void addComptesListener(ComptesAdapterListener aListener) 
	{
		mListListener.add(aListener);
	}
	public void sendListener(Hashtable <String,String> eventItem, int position) 
	{
		for (int i=mListListener.size()-1; i>=0; i--)
			mListListener.get(i).onClickComptes(eventItem,position);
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
		LinearLayout layoutItem = null;
		if(convertView==null) 
		{
			// The mode only matters for a new view; a recycled view keeps the layout it was first
			// inflated with. A null parent means the layout's root parameters are not applied.
			if (modeAffichage.equalsIgnoreCase("jour"))
			{
				Log.d(TAG,"ModeAffichage jour convertView");
				layoutItem=(LinearLayout)mInflater.inflate(R.layout.comptescoursclosreservebuilder, null);
			}
			else
			{
				Log.d(TAG,"ModeAffichage nuit convertView");
				layoutItem=(LinearLayout)mInflater.inflate(R.layout.comptescoursclosreservebuilderdark, null);
			}
		}
		else
		{
			Log.d(TAG,"No edits convertView");
			layoutItem=(LinearLayout)convertView;
		}		

		final TextView TV_compteZone1 = (TextView) layoutItem.findViewById(R.id.TV_zone1);
		TV_liste.add(TV_compteZone1);
		final TextView TV_compteZone2 = (TextView) layoutItem.findViewById(R.id.TV_zone2);
		TV_liste.add(TV_compteZone2);
		final TextView TV_compteZone3 = (TextView) layoutItem.findViewById(R.id.TV_zone3);
		TV_liste.add(TV_compteZone3);
		final TextView TV_compteZone4 = (TextView) layoutItem.findViewById(R.id.TV_zone4);
		TV_liste.add(TV_compteZone4);
		final TextView TV_compteZone5 = (TextView) layoutItem.findViewById(R.id.TV_zone5);
		TV_liste.add(TV_compteZone5);
		final TextView TV_compteZone6 = (TextView) layoutItem.findViewById(R.id.TV_zone6);
		TV_liste.add(TV_compteZone6);
		final TextView TV_compteZone7 = (TextView) layoutItem.findViewById(R.id.TV_zone7);
		TV_liste.add(TV_compteZone7);
		final TextView TV_compteZone8 = (TextView) layoutItem.findViewById(R.id.TV_zone8);
		TV_liste.add(TV_compteZone8);
		final TextView TV_compteZone9 = (TextView) layoutItem.findViewById(R.id.TV_zone9);
		TV_liste.add(TV_compteZone9);
		final TextView TV_compteZone10 = (TextView) layoutItem.findViewById(R.id.TV_zone10);
		TV_liste.add(TV_compteZone10);
		final LinearLayout linearlayout = (LinearLayout) layoutItem.findViewById(R.id.LL_compte);
		
		// "compteCours" and "compteClos" read the same keys. For any other type no zone is
		// written, so a recycled view keeps the text of the row it showed before.
		if ((type.equals("compteCours")) || (type.equals("compteClos")))
		{
			Log.v(TAG, " AC 124");
			
			TV_compteZone1.setText(ListC.get(position).get("CompteNumCpte"));
			TV_compteZone2.setText(ListC.get(position).get("CompteStat"));
			TV_compteZone3.setText(ListC.get(position).get("CompteDebit"));
			TV_compteZone4.setText(ListC.get(position).get("CompteVendeur"));
			
		}
		else if (type.equals("compteReserv"))
		{
			Log.v(TAG, " AC 130");
			
			TV_compteZone1.setText(ListC.get(position).get("CompteNumCpte"));
			TV_compteZone2.setText(ListC.get(position).get("CompteNomClient"));
			TV_compteZone3.setText(ListC.get(position).get("CompteNbrePersonne"));
			TV_compteZone4.setText(ListC.get(position).get("CompteHeureReservation"));
		}

		// The position is stored in the tag, but no listener is attached to this view here.
		linearlayout.setTag(new Integer(position));

		return layoutItem;
	}
}
