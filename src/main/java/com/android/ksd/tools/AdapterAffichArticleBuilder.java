/*
 * Builds the list rows for one of three screens, picked by the type string given to the
 * constructor: an article list ("AffichListeArticles"), a list builder ("ListBuilder") or a form
 * builder ("FormulaireBuilder"). Each entry of ListC is a list of strings, and its columns fill
 * the row's views. In the first two modes, clicking a row turns it green, resets the row that was
 * highlighted before through the shared ...Sauv fields, and passes the row's data to every
 * registered listener. In form mode, text entered into a row is written back into ListC and the
 * whole list is republished to Formulaire.listeFamille. Rows whose column 3 is set are shown
 * through lookups in myData instead of their raw value.
 */
package com.android.ksd.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Formulaire;

import java.util.ArrayList;
import java.util.List;

public class AdapterAffichArticleBuilder extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance. A "rub" row writes it and a "val_rub" row reads
	 * it, so a val_rub row only shows the right value once a rub row has been bound before it.
	 */
	public static String tabRub;
	private LayoutInflater mInflater;
	private String type;
	private Context mContext;
	private String modelProg = null;
	private List <List <String>> ListC;
	/**
	 * The highlighted row and its text views, null until the first click; the next click uses them
	 * to restore white text on a transparent background. In ListBuilder mode only articleLibSauv
	 * is set, holding the row's single text view.
	 */
	public LinearLayout layoutItemSauv = null;
	public TextView articleLibSauv,articlePriceSauv;
	public DataBaseHelper myData = null;
	/**
	 * All three add methods append to this one list, so a listener added through any of them
	 * receives all three kinds of callback.
	 */
	private ArrayList<AffichArticleAdapterListener> mListListener = new ArrayList<AffichArticleAdapterListener>();
	/**
	 * True until the first time any form field gains focus. That first focus gain is consumed
	 * without opening the keyboard dialog.
	 */
	public boolean hide1erClavier = true;


	public AdapterAffichArticleBuilder(final Context context, List < List <String>> listeFamille, 
			String type ,String modelProg, DataBaseHelper myData)
	{
		mContext = context;
		ListC = listeFamille;
		mInflater= LayoutInflater.from(mContext);
		this.type=type;
		this.modelProg = modelProg;
		this.myData = myData;
	}

	public void addAffichArticleListener(AffichArticleAdapterListener aListener) 
	{
		mListListener.add(aListener);
	}
	public void addListBuilderListener(AffichArticleAdapterListener aListener) 
	{
		mListListener.add(aListener);
	}
	public void addFormulListener(AffichArticleAdapterListener aListener) 
	{
		mListListener.add(aListener);
	}

	private void sendListenerAffichArticle(List eventItem, int position) 
	{
		// Walks the list backwards, so the most recently added listener is called first. The other
		// two send methods do the same.
		for (int i=mListListener.size()-1; i>=0; i--)
			mListListener.get(i).onClickAffichArticle(eventItem,position);
	}

	private void sendListBuilderListener(List eventItem, int position, String modelProg) 
	{
		for (int i=mListListener.size()-1; i>=0; i--)
			mListListener.get(i).onClickListBuilder(eventItem,position,modelProg);
	}
	private void sendFormulListener(List eventItem, int position) 
	{
		for (int i=mListListener.size()-1; i>=0; i--)
			mListListener.get(i).onClickFormulBuilder(eventItem,position);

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
		LinearLayout layout=null;
		// The mode never changes after construction; a type matching none of the three branches
		// leaves layout null and getView returns null.
		if (type.equals("AffichListeArticles"))
		{
			if(convertView==null)
			{
				layout=(LinearLayout)mInflater.inflate(R.layout.affichearticlesbuilder, parent, false);
			}
			else
			{
				layout=(LinearLayout)convertView;
			}

			final LinearLayout linear=(LinearLayout)layout.findViewById(R.id.LL_affichearticles);
			final TextView articleLib=(TextView)layout.findViewById(R.id.TV_affichearticlesLib);
			final TextView articlePrice=(TextView)layout.findViewById(R.id.TV_affichearticlesPrice);
			// A reused row may be the one last selected: it takes the unselected colours again.
			if (convertView != null)
			{
				layout.setBackgroundColor(Color.TRANSPARENT);
				articleLib.setTextColor(Color.WHITE);
				articlePrice.setTextColor(Color.WHITE);
			}
			// String concatenation turns a null column into the text "null" rather than throwing.
			articleLib.setText(""+ListC.get(position).get(1));
			if ("Tablettes".equals(modelProg))
			{
				// Under the "Tablettes" model, column 2 is a key passed to myData.getVendeurs, and
				// its result is shown in place of the raw value.
				articlePrice.setText(""+myData.getVendeurs(""+ListC.get(position).get(2)));
			}
			else
			{
				articlePrice.setText(""+ListC.get(position).get(2));
			}


			// The position is kept in the view's tag and read back on click. The click listener is
			// replaced on every bind, so the views it captures always belong to the row now shown.
			linear.setTag(new Integer(position));
			final LinearLayout layoutItem=layout;
			linear.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Integer position = (Integer)v.getTag();

					// Null on the first click, when no earlier row needs resetting.
					if (layoutItemSauv != null)
					{
						layoutItemSauv.setBackgroundColor(Color.TRANSPARENT);
						articleLibSauv.setTextColor(Color.WHITE);
						articlePriceSauv.setTextColor(Color.WHITE);
					}
					layoutItem.setBackgroundColor(Color.GREEN);
					articleLib.setTextColor(Color.BLACK);
					articlePrice.setTextColor(Color.BLACK);

					// Remembers this row so that the next click, on any row, can reset it.
					layoutItemSauv = layoutItem;
					articlePriceSauv = articlePrice;
					articleLibSauv = articleLib;

					sendListenerAffichArticle(ListC.get(position),position);
				}
			});			
		}
		else if (type.equals("ListBuilder"))
		{
			if(convertView==null)
			{
				layout=(LinearLayout)mInflater.inflate(R.layout.buildlist, parent, false);
			}
			else
			{
				layout=(LinearLayout)convertView;
			}
			
			final TextView buildlist=(TextView)layout.findViewById(R.id.TV_BuildList);
			if (convertView != null)
			{
				layout.setBackgroundColor(Color.TRANSPARENT);
				buildlist.setTextColor(Color.WHITE);
			}
			buildlist.setText(""+ListC.get(position).get(1));
			
			buildlist.setTag(new Integer(position));
			final LinearLayout layoutItem=layout;
			buildlist.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Integer position = (Integer)v.getTag();

					// Only the text view saved in articleLibSauv is reset here; the price view is
					// not touched in this mode.
					if (layoutItemSauv != null)
					{
						layoutItemSauv.setBackgroundColor(Color.TRANSPARENT);
						articleLibSauv.setTextColor(Color.WHITE);
					}
					layoutItem.setBackgroundColor(Color.GREEN);
					buildlist.setTextColor(Color.BLACK);

					layoutItemSauv = layoutItem;
					articleLibSauv = buildlist;

					sendListBuilderListener(ListC.get(position),position,modelProg);
				}
			});	
		}	
		else if (type.equals("FormulaireBuilder"))
		{
			if(convertView==null)
			{
				layout=(LinearLayout)mInflater.inflate(R.layout.formulebuilder, parent, false);
			}
			else
			{
				layout=(LinearLayout)convertView;
			}
			
			final LinearLayout linearformulbuilder=(LinearLayout)layout.findViewById(R.id.LL_formulBuilder);
			final TextView textFormul=(TextView)layout.findViewById(R.id.TV_Formul);
			final EditText editTextFormul=(EditText)layout.findViewById(R.id.ET_Formul);
			Button boutton=(Button)layout.findViewById(R.id.bnt_Formul);
			// The button is hidden in every form row.
			boutton.setVisibility(View.GONE);
			
			editTextFormul.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// Losing focus writes the typed text into column 1 of a free-entry row (null
					// column 3; a list-backed row keeps its key there) and republishes the whole
					// list to Formulaire.listeFamille.
					if (hasFocus == false)
					{
						if (ListC.get(position).get(3) == null)
							ListC.get(position).set(1, ""+editTextFormul.getEditableText().toString());
						Formulaire.listeFamille = ListC;
					}
					else
					{
						try
						{
							// Skips the keyboard on the first focus gain only; every later focus
							// gain opens it.
							if (hide1erClavier)
							{
								//Désactiver le 1er affichage du clavier
								hide1erClavier = false;
							}
							else
							{
								if (ListC.get(position).get(3) == null)
								{
									// Only a free-entry row opens the dialog, which wraps a
									// Clavier keyboard tied to this field. "Valider" is set as the
									// negative button and "Annuler" as the positive one with no
									// listener, so "Annuler" only closes the dialog.
									AlertDialog.Builder alert = new AlertDialog.Builder(mContext);																																						
									final Clavier clavier = new Clavier(mContext,editTextFormul);
									alert.setView(clavier.getview());
									alert.setNegativeButton("Valider", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog,int whichButton) 
										{
											// Confirming writes the keyboard text into column 1,
											// republishes the list and copies the text into the
											// field, so both stay the same.
											ListC.get(position).set(1,clavier.getText());
											Formulaire.listeFamille = ListC;
											editTextFormul.setText(clavier.getText());
										}
									});
									alert.setPositiveButton("Annuler", null);
									alert.show();	
								}
								else
								{
									Toast.makeText(mContext, "Choisir un élément dans la liste", Toast.LENGTH_LONG).show();
								}	
							}
						}
						catch(Exception ex)
						{
							// Any exception raised while opening the dialog is shown to the user
							// as a toast of its message.
							Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// Column 0 is the label; column 1 is the value or key, and column 3 is null or the
			// kind of lookup.
			textFormul.setText(""+ListC.get(position).get(0));
			// When column 3 is non-null, column 1 is a key resolved through myData. The label
			// turns red and the field is narrowed to width 1. A failed lookup leaves the field
			// text unchanged. A free-entry row gets the full width and the label's first colour
			// back, as its view may have shown a lookup row before.
			if (convertView == null)
				textFormul.setTag(textFormul.getTextColors());
			if (ListC.get(position).get(3) == null)
			{
				editTextFormul.setText(""+ListC.get(position).get(1));
				editTextFormul.setMinWidth(0);
				editTextFormul.setMaxWidth(Integer.MAX_VALUE);
				textFormul.setTextColor((ColorStateList)textFormul.getTag());
			}
			else
			{
				editTextFormul.setWidth(1);
				// "rub": column 1 is passed to getNameRub. Element 1 of the result is shown, and
				// element 2 is kept in tabRub for the "val_rub" rows bound after this one.
				if (ListC.get(position).get(3).equals("rub"))
				{	
					try
					{
						textFormul.setTextColor(Color.RED);
						editTextFormul.setText(""+myData.getNameRub(""+ListC.get(position).get(1)).get(1));
						tabRub = ""+myData.getNameRub(""+ListC.get(position).get(1)).get(2);
					}
					catch (Exception ex)
					{
						
					}
				}	
				else if (ListC.get(position).get(3).equals("val_rub"))
				{
					try
					{
						textFormul.setTextColor(Color.RED);
						// The value is looked up from the tabRub left by the last rub row bound
						// and from Formulaire.positionValRubSauv, not from this row's own columns.
						editTextFormul.setText(""+myData.getNameValRub(tabRub,""+Formulaire.positionValRubSauv));
					}
					catch (Exception ex)
					{
						
					}
				}
				else
				{
					try
					{
						textFormul.setTextColor(Color.RED);
						// For any other non-null column 3, that text and column 1 are passed to
						// getElement, and element 1 of the result is shown.
						editTextFormul.setText(""+myData.getElement(""+ListC.get(position).get(1),""+ListC.get(position).get(3)).get(1));
					}
					catch (Exception ex)
					{
						
					}
				}
			}
			// Clicking the row only forwards its data and position through onClickFormulBuilder;
			// no highlighting is done in this mode.
			linearformulbuilder.setTag(new Integer(position));
			linearformulbuilder.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Integer position = (Integer)v.getTag();
					sendFormulListener(ListC.get(position),position);
				}
			});	
		}

		return layout;
	}

	public void onClick(View v) 
	{

	}
}
