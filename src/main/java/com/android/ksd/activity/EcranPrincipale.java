package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import com.android.ksd.tools.WifiAdapter;
import java.util.List;
import java.util.Locale;

public class EcranPrincipale extends Activity implements View.OnClickListener,
		ComptesAdapterListener, AffichArticleAdapterListener {
    public String ProgsModelChoisi, configReseauChoisi;
    public MyCount counterNiveau = null;
    public Runnable runOnUiThread;
    public TextView tvSSID;
    public Button clavier_1, clavier_2, clavier_3, clavier_4, clavier_5, clavier_6,
			   clavier_7, clavier_8, clavier_9, clavier_0, clavier_vider;
    public EditText input;
    public static String DERNIER_RENDU = "";
    public static int equart = 10;
	public static int decibel = 60;
	String TAG = "EcranPrincipale";
	public String adresse_ip = "192.168.0.2";
	public String vendeur = "", romaing = "", romaingVente = "";
	public boolean roaming = false, roamingVente = false;
	public static boolean isAnyDialogShowing = false;
	final Handler uiThreadCallback = new Handler();

	/**
	 * Shared close handler for the error dialogs. Clearing isAnyDialogShowing lets the next error
	 * be shown, since each error path shows its dialog only while the flag is false.
	 */
	DialogInterface.OnClickListener  cancelShowingCL = new DialogInterface.OnClickListener()
    {
        @Override
		public void onClick(DialogInterface dialog, int which)
        {
            isAnyDialogShowing = false;
            Const.initPools();
        }
    };
    public ProgressDialog myProgress = null;
	public AlertDialog alert0 = null;
	public AlertDialog alertSauv = null;


	public String SSID = "";


	@Override
	protected void onDestroy() 
	{
		try
		{
			// A failure in the platform teardown is reported in a dialog instead of being
			// propagated.
			super.onDestroy();
		}
		catch (Exception e)
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    	builder1.setTitle("Erreur 5: onDestroy()");
	    	builder1.setMessage(e.getMessage());
	  		builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
            // Only one error dialog is shown at a time. A later error raised while one is open is
            // dropped.
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
				Const.initPools();
                builder1.show();
            }
		}
	}

	
	public void choixListeConfigReseau()
	{
		try
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Parametrage_avance);
			builder.setMessage(R.string.Acces_interdit);
			
			final EditText ETPasswd = new EditText(this);
			builder.setView(ETPasswd);    
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			builder.setNegativeButton(R.string.Continuer, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The typed text is lowercased with the default locale, so the comparison
					// ignores case. A wrong entry offers a retry that reopens this same prompt.
					if(ETPasswd.getEditableText().toString().toLowerCase(Locale.getDefault()).equals("ksddsk"))
					{
						configurationReseauBuilder();
					}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
					builder.setTitle(R.string.Acces_interdit);
					builder.setMessage(R.string.Le_mot_de_passe_que_vous_avez_entre_est_errone);
					builder.setPositiveButton(R.string.Fermer, null);
					builder.setNegativeButton(R.string.Reessayer, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							choixListeConfigReseau();
						}
					});
					builder.show();
				}
				}
			});
			builder.show();
		}
		catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 1: choixListeConfigReseau()");		/*	Ne pas Traduire */
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing)
			{
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}
	
	
	public void afficheParametreRoaming()
	{	
		try
		{
			// Cleared on every open so that pressing Modifier without picking an entry shows the
			// warning instead of reusing the choice from an earlier dialog.
			configReseauChoisi = null;	
			DataBaseConfig myDataConf = new DataBaseConfig(this);
			String decibel = myDataConf.getDecibel();
			String equart = myDataConf.getEquart();
			myDataConf.close();
			// Each label carries the stored value, e.g. the decibel label followed by " (60)".
			// editParametreRoaming picks the setting with contains() on the bare label text, so
			// the label resources must not contain one another.
			final CharSequence[] ProgsModels = new CharSequence[]{getResources().getString(R.string.Decibels)+" ("+decibel+")", getResources().getString(R.string.Equart)+" ("+equart+")" };
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.Parametres_du_basculement); 
			alt_bld.setSingleChoiceItems(ProgsModels, -1, new DialogInterface.OnClickListener() 
			{
			    @Override
				public void onClick(DialogInterface dialog, int item) 
			    {
			    	configReseauChoisi = ProgsModels[item].toString(); 	
			    }
			});
			alt_bld.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					configurationReseauBuilder();
				}
			});
			alt_bld.setNeutralButton(R.string.Fermer, null);
			alt_bld.setNegativeButton(R.string.Modifier, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{	
					if (configReseauChoisi == null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
						builder.setTitle(R.string.Attention);
						builder.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);
						builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
						builder.show();
					}
					else
					{
						editParametreRoaming(configReseauChoisi, decibel, equart);
					}
				}
			});
			alert0 = alt_bld.create();
			alert0.show();
		}
		catch(Exception e)
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    	builder1.setTitle("Erreur 225");
	    	builder1.setMessage(e.getMessage());
	  		builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
				Const.initPools();
                builder1.show();
            }
		}
	}
	
	public void editParametreRoaming(final String configReseauChoisi, final String decibel, final String equart)
	{
		try
		{
			AlertDialog.Builder builderclavier= new AlertDialog.Builder(this);
	    	builderclavier.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() 
	    	{
	    		@Override
				public void onClick(DialogInterface dialog, int whichButton) 
	    		{	
	    			afficheParametreRoaming();
				}
	    	});
	    	builderclavier.setNeutralButton(R.string.Fermer, null);
	    	builderclavier.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() 
	    	{				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					if (input.getEditableText().toString().equals(""))
					{
						// An empty field falls back to 60 for decibels and 10 for the gap, the
						// same values the static fields start with. If the label matches neither
						// resource, the field stays empty.
						if(configReseauChoisi.contains(getResources().getString(R.string.Decibels)))
						{
							input.setText("60");
						}
						else if(configReseauChoisi.contains(getResources().getString(R.string.Equart)))
						{
							input.setText("10");
						}
					}
					DataBaseConfig myDataConfig = new DataBaseConfig(EcranPrincipale.this);
					if (configReseauChoisi.contains(getResources().getString(R.string.Decibels)))
					{
						myDataConfig.setDecibel(input.getEditableText().toString());
						// Both the stored text and the static int are updated, so current code
						// sees the new value without reloading it from DataBaseConfig.
						EcranPrincipale.decibel = Integer.parseInt(input.getEditableText().toString());
					}
					else if (configReseauChoisi.contains(getResources().getString(R.string.Equart)))
					{
						myDataConfig.setEquart(input.getEditableText().toString());
						EcranPrincipale.equart = Integer.parseInt(input.getEditableText().toString());
					}
					Toast.makeText(EcranPrincipale.this, ""+input.getEditableText().toString(), Toast.LENGTH_LONG).show();
					myDataConfig.close();
				}
			});
	    	// The dialog is created first and given its title and view afterwards, so the title
	    	// can depend on the chosen setting. A label matching neither resource leaves it
	    	// without a title.
	    	AlertDialog builder4 = builderclavier.create();
	    	if (configReseauChoisi.contains(getResources().getString(R.string.Decibels)))
			{
	    		builder4.setTitle(R.string.Modifier_decibels);
	    	}
	    	else if (configReseauChoisi.contains(getResources().getString(R.string.Equart)))
			{
	    		builder4.setTitle(R.string.Modifier_l_equart);
	    	}	    	
			LayoutInflater inflater = LayoutInflater.from(this);
	    	View v = inflater.inflate(R.layout.clavier, null);
	    	builder4.setView(v); 
	    	clavier_1 = (Button)v.findViewById(R.id.clavier_1);
	    	clavier_2 = (Button)v.findViewById(R.id.clavier_2);
	    	clavier_3 = (Button)v.findViewById(R.id.clavier_3);
	    	clavier_4 = (Button)v.findViewById(R.id.clavier_4);
	    	clavier_5 = (Button)v.findViewById(R.id.clavier_5);
	    	clavier_6 = (Button)v.findViewById(R.id.clavier_6);
	    	clavier_7 = (Button)v.findViewById(R.id.clavier_7);
	    	clavier_8 = (Button)v.findViewById(R.id.clavier_8);
	    	clavier_9 = (Button)v.findViewById(R.id.clavier_9);
	    	clavier_0 = (Button)v.findViewById(R.id.clavier_0);
	    	clavier_vider = (Button)v.findViewById(R.id.clavier_vider);
	    	// The field is replaced each time this dialog is built. The Valider listener reads it
	    	// when clicked, so it always sees the field of the latest keypad dialog.
	    	input = (EditText)v.findViewById(R.id.input);
	    	Const.disableSoftInputFromAppearing(input);
	    	try
			{
				if (configReseauChoisi.contains(getResources().getString(R.string.Decibels)))
				{
					// decibel and equart here are the string parameters read from the database,
					// not the static ints of the same name.
					input.setText(decibel);
				}
				else if (configReseauChoisi.contains(getResources().getString(R.string.Equart)))
				{
					input.setText(equart);
				}
			}
			catch (Exception e)
			{
				AlertDialog.Builder buil0 = new AlertDialog.Builder(this);
				buil0.setTitle("Erreur 228");		/*	Ne pas Traduire */
				buil0.setMessage(e.getMessage());
				buil0.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!isAnyDialogShowing)
				{
					isAnyDialogShowing = true;
					buil0.show();
				}
			}
	       	clavier_1.setOnClickListener(this);
	       	clavier_2.setOnClickListener(this);
	       	clavier_3.setOnClickListener(this);
	       	clavier_4.setOnClickListener(this);
	       	clavier_5.setOnClickListener(this);
	       	clavier_6.setOnClickListener(this);
	       	clavier_7.setOnClickListener(this);
	       	clavier_8.setOnClickListener(this);
	       	clavier_9.setOnClickListener(this);
	       	clavier_0.setOnClickListener(this);
	       	clavier_vider.setOnClickListener(this);
	       	
	    	// The soft keyboard stays hidden because input comes from the clavier buttons, which
	    	// are all routed to this activity's onClick.
	    	builder4.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    	builder4.show();
		}
		catch(Exception e)
		{
			showError("editParametreRoaming", e);
		}
	}

	/*	Ne pas traduire	*/
	public void affichageWifiBDD()		
	{
		try
		{
			WifiAdapter adapter = new WifiAdapter(EcranPrincipale.this);
			WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = wi.getScanResults();
			// getScanResults returns the results of the last completed scan. They are listed in
			// the order returned.
			for (int i = 0; i < results.size(); i++)
			{
				adapter.add(results.get(i));
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			View v0 =inflater.inflate(R.layout.listbuilder, null);
			ListView listebuilder=(ListView)v0.findViewById(R.id.LV_listebuilder);
			listebuilder.setAdapter(adapter);
			Button Button_SelectFamille = (Button)v0.findViewById(R.id.Button_SelectFamille);
			// The shared list layout includes a family selection button, which this list does not
			// use.
			Button_SelectFamille.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Reseaux_detectes);
		    builder.setView(v0); 
		    builder.setPositiveButton(R.string.Fermer, null);
		    builder.show();
		}
		catch  (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Erreur 2: affichageWifiBDD()");			/*	Ne pas Traduire */
		    builder.setMessage(e.getMessage());
		    builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
		}
	}

	public void Menu_Roaming(final String configReseauChoisi)
	{
		try
		{
			if(configReseauChoisi.equals(getResources().getString(R.string.Basculer)))
			{
				// The Handler is built on the calling thread, so the posted Runnable runs there.
				// The new thread only posts it. These locals shadow the fields of the same names.
				final Handler uiThreadCallback = new Handler();
				final Runnable runOnUiThread = new Runnable() 
				{
					@Override
					public void run() 
					{	
						// A new counter is built for each run with the arguments 2000, 2000 and
						// "niveau". It starts only after the status line and the flags are
						// updated.
						counterNiveau = new MyCount(2000, 2000,"niveau");
						// ""+SSID turns a null SSID into "null", so a null SSID and the literal
						// text "null" both skip hiding the progress dialog.
						if (!(""+SSID).equalsIgnoreCase("null") && (myProgress != null) && (myProgress.isShowing()))
						{
							myProgress.hide();
						}
						else
						{
							Log.v(TAG, " Basculement   Somethong Wrong line 655   configReseauChoisi="+configReseauChoisi);
						}
						counterNiveau.start();
					}
				};
				Thread t = new Thread() 
				{
		    		@Override
		    		public void run() 
		    		{
		    			uiThreadCallback.post(runOnUiThread);
					}
				};						
				t.start();
			}
			// This test is a separate if and is not chained to the Basculer check. Each label
			// still matches at most one branch.
			if(configReseauChoisi.equals(getResources().getString(R.string.Activer_le_roaming_WiFi)))
			{
				final Handler uiThreadCallback = new Handler();
				final Runnable runOnUiThread = new Runnable() 
				{
					@Override
					public void run() 
					{	
						counterNiveau = new MyCount(2000, 2000,"niveau");
						// The two roaming modes exclude each other. Turning one on clears the
						// other, both in memory and in the stored "on"/"off" flags.
						roaming = true;
						roamingVente = false;
						romaing=" - Roaming";
						tvSSID.setText("");
						tvSSID.setText(SSID + " - " + vendeur + " - "+ adresse_ip +" "+romaing+ DERNIER_RENDU);
						if (!(""+SSID).equalsIgnoreCase("null") && (myProgress != null) && (myProgress.isShowing()))
						{
							try
							{
								myProgress.hide();
								myProgress.dismiss();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							Log.v(TAG, " Basculement   Somethong Wrong line 655   configReseauChoisi="+configReseauChoisi);
						}
						DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
						myData.setRoaming("on");
						myData.setRoamingVente("off");
						myData.close();
						counterNiveau.start();
					}
				};
				Thread t = new Thread() 
				{
		    		@Override
		    		public void run() 
		    		{
		    			uiThreadCallback.post(runOnUiThread);
					}
				};						
				t.start();
	 		}
			else if(configReseauChoisi.equals(getResources().getString(R.string.Activer_le_roaming_WiFi_Vente)))
			{
				final Handler uiThreadCallback = new Handler();
				final Runnable runOnUiThread = new Runnable() 
				{
					@Override
					public void run() 
					{	
						counterNiveau = new MyCount(2000, 2000,"niveau");
						roamingVente = true;
						roaming = false;
						romaingVente=" - Roaming Vente";
						tvSSID.setText("");
						tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip +" "+romaingVente+ DERNIER_RENDU);
						if (!(""+SSID).equalsIgnoreCase("null") && (myProgress != null) && (myProgress.isShowing()))
						{
							try
							{
								myProgress.hide();
								myProgress.dismiss();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							Log.v(TAG, " Basculement   Somethong Wrong line 690   ");
						}
						DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
						myData.setRoaming("off");
						myData.setRoamingVente("on");
						myData.close();
						counterNiveau.start();
					}
				};
				Thread t = new Thread() 
				{
		    		@Override
		    		public void run() 
		    		{
		    			uiThreadCallback.post(runOnUiThread);
					}
				};						
				t.start();
	 		}
	 		else if(configReseauChoisi.equals(getResources().getString(R.string.Desactiver_le_roaming_WiFi_Vente)))
			{
				// The counter exists only after one of the enable branches has run, hence the null
				// check.
				if (counterNiveau != null)
				{
					counterNiveau.cancel();
				}
				DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
				myData.setRoamingVente("off");
				myData.close();
				roaming = false;
				roamingVente = false;
				romaingVente="";
				tvSSID.setText("");
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip +" "+romaingVente+ DERNIER_RENDU);
				if (!(""+SSID).equalsIgnoreCase("null") && (myProgress != null) && (myProgress.isShowing()))
				{
					try
					{
						myProgress.hide();
						myProgress.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.v(TAG, " Basculement   Somethong Wrong line 726    ");
				}
			}
	 		else if(configReseauChoisi.equals(getResources().getString(R.string.Desactiver_le_roaming_WiFi)))
			{
				counterNiveau.cancel();
				DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
				myData.setRoaming("off");
				myData.close();
				roaming = false;
				roamingVente = false;
				romaing="";
				tvSSID.setText("");
				// After roaming is turned off, the status line is rebuilt without a mode suffix.
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
				if (!(""+SSID).equalsIgnoreCase("null") && (myProgress != null) && (myProgress.isShowing()))
				{
					try
					{
						myProgress.hide();
						myProgress.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.v(TAG, " Basculement   Somethong Wrong line 741    =");
				}
			}
		}
		catch (Exception e)
		{
			showError("Menu_Roaming", e);
		}
	}
	
	private void Menu_EcranProg()
    {	
    	try
    	{	
    		ProgsModelChoisi = null;
    		// The French labels are fixed here and are passed to afficheProgsModel exactly as
    		// displayed.
    		final CharSequence[] ProgsModels = new CharSequence[]{"Articles", "Sous-familles", "Familles", "Groupes", "Classes", "Vendeurs", "Réglements", "Taxes", "Claviers Tablettes", "Tablettes", "Rechargement Tablettes" };
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setTitle("Programmation");
            alt_bld.setSingleChoiceItems(ProgsModels, -1, new DialogInterface.OnClickListener() 
            {
			    @Override
				public void onClick(DialogInterface dialog, int item) 
			    {
			    	ProgsModelChoisi = ProgsModels[item].toString(); 
			    }
			});
            alt_bld.setPositiveButton(R.string.Annuler, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {						
					// Annuler closes the menu through alert0, which at this point holds the dialog
					// created below.
					alert0.cancel();		
				}
			});
            alt_bld.setNegativeButton(R.string.Afficher, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {						
					if (ProgsModelChoisi == null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
						builder.setTitle("Attention");
						builder.setMessage("Aucun élément de la liste n'a été choisi");
						builder.setPositiveButton(R.string.Fermer, null);
						builder.show();
					}
					else
					{
						afficheProgsModel(ProgsModelChoisi);
					}
				}
			});
            alert0 = alt_bld.create();
            // alertSauv keeps a second reference to this menu, because alert0 is reassigned when
            // other menus open.
            alertSauv=alert0;
            alert0.show();
    	}
    	catch (Exception e)
    	{
    		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    	builder1.setTitle("Erreur 4: Menu_EcranProg()");		/*	Ne pas Traduire */
	    	builder1.setMessage(e.getMessage());
	  		builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing)
            {
                isAnyDialogShowing = true;
                Const.initPools();
                builder1.show();
            }
    	}
    }

}
