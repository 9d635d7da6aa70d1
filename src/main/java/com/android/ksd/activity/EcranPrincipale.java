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
import android.view.Menu;
import android.view.MenuItem;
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
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.tools.AdapterAffichArticleBuilder;
import java.util.ArrayList;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.util.SparseBooleanArray;
import com.android.ksd.service.Formulaire;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Hashtable;
import android.net.wifi.WifiConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import com.android.ksd.tools.Clavier;
import com.alretix.wifi.connecter.Wifi;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.Intent;
import com.android.ksd.service.Myapp;
import com.alretix.wifi.connecter.TestWifiScan;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import com.android.ksd.service.Connection_service;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import com.android.ksd.tools.AdapterListAide;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import java.io.FileWriter;
import java.util.Iterator;
import android.widget.AdapterView;
import com.android.ksd.tools.AdapterComptesBuilder;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.nfc.Tag;
import java.net.URLConnection;
import java.util.HashMap;
import android.content.BroadcastReceiver;
import android.os.CountDownTimer;

/**
 * EcranPrincipale is the main screen. Its buttons for account types, recovery and compilation come
 * from the server reply, and badge or keypad input is sent to the server from here.
 *
 * Main screen. Every error dialog in this class is guarded by the static isAnyDialogShowing flag,
 * so only one error dialog is open at a time across all instances; its Fermer button clears the
 * flag.
 */
@SuppressWarnings(value = {"deprecation", "unused"})
public class EcranPrincipale extends Activity implements View.OnClickListener,
		ComptesAdapterListener, AffichArticleAdapterListener {
    public String ProgsModelChoisi, configReseauChoisi;
    //compteur pour le niveau
    public MyCount counterNiveau = null;
    public Runnable runOnUiThread;
    public TextView tvSSID;
    public Button clavier_1, clavier_2, clavier_3, clavier_4, clavier_5, clavier_6,
			   clavier_7, clavier_8, clavier_9, clavier_0, clavier_vider;
    public EditText input;
    /**
     * The last-return text is appended to the header on every rebuild. It is static, so it carries
     * over to new instances of this screen.
     */
    /**
     * When set, this holds a leading "\n" so it shows on its own line at the end of tvSSID.
     */
    /**
     * Appended to the status line each time the screen resumes.
     */
    /**
     * Appended to the end of the status line built in verificationRoaming.
     */
    public static String DERNIER_RENDU = "";
    /**
     * Margin in dB that a scanned network must beat the current signal by before it is switched
     * to.
     */
    /**
     * Margin in dB that a scanned network must exceed the current signal by before switching.
     */
    public static int equart = 10;
	/**
	 * Signal threshold as a positive number; the check compares RSSI against -decibel, so 60 means
	 * below -60 dBm.
	 */
	/**
	 * Signal threshold in dB. The current RSSI must fall below its negative to trigger a roaming
	 * check.
	 */
	public static int decibel = 60;
	// #### variables globales
	String TAG = "EcranPrincipale";
	/**
	 * Overwritten by getAdresse_IP() and getAdresse_IP_OLD(). It is set to null when the Wi-Fi
	 * address cannot be converted.
	 */
	/**
	 * Shown in the setup dialog as the tablet address and stored as ORIGINAL_IP_ADDRESS when
	 * Valider is pressed.
	 */
	// attribut global
	public String adresse_ip = "192.168.0.2";
	public String vendeur = "", romaing = "", romaingVente = "";
	public boolean roaming = false, roamingVente = false;
	/**
	 * Shared by every instance because it is static. While it is true, the error and notice
	 * dialogs below are not shown at all, so a message raised during another dialog is dropped.
	 * Only cancelShowingCL clears it.
	 */
	/**
	 * Shared by every instance and cleared by the close, cancel and action buttons of the dialogs
	 * below. While it is true, the error dialogs guarded by it are not shown.
	 */
	/**
	 * Shared by every instance. Error dialogs are shown only while this is false, so at most one
	 * of them is open at a time; cancelShowingCL sets it back to false.
	 */
	// Shared by every instance: only one error or info dialog is shown at a time. Each show site
	// checks and sets it first, and only cancelShowingCL clears it, so a dialog closed some other
	// way keeps further alerts hidden.
	/**
	 * This static flag is shared by every instance. While it is true, the error dialogs below are
	 * not shown, so each place that sets it must be paired with a listener that clears it.
	 */
	/**
	 * Shared by every instance. Dialog buttons set it back to false, and the error path of
	 * messageVendeurDansEcranDeSaisieConfig checks it so that only one error dialog opens at a
	 * time.
	 */
	/**
	 * Shared by all instances so that only one error dialog is shown at a time. It is set just
	 * before an error dialog is shown and cleared by cancelShowingCL, by Valider in the setup
	 * dialog and by Menu_Redemarrer.
	 */
	/**
	 * This is static and shared by every instance. While it is true, the error dialogs in
	 * parserCompte and fileToLog are not shown. cancelShowingCL clears it.
	 */
	/**
	 * One dialog at a time: a dialog is shown only if this flag is false. It is cleared only when
	 * a dialog closes through cancelShowingCL.
	 */
	/**
	 * Shared flag that stops error dialogs from stacking. Every dialog that sets it must be closed
	 * through cancelShowingCL or another handler that clears it.
	 */
	/**
	 * Static, so shared by all instances. It is set just before an error dialog is shown, and
	 * cancelShowingCL clears it, so at most one error dialog opens at a time.
	 */
	public static boolean isAnyDialogShowing = false;
	final Handler uiThreadCallback = new Handler();

	/**
	 * Shared close handler for the error dialogs. Clearing isAnyDialogShowing lets the next error
	 * be shown, since each error path shows its dialog only while the flag is false.
	 */
	/**
	 * Close handler for those dialogs. It clears the flag and calls Const.initPools() again,
	 * matching the call made when the dialog was shown.
	 */
	/** Process the cancel option of an AlertDialog: set isAnyDialogShowing to
	 *  false and reinitialise the pools. */
	/**
	 * Closing an error dialog clears the flag and calls Const.initPools() again, the same call
	 * made just before such a dialog is shown.
	 */
	// Close handler for those alerts. It reopens the gate for the next dialog and calls
	// Const.initPools() again, as is done just before each show.
	// ferme le dialogue et libere le verrou d'affichage des dialogues
	/**
	 * Shared Fermer handler: it clears the dialog flag and reinitialises the pools through
	 * Const.initPools.
	 */
	/**
	 * Closing an error dialog clears the one-dialog flag, so the next error can be shown.
	 */
	/**
	 * Closing a dialog clears the flag so the next error can be shown again, and the pools are
	 * reset.
	 */
	/**
	 * Shared close handler that reopens the way for the next dialog and reinitialises the pools.
	 */
	/**
	 * The only place the single-dialog flag is cleared.
	 */
	/**
	 * Clearing the flag lets the next error show its dialog again.
	 */
	/**
	 * The close button clears the one-dialog flag so the next error can show, and calls
	 * Const.initPools().
	 */
	DialogInterface.OnClickListener  cancelShowingCL = new DialogInterface.OnClickListener()
    {
        // Shared close listener for the error dialogs. It must clear the flag, or no later guarded
        // error dialog could appear.
        @Override
		public void onClick(DialogInterface dialog, int which)
        {
            // This resets the flag that the error branches set before showing. If it were not
            // cleared, every later error dialog would stay suppressed.
            isAnyDialogShowing = false;
            // Const.initPools() is also called when an error dialog opens, so pools are reset both
            // when it opens and when it closes.
            Const.initPools();
        }
    };
    /**
     * The same for a message dialog closed with the back key or a touch outside it, which calls
     * no button listener.
     */
    DialogInterface.OnCancelListener cancelShowingOCL = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            cancelShowingCL.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    };
    public ProgressDialog myProgress = null;
	/**
	 * alert0 is the list dialog on screen. alertSauv is the one it replaced, and it is the only
	 * way back. Each new list dialog overwrites alertSauv, so "abandonner" and "Revenir" go back
	 * one step only.
	 */
	public AlertDialog alert0 = null;
	public AlertDialog alertSauv = null;

	/* Id du réseau*/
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

	/**
	 * Menu de la configuration réseau: gestion des réseaux, réseaux détectés, paramètres et modes
	 * du roaming, écran de test du réseau.
	 */
	public void configurationReseauBuilder()
	{
		configReseauChoisi = null;
		final CharSequence[] ConfigModels = {
				getResources().getString(R.string.Gestion_du_reseau),
				getResources().getString(R.string.Reseaux_detectes),
				getResources().getString(R.string.Parametre_du_roaming),
				getResources().getString(R.string.Basculer),
				getResources().getString(R.string.Activer_le_roaming_WiFi),
				getResources().getString(R.string.Desactiver_le_roaming_WiFi),
				getResources().getString(R.string.Activer_le_roaming_WiFi_Vente),
				getResources().getString(R.string.Desactiver_le_roaming_WiFi_Vente),
				getResources().getString(R.string.Test_reseau) };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.Configuration_reseau);
		alt_bld.setSingleChoiceItems(ConfigModels, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				configReseauChoisi = ConfigModels[item].toString();
			}
		});
		alt_bld.setPositiveButton(R.string.Fermer, null);
		alt_bld.setNegativeButton(R.string.Afficher, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				isAnyDialogShowing = false;
				if (configReseauChoisi == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
					builder.setTitle(R.string.Attention);
					builder.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					builder.show();
				}
				else if (configReseauChoisi.equals(getResources().getString(R.string.Gestion_du_reseau)))
				{
					afficheConfigModel(configReseauChoisi);
				}
				else if (configReseauChoisi.equals(getResources().getString(R.string.Reseaux_detectes)))
				{
					affichageWifiBDD();
				}
				else if (configReseauChoisi.equals(getResources().getString(R.string.Parametre_du_roaming)))
				{
					afficheParametreRoaming();
				}
				else if (configReseauChoisi.equals(getResources().getString(R.string.Test_reseau)))
				{
					startActivity(new Intent(EcranPrincipale.this, TestReseau.class));
				}
				else
				{
					Menu_Roaming(configReseauChoisi);
				}
			}
		});
		alert0 = alt_bld.create();
		alert0.show();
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
				// The counter exists only after one of the enable branches has run.
				if (counterNiveau != null)
				{
					counterNiveau.cancel();
				}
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

    // Dialogs that list programmation models, keyboards and keyboard entries, and the buttons that act on them.

    /**
     * A selected entry. Index 0 is used as the record id (parsed as an int for families) and index
     * 1 as its label. Keyboard keys also read index 2.
     */
    /**
     * Set when a row of the scan list is picked and read by the Choisir button.
     */
    // Row picked in the network list. Index 0 is passed to updateSSID and deleteSSID, and index 1
    // is used as the SSID. Null means nothing is selected yet.
    public List<String> listChoisi = null;
    /**
     * Compared with the model names passed to the adapters ("Articles", "Familles", "clavier",
     * ...) to decide what the buttons act on.
     */
    public String modelProg = null;

    /**
     * Dispatches on the exact menu label, and an unknown label does nothing. A null label throws,
     * and the catch shows "Erreur 6".
     */
    public void afficheProgsModel(String progsModelChoisi)
    {
        try
        {
            if (progsModelChoisi.equals("Articles"))
                afficheProgrammation(null, null, "Articles");
            else
            if (progsModelChoisi.equals("Sous-familles"))
                afficheProgrammation(null, null, "Sous-familles");
            else
            if (progsModelChoisi.equals("Familles"))
                afficheProgrammation(null, null, "Familles");
            else
            if (progsModelChoisi.equals("Groupes"))
                afficheProgrammation(null, null, "Groupes");
            else
            if (progsModelChoisi.equals("Classes"))
                afficheProgrammation(null, null, "Classes");
            else
            if (progsModelChoisi.equals("Vendeurs"))
            {
                // Placeholder notice. It follows the same single-dialog rule as the error dialogs.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Vendeurs");
				builder.setMessage("En cours de développement");
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

            	if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Réglements"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Réglements");
                builder.setMessage("En cours de développement");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Taxes"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Taxes");
                builder.setMessage("En cours de développement");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
            else
            if (progsModelChoisi.equals("Claviers Tablettes"))
                afficheClaviers();
            else
            if (progsModelChoisi.equals("Tablettes"))
                afficheProgrammation(null, null, "Tablettes");
            else
            if (progsModelChoisi.equals("Rechargement Tablettes"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Rechargement Tablettes");
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            	
                if (!isAnyDialogShowing)
                {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 6: afficheProgsModel()");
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

    /**
     * listeFamilles and Titre are read only for "Articles". Called with a null list, "Articles"
     * falls to the last branch and shows an empty list with the family button visible. Choosing a
     * family comes back here with that family's articles.
     */
    public void afficheProgrammation(List<List<String>> listeFamilles, String Titre, final String progsModel)
    {
        try
        {
            // Hide the current list and keep it as alertSauv before building the next one, so the
            // back buttons can restore it.
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater li = LayoutInflater.from(this);
            View v = li.inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Clear any selection from the previous dialog so "Choisir" only acts on a
                    // family picked in this picker.
                    listChoisi = null;
                    modelProg = null;

                    // The picker replaces the dialog that owns the button, so that dialog becomes
                    // alertSauv and "Revenir" returns to it.
                    if (alert0 != null)
                    {
                        alertSauv = alert0;
                        alert0.cancel();
                        alert0 = null;
                    }

                    List<List<String>> listeFamille = new ArrayList<>();
                    DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                    listeFamille = bdd.getFamilles();
                    bdd.close();

                    final AlertDialog.Builder alert = new AlertDialog.Builder(EcranPrincipale.this);
                    alert.setTitle("Choisir une famille");
                    View v0 = LayoutInflater.from(EcranPrincipale.this).inflate(R.layout.listbuilder, null);
                    ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
                    Button boutonSelecFamille = (Button) v0.findViewById(R.id.Button_SelectFamille);
                    boutonSelecFamille.setVisibility(View.GONE);

                    // When getFamilles() returns null, the picker is shown with no adapter and an
                    // empty list.
                    if (listeFamille != null)
                    {
                        DataBaseHelper bdd1 = new DataBaseHelper(EcranPrincipale.this);
                        AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(EcranPrincipale.this,
                                listeFamille, "ListBuilder", progsModel, bdd1);
                        bdd1.close();
                        adapter.addListBuilderListener(EcranPrincipale.this);
                        listebuilder.setAdapter(adapter);
                    }
                    alert.setView(v0);

                    alert.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // This runs when the button is pressed, after the enclosing try has
                            // finished, so an exception here is not turned into an error dialog.
                            alert0.cancel();
                            alertSauv.show();
                            alert0 = alertSauv;
                        }
                    });

                    alert.setNegativeButton("Choisir", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // modelProg stays null until a family has been selected
                            if (modelProg != null && modelProg.equals("Articles"))
                            {
                                List<List<String>> listeFamilles = new ArrayList<>();
                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                // Only an "Articles" selection reaches here. Index 0 must be
                                // numeric text, or parseInt throws outside any catch.
                                listeFamilles = bdd.getListArticle(Integer.parseInt("" + listChoisi.get(0)), "famille");
                                bdd.close();

                                // Reopens this method with the articles and the family label as
                                // title. That call cancels the picker and stores it as alertSauv,
                                // so "abandonner" then returns to the picker.
                                afficheProgrammation(listeFamilles, "" + listChoisi.get(1), "Articles");
                            }
                        }
                    });

                    alert0 = alert.create();
                    alert0.show();
                }
            });

            // These models list a whole table at once, so the family filter button is hidden.
            if (progsModel.equals("Sous-familles") || progsModel.equals("Familles") || progsModel.equals("Groupes") ||
                    progsModel.equals("Classes") || progsModel.equals("Tablettes"))
            {
                boutonSelecFamille.setVisibility(View.GONE);
                List<List<String>> listeSFamille = new ArrayList<>();

                // Each model maps to one table, and "Tablettes" reads the "ipod" table.
                String tab = null;
                if (progsModel.equals("Sous-familles"))
                {
                    alert.setTitle("Choisir une sous-famille");
                    tab = "sous_familles";
                }
                else
                if (progsModel.equals("Familles"))
                {
                    alert.setTitle("Choisir une famille");
                    tab = "familles";
                }
                else
                if (progsModel.equals("Groupes"))
                {
                    alert.setTitle("Choisir un groupe");
                    tab = "groupes";
                }
                else
                if (progsModel.equals("Classes"))
                {
                    alert.setTitle("Choisir une classe");
                    tab = "classes";
                }
                else
                if (progsModel.equals("Tablettes"))
                {
                    alert.setTitle("Choisir une tablette");
                    tab = "ipod";
                }
                AdapterAffichArticleBuilder adapter;
                DataBaseHelper bdd = new DataBaseHelper(this);
                listeSFamille = bdd.getListElement(tab);

                // Tablettes use the "AffichListeArticles" display mode, as articles do. The other
                // models use the "ListBuilder" mode.
                if (progsModel.equals("Tablettes"))
                    adapter = new AdapterAffichArticleBuilder(this, listeSFamille, "AffichListeArticles",
                            progsModel, bdd);
                else
                    adapter = new AdapterAffichArticleBuilder(this,listeSFamille, "ListBuilder", progsModel, bdd);

                // The Tablettes adapter reads each row's seller from bdd as the row is drawn, so
                // bdd stays open for it.
                if (!progsModel.equals("Tablettes"))
                    bdd.close();
                adapter.addListBuilderListener(this);
                listebuilder.setAdapter(adapter);
            }
            else
            if ((listeFamilles != null) && progsModel.equals("Articles"))
            {
                alert.setTitle(Titre + " 1099");

                DataBaseHelper bdd = new DataBaseHelper(this);
                AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeFamilles,
                        "AffichListeArticles", progsModel, bdd);
                bdd.close();
                // Articles register the article listener, while the other lists register the
                // list-builder listener.
                adapter.addAffichArticleListener(this);
                listebuilder.setAdapter(adapter);
            }
            else
            {
                // Reached by "Articles" without a list and by any model not named above. The list
                // stays empty.
                alert.setTitle("Titre famille");
            }

            alert.setView(v);

            // Tablettes are matched on progsModel, and the other kinds on modelProg as set by the
            // selection. Exceptions raised here, including a missing selection, are shown by the
            // catch below.
            alert.setNegativeButton(R.string.Modifier, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // Tablettes pass index 1 then index 0, the same order as articles.
                        if (progsModel.equals("Tablettes"))
                            modifierTablette(listChoisi.get(1), listChoisi.get(0), getResources().getString(R.string.Modifier));
                        else
                        if ((listChoisi != null) && modelProg.equals("Articles"))
                            modifierArticle(listChoisi.get(1), listChoisi.get(0), getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Sous-familles"))
                            modifierGroupes(listChoisi.get(1) + "", "sous_familles", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Familles"))
                            modifierGroupes(listChoisi.get(1) + "", "familles", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Groupes"))
                            modifierGroupes(listChoisi.get(1) + "", "groupes", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                        if (modelProg.equals("Classes"))
                            modifierGroupes(listChoisi.get(1) + "", "classes", listChoisi.get(0) + "", getResources().getString(R.string.Modifier));
                        else
                            alert0.show();
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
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
            });

            alert.setNeutralButton("Dupliquer", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // The same entry points as "Modifier", but with "dupliquer" in place of
                        // the localized Modifier text. With no match, nothing reopens and the
                        // dialog stays closed.
                        String niveau = "dupliquer";

                        if (progsModel.equals("Tablettes"))
                            modifierTablette(listChoisi.get(1), listChoisi.get(0), niveau);
                        else
                        if ((listChoisi != null) && modelProg.equals("Articles"))
                        {
                            modifierArticle(listChoisi.get(1), listChoisi.get(0), niveau);
                        }
                        else
                        if (modelProg.equals("Sous-familles"))
                            modifierGroupes(listChoisi.get(1) + "", "sous_familles", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Familles"))
                            modifierGroupes(listChoisi.get(1) + "", "familles", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Groupes"))
                            modifierGroupes(listChoisi.get(1) + "", "groupes", listChoisi.get(0) + "", niveau);
                        else
                        if (modelProg.equals("Classes"))
                            modifierGroupes(listChoisi.get(1) + "", "classes", listChoisi.get(0) + "", niveau);
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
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
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Restores the previous dialog and points alert0 back at it, so the next
                    // dialog opened saves it as alertSauv again.
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 7: afficheProgrammation()");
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

    /**
     * Lists the keyboards from "niveaux_clavier_ipod" under the model name "clavier", which is
     * what the "Choisir" check below expects.
     */
    public void afficheClaviers()
    {
        try
        {
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Choisir un clavier des tablettes");
            View v = LayoutInflater.from(this).inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setVisibility(View.GONE);

            List<List<String>> listeSFamille = new ArrayList<>();

            DataBaseHelper bdd = new DataBaseHelper(this);
            listeSFamille = bdd.getListElement("niveaux_clavier_ipod");

            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeSFamille,
                    "ListBuilder", "clavier", bdd);
            // The helper is closed once the adapter is built, before the dialog is shown.
            bdd.close();
            adapter.addListBuilderListener(this);
            listebuilder.setAdapter(adapter);

            alert.setView(v);

            alert.setNegativeButton("Choisir", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // Needs a selection. With modelProg still null the call throws, and the
                        // catch shows the message instead.
                        if (modelProg.equals("clavier"))
                            progClavier(listChoisi.get(0) + "", listChoisi.get(1) + "");
                    }
                    catch (Exception e)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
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
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 8: afficheClaviers()");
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

    /**
     * Lists the keys of one keyboard. idTable is final because the button handlers pass it on to
     * modifierTouche.
     */
    public void progClavier(final String idTable, String tableName)
    {
        try
        {
            // Hiding the keyboard list here makes it alertSauv, so "abandonner" returns to the
            // keyboard choice. The keyboard picked there is no key: Modifier and Dupliquer wait
            // for a key of this list.
            if (alert0 != null)
            {
                alertSauv = alert0;
                alert0.cancel();
                alert0 = null;
            }
            listChoisi = null;

            List<List<String>> listeFamille = new ArrayList<>();
            DataBaseHelper bdd = new DataBaseHelper(this);
            listeFamille = bdd.getElementClavier(idTable);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(tableName);

            View v0 = LayoutInflater.from(this).inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
            Button boutonSelecFamille = (Button) v0.findViewById(R.id.Button_SelectFamille);
            boutonSelecFamille.setVisibility(View.GONE);

            // No model name is given to this adapter. The buttons instead rely on modelProg still
            // being "clavier" from the keyboard selection, or on a new selection here setting it.
            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(this, listeFamille,
                    "AffichListeArticles", null, bdd);
            bdd.close();
            adapter.addListBuilderListener(this);
            listebuilder.setAdapter(adapter);
            alert.setView(v0);

            alert.setNegativeButton(R.string.Modifier, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // This handler has no try block, so a selection with fewer than three fields
                    // fails outside any error dialog. The label joins index 1 and index 2 with a
                    // space, for example "Menu" and "Bas" give "Menu Bas".
                    if ((listChoisi != null) && modelProg.equals("clavier"))
                    {
                        modifierTouche(listChoisi.get(0), "" + listChoisi.get(1) + " " + listChoisi.get(2),
                                idTable, getResources().getString(R.string.Modifier));
                    }
                }
            });

            alert.setNeutralButton("Dupliquer", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Same call as "Modifier", with "dupliquer" as the level.
                    if ((listChoisi != null) && modelProg.equals("clavier"))
                    {
                        modifierTouche(listChoisi.get(0), "" + listChoisi.get(1) + " " + listChoisi.get(2),
                                idTable, "dupliquer");
                    }
                }
            });

            alert.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    alert0.cancel();
                    alertSauv.show();
                    alert0 = alertSauv;
                }
            });

            alert0 = alert.create();
            alert0.show();
        }
        catch (Exception e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 9: progClavier()");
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

	public String ConfigChoisi;

	/**
	 * Method which reads the device IP address.
	 */
	public void getAdresse_IP() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int intAdr = wifiInfo.getIpAddress();

		// Convert little-endian to big-endian if needed
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			// On a little-endian device this puts the first octet in the high byte, so 0x0200A8C0
			// becomes 0xC0A80002, the order that toByteArray() and getByAddress() expect.
			intAdr = Integer.reverseBytes(intAdr);
		}

		// toByteArray() gives the minimal two's-complement form. 0xC0A80002 yields the four bytes
		// C0 A8 00 02, but 0 yields a single byte, which getByAddress() rejects with
		// UnknownHostException. That exception is what sends the "not connected" case to the catch
		// block.
		byte[] byteAdr = BigInteger.valueOf(intAdr).toByteArray();

		try {
			InetAddress netAddress = InetAddress.getByAddress(byteAdr);
			adresse_ip = netAddress.getHostAddress();
			// Const.currentIP is written only on success, so after a failure it keeps its previous
			// value while adresse_ip becomes null.
			Const.currentIP = adresse_ip;
			
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			Log.e(TAG, "Unable to get host address.");
			adresse_ip = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Info 3522");
			builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The flag lets only one error dialog be shown at a time. A second failure while a
			// dialog is flagged as open is only logged.
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}

	/**
	 * Old method for reading the device IP address
	 */
	public void getAdresse_IP_OLD() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr
							.nextElement();

					// Every non-loopback address overwrites the previous one, so the last one
					// enumerated is kept, whatever its address family.
					if (!inetAddress.isLoopbackAddress()) {
						adresse_ip = inetAddress
								.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder
					.setTitle("Erreur 86 EcranPrincipal: probléme de récupération de l'adresse IP");
			builder.setMessage(ex.getMessage());
			builder.setNeutralButton(R.string.Fermer, null);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * This method creates the tablet update window. This window is used to
	 * either update or duplicate a tablet.
	 * 
	 * @param titreTablette, the window title.
	 * @param idTablette, the id of the tablet to edit.
	 * @param action, either "Modifier" or "dupliquer", depending on whether
	 *            one wants to update or duplicate a data.
	 */
	public void modifierTablette(final String titreTablette,
			final String idTablette, final String action) {
		try {
			// Only one edit dialog is kept open. The current one is remembered in alertSauv and
			// closed before a new one is built.
			if (alert0 != null) {
				alertSauv = alert0;
				alert0.cancel();
				alert0 = null;
			}
			// 1 On crée une boite de dialogue
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					((Activity) EcranPrincipale.this));
			alert.setTitle(titreTablette + " 1392");

			// 1A On lit les données dans la base locale
			DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
			// If the lookup returns null, the first get() throws and the outer catch shows "Erreur
			// 10".
			Hashtable<String, String> article = bdd
					.getTablette(idTablette);

			// 2 On crée un formulaire avec 5 champs
			LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
			final Formulaire formulArticle = new Formulaire(li,
					((Activity) EcranPrincipale.this), alert, bdd);
			bdd.close();
			// Concatenating with "" turns a missing column (null) into the text "null" in the
			// field.
			formulArticle.putId(""
					+ article.get("id"));

			// The last argument repeats the column name read from article. The fourth names a
			// lookup table for fields that have one and is null otherwise.
			formulArticle.add("Adresse IP", ""
					+ article.get("adr_ip"), "true",
					null, "adr_ip");
			formulArticle.add("Vendeur", ""
					+ article.get("clef"), "true",
					"vendeurs", "clef");
			formulArticle.add("Statut", ""
					+ article.get("statut"), "true", null,
					"statut");
			formulArticle.add("Statut comptes", ""
					+ article.get("statut_cpt"), "true",
					null, "statut_cpt");
			formulArticle.add("Tri des articles", ""
					+ article.get("tri_article"), "true",
					null, "tri_article");

			// 3 On livre le formulaire à la boite de dialogue
			alert.setView(formulArticle.getView());

			// 4 On ajoute le bouton Creer en cas
			// d'action=dupliquer ou le bouton modifier
			// en cas d'action=modifier
			String actionBouton = null;
			// "Modifier" is matched against the localized resource text, "dupliquer" against a
			// literal. Any other action leaves actionBouton null, but the action is still passed
			// unchanged to setTablette.
			if (action.equals(getResources().getString(
					R.string.Modifier))) {
				actionBouton = "Mettre à jour";
			} else if (action.equals("dupliquer")) {
				actionBouton = "Créer nouveau";
			}
			// The negative button saves and the positive button abandons, so the labels, not the
			// button roles, tell the user which is which.
			alert.setNegativeButton(actionBouton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 2B On lit ce qui a été édité et
							// on crée une hashtable
							final Hashtable<String, String> articleUPDated = new Hashtable<String, String>();
							final List<String> listeLib = formulArticle
									.getListeLib();
							// The keys stored are those returned by getListeLib(), so what is
							// written depends on the Formulaire, not on the column names listed
							// above.
							for (String Lib : listeLib) {
								articleUPDated.put(Lib,
										formulArticle.getArticle(Lib));
							}

							// 2C On met à jour en local
							try {
								DataBaseHelper bdd = new DataBaseHelper(
										EcranPrincipale.this);
								bdd.setTablette(formulArticle.getId(),
										articleUPDated, action);
								bdd.close();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer,
										cancelShowingCL);// On ajoute bouton
																// "Fermer".
								if (!isAnyDialogShowing) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}
					});

			alert.setPositiveButton(R.string.abandonner,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
						}
					});

			// Kept in alert0 so that the next modifier... call can cancel it.
			alert0 = alert.create();
			alert0.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 10: modifierTablette()");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}// fin de la fonction modifierTablette

	/**
	 * This method creates the key display configuration window. This window is used to
	 * either modify or duplicate a key display characteristic.
	 * 
	 * @param id, the id of the key to edit.
	 * @param titre, the window title.
	 * @param niveau, the key level, stored with the edited values.
	 * @param action, either "Modifier" or "dupliquer", depending on whether
	 *            one wants to update or duplicate a data.
	 */
	public void modifierTouche(String id, final String titre,
			final String niveau, final String action) {
		try {
			if (alert0 != null) {
				alertSauv = alert0;
				alert0.cancel();
				alert0 = null;
			}
			// 1 On crée une boite de dialogue
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					((Activity) EcranPrincipale.this));
			alert.setTitle(titre + " 1467");

			// 1A On lit l'article choisi dans la base locale
			DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
			// If the lookup returns null, the first get() throws and the outer catch shows "Erreur
			// 11".
			Hashtable<String, String> article = bdd.getTouche(id);

			// 2 On crée un formulaire avec 8 champs
			LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
			final Formulaire formulArticle = new Formulaire(li,
					((Activity) EcranPrincipale.this), alert, bdd);
			bdd.close();
			formulArticle.putId(""
					+ article.get("id"));

			formulArticle.add("Num touche", ""
					+ article.get("touche"), "true", null,
					"touche");// 1
			formulArticle.add("Num ordre", ""
					+ article.get("ordre"), "true", null,
					"ordre");// 2
			formulArticle.add("Libellé", ""
					+ article.get("lib"), "true", null, "lib");// 3
			formulArticle.add("Fonction", ""
					+ article.get("fonction"), "true",
					"fonctions", "fonction");// 4
			formulArticle.add("Rubrique",
					"" + article.get("rub"),
					"true", "rub", "rub");// 5
			formulArticle.add("Val rubrique",
					"" + article.get("val_rub"),
					"true", "val_rub", "val_rub");// 6
			formulArticle.add("Valeur ASCII",
					"" + article.get("ascii"),
					"true", null, "ascii");// 7
			formulArticle.add("Couleur", ""
					+ article.get("couleur"), "true",
					null, "couleur");// 8

			// 3 On livre le formulaire à la boite de dialogue
			alert.setView(formulArticle.getView());

			// 4 On ajoute le bouton Creer en cas
			// d'action=dupliquer ou le bouton modifier
			// en cas d'action=modifier
			String actionBouton = null;
			if (action.equals(getResources().getString(R.string.Modifier))) {
				actionBouton = "Mettre à jour";
			} else if (action.equals("dupliquer")) {
				actionBouton = "Créer nouveau";
			}
			alert.setNegativeButton(actionBouton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cleared before the update, so an error from setTouche can still open
							// its own dialog.
							isAnyDialogShowing = false;
							// 2B On lit ce qui a été édité et
							// on crée une hashtable
							final Hashtable<String, String> articleUPDated = new Hashtable<String, String>();
							final List<String> listeLib = formulArticle
									.getListeLib();
							// niveau is put before the form values, so a form entry with the same
							// key would replace it.
							articleUPDated.put("niveau", niveau);
							for (String Lib : listeLib) {
								articleUPDated.put(Lib,
										formulArticle.getArticle(Lib));
							}

							// 2C On met à jour en local
							try {
								DataBaseHelper bdd = new DataBaseHelper(
										EcranPrincipale.this);
								bdd.setTouche(formulArticle.getId(),
										articleUPDated, action);
								bdd.close();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer,
										cancelShowingCL);// On ajoute bouton
																// "Fermer".
								if (!isAnyDialogShowing) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}
					});

			alert.setPositiveButton(R.string.abandonner,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
						}
					});

			alert0 = alert.create();
			alert0.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 11: modifierTouche()");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * This method creates the article update window. This window is used to
	 * either update or duplicate an article.
	 * 
	 * @param titre, the window title.
	 * @param idArticle, the id of the article to edit.
	 * @param action, either "Modifier" or "dupliquer", depending on whether
	 *            one wants to update or duplicate a data.
	 */
	public void modifierArticle(final String titre, String idArticle,
			final String action) {
		try {
			if (alert0 != null) {
				alertSauv = alert0;
				alert0.cancel();
				alert0 = null;
			}
			// 1 On crée une boite de dialogue
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					((Activity) EcranPrincipale.this));
			alert.setTitle(titre + " 1548");

			// 1A On lit l'article choisi dans la base locale
			DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
			// If the lookup returns null, the first get() throws and the outer catch shows "Erreur
			// 12".
			Hashtable<String, String> article = bdd.getArticle(idArticle);

			// 2 On crée un formulaire avec 14 champs
			LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
			final Formulaire formulArticle = new Formulaire(li,
					((Activity) EcranPrincipale.this), alert, bdd);
			bdd.close();
			formulArticle.putId(""
					+ article.get("id"));

			formulArticle.add("Libelle Note",
					"" + article.get("lib_note"),
					"true", null, "lib_note");// 1

			formulArticle.add("Libelle Commande",
					"" + article.get("lib_cde"), "true",
					null, "lib_cde");// 2
			formulArticle.add("Prix Unitaire 1", ""
					+ article.get("prix"), "true", null,
					"prix");// 3
			// Prices 2 and 3 start empty and use an empty column key, unlike price 1, which reads
			// "prix".
			formulArticle.add("Prix Unitaire 2", "",
					"true", null, "");// 4
			formulArticle.add("Prix Unitaire 3", "",
					"true", null, "");// 5
			// Classe, Groupe, Famille and Sous-famille pass "false" as the third argument, while
			// every other field in these forms passes "true".
			formulArticle.add("Classe", ""
					+ article.get("classe"), "false",
					"classes", "classe");// 6
			formulArticle.add("Groupe", ""
					+ article.get("groupe"), "false",
					"groupes", "groupe");// 7
			formulArticle.add("Famille", ""
					+ article.get("famille"), "false",
					"familles", "famille");// 8
			formulArticle.add("Sous-famille", ""
					+ article.get("s_famille"), "false",
					"sous_familles", "s_famille"); // 9
			formulArticle.add("Taxe",
					"" + article.get("taxe1"),
					"true", "taxes", "taxe1");// 10
			formulArticle
					.add("Contrainte", ""
							+ article.get("crte"), "true",
							"contraintes", "crte");// 11
			formulArticle.add("Contrainte appelé", ""
					+ article.get("crte_appel"), "true",
					null, "crte_appel");// 12
			formulArticle.add("Qté sur contrainte", ""
					+ article.get("qt_crte"), "true",
					null, "qt_crte");// 13
			formulArticle
					.add("Imprimante commande", ""
							+ article.get("impr"), "true",
							"impr_cde", "impr");// 14

			// 3 On livre le formulaire à la boite de dialogue
			alert.setView(formulArticle.getView());

			// 4 On ajoute le bouton Creer en cas
			// d'action=dupliquer ou le bouton modifier
			// en cas d'action=modifier
			String actionBouton = null;
			if (action.equals(getResources().getString(R.string.Modifier))) {
				actionBouton = "Mettre à jour";
			} else if (action.equals("dupliquer")) {
				actionBouton = "Créer nouveau";
			}
			alert.setNegativeButton(actionBouton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
							// 2B On lit ce qui a été édité et
							// on crée une hashtable
							final Hashtable<String, String> articleUPDated = new Hashtable<String, String>();
							final List<String> listeLib = formulArticle
									.getListeLib();
							for (String Lib : listeLib) {
								articleUPDated.put(Lib,
										formulArticle.getArticle(Lib));
							}

							// 2C On met à jour en local
							try {
								DataBaseHelper bdd = new DataBaseHelper(
										EcranPrincipale.this);
								bdd.setArticle(formulArticle
										.getId(), articleUPDated, action);
								bdd.close();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer,
										cancelShowingCL);// On ajoute bouton
																// "Fermer".
								if (!isAnyDialogShowing) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}
					});

			alert.setPositiveButton(R.string.abandonner,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
						}
					});

			alert0 = alert.create();
			alert0.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 12: modifierArticle()");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * This method creates the group element configuration window (class, group,
	 * family, subfamily...). This window is used to update or duplicate an element.
	 * 
	 * @param titre, the window title.
	 * @param tabName, the table from which the data are to be
	 *            displayed.
	 * @param idArticle, the element id in table {@code tabName}.
	 * @param action, either "Modifier" or "dupliquer", depending on whether
	 *            one wants to update or duplicate a data.
	 */
	public void modifierGroupes(final String titre, final String tabName,
			String idArticle, final String action) {
		try {
			if (alert0 != null) {
				alertSauv = alert0;
				alert0.cancel();
				alert0 = null;
			}
			// 1 On crée une boite de dialogue
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					((Activity) EcranPrincipale.this));
			alert.setTitle(titre + " 1626");

			// 1A On lit l'article choisi dans la base locale
			DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
			// The same dialog serves several grouping tables. tabName chooses the table both here
			// and in setGroupe.
			Hashtable<String, String> article = bdd
					.getElementFromGroupe(idArticle, tabName);
			// The helper is closed before the Formulaire receives it, whereas the other edit
			// dialogs close it just after.
			bdd.close();

			// 2 On crée un formulaire avec 5 champs
			LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
			final Formulaire formulArticle = new Formulaire(li,
					(Activity) this, alert, bdd);
			formulArticle.putId(""
					+ article.get("id"));

			formulArticle.add("Libelle", ""
					+ article.get("lib"), "true", null,
					"lib");// 1
			formulArticle.add("Taxe",
					"" + article.get("taxe1"),
					"true", "taxes", "taxe1");// 2
			formulArticle.add("Groupe de plat", ""
					+ article.get("groupe_plat"), "true",
					"groupes_plats", "groupe_plat");// 3
			formulArticle.add("Imprimente commande",
					"" + article.get("impr"), "true",
					"impr_cde", "impr");// 4
			formulArticle.add("Imp. commande sup.",
					"" + article.get("impr_sup"), "true",
					"impr_cde", "impr_sup");// 5

			// 3 On livre le formulaire à la boite de dialogue
			alert.setView(formulArticle.getView());

			// 4 On ajoute le bouton Creer en cas
			// d'action=dupliquer ou le bouton modifier
			// en cas d'action=modifier
			String actionBouton = null;
			if (action.equals(getResources().getString(R.string.Modifier))) {
				actionBouton = "Mettre à jour";
			} else if (action.equals("dupliquer")) {
				actionBouton = "Créer nouveau";
			}
			alert.setNegativeButton(actionBouton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
							// 2B On lit ce qui a été édité et
							// on crée une hashtable
							final Hashtable<String, String> articleUPDated = new Hashtable<String, String>();
							final List<String> listeLib = formulArticle
									.getListeLib();
							for (String Lib : listeLib) {
								articleUPDated.put(Lib,
										formulArticle.getArticle(Lib));
							}

							// 2C On met à jour en local
							try {
								DataBaseHelper bdd = new DataBaseHelper(
										EcranPrincipale.this);
								// tabName is captured from the method parameter, so the update
								// goes to the table that was read.
								bdd.setGroupe(formulArticle.getId(),
										tabName, articleUPDated, action);
								bdd.close();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer,
										cancelShowingCL);// On ajoute bouton
																// "Fermer".
								if (!isAnyDialogShowing) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
						}
					});

			alert.setPositiveButton(R.string.abandonner,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isAnyDialogShowing = false;
						}
					});

			alert0 = alert.create();
			alert0.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 13: modifierGroupes()");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

	}// fin de modifierGroupes(...)

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.Configuration);
		menu.add(0, 1, 0, R.string.Configuration_reseau);
		menu.add(0, 2, 0, "Programmation");
		menu.add(0, 3, 0, R.string.Test_reseau);
		menu.add(0, 4, 0, R.string.Test_reseau_programmeur);
		menu.add(0, 5, 0, R.string.Test_reseau_programmeur_advenced);
		menu.add(0, 6, 0, R.string.calculatrice);
		menu.add(0, 7, 0, R.string.Redemarrer);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Menu_Config();
			return true;
		case 1:
			choixListeConfigReseau();
			return true;
		case 2:
			Menu_EcranProg();
			return true;
		case 3:
			Menu_Pinguer();
			return true;
		case 4:
			ping();
			return true;
		case 5:
			pingAdvenced();
			return true;
		case 6:
			callCalculator();
			return true;
		case 7:
			Menu_Redemarrer();
			return true;
		default:
			return false;
		}
	}

	/**
	 * This method creates the menu used to access the display mode
	 * configuration or the advanced configuration menu.
	 */
	public void Menu_Config() {
		// Reset here, but this menu reads the choice from the list's checked positions rather than
		// from ConfigChoisi.
		ConfigChoisi = null;
		final CharSequence[] ConfigModels = {
				getResources().getString(R.string.Mode_d_affichage),
				getResources().getString(R.string.Parametrage_avance) };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.Configuration);
		alt_bld.setSingleChoiceItems(ConfigModels, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is read from the list when "Afficher" is clicked
					}
				});
		alt_bld.setPositiveButton(R.string.Fermer, null);
		alt_bld.setNegativeButton(R.string.Afficher,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isAnyDialogShowing = false;
						SparseBooleanArray itemsChecked = ((AlertDialog) dialog)
								.getListView().getCheckedItemPositions();
						// SparseBooleanArray.get() returns false for positions never checked. With
						// nothing selected the menu simply reopens itself.
						if (itemsChecked.get(0) == true) {
							afficheConfigModel(getResources().getString(
									R.string.Mode_d_affichage));
						} else if (itemsChecked.get(1) == true) {
							Menu_ConfigurationAvancee();
						} else {
							Menu_Config();
						}
					}
				});
		alert0 = alt_bld.create();
		alert0.show();
	}// fin de la fonction Menu_Config()

	/**
	 * This method creates the "Configuration" dialog. It offers these
	 * configuration parameters:
	 * <ul>
	 * <li>IP addresses
	 * <li>Resetting the IP address
	 * <li>Display mode
	 * <li>Key width
	 * <li>Seller message
	 * <li>Timeout duration
	 * <li>Lock duration
	 * <li>Lock code
	 * <li>Mobile printer
	 * <li>Display orientation
	 * <li>Keyboard type (AZERTY or QWERTY)
	 * </ul>
	 */
	public void Configuration() {
		// Both the file and key are named QWERTY_AZERTY, but true (the default when unset) means
		// AZERTY and false means QWERTY.
		SharedPreferences sp = Const.currentContext.getSharedPreferences("QWERTY_AZERTY_CONFIG", MODE_PRIVATE);
		boolean boolTypeClavier = sp.getBoolean("QWERTY_AZERTY", true);
		String typeClavier = "AZERTY";
		if (! boolTypeClavier) {
			typeClavier = "QWERTY";
		}
		// Reset on every opening so that a choice made in an earlier dialog cannot be reused when
		// nothing is picked this time.
		ConfigChoisi = null;
		final CharSequence[] ConfigModels = {
				getResources().getString(R.string.Adresses_IP),
				getResources().getString(R.string.Remet_adresse_ip),
				getResources().getString(R.string.Mode_d_affichage),
				getResources().getString(R.string.Largeur_des_touches),
				getResources().getString(R.string.Message_vendeur),
				getResources().getString(R.string.Duree_TimeOut),
				getResources().getString(R.string.Duree_de_verrouillage),
				getResources().getString(R.string.Code_de_verrouillage),
				getResources().getString(R.string.Imprimante_mobile),
				getResources().getString(R.string.SensAffichage),
				getResources().getString(R.string.TypeDeClavier) + " (" + typeClavier + ")"};

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.Configuration);

		alt_bld.setSingleChoiceItems(ConfigModels, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The displayed label itself, including any keyboard suffix, is what
						// afficheConfigModel() receives.
						ConfigChoisi = ConfigModels[item].toString();
					}
				});

		alt_bld.setPositiveButton(R.string.Fermer, null);

		alt_bld.setNegativeButton(R.string.Afficher,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isAnyDialogShowing = false;
						// Null means no item was tapped since this dialog opened.
						if (ConfigChoisi == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									EcranPrincipale.this);
							builder
									.setTitle(R.string.Attention);
							builder
									.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);
							builder.setPositiveButton(R.string.Fermer,
									cancelShowingCL);// On ajoute bouton
															// "Fermer".
							builder.show();
						} else {
							afficheConfigModel(ConfigChoisi);
						}
					}
				});
		// Stored in alert0 so that a following edit dialog cancels this one first.
		alert0 = alt_bld.create();
		alert0.show();
	}

	public WifiManager wifimanager;
	public String gestionChoisi;

	/**
	 * Asks for an access code before opening Configuration(). Revenir goes back to Menu_Config();
	 * a wrong entry offers Reessayer, which builds this dialog again from scratch.
	 */
	private void Menu_ConfigurationAvancee() {
		try {
			/*Ouvrir pop-up: boîte de dialogue*************************************/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Parametrage_avance);
			builder.setMessage(R.string.Acces_interdit);

			// Set an EditText view to get user input
			final EditText ETPasswd = new EditText(this);
			builder.setView(ETPasswd);

			/*Bouton Fermer*******************************************************/
			builder.setNeutralButton(R.string.Fermer, null);

			/*Bouton Revenir*/
			builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Menu_Config();
					return;
				}
			});

			/*Bouton Continuer*/
			builder.setNegativeButton(R.string.Continuer, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					isAnyDialogShowing = false;
					// The input is lowercased with the default locale before the comparison, so
					// the letter case typed does not matter.
					if (ETPasswd.getEditableText().toString().toLowerCase(
							Locale.getDefault()).equals("ksddsk")) {
						Configuration();
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
						builder.setTitle(R.string.Acces_interdit);
						builder.setMessage(R.string.Le_mot_de_passe_que_vous_avez_entre_est_errone);
						/*Bouton Fermer*******************************************************/
						builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

						/*Bouton Réessayer*/
						builder.setNegativeButton(R.string.Reessayer, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								isAnyDialogShowing = false;
								Menu_ConfigurationAvancee();
								return;
							}
						});
						builder.show();
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			showError("Menu_ConfigurationAvancee", e);
		}
	}

	/**
	 * Shows the Clavier keyboard in a dialog. Valider copies its text into reseauET; Annuler
	 * leaves the field unchanged.
	 */
	@Deprecated
	private void afficheClavier(final EditText reseauET) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(EcranPrincipale.this);
			final Clavier clavier = new Clavier(EcranPrincipale.this, reseauET);
			alert.setView(clavier.getview());

			/*Bouton Valider*/
			alert.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					isAnyDialogShowing = false;
					reseauET.setText(clavier.getText());
					return;
				}
			});

			/*Bouton Annuler******************************************************/
			alert.setPositiveButton(R.string.Annuler, null);

			alert.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 15: afficheClavier()");
			builder.setMessage(e.getMessage());
			/*Bouton Fermer*******************************************************/
			builder.setPositiveButton(R.string.Fermer,cancelShowingCL);
			// The error is shown only when no other flagged dialog is open; otherwise it is
			// dropped without any message.
			if (isAnyDialogShowing==false) {
				isAnyDialogShowing= true;
				Const.initPools();
				builder.show();
			}

		}

	}

	/**
	 * Add or edit form for one access point. A null SSID_id means add mode; otherwise the stored
	 * row for that id fills the fields.
	 */
	public void updateSSID(final String titre, final String SSID_id) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			List<List<String>> listInfos = new ArrayList<List<String>>();

			builder.setTitle(titre);

			LayoutInflater l = LayoutInflater.from(this);
			final View v = l.inflate(R.layout.affichedetailreseau, null);


			final EditText reseauETssid = (EditText) v.findViewById(R.id.reseauSSID);
			final EditText reseauETpasswd = (EditText) v.findViewById(R.id.reseauCleReseau);
			imgLoupe = (ImageView) v.findViewById(R.id.ImageLoupe);
			// The scan icon is active only when the title contains the Ajouter string; in edit
			// mode it is hidden.
			if (titre.contains(getResources().getString(R.string.Ajouter))) {
				imgLoupe.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							WifiManager wi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
							wi.startScan();
							List<ScanResult> scanResult = wi.getScanResults();
							List<List<String>> ListWifi = new ArrayList<List<String>>();
							List<String> wifiInfo;
							// Each row holds two entries, an empty one at index 0 and the SSID
							// without quotes at index 1, the index that Choisir reads.
							for (int i = 0; i < scanResult.size(); i++) {
								wifiInfo = new ArrayList<String>();
								wifiInfo.add(0,"");
								wifiInfo.add(1,scanResult.get(i).SSID.replaceAll("\"", ""));
								ListWifi.add(wifiInfo);
							}

							LayoutInflater l = LayoutInflater.from(EcranPrincipale.this);
							View v0 = l.inflate(R.layout.listbuilder, null);
							ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
							Button boutonSelectLesouches = (Button) v0.findViewById(R.id.Button_SelectFamille);
							boutonSelectLesouches.setVisibility(View.GONE);
							DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);

							AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(EcranPrincipale.this, ListWifi,"ListBuilder",null,bdd);

							bdd.close();
							adapter.addListBuilderListener(EcranPrincipale.this);
							listebuilder.setAdapter(adapter);


							AlertDialog.Builder builder = new AlertDialog.Builder(
									EcranPrincipale.this);
							builder.setTitle(R.string.Reseaux_detectes);
							builder.setView(v0);
							/*Bouton Fermer******************************************************/
							builder.setPositiveButton(R.string.Fermer, null);

							builder.setNegativeButton("Choisir",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// listChoisi stays null until a row has been picked. In that
									// case a toast is shown and the management view for
									// gestionChoisi is reopened.
									if (listChoisi != null) {
										reseauETssid.setText(listChoisi.get(1).replaceAll("\"", ""));
									}
									else {
										Toast.makeText(EcranPrincipale.this, getResources().getString(R.string.Choisir_dans_la_liste), Toast.LENGTH_LONG).show();
										afficheGestionModel(gestionChoisi, true);
									}
								}
							});
							builder.show();


						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
							builder.setTitle("Info 366");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							if (isAnyDialogShowing==false) {
								isAnyDialogShowing= true;
								Const.initPools();
								builder.show();
							}
						}
					}
				});
			}
			else {
				imgLoupe.setVisibility(View.GONE);
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					new String[] { "WEP", "WPA-PSK", "WPA2-PSK", "None" });




			// Stored rows keep the SSID at index 1 and the key at index 3, the same order addSSID
			// and updateSSID take their values in.
			if (SSID_id != null) {
				DataBaseConfig myDataConfig = new DataBaseConfig(this);
				List<String> liste = myDataConfig.getWifi(SSID_id);
				myDataConfig.close();

				reseauETssid.setText(liste.get(1));
				reseauETpasswd.setText(liste.get(3));
			}
			/*afficher la liste**************************************************/
			builder.setView(v);
			/*Bouton Fermer******************************************************/
			builder.setNeutralButton(R.string.Fermer, null);

			/*Bouton Revenir*/
			builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					afficheConfigModel(
							getResources().getString(R.string.Gestion_du_reseau));
				}
			});
			// Set up the buttons
			builder.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// An empty name reopens this form with the same title and id, then shows the
					// info dialog on top of it.
					if (reseauETssid.getEditableText().toString().equals("")) {
						updateSSID(titre, SSID_id);
						AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
						builder.setTitle("Info 377");
						builder.setMessage(R.string.Entrer_un_nom_du_point_d_acces_valide);
						builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
						builder.show();

					}
					else {
						/*Vérifier si le nom du réseau existe déjà*/
						boolean testExistWifi = false;
						DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
						List<List<String>> liste = myData.getListeWifi();
						for (List<String> strL : liste) {
							if (!strL.get(0).equals(SSID_id) && reseauETssid.getEditableText().toString().equalsIgnoreCase(strL.get(1))) {
								testExistWifi = true;
							}
						}
						myData.close();
						if (testExistWifi == false) {
							if (SSID_id == null) {
								/*ajouter réseau dans la BDD**********************/
								DataBaseConfig myDataConfig = new DataBaseConfig(EcranPrincipale.this);
								myDataConfig.addSSID(reseauETssid.getEditableText().toString(),"null",reseauETpasswd.getEditableText().toString());
								myDataConfig.close();

								/*se connecter au point d'accès*****************/
								WifiManager wi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
								// startScan() only starts a scan, so getScanResults() below may
								// return the results of an earlier scan.
								wi.startScan();
								List<WifiConfiguration> listeconfig = wi.getConfiguredNetworks();
								boolean existe = false;
								// null when Wi-Fi is turned off
								if (listeconfig != null) {
									for (WifiConfiguration conf : listeconfig) {
										if (conf.SSID.replaceAll("\"", "").equals(reseauETssid.getEditableText().toString())) {
											existe = true;
											break;
										}
									}
								}

								// A connection is tried only when the network is not already
								// configured and appears in the scan results; otherwise the entry
								// is just saved.
								if (existe == false) {
									Wifi WF = new Wifi();
									List<ScanResult> listescran = wi.getScanResults();
									ScanResult sauvResult = null;
									for (ScanResult result : listescran) {
										if (result.SSID.replaceAll("\"", "").equals(reseauETssid.getEditableText().toString().replaceAll("\"", ""))) {
											sauvResult = result;
											break;
										}
									}
									if (sauvResult != null) {
										boolean rep = Wifi.connectToNewNetwork(EcranPrincipale.this, wi, sauvResult, reseauETpasswd.getEditableText().toString(), 0);
										// A false result means the connection attempt failed; only
										// the stored row remains.
										if (rep == false) {
											AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
											builder.setTitle("Info 378");
											builder.setMessage(R.string.Connexion_echouee_verifier_le_mot_de_passe);
											builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
											builder.show();
										}
									}
								}
							}
							else {
								/*mettre à jour le réseau dans la BDD*************/
								DataBaseConfig myDataConfig = new DataBaseConfig(EcranPrincipale.this);
								myDataConfig.updateSSID(SSID_id,reseauETssid.getEditableText().toString(),"null",reseauETpasswd.getEditableText().toString());
								myDataConfig.close();
							}
						}
						/*Revenir à la page de Gestion***********************/
						afficheConfigModel(
								getResources().getString(R.string.Gestion_du_reseau));

					}
				}
			});
			builder.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Info 16");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (isAnyDialogShowing==false) {
				isAnyDialogShowing= true;
				Const.initPools();
				builder.show();
			}
		}

	}

	public void afficherWifiDisponible() {
		try {
			// Only starts a scan; the results arrive asynchronously and nothing here reads them.
			wifimanager.startScan();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
			builder.setTitle("Erreur 17");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (isAnyDialogShowing==false) {
				isAnyDialogShowing= true;
				Const.initPools();
				builder.show();
			}

		}

	}

	public ImageView imgLoupe;

    public WifiManager mWifiManager = null;
    private String networkSSID;

    // Shows the saved networks from DataBaseConfig in a list. gestionChoisi is both the negative
    // button label and the action it runs (Modifier, Supprimer or Se_connecter), so it must equal
    // one of those string resources. afficherRevenir adds a button that goes back to
    // afficheConfigModel.
    public void afficheGestionModel(final String gestionChoisi, boolean afficherRevenir) {
        try {
            LayoutInflater inflater2 = LayoutInflater
                    .from(EcranPrincipale.this);
            final View v = inflater2.inflate(R.layout.listbuilder, null);
            ListView listebuilder = (ListView) v.findViewById(R.id.LV_listebuilder);

            Button b2 = (Button) v.findViewById(R.id.Button_SelectFamille);
            // The family-selection button of the shared listbuilder layout has no use here.
            b2.setVisibility(View.GONE);

            final DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
            final DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
            // This list is read only for logging. The adapter below calls getListeWifi() again.
            List<List<String>> myListeWifi = myData.getListeWifi();
            for (List<String> strL : myListeWifi) {
                for (String str : strL) {
                    Log.v(TAG, str);
                }
            }
            AdapterAffichArticleBuilder adapter = new AdapterAffichArticleBuilder(
                    EcranPrincipale.this, myData.getListeWifi(), "ListBuilder", null, bdd);
            bdd.close();
            myData.close();
            adapter.addListBuilderListener(EcranPrincipale.this);
            listebuilder.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle(R.string.Choisir_le_reseau);
            builder.setView(v);
            builder.setNeutralButton(R.string.Fermer, null);

            if (afficherRevenir == true)
                builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        afficheConfigModel(getResources().getString(
                                R.string.Gestion_du_reseau));
                    }
                });

            // Every action compares SSIDs with double quotes removed, because WifiConfiguration
            // and WifiInfo wrap SSIDs in quotes and the stored values may or may not have them.
            builder.setNegativeButton(gestionChoisi, new DialogInterface.OnClickListener() {

                @SuppressWarnings({"static-access", "unused"})
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // gestionChoisi
                    if (listChoisi != null) {
                        if (gestionChoisi.equals(getResources().getString(
                                R.string.Modifier))) { // MODIFIER
                            // Opens the editor titled with the bare SSID, keyed by index 0 of the
                            // selection.
                            updateSSID(
                                    getResources().getString(
                                            R.string.Modifier_le_reseau)
                                            + " "
                                            + listChoisi.get(1)
                                            .replaceAll("\"", ""),
                                    listChoisi.get(0));

                        } // FIN MODIFIER
                        else if (gestionChoisi.equals(getResources().getString(
                                R.string.Supprimer))) { // SUPPRIMER

                            // ------------------------
                            DataBaseConfig myDataConf = new DataBaseConfig(
                                    EcranPrincipale.this);
                            // Deletes by the pair (index 0, index 1) with quotes removed, then
                            // reopens the management screen so the list is rebuilt without the
                            // row.
                            myDataConf.deleteSSID(listChoisi.get(0).replaceAll("\"", ""),
                                    listChoisi.get(1).replaceAll("\"", ""));
                            myDataConf.close();
                            // ------------------------

                            afficheConfigModel(getResources().getString(
                                    R.string.Gestion_du_reseau));
                        } // FIN SUPPRIMER
                        else if (gestionChoisi.equals(getResources().getString(
                                R.string.Se_connecter))) {

                            // If the chosen SSID is already the current connection, nothing is
                            // done and no progress dialog or receiver is set up.
                            if (listChoisi
                                    .get(1)
                                    .replaceAll("\"", "")
                                    .equals(wifimanager.getConnectionInfo()
                                            .getSSID()
                                            .replaceAll("\"", ""))) {
                                // pas de basculement puisque déjà connecté
                            } else {
                                // --------------------------------------------
                                myProgress = ProgressDialog.show(
                                        EcranPrincipale.this,
                                        "",
                                        getResources().getString(R.string.Basculement_vers)
                                                + " : "
                                                + listChoisi.get(1).replaceAll("\"", ""), true);
                                if (myProgress != null) {
                                    try {
                                        // The user can dismiss the switching dialog, because
                                        // closing it depends on receiverConne and may never happen
                                        // otherwise.
                                        myProgress.setCancelable(true);
                                        myProgress.setCanceledOnTouchOutside(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                receiverConne = new ReceiverConnect();
                                boolean detecte = false;

                                Log.d(TAG,
                                        "2204  registerReceiver   receiverConne");

                                // One receiver gets scan results, connectivity changes and
                                // supplicant connection changes, and follows the switch after
                                // enableNetwork.
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                ConnectivityManager.CONNECTIVITY_ACTION));
                                registerReceiver(receiverConne,
                                        new IntentFilter(
                                                WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));

                                List<WifiConfiguration> configurations = wifimanager
                                        .getConfiguredNetworks();
                                List<ScanResult> listeReseauDecete = wifimanager
                                        .getScanResults();
                                // A network is only tried if it is both saved on the device and
                                // present in the latest scan. A saved but unseen network, or a
                                // seen but unsaved one, ends in the out-of-range message below.
                                for (ScanResult scanResult : listeReseauDecete) {
                                    for (WifiConfiguration config : configurations) {
                                        if (config.SSID
                                                .replaceAll("\"", "")
                                                .equals(listChoisi.get(1)
                                                        .replaceAll("\"", ""))) {
                                            if (scanResult.SSID.replaceAll("\"",
                                                    "").equals(
                                                    ""
                                                            + listChoisi
                                                            .get(1)
                                                            .replaceAll(
                                                                    "\"",
                                                                    ""))) {
                                                detecte = true;

                                                try {
                                                    int idnetwork = config.networkId;
                                                    // With the second argument true, enableNetwork also
                                                    // disables the other saved networks, which forces
                                                    // the switch to this one.
                                                    wifimanager
                                                            .enableNetwork(idnetwork,
                                                                    true);
                                                    // Leaves onClick on the first match. The progress
                                                    // dialog and receiver stay for the broadcasts, and
                                                    // listChoisi is not reset on this path.
                                                    return;
                                                } catch (Exception e) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                                            EcranPrincipale.this);
                                                    builder.setTitle("Erreur 234");
                                                    builder.setMessage(e
                                                            .getMessage());
                                                    builder.setPositiveButton(
                                                            R.string.Fermer,
                                                            cancelShowingCL);
                                                    // The error dialog appears only if no other alert is
                                                    // already open. Otherwise it is silently dropped.
                                                    if (!isAnyDialogShowing) {
                                                        isAnyDialogShowing = true;
                                                        Const.initPools();
                                                        builder.show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } // fin pour

                                // No match was found, so the progress dialog is closed here
                                // because no broadcast will close it.
                                if (detecte == false) {
                                    try {
                                        if (myProgress.isShowing()) {
                                            try {
                                                myProgress.hide();
                                                myProgress.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Log.v(TAG,
                                                    " Basculement   Somethong Wrong line 1961    =");
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 236");
                                        // NIMPORTEQUOI is a placeholder in the string resource. It
                                        // is replaced with the SSID as stored, quotes included.
                                        builder.setMessage(getResources()
                                                .getString(
                                                        R.string.Le_reseau_sans_fil_NIMPORTEQUOI_est_actuellement_hors_porte_ou_l_appareil_ne_s_est_jamais_connecte_dessus)
                                                .replace(
                                                        "NIMPORTEQUOI",
                                                        listChoisi.get(1)));
                                        builder.setPositiveButton(
                                                R.string.Fermer,
                                                cancelShowingCL);

                                        Log.d(TAG,
                                                "BUILDER befor isAnyDialogShowing= "
                                                        + isAnyDialogShowing);

                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;

                                            Log.d(TAG,
                                                    "BUILDER after isAnyDialogShowing= "
                                                            + isAnyDialogShowing);
                                            Const.initPools();
                                            builder.show();
                                        }

                                    } catch (Exception e) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 235");
                                        builder.setMessage(e.getMessage());
                                        builder.setPositiveButton(
                                                R.string.Fermer,
                                                cancelShowingCL);

                                        Log.d(TAG,
                                                "BUILDER befor isAnyDialogShowing= "
                                                        + isAnyDialogShowing);

                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;

                                            Log.d(TAG,
                                                    "BUILDER after isAnyDialogShowing= "
                                                            + isAnyDialogShowing);
                                            Const.initPools();
                                            builder.show();
                                        }

                                    }
                                }
                                // --------------------------------------------

                            }

                        } // FIN CONNECTER
                        // Clears the selection after any action, so the next dialog needs a new
                        // pick.
                        listChoisi = null;
                    } else {
                        Toast.makeText(
                                EcranPrincipale.this,
                                getResources()
                                        .getString(
                                                R.string.Choisir_d_abord_un_element_de_la_liste),
                                Toast.LENGTH_LONG).show();
                        // With nothing selected, the same dialog is shown again, this time with
                        // the back button.
                        afficheGestionModel(gestionChoisi, true);
                    }
                }

            });
            builder.show();

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle("Erreur 18: afficheGestionModel()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);

            // Any failure while building the dialog ends here, subject to the same one-dialog
            // gate.
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }

        }
    }

    public ReceiverConnect receiverConne = null;

    // Restarts WiFi. If WiFi is on, it drops the current connection and re-enables the same saved
    // network. If WiFi is off, it only turns WiFi on. mReceiver is registered in both cases, and
    // etatWIFI unregisters it once WiFi is connected.
    public void restartWIFI() {

        try {
            Log.d(TAG, "3193  restartWIFI    ");
            // The progress dialog must be created on the UI thread. It uses Const.currentContext,
            // not this activity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    myProgress = ProgressDialog.show(Const.currentContext,
                            getResources()
                                    .getString(R.string.Redemarrage_WiFi),
                            getResources()
                                    .getString(R.string.Activation_en_cours), true);
                }
            });

            // ------------------------------------------
            IntentFilter filter = new IntentFilter(
                    "android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            // The current SSID comes from wifimanager, while the reconnect goes through
            // mWifiManager, which is fetched just above.
            if (mWifiManager.isWifiEnabled() == true) { // if the wifi interface
                // is enabled
                networkSSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");

                if (networkSSID != null) {
                    if (networkSSID.length() > 0) {
                        List<WifiConfiguration> list = mWifiManager
                                .getConfiguredNetworks();
                        // Only the first saved network whose SSID matches is re-enabled. If
                        // nothing matches, no disconnect or reconnect happens.
                        for (WifiConfiguration i : list) {
                            if (i.SSID != null
                                    && i.SSID.replaceAll("\"", "").equals(networkSSID)) {
                                // disconnect from it before re-enabling it
                                mWifiManager
                                        .disconnect();

                                mWifiManager.enableNetwork(i.networkId, true);
                                mWifiManager.reconnect();
                                break;
                            }
                        }
                    } else {
                        // no known network: just stop and re-start the connection
                        Log.w(TAG, "3193 simple restart 1");

                        mWifiManager.disconnect();
                        mWifiManager.reconnect();
                    }
                } else {
                    Log.w(TAG, "3193 simple restart 2");

                    mWifiManager.disconnect();
                    mWifiManager.reconnect();
                }
                registerReceiver(mReceiver, filter);
            } else { // just enable the WiFi interface

                // The receiver is registered before WiFi is enabled so the state change broadcast
                // is not missed.
                registerReceiver(mReceiver, filter);
                mWifiManager.setWifiEnabled(true);

            }

            // ----
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // Moves the restart flow along based on the current WiFi state, swapping the progress dialog
    // as it goes. The DISABLING, DISABLED and UNKNOWN branches act only while myProgress is not
    // null.
    public void etatWIFI() {
        try {
            Log.v("TT",
                    "3193 Basculement  mWifiManager.getWifiState() = "
                            + mWifiManager.getWifiState());
            mWifiManager.getConnectionInfo().getSupplicantState();

            switch (mWifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLING:
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {
                            try {

                                // hide and dismiss share one try, so a failure here only skips the
                                // dismiss and does not stop the state handling.
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        myProgress = ProgressDialog.show(
                                Const.currentContext,
                                getResources().getString(R.string.Redemarrage_WiFi),
                                getResources().getString(R.string.Desactivation_en_cours),
                                true);
                        try {
                            // Reads the state again at once after the dialog is swapped, once it
                            // has moved on; until then the next state broadcast calls this again.
                            if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING)
                                etatWIFI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_DISABLED:
                    if (myProgress != null) {

                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        myProgress = ProgressDialog.show(
                                Const.currentContext,
                                getResources().getString(R.string.Redemarrage_WiFi),
                                getResources().getString(R.string.Activation_en_cours),
                                true);
                        // Once WiFi is disabled, it is turned back on and the state is checked
                        // again right away if it has already changed, else at the next broadcast.
                        mWifiManager.setWifiEnabled(true);
                        try {
                            if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED)
                                etatWIFI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // The enabling progress dialog is closed as soon as the interface starts coming
                // up.
                case WifiManager.WIFI_STATE_ENABLING:
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    // Only a connected WiFi link ends the cycle. Enabled but not yet connected
                    // leaves the dialog and receiver in place.
                    if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .isConnected()) {

                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // mReceiver is no longer needed once WiFi is connected.
                        unregisterReceiver(mReceiver);
                    }
                    break;

                case WifiManager.WIFI_STATE_UNKNOWN:

                    if (myProgress != null) {
                        if (myProgress.isShowing()) {

                            try {
                                myProgress.hide();
                                myProgress.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // From an unknown state WiFi is turned off, so that a later call in the
                        // DISABLED branch turns it back on.
                        mWifiManager.setWifiEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("3193 Erreur KSD", "3193 " + e.getMessage());
        }
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "31895 intent=" + intent.getAction());
            etatWIFI();
        }
    };

    public void arreterWifiLock() {
        try {
            if (wl != null) {
                wl.release();
                wl = null;
            }
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public AlertDialog build;
	public MyCount counter = null;

	/**
	 * Affiche le dialogue de configuration correspondant a l'element choisi dans le menu
	 */
	public void afficheConfigModel (String ConfigChoisi)
	{
		// This try covers only building and showing the dialogs. Button handlers run later, on
		// click, and any exception they throw is not caught here.
		try
		{
			
			// ----------------------------------------------------------------------------------------------
			// MENU Remet addresse ip defaut
			// ----------------------------------------------------------------------------------------------
			if (ConfigChoisi.equals (this.getResources ().getString (R.string.Remet_adresse_ip)))
			{
				menuRemetAddressIP ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT Addresses IP
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Adresses_IP)))
			{
				AlertDialogConfig();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// MENU
			// affiche le message pour le vendeur
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Message_vendeur)))
			{
				configMessageVendeur ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT un menu qui choisit le mode d'affichage jour / nuit
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Mode_d_affichage)))
			{
				try
				{
					// The order of the items fixes the indices, with 0 for jour and 1 for nuit.
					// Both the pre-check and the Valider handler rely on these indices.
					final CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.Mode_jour),
								getResources ().getString (R.string.Mode_nuit) };
					AlertDialog.Builder builder = new AlertDialog.Builder (this);
					builder.setTitle (R.string.Mode_d_affichage);
					
					// lit le mode d'affichage enregistre pour cocher l'option jour|nuit
					DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
					
					final String type0 = myData.getTypeStyleAffichage ();
					
					myData.close ();
					final int checked;
					// Only "jour" and "nuit" pre-select an item. Any other stored value gives -1,
					// which leaves the list unchecked.
					if (type0.equals ("jour"))
					{
						checked = 0;
					}
					else if (type0.equals ("nuit"))
					{
						checked = 1;
					}
					else
					{
						checked = -1;
					}
					
					// The item listener does nothing. The selection is read from the list only
					// when Valider is pressed.
					builder.setSingleChoiceItems (ConfigModels, checked, new DialogInterface.OnClickListener ()
					{
						@Override
						public void onClick (DialogInterface dialog, int item)
						{
							
						}
					});
					
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							
							// In a single-choice list, the returned array is true only at the
							// selected position.
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ().getCheckedItemPositions ();
							
							// If nothing is checked, Valider saves "jour".
							String type = "jour";
							if (checkedItem.get (0))
							{
								type = "jour";
							}
							else if (checkedItem.get (1))
							{
								type = "nuit";
							}
							
							// The setting is written, and the Ticket held by Myapp is finished,
							// only when the choice differs from the stored value. An unchanged
							// choice writes nothing.
							if (!type.equals (type0))
							{
								DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
								
								myData.setTypeStyleAffichage (type);
								
								myData.close ();
								
								Myapp ob = (Myapp) getApplicationContext ();
								Log.v (TAG, "getTicket 2476");
								Ticket tic = ob.getTicket ();
								
								if (tic != null)
								{
									
									tic.finish ();
								}
								
							}
							
							// Valider always leads back to the configuration menu, whether or not
							// anything changed.
							Menu_Config ();
						}
					});
					
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Revenir clears the dialog flag before going back to the
							// configuration menu.
							isAnyDialogShowing = false;
							Menu_Config ();
						}
					});
					
					builder.show ();
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 2814: ConfigChoisi.equals(Mode d'affichage)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					// The error is shown only if no other dialog holds the flag. The flag is set
					// first, and the Fermer listener clears it on close.
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// AJOUT Duree TimeOut
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Duree_TimeOut)))
			{
				
				LayoutInflater li = LayoutInflater.from (this);
				View v = li.inflate (R.layout.dureetimeout, null);
				
				final EditText ETTimeOut = (EditText) v.findViewById (R.id.ETTimeOut);
				// The field starts with the in-memory TimeOut, not a value read back from the
				// database.
				ETTimeOut.setText (SimpleServiceController.TimeOut + "");
				AlertDialog.Builder b0 = new AlertDialog.Builder (this);
				b0.setTitle (R.string.Modifier_TimeOut);
				b0.setView (v);
				
				b0.setNeutralButton (R.string.Fermer, null);
				b0.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						try
						{
							
							DataBaseConfig bdd = new DataBaseConfig (EcranPrincipale.this);
							// The value returned by setTimeOut becomes the in-memory TimeOut,
							// which keeps the field and the stored setting together. If this
							// fails, an error dialog is shown, and Configuration() still runs
							// afterwards.
							SimpleServiceController.TimeOut = bdd.setTimeOut (ETTimeOut.getEditableText ().toString ());
							bdd.close ();
							
						}
						catch (Exception e)
						{
							e.printStackTrace ();
							Log.e(TAG, "erreur afficheConfigModel Valider:" + e.getMessage ());
							AlertDialog.Builder b = new AlertDialog.Builder (EcranPrincipale.this);
							b.setMessage ("erreur afficheConfigModel Valider:" + e.getMessage ());
							b.setNeutralButton (R.string.Fermer, null);
							b.show ();
						}
						// This runs whether the save succeeded or failed, so the configuration
						// menu always reopens after Valider.
						Configuration ();
						
					}
				});
				b0.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						Configuration ();
					}
				});
				b0.show ();
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			// Gestion du reseau
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (R.string.Gestion_du_reseau)))
			{
				
				// The choice is reset on each opening so that a selection from an earlier visit is
				// not reused when Afficher is pressed with nothing selected.
				gestionChoisi = null;
				
				final CharSequence[] ConfigModels =
					{
							getResources ().getString (R.string.Ajouter),
							getResources ().getString (R.string.Modifier),
							getResources ().getString (R.string.Supprimer),
							getResources ().getString (R.string.Redemarrer_WiFi),
							getResources ().getString (R.string.Se_connecter_Avance) };
				
				AlertDialog.Builder alt_bld = new AlertDialog.Builder (this);
				
				alt_bld.setTitle (R.string.Gestion_du_reseau);
				
				alt_bld.setSingleChoiceItems (ConfigModels, -1, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int item)
					{
						
						// The label text is stored rather than the index, and the Afficher
						// branches compare it with the same resource strings.
						gestionChoisi = ConfigModels[item].toString ();
					}
				});
				
				alt_bld.setNeutralButton (R.string.Fermer, null);
				
				alt_bld.setPositiveButton (R.string.Revenir, new DialogInterface
						.OnClickListener ()
				{
					
					public void onClick (DialogInterface dialog, int whichButton)
					{
						// The flag is cleared before the network configuration dialog is rebuilt.
						isAnyDialogShowing = false;
						configurationReseauBuilder ();
					}
				});
				
				alt_bld.setNegativeButton (R.string.Afficher, new DialogInterface
						.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int whichButton)
					{
						isAnyDialogShowing = false;
						if (gestionChoisi == null)
						{
							Toast
									.makeText (
											EcranPrincipale.this,
											getResources ().getString (
													R.string.Choisir_d_abord_un_element_de_la_liste),
											Toast.LENGTH_LONG).show ();
							// With nothing selected, a toast asks for a choice and the same menu
							// is reopened.
							afficheConfigModel (ConfigChoisi);
						}
						else if (gestionChoisi.equals (getResources ().getString (R.string.Ajouter)))
						{
							updateSSID (getResources ().getString (
									R.string.Ajouter_un_nouveau_reseau), null);
						}
						else if (gestionChoisi.equals ("Se connecter au reseau bdd"))
						{
							afficheGestionModel (gestionChoisi, true);
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Redemarrer_WiFi)))
						{
							restartWIFI ();
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Se_connecter_Avance)))
						{
							arreterWifiLock ();
							Intent intent = new Intent (EcranPrincipale.this, TestWifiScan.class);
							startActivity (intent);
						}
						else if (gestionChoisi.equals (getResources ().getString (
								R.string.Se_connecter)))
						{
							afficheGestionModel (gestionChoisi, true);
						}
						else
						{
							afficheGestionModel (gestionChoisi, true);
						}
					}
				});
				
				// ---------------------------------------
				
				alert0 = alt_bld.create ();
				alert0.show ();
				
			}
			// **************************************************************************************
			// Duree de verrouillage
			// ************************************************************************************
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Duree_de_verrouillage)))
			{
				try
				{
					
					AlertDialog.Builder builderclavier = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderclavier.setPositiveButton (R.string.Revenir,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									Configuration ();
								}
							});
					builderclavier.setNeutralButton (R.string.Fermer, null);
					builderclavier.setNegativeButton (R.string.Valider,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									// ***********************************************************************
									// VALIDER LA SAISIE
									// ***********************************************************************
									if (input.getEditableText ().toString ().equals (""))
									{
										// si saisie vide
										input.setText ("0");
									}
									
									// Any value below 20 other than 0 is refused with a warning,
									// and nothing is saved. 0 is accepted and turns auto-lock off,
									// and 20 or more is saved as is. For example, 5 is refused,
									// while 0, 20 and 300 are saved.
									if ((Long.parseLong (input.getEditableText ().toString ()) < 20)
											&& (Long.parseLong (input.getEditableText ()
													.toString ()) != 0))
									{
										// SI duree de verrouillage
										// entre 1 et 19 secondes
										// : alerte : La duree
										// minimale
										// de verrouillage est
										// fixee a
										// 20 secondes,
										AlertDialog.Builder buil0 = new AlertDialog.Builder (
												EcranPrincipale.this);
										buil0.setTitle (R.string.Attention);
										buil0.setMessage (R.string.La_duree_minimale_de_verrouillage_est_20_secondes);
										buil0.setNegativeButton (
												R.string.Redefinir_la_duree,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
															int whichButton)
													{
														isAnyDialogShowing = false;
														afficheConfigModel (getResources ()
																.getString (
																		R.string.Duree_de_verrouillage));
														
													}
												});
										buil0.show ();
									}
									else
									{
										// SI duree de verrouillage
										// autre
										// : on enregistre
										// la
										// saisie
										
										DataBaseConfig myData = new DataBaseConfig (
												EcranPrincipale.this);
										myData.setDureeVerrouillage (input.getEditableText ()
												.toString ());
										Toast.makeText (
												EcranPrincipale.this,
												input.getEditableText ().toString ()
														+ " "
														+ getResources ().getString (
																R.string.secondes),
												Toast.LENGTH_LONG).show ();
										
										// Appending "000" turns the stored seconds into
										// milliseconds as text before parsing, so "30" becomes
										// 30000 ms with a 1000 ms tick, and "0" becomes "0000",
										// which is 0. It is parsed as a long, as 2147484 seconds
										// or more no longer fit in an int once the three zeros are
										// added. The running countdown is cancelled before it is
										// replaced.
										if (counter != null)
										{
											counter.cancel ();
										}
										counter = new MyCount (Long.parseLong (myData
												.getDureeVerrouillage () + "000"), 1000,
												"verrouiller");
										// The counter is built before this check but started only
										// for a non-zero duration, so a duration of 0 leaves the
										// new counter unstarted.
										if (Long.parseLong (myData.getDureeVerrouillage ()) == 0)
										{
											// SI duree de
											// verrouillage est
											// de 0
											// alors pas de
											// start, le timer de
											// verrouillage est
											// arrete
											Toast
													.makeText (
															EcranPrincipale.this,
															R.string.Le_verrouillage_automatique_est_desactive,
															Toast.LENGTH_LONG).show ();
										}
										else
										{
											counter.start ();
										}
										
										myData.close ();
									}
									
								}
							});
					// Fin de builderclavier.setNegativeButton
					
					builderclavier
							.setMessage (R.string.Modifier_la_duree_de_verrouillage);
					// The dialog is created first, and its title and view are set on the
					// AlertDialog itself. setView must be called before show() for the keypad to
					// appear.
					AlertDialog builder5 = builderclavier.create ();
					builder5.setTitle (R.string.Duree_de_verrouillage);
					LayoutInflater li5 = LayoutInflater.from (this);
					View v5 = li5.inflate (R.layout.clavier, null);
					
					builder5.setView (v5);
					
					// These fields are shared by every keypad dialog and are reassigned each time
					// one opens. Only the most recently built keypad can be reached through them.
					clavier_1 = (Button) v5.findViewById (R.id.clavier_1);
					
					clavier_2 = (Button) v5.findViewById (R.id.clavier_2);
					
					clavier_3 = (Button) v5.findViewById (R.id.clavier_3);
					
					clavier_4 = (Button) v5.findViewById (R.id.clavier_4);
					
					clavier_5 = (Button) v5.findViewById (R.id.clavier_5);
					
					clavier_6 = (Button) v5.findViewById (R.id.clavier_6);
					
					clavier_7 = (Button) v5.findViewById (R.id.clavier_7);
					
					clavier_8 = (Button) v5.findViewById (R.id.clavier_8);
					
					clavier_9 = (Button) v5.findViewById (R.id.clavier_9);
					
					clavier_0 = (Button) v5.findViewById (R.id.clavier_0);
					
					clavier_vider = (Button) v5.findViewById (R.id.clavier_vider);
					
					input = (EditText) v5.findViewById (R.id.input);
					
					// System-keyboard input is disabled on the field, so digits are entered only
					// through the keypad buttons wired to this activity.
					Const.disableSoftInputFromAppearing(input);
					
					try
					{
						
						DataBaseConfig myDataConfig = new DataBaseConfig (EcranPrincipale.this);

						// The field starts with the stored duration, so pressing Valider without
						// typing saves the same value again.
						input.setText (myDataConfig.getDureeVerrouillage ());
						myDataConfig.close ();
						
					}
					catch (Exception e)
					{
						AlertDialog.Builder buil0 = new AlertDialog.Builder (EcranPrincipale.this);
						buil0.setTitle ("Erreur 21: input.setText(myDataConfig.getDureeVerrouillage()");
						buil0.setMessage (e.getMessage ());
						buil0.setNegativeButton (R.string.Fermer, null);
						buil0.show ();
					}
					
					// le clavier numerique de la vue envoie ses clics a l'activite
					clavier_1.setOnClickListener (this);
					clavier_2.setOnClickListener (this);
					clavier_3.setOnClickListener (this);
					clavier_4.setOnClickListener (this);
					clavier_5.setOnClickListener (this);
					clavier_6.setOnClickListener (this);
					clavier_7.setOnClickListener (this);
					clavier_8.setOnClickListener (this);
					clavier_9.setOnClickListener (this);
					clavier_0.setOnClickListener (this);
					clavier_vider.setOnClickListener (this);
					
					// This keeps the system keyboard hidden when the dialog opens.
					builder5.getWindow ()
							.setSoftInputMode (
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					builder5.show ();
					// ***********************************************************************
					
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 20: ConfigChoisi.equals(Durée de vérrouillage)()");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Code_de_verrouillage)))
			{
				try
				{
					
					AlertDialog.Builder builder1 = new AlertDialog.Builder (EcranPrincipale.this);
					builder1.setTitle (R.string.Code_de_verrouillage);
					builder1.setMessage (R.string.Entrer_le_code_de_verrouillage);
					
					LayoutInflater li1 = LayoutInflater.from (this);
					View v1 = li1.inflate (R.layout.clavier, null);
					
					builder1.setView (v1);
					
					clavier_1 = (Button) v1.findViewById (R.id.clavier_1);
					
					clavier_2 = (Button) v1.findViewById (R.id.clavier_2);
					
					clavier_3 = (Button) v1.findViewById (R.id.clavier_3);
					
					clavier_4 = (Button) v1.findViewById (R.id.clavier_4);
					
					clavier_5 = (Button) v1.findViewById (R.id.clavier_5);
					
					clavier_6 = (Button) v1.findViewById (R.id.clavier_6);
					
					clavier_7 = (Button) v1.findViewById (R.id.clavier_7);
					
					clavier_8 = (Button) v1.findViewById (R.id.clavier_8);
					
					clavier_9 = (Button) v1.findViewById (R.id.clavier_9);
					
					clavier_0 = (Button) v1.findViewById (R.id.clavier_0);
					
					clavier_vider = (Button) v1.findViewById (R.id.clavier_vider);
					
					input = (EditText) v1.findViewById (R.id.input);
					
					Const.disableSoftInputFromAppearing(input);
					
					clavier_1.setOnClickListener (this);
					clavier_2.setOnClickListener (this);
					clavier_3.setOnClickListener (this);
					clavier_4.setOnClickListener (this);
					clavier_5.setOnClickListener (this);
					clavier_6.setOnClickListener (this);
					clavier_7.setOnClickListener (this);
					clavier_8.setOnClickListener (this);
					clavier_9.setOnClickListener (this);
					clavier_0.setOnClickListener (this);
					clavier_vider.setOnClickListener (this);
					
					builder1.setNeutralButton (R.string.Fermer, null);
					builder1.setPositiveButton (R.string.Revenir,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									Configuration ();
								}
							});
					
					builder1.setNegativeButton (R.string.Valider,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int whichButton)
								{
									isAnyDialogShowing = false;
									// ---------------------------------------------------------------
									// SI valide
									// teste la saisie pour voir si
									// code
									// de verrouillage
									// conforme
									// ---------------------------------------------------------------

									DataBaseConfig myDataConfig = new DataBaseConfig (
											EcranPrincipale.this);
									String codeVerr = myDataConfig.getCodeVerrouillage ();
									myDataConfig.close ();
									// The typed code must equal the stored code exactly as text,
									// so "0123" and "123" do not match.
									if (input.getEditableText ().toString ().equals (codeVerr))

									{
										// code de verrouillage
										// conforme
										// : on ferme la 1ere alerte
										// et on
										// ouvre une autre alerte
										// pour
										// modifier le
										// code de verrouillage si
										// l'utilisateur le souhaite
										
										// ---------------------------------------------------------------
										// code de verrouillage
										// conforme
										// Ferme la premiere alerte
										// ---------------------------------------------------------------
										build.dismiss ();
										// ---------------------------------------------------------------
										// code de verrouillage
										// conforme
										// Affiche une 2eme alerte
										// pour
										// saisir le nouveau code
										// ---------------------------------------------------------------
										
										final AlertDialog.Builder builderclavier =
											new AlertDialog.Builder (
												EcranPrincipale.this);
											builderclavier.setPositiveButton (R.string.Revenir,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
														int whichButton)
													{
														isAnyDialogShowing = false;
														Configuration ();
													}
												});
											builderclavier.setNeutralButton (R.string.Fermer, null);
											builderclavier.setNegativeButton (R.string.Valider,
												new DialogInterface.OnClickListener ()
												{
													public void onClick (DialogInterface dialog,
														int whichButton)
													{
														isAnyDialogShowing = false;
														// **********************************************************************************
														// Validation
														// du
														// nouveau
														// code de verrouillage
														// **********************************************************************************
														
														DataBaseConfig myDataConfig =
															new DataBaseConfig (
																EcranPrincipale.this);
														// This handler reads the field input when it is
														// clicked. By then the field points to the new-code
														// dialog's field, because it was reassigned while
														// that dialog was built, so the new code comes from
														// the second keypad and not the first.
														myDataConfig.setCodeVerrouillage (input
																.getEditableText ().toString ());
														Toast.makeText (EcranPrincipale.this,
															myDataConfig.getCodeVerrouillage () +
																"",
															Toast.LENGTH_LONG).show ();
														myDataConfig.close ();
														
													}
										
												});
							// Fin de
							// builderclavier.setNegativeButton
							
											AlertDialog builder12 = builderclavier.create ();
											builder12.setTitle (R.string.Code_de_verrouillage);
											builder12
												.setMessage (EcranPrincipale.this
													.getString (R.string.Entrer_le_nouveau_code_de_verrouillage));
										
											LayoutInflater li12 =
												LayoutInflater.from (EcranPrincipale.this);
											View v12 = li12.inflate (R.layout.clavier, null);
											builder12.setView (v12);
											// The clavier fields and input are overwritten again
											// here. After this, the activity's click handler and
											// the Valider above only reach the new-code dialog's
											// keypad, not the first one.
											clavier_1 = (Button) v12.findViewById (R.id.clavier_1);
											
											clavier_2 = (Button) v12.findViewById (R.id.clavier_2);
											
											clavier_3 = (Button) v12.findViewById (R.id.clavier_3);
											
											clavier_4 = (Button) v12.findViewById (R.id.clavier_4);
											
											clavier_5 = (Button) v12.findViewById (R.id.clavier_5);
											
											clavier_6 = (Button) v12.findViewById (R.id.clavier_6);
											
											clavier_7 = (Button) v12.findViewById (R.id.clavier_7);
											
											clavier_8 = (Button) v12.findViewById (R.id.clavier_8);
											
											clavier_9 = (Button) v12.findViewById (R.id.clavier_9);
											
											clavier_0 = (Button) v12.findViewById (R.id.clavier_0);
											
											clavier_vider = (Button) v12
												.findViewById (R.id.clavier_vider);
											
											input = (EditText) v12.findViewById (R.id.input);
											
											Const.disableSoftInputFromAppearing(input);
											
											clavier_1.setOnClickListener (EcranPrincipale.this);
											clavier_2.setOnClickListener (EcranPrincipale.this);
											clavier_3.setOnClickListener (EcranPrincipale.this);
											clavier_4.setOnClickListener (EcranPrincipale.this);
											clavier_5.setOnClickListener (EcranPrincipale.this);
											clavier_6.setOnClickListener (EcranPrincipale.this);
											clavier_7.setOnClickListener (EcranPrincipale.this);
											clavier_8.setOnClickListener (EcranPrincipale.this);
											clavier_9.setOnClickListener (EcranPrincipale.this);
											clavier_0.setOnClickListener (EcranPrincipale.this);
											clavier_vider.setOnClickListener (EcranPrincipale.this);
											builder12.getWindow ()
												.setSoftInputMode (
													WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
											builder12.show ();
										
									}// end of si code de
										// verrouillage conforme
									
									else
									// code de verrouillage pas bon
									// -----------------------------------------
									// SI differents, on affiche un
									// message
									// "code non conforme"
									// -----------------------------------------
									{
										
										AlertDialog.Builder builder9 =
											new AlertDialog.Builder (EcranPrincipale.this);
										builder9.setTitle (R.string.Attention);
										builder9
											.setMessage (R.string.Le_code_de_verrouillage_ne_conrespond_pas_à_celui_dejà_enregistre);
										builder9
											.setNegativeButton (R.string.Fermer, cancelShowingCL);
										builder9.show ();
									} // end of si code verrouil pas bon
									
								}
							});
					
					// The dialog is kept in the field build so that the Valider handler can
					// dismiss it before the new-code dialog opens.
					build = builder1.create ();
					
					// This keeps the system keyboard hidden when the dialog opens, so the code is
					// typed on the keypad.
					build.getWindow ().setSoftInputMode (
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					build.show ();
					
				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 22: ConfigChoisi.equals(Code de vérrouillage)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			
			// ----------------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (this.getResources ().getString (
					R.string.Largeur_des_touches)))
			{
				try
				{
					// Positions 0 to 4 map to the stored strings "1", "1.25", "1.50", "1.75" and
					// "2". The comparisons below are exact text matches, so a stored "1.5" would
					// pre-select nothing.
					final CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.Normale),
								getResources ().getString (R.string.Normale) + " +25%",
								getResources ().getString (R.string.Normale) + " +50%",
								getResources ().getString (R.string.Normale) + " +75%",
								getResources ().getString (R.string.Double) };
					final AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (R.string.Largeur_des_touches);

					DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);
					final String type0 = myData.getTypeListeBoutonColonne1 ();

					myData.close ();
					final int checked;
					if (type0.equals ("1"))
					{
						checked = 0;
					}

					else if (type0.equals ("1.25"))
					{
						checked = 1;
					}
					else if (type0.equals ("1.50"))
					{
						checked = 2;
					}
					else if (type0.equals ("1.75"))
					{
						checked = 3;
					}
					else if (type0.equals ("2"))
					{
						checked = 4;
					}
					else
					{
						checked = -1;
					}

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});

					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{

							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();

							// If nothing is checked, Valider saves "1", the normal width.
							String type = "1";

							if (checkedItem.get (0))
							{
								type = "1";
							}
							else if (checkedItem.get (1))
							{
								type = "1.25";
							}
							else if (checkedItem.get (2))
							{
								type = "1.50";
							}
							else if (checkedItem.get (3))
							{
								type = "1.75";
							}
							else if (checkedItem.get (4))
							{
								type = "2";
							}

							// As with the display mode, the setting is stored, and the Ticket
							// finished, only when the width actually changes.
							if (!type.equals (type0))
							{
								DataBaseConfig myData = new DataBaseConfig (EcranPrincipale.this);

								myData.setTypeListeBoutonColonne1 (type);

								myData.close ();

								Myapp ob = (Myapp) getApplicationContext ();
								Log.v (TAG, "getTicket 2859");
								Ticket tic = ob.getTicket ();

								if (tic != null)
								{

									tic.finish ();
								}

							}

							Configuration ();
						}
					});

					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);

					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							Configuration ();
						}
					});

					builder.show ();

				} // end of try
				catch (Exception e)
				{
					AlertDialog.Builder builderQuitter2 = new AlertDialog.Builder (EcranPrincipale.this);
					builderQuitter2.setTitle ("Erreur 22: ConfigChoisi.equals(Largeur des touches)");
					builderQuitter2.setMessage (e.getMessage ());
					builderQuitter2.setPositiveButton (R.string.Fermer, cancelShowingCL);
					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter2.show ();
					}
				}
				
			}
			// ----------------------------------------------------------------------------------------------
			else if (ConfigChoisi.equals (getResources ().getString (R.string.Imprimante_mobile)))
			{
				try
				{

					CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.parametresDImprimante),
								getResources ().getString (R.string.parametresDuTicket) };
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (R.string.Imprimante_mobile);

					builder.setSingleChoiceItems (ConfigModels, -1,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							// If neither entry is checked, Valider goes back to the configuration
							// menu.
							if (checkedItem.get (0))
							{
								printerParams ();
							}
							else if (checkedItem.get (1))
							{
								printersTicket ();
							}
							else
							{
								Configuration ();
							}
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{
					showError (
							"ConfigChoisi: "
									+ getResources ().getString (R.string.Imprimante_mobile), e);
				}
			}
			else if (ConfigChoisi.equals (getResources ().getString (R.string.SensAffichage)))
			{
				try
				{

					CharSequence[] ConfigModels =
						{
								getResources ().getString (R.string.SensPortrait),
								getResources ().getString (R.string.SensPayisage) };
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (getResources ().getString (R.string.SensAffichage));

					// getting value of previous config display direction from SharedPreferences
					SharedPreferences prefs = Const.currentContext.getSharedPreferences ("SENS_AFFICHAGE_CONFIG", MODE_PRIVATE);
					// A missing key reads as true, which pre-selects portrait at position 0. true
					// means portrait and false means landscape.
					final boolean SENS_AFFICHAGE = prefs.getBoolean ("SENS_AFFICHAGE", true);
					Log.i (TAG, "31376 Config SENS_AFFICHAGE=SENS_AFFICHAGE");
					final boolean type0 = SENS_AFFICHAGE;

					final int checked;
					if (type0)
					{
						checked = 0;
					}
					else
					{
						checked = 1;
					}
					// end of getting value of previous config display direction from SharedPreferences

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							boolean type = true;
							if (checkedItem.get (0))
							{
								type = true;
							}
							else if (checkedItem.get (1))
							{
								type = false;
							}

							SharedPreferences.Editor editor = getSharedPreferences ("SENS_AFFICHAGE_CONFIG",
									MODE_PRIVATE).edit ();
							// The value is written only when it changed, but commit() runs every
							// time. commit() writes synchronously, so the preference is on disk
							// before Menu_Redemarrer runs.
							if (type != type0)
							{
								editor.putBoolean ("SENS_AFFICHAGE", type);
							}
							editor.commit ();
							// Menu_Redemarrer is called even when the orientation is unchanged.
							Menu_Redemarrer ();
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							isAnyDialogShowing = false;
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{

					AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderQuitter.setTitle ("ERREUR 3278: ");

					builderQuitter.setMessage (e.getMessage ());

					builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);

					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter.show ();
					}
				}
			}// end of if SensAffichage
				// to set KeyBoard AZERTY or QWERTY
			else if (ConfigChoisi.contains (getResources ().getString (R.string.TypeDeClavier)))
			{
				// This branch matches any choice that contains the TypeDeClavier label, not only
				// one equal to it, unlike the branches above.
				try
				{

					CharSequence[] ConfigModels =
						{
								"AZERTY",
								"QWERTY"};
					AlertDialog.Builder builder = new AlertDialog.Builder (EcranPrincipale.this);
					builder.setTitle (getResources ().getString (R.string.TypeDeClavier));

					// getting value of previous keyboard type from SharedPreferences
					SharedPreferences prefs = Const.currentContext.getSharedPreferences ("QWERTY_AZERTY_CONFIG", MODE_PRIVATE);
					// A missing key reads as true, which pre-selects AZERTY at position 0. true
					// stands for AZERTY and false for QWERTY.
					final boolean QWERTY_AZERTY = prefs.getBoolean ("QWERTY_AZERTY", true);
					Log.i (TAG, "31904 3495 Config QWERTY_AZERTY=QWERTY_AZERTY");
					final boolean type0 = QWERTY_AZERTY;

					final int checked;
					if (type0)
					{
						checked = 0;
					}
					else
					{
						checked = 1;
					}
					// end of getting value of previous keyboard type from SharedPreferences

					builder.setSingleChoiceItems (ConfigModels, checked,
							new DialogInterface.OnClickListener ()
							{
								public void onClick (DialogInterface dialog, int item)
								{

								}
							});
					builder.setNegativeButton (R.string.Valider, new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView ()
									.getCheckedItemPositions ();
							boolean type = true;
							if (checkedItem.get (0))
							{
								type = true;
							}
							else if (checkedItem.get (1))
							{
								type = false;
							}

							SharedPreferences.Editor editor = getSharedPreferences ("QWERTY_AZERTY_CONFIG",
									MODE_PRIVATE).edit ();
							if (type != type0)
							{
								editor.putBoolean ("QWERTY_AZERTY", type);
							}
							// Unlike the other choices, Valider here only saves the value. No menu
							// is reopened, and the dialog just closes.
							editor.commit ();
						}
					});
					builder.setNeutralButton (R.string.Fermer, cancelShowingCL);
					builder.setPositiveButton (R.string.Revenir, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							isAnyDialogShowing = false;
							Configuration ();
						}
					});
					builder.show ();
				}
				catch (Exception e)
				{

					AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
							EcranPrincipale.this);
					builderQuitter.setTitle ("ERREUR 3544: ");

					builderQuitter.setMessage (e.getMessage ());

					builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);

					if (!isAnyDialogShowing)
					{
						isAnyDialogShowing = true;
						Const.initPools();
						builderQuitter.show ();
					}
				}
			}// end of TypeDeClavier QWERTY or AZERTY
		}
		catch (Exception e)
		{
			
			AlertDialog.Builder builderQuitter = new AlertDialog.Builder (
					EcranPrincipale.this);
			builderQuitter.setTitle ("Erreur 19: afficheConfigModel()");
			
			builderQuitter.setMessage (e.getMessage ());
			
			builderQuitter.setPositiveButton (R.string.Fermer, cancelShowingCL);
			
			if (!isAnyDialogShowing)
			{
				isAnyDialogShowing = true;
				Const.initPools();
				builderQuitter.show ();
			}
		}
		
	}

	/**
	 * Static, so one single-thread scheduler serves every instance of this activity.
	 */
	/**
	 * Static, so one scheduler serves every instance of the screen. lancerCheckMsgVd shuts it down
	 * and replaces it.
	 */
	/**
	 * Static, so calling shutdown in onPause affects every instance; a shut-down executor rejects
	 * later schedules.
	 */
	static ScheduledExecutorService schedulerMessagesVendeur = Executors
	.newSingleThreadScheduledExecutor();

	ScheduledFuture<?> resultScheduledFuture;

	/**
	 * Top menu for the vendor-message settings: timeout, vibration and entry-screen display. No
	 * item is preselected (index -1).
	 */
	private void configMessageVendeur() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Timeout_reception),
				getResources().getString(R.string.Vibration_Message_Vendeur),
				getResources().getString(R.string.Ecran_de_saisie_egalement));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Message_vendeur);

		int selectedIndex = -1;
		DataBaseConfig myData = new DataBaseConfig(this);

		myData.close();

		builder.setSingleChoiceItems(
				dureeList.toArray(new CharSequence[dureeList.size()]),
				selectedIndex, null);

		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						try {
							Log.e(TAG, "selected index = "
									+ ((AlertDialog) dialog).getListView()
											.getCheckedItemPosition());

							// -1 means no item was checked. The warning's Fermer button reopens
							// this menu instead of saving.
							if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == -1) {// Aucun
																					// element
																					// n a
																					// ete
																					// choisi
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EcranPrincipale.this);
								builder.setTitle(R.string.Attention);

								builder.setMessage(R.string.Aucun_element_de_la_liste_n_a_ete_choisi);

								builder.setPositiveButton(
										R.string.Fermer,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												configMessageVendeur();
											}
										});

								builder.show();
							} else {

								// Dispatch compares the label text rather than the index, so
								// reordering dureeList does not change which screen opens.
								if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Timeout_reception))) {

									messageVendeurTimeoutConfig();

								} else if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Ecran_de_saisie_egalement))) {

									messageVendeurDansEcranDeSaisieConfig();

								} else if (dureeList
										.get(((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition())
										.equals(getResources()
												.getString(
														R.string.Vibration_Message_Vendeur))) {

									messageVendeurVibrationsConfig();
								}
							}
						} catch (Exception e) {
							Log.e(TAG,
									"erreur afficheConfigModel Message vendeur valider: "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3209:")
									.setMessage(
											"erreur configMessageVendeur :"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}

					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;
						Configuration();
					}
				});
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);

		builder.show();
	}

	/**
	 * Offers the reception timeout choices: Inactif, then 30, 40, 50, 60 or 120 seconds.
	 */
	private void messageVendeurTimeoutConfig() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Inactif), "30 "
						+ getResources().getString(R.string.secondes), "40 "
						+ getResources().getString(R.string.secondes), "50 "
						+ getResources().getString(R.string.secondes), "60 "
						+ getResources().getString(R.string.secondes), "120 "
						+ getResources().getString(R.string.secondes));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Choisir_dans_la_liste);

		DataBaseConfig myData = new DataBaseConfig(this);

		String DureeMessageVendeur = myData.getDureeMessageVendeur();
		myData.close();

		builder.setSingleChoiceItems(
				dureeList.toArray(new CharSequence[dureeList.size()]),
				dureeList.indexOf(DureeMessageVendeur), null);

		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							DataBaseConfig data = new DataBaseConfig(
									EcranPrincipale.this);
							// With nothing checked, getCheckedItemPosition returns -1, so
							// dureeList.get throws; the outer catch then shows ERREUR 3278 and
							// nothing is saved.
							String dureeMessageVendeur = data
									.setDureeMessageVendeur(dureeList
											.get(((AlertDialog) dialog)
													.getListView()
													.getCheckedItemPosition()));
							data.close();
							try {

								// Cancel the pending check and shut down the shared scheduler
								// before a new check may be started below, so no earlier timeout
								// keeps running alongside the new one.
								if (resultScheduledFuture != null) {
									Log.e(TAG,
											"31856   cancel resultScheduledFuture 3320");

									Boolean mayInterruptIfRunning = true;
									resultScheduledFuture
											.cancel(mayInterruptIfRunning);
									schedulerMessagesVendeur.shutdown();
								}
							} catch (Exception e) {
								showError("onPause", e);
							}

							// Choosing Inactif leaves the check stopped; any other label restarts
							// it with the saved value.
							if (!dureeMessageVendeur
									.equals(getResources().getString(
											R.string.Inactif))) {
								Log.e(TAG,
										"31856 lancerCheckMsgVd 3301");
								lancerCheckMsgVd(dureeMessageVendeur);
							}

							// After a successful save the top menu is shown again.
							configMessageVendeur();
						} catch (Exception e) {
							Log.e(TAG,
									"erreur config timeout des message vendeur: "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3278:")
									.setMessage(
											"erreur configurations timeout des message vendeur:"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}
					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;

						configMessageVendeur();
					}
				});
		// On cancel when the dialog closes:
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
		builder.show();
	}

	/**
	 * Vibration length for vendor messages, kept in milliseconds under Const.M_V_VIBRATIONS.
	 */
	private void messageVendeurVibrationsConfig() {
		final List<String> dureeList = Arrays.asList(
				getResources().getString(R.string.Inactif), "100 "
						+ getResources().getString(R.string.millisecondes),
				"500 "
						+ getResources().getString(R.string.millisecondes),
				"1000 "
						+ getResources().getString(R.string.millisecondes),
				"5000 "
						+ getResources().getString(R.string.millisecondes));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Log.e(TAG, "31844 2533 Choisir dans la liste");
		builder.setTitle(R.string.Choisir_dans_la_liste);

		// The read goes through Const.currentContext and the write through this activity, but both
		// use the same preference name and MODE_PRIVATE, so they reach the same file.
		SharedPreferences ConfigMsgVend = Const.currentContext
				.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE);

		int val = ConfigMsgVend.getInt(Const.M_V_VIBRATIONS, 0);

		// Maps the stored milliseconds back to a list index: 0, 100, 500, 1000 and 5000 give 0 to
		// 4. Any other stored value adds no list to the dialog.
		switch (val) {
		case 0:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 0,
					null);
			break;
		case 100:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 1,
					null);
			break;
		case 500:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 2,
					null);
			break;
		case 1000:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 3,
					null);
			break;
		case 5000:
			builder.setSingleChoiceItems(
					dureeList.toArray(new CharSequence[dureeList.size()]), 4,
					null);
			break;

		}
		
		builder.setNegativeButton(R.string.Valider,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {

							SharedPreferences.Editor configMsgVendeur = getSharedPreferences(
									Const.M_V_CONFIG, Context.MODE_PRIVATE)
									.edit();

							// List index to milliseconds, the reverse of the switch above; for
							// example index 2 stores 500.
							switch (((AlertDialog) dialog).getListView()
									.getCheckedItemPosition()) {
							case 0:
								configMsgVendeur.putInt(
										Const.M_V_VIBRATIONS, 0);

								break;

							case 1:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												100);

								break;

							case 2:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												500);
								break;

							case 3:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												1000);
								break;

							case 4:
								configMsgVendeur
										.putInt(
												Const.M_V_VIBRATIONS,
												5000);
								break;

							// -1 (nothing checked) and any unexpected index store 0, the Inactif
							// entry.
							default:
								configMsgVendeur.putInt(
										Const.M_V_VIBRATIONS, 0);
								break;

							}

							// Commit the edits!
							configMsgVendeur.commit();
							configMessageVendeur();
						} catch (Exception e) {
							Log.e(TAG,
									"erreur vibration config save : "
											+ e.getMessage());

							new AlertDialog.Builder(EcranPrincipale.this)
									.setTitle("ERREUR 3326:")
									.setMessage(
											"Problème pendant le sauvegard des paramétres de vibrations :"
													+ e.getMessage())
									.setNeutralButton(R.string.Fermer, null)
									.show();

						}

					}
				});

		builder.setPositiveButton(R.string.Revenir,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAnyDialogShowing = false;

						configMessageVendeur();
					}
				});
		// On cancel when the dialog closes:
		builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
		builder.show();
	}

	/**
	 * Toggles whether vendor messages also appear on the entry screen, kept as a boolean under
	 * Const.M_V_ECRAN_SAISIE with false as the default.
	 */
	void messageVendeurDansEcranDeSaisieConfig() {

		try {
			CharSequence[] ConfigModels = {
					getResources().getString(R.string.Activer),
					getResources().getString(R.string.Desactiver) };
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = getResources().getString(R.string.Message_vendeur) + " dans l'" + 
					getResources().getString(R.string.Ecran_de_saisie_egalement);
	
			builder.setTitle(title);
			SharedPreferences ConfigM_V = Const.currentContext
					.getSharedPreferences(Const.M_V_CONFIG,
							Context.MODE_PRIVATE);
	
			boolean valDefaut = false;
			boolean ecranDeSaisie = ConfigM_V.getBoolean(
					Const.M_V_ECRAN_SAISIE, valDefaut);
			Log.i(TAG, "31346 Config M_V_ECRAN_SAISIE="+ecranDeSaisie);
	
			int checkItemIndex;
	
			// Activer is index 0 and stands for true; Desactiver is index 1.
			if (ecranDeSaisie == true) {
				checkItemIndex = 0;
	
			} else {
				checkItemIndex = 1;
			}
	
			final boolean type0 = ecranDeSaisie;
	
			builder.setSingleChoiceItems(ConfigModels, checkItemIndex,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int item) {
	
						}
					});
	
			
			
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If neither position reads as checked, type keeps its default of true
							// (Activer).
							SparseBooleanArray checked = ((AlertDialog) dialog)
									.getListView()
									.getCheckedItemPositions();
							
							boolean type = true;
							
							
							if (checked.get(0)) {
								type = true;
			
							} else if (checked.get(1)) {
								type = false;
							}
	
							SharedPreferences.Editor configMsgVendeur = getSharedPreferences(
									Const.M_V_CONFIG,
									Context.MODE_PRIVATE).edit();
							// The key is written only when the choice differs from the value shown
							// at opening. commit still runs, with an empty edit when nothing
							// changed.
							if (type != type0) {
								configMsgVendeur.putBoolean(
										Const.M_V_ECRAN_SAISIE, type);
							}
	
							// Commit the edits!
							configMsgVendeur.commit();
							configMessageVendeur();
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, cancelShowingCL);
	
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isAnyDialogShowing = false;
	
							configMessageVendeur();
						}
					});
	
			
			
			
			builder.show();
	
		} catch (Exception e) {
			AlertDialog.Builder myException = new AlertDialog.Builder(this);
			myException.setTitle("ERREUR 3343: ");
			myException.setMessage(e.getMessage());
			myException.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The error dialog is shown only if no other dialog is flagged as showing. It sets the
			// flag itself, and cancelShowingCL clears it again on Fermer.
			if (!isAnyDialogShowing){
				isAnyDialogShowing = true;
				
				Const.initPools();
				
				myException.show();
			}

		}

	}

	/**
	 * Edits the mobile printer type and its two parameters. The meaning of the two fields follows
	 * the selected type.
	 */
	private void printerParams() {
		try {
			
			
			View dialogView = LayoutInflater.from(this).inflate(R.layout.printers, null);
			
			final RadioButton rbPrinterBluetooth = (RadioButton) dialogView.findViewById(R.id.rbPrinterBluetooth);
			RadioButton rbPrinterNetwork = (RadioButton) dialogView.findViewById(R.id.rbPrinterNetwork);
			final TextView tvPrinterVar0 = (TextView) dialogView.findViewById(R.id.tvPrinterVar0);
			final TextView tvPrinterVar1 = (TextView) dialogView.findViewById(R.id.tvPrinterVar1);
			final EditText etPrinterVar0 = (EditText) dialogView.findViewById(R.id.etPrinterVar0);
			final EditText etPrinterVar1 = (EditText) dialogView.findViewById(R.id.etPrinterVar1);
		

			DataBaseConfig myData = new DataBaseConfig(this);
	
			String printerType = myData.getPrinterType();
	
			
			String printerVar0 = myData.getPrinterVar0();
			String printerVar1 = myData.getPrinterVar1();

			myData.close();
	
			// printerType is stored as "0" for Bluetooth or "1" for network, matching what Valider
			// writes. A null or non-numeric value makes parseInt throw, and showError reports it.
			switch (Integer.parseInt(printerType)) {
			
			case 0:
				etPrinterVar1.setVisibility(View.INVISIBLE);
				rbPrinterBluetooth.setChecked(true);
				tvPrinterVar0.setText(getResources().getString(R.string.libelle));
				tvPrinterVar1.setText("");
				break;

			case 1:
				rbPrinterNetwork.setChecked(true);
				tvPrinterVar0.setText("IP");
				tvPrinterVar1.setText("Port");
				
				break;

			}
			
			etPrinterVar0.setText(printerVar0);
			etPrinterVar1.setText(printerVar1);
			
			// Only the Bluetooth button has a listener. It fires both when checked and when
			// unchecked, so the unchecked branch shows the IP and Port fields.
			rbPrinterBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked){
							tvPrinterVar0.setText("SSID");
							tvPrinterVar1.setText("");
							tvPrinterVar1.setVisibility(View.INVISIBLE);
							etPrinterVar1.setVisibility(View.INVISIBLE);
						} else {
							tvPrinterVar0.setText("IP");
							tvPrinterVar1.setText("Port");
							tvPrinterVar1.setVisibility(View.VISIBLE);
							etPrinterVar1.setVisibility(View.VISIBLE);
						}
						
						// Both fields are cleared on every switch, so values typed for one printer
						// type are not carried over to the other.
						etPrinterVar0.setText("");
						etPrinterVar1.setText("");
						
					} catch (Exception e) {
						showError("rbPrinterBluetooth.setOnCheckedChangeListener",e);
					}
				}
			});
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(getResources().getString(R.string.Imprimante_mobile));
		
	
			builder.setView(dialogView);
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	
							DataBaseConfig myData = null;
							try {
								myData = new DataBaseConfig(
										EcranPrincipale.this);
							} catch (Exception e) {
	
	
								e.printStackTrace();
							}
																
							
							if (rbPrinterBluetooth.isChecked()){
								// Written as the strings "0" and "1", which the parseInt switch
								// above reads back.
								myData.setPrinterType("0");
							} else {
								myData.setPrinterType("1");
							}
							
							try {
								
								myData.setPrinterVar0(etPrinterVar0.getEditableText().toString());
								myData.setPrinterVar1(etPrinterVar1.getEditableText().toString());
						
	
								myData.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
	
	
					});
	
			
			
			
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							afficheConfigModel(getResources().getString(R.string.Imprimante_mobile));
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, null);
	
			builder.show();
		
		} catch (Exception e) {
			showError("printerParams",e);
		}

	}

	/**
	 * Edits the ticket parameters: the paper width through the radio buttons, and the other
	 * entries through PrinterTicketAdapter.
	 */
	private void printersTicket() {
		try {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(getResources().getString(R.string.parametresDuTicket));
		
			final View dialogView = LayoutInflater.from(this).inflate(R.layout.printersticket, null);
	
			builder.setView( dialogView);
			
	
			DataBaseConfig myData = new DataBaseConfig(this);
	
			final Hashtable<String, String> mobilePrinterParams = myData.getMobilePrinterParams();
	
			// A missing nom_clef row is inserted with value '1' and also put into the local map,
			// so the adapter and the later save both see it.
			if (mobilePrinterParams.get("nom_clef") == null){
				myData.insertNewParam("insert into  mobilePrinter values(20,'nom_clef','1')" );
				mobilePrinterParams.put("nom_clef", "1"); 
			}
			myData.close();
	
			final RadioButton rb58mm  = (RadioButton) dialogView.findViewById(R.id.rb58mm);
			final RadioButton rb80mm  = (RadioButton) dialogView.findViewById(R.id.rb80mm);
			// largeur "1" means 80 mm and any other value 58 mm. If the largeur entry is missing,
			// get returns null and the equals call throws; showError then reports it.
			if (mobilePrinterParams.get("largeur").equals("1")){
				rb80mm.setChecked(true);
			} else {
				rb58mm.setChecked(true);
			}
			
			// The adapter receives the same map instance that Valider later writes back with
			// setMobilePrinterParams.
			PrinterTicketAdapter printerTicketAdapter = 
					new PrinterTicketAdapter(this, mobilePrinterParams );
			builder.setAdapter(printerTicketAdapter, (DialogInterface.OnClickListener) null);
			
			
			
			builder.setNegativeButton(R.string.Valider,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	
	
							
							try {
								
								// Only largeur is updated here. The rest of the map is saved as it
								// stands.
								if (rb80mm.isChecked()){
									mobilePrinterParams.put("largeur", "1"); 
								} else {
									mobilePrinterParams.put("largeur", "0"); 
								}
								
								DataBaseConfig myData = new DataBaseConfig(
										EcranPrincipale.this);
								
								myData.setMobilePrinterParams(mobilePrinterParams);
								
								
								myData.close();
							} catch (Exception e) {
	
							}
	
						}
	
	
					});
	
			
			
			
			builder.setPositiveButton(R.string.Revenir,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							afficheConfigModel(getResources().getString(R.string.Imprimante_mobile));
	
						}
					});
	
			builder.setNeutralButton(R.string.Fermer, null);
	
			builder.show();
		
		} catch (Exception e) {
			showError("printerParams",e);
		}
	
	}

	/**
	 * Runs the network test and shows the result. Both result dialogs offer a retest.
	 */
	private void Menu_Pinguer() {
		try {


			// Element 0 of the ping result is the error text, element 1 the connection and element
			// 2 the "true" error marker.
			List<?> liste1 = Connection_service.getInstance()
					.ping(SimpleServiceController.TimeOut);
			String Erreur = (String) liste1.get(0);
			HttpURLConnection connection = (HttpURLConnection) liste1.get(1);
			if ((String) liste1.get(2) == "true") {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.Resultat_du_test) + " 3104");

				builder.setMessage(Erreur);

				builder.setNegativeButton(R.string.Fermer,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
							}
						});

				builder.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
								// Tester à nouveau runs the whole ping again, opening a fresh
								// result dialog.
								Menu_Pinguer();
							}
						});

				builder.show();
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

				builder1.setTitle(getResources().getString(R.string.Resultat_du_test));

				builder1.setMessage(getResources().getString(R.string.Aucun_probleme_n_a_ete_detecte_sur_le_reseau));

				builder1.setNegativeButton(R.string.Fermer,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;

							}
						});

				builder1.setPositiveButton(R.string.Tester_à_nouveau,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAnyDialogShowing = false;
								Menu_Pinguer();
							}
						});

				builder1.show();
			}
		} catch (Exception e1) {
			
			showMessage(getResources().getString(R.string.Resultat_du_test), getResources().getString(R.string.Une_exception_du_test_de_reseau_a_ete_levee));

		}
	}

    public Document doc = null;
    public Document docTemp = null;
    public ImageButton btnMenuSys;
    public static boolean readBadge = false;
    EcranPrincipale ecranPrincipaleContext;
    /**
     * Static so the locks outlive a single activity instance and are acquired only once per
     * process.
     */
    public static PowerManager.WakeLock wl = null;
    public static WifiManager.WifiLock wifiLock = null;
    /**
     * dureeVerrouillage is read from the database with three zeros appended (30 becomes 30000);
     * compteurVerrouillage starts at the same value.
     */
    public long dureeVerrouillage, compteurVerrouillage;
    public boolean DEMO = false;

    public Intent intent;
    NfcAdapter mNFCAdapter;
    PendingIntent mNFCPendingIntent;
    IntentFilter[] mNFCFilters;
    String[][] mTechLists;
    ProgressDialog myProgressDialog;
    RoamingReceiver roamingReceiver = null;

    public receive receive = null;

    /**
     * Only acts when online. It releases the static wake and Wi-Fi locks, cancels both counters,
     * closes myProgress, then starts SimpleServiceController and finishes this screen. When
     * offline, nothing is released and only a message is shown.
     */
    private void Menu_Redemarrer() {
        if (this.isOnline()) {
            try {
                isAnyDialogShowing = false;
                if (wl != null) {
                    wl.release();
                    wl = null;
                }
                if (wifiLock != null) {
                    wifiLock.release();
                    wifiLock = null;
                }
                Intent intent = new Intent(this, SimpleServiceController.class);
                if (counter != null) {
                    counter.cancel();
                    counter = null;
                }
                if (counterNiveau != null) {
                    counterNiveau.cancel();
                    counterNiveau = null;
                }
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "  myProgress   Somethong Wrong line 3267    =");
                }

                this.startActivity(intent);
                this.finish();
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 23: Menu_Redemarrer()");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        } else {
            this.showMessage("Info 3978", this.getResources().getString(
                    R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
            return;
        }
    }

    /**
     * Returns [ip, port] from the first /config element of KSD_CONFIG.xml, with ip at index 0 and
     * port at index 1. As a side effect it stores ip as ORIGINAL_PASSERELLE. On any failure,
     * including a missing file or element, it reports the error and returns null.
     */
    private List<String> getIPAddress() {
        List<String> list_IpPort = null;
        try {

            Element racine = this.GetRacineDocument(new File("/data/data/com.android.ksd/KSD_CONFIG.xml"));
            List<Element> liste = XPath.newInstance("/config").selectNodes(racine);
            Element ipElement = liste.get(0).getChild("ip");
            SharedPreferences.Editor settings = this.getSharedPreferences(Const.IP_CONFIG, Context.MODE_WORLD_READABLE)
                    .edit();
            settings.putString(Const.ORIGINAL_PASSERELLE, ipElement.getValue());
            settings.commit();

            Element portElement = liste.get(0).getChild("port");
            list_IpPort = new ArrayList<>();
            list_IpPort.add(0, ipElement.getValue());
            list_IpPort.add(1, portElement.getValue());


        } catch (Exception e) {
            showError("getIPAddress", e);
            list_IpPort = null;
        }

        return list_IpPort;
    }

    /**
     * If getIPAddress fails, the list is null and the first get below throws, so this ends in the
     * Erreur 25 dialog.
     */
    public void AlertDialogConfig() {

        try {
            List<String> list_IpPort = getIPAddress();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Setup KSD");

            View v = LayoutInflater.from(this).inflate(R.layout.ipadresses, null);
            EditText ipTab = (EditText) v.findViewById(R.id.ET_AdresseIPTab);
            Log.v(TAG, "Adresse_ip= " + adresse_ip);
            // TYPE_NULL keeps the keyboard from opening; tapping the field opens the system Wi-Fi
            // IP settings instead, after calling arreterWifiLock.
            ipTab.setInputType(EditorInfo.TYPE_NULL);
            ipTab.setText(adresse_ip);


            ipTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arreterWifiLock();
                    startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS));
                }
            });

            // ip and port are fields, not locals, so the Valider listener can read them after this
            // method returns.
            ip = (EditText) v.findViewById(R.id.ET_AdresseIP);
            port = (EditText) v.findViewById(R.id.ET_PortNum);
            ip.setText(list_IpPort.get(0));
            port.setText(list_IpPort.get(1));

            alert.setView(v);

            // Button roles differ from their labels. The positive button (Revenir) goes back to
            // Configuration(), and the negative button (Valider) saves and restarts.
            alert.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Configuration();
                }
            });

            alert.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    isAnyDialogShowing = false;
                    SharedPreferences.Editor settings = getSharedPreferences(Const.IP_CONFIG,
                            Context.MODE_WORLD_READABLE).edit();
                    // The preference receives the trimmed gateway text, while SetParamConfig below
                    // receives it as typed.
                    settings.putString(Const.ORIGINAL_IP_ADDRESS, adresse_ip);
                    settings.putString(Const.ORIGINAL_PASSERELLE, ip.getText().toString().trim());
                    settings.commit();


                    // The file is written before the restart. When offline, Menu_Redemarrer does
                    // not restart, so the new settings are saved but the screen stays.
                    SetParamConfig(ip.getText().toString(), port.getText().toString());
                    Menu_Redemarrer();
                }
            });

            alert.setNeutralButton(R.string.Fermer, null);
            alert.show();

        } catch (Exception e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 25: AlertDialogConfig()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    /**
     * Overwrites KSD_CONFIG.xml with exactly one config element holding ip and port; any other
     * content of the file is lost.
     */
    public void SetParamConfig(String adresse_ip, String numport) {
        try {

            Element racine = new Element("config");
            Element ip = new Element("ip");

            Element port = new Element("port");
            ip.setText(adresse_ip);
            port.setText(numport);

            racine.addContent(ip);
            racine.addContent(port);

            org.jdom.Document document = new Document(racine);

            XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
            sortie.output(document, new FileOutputStream("data/data/com.android.ksd/KSD_CONFIG.xml"));

            // Connection_service reloads its configuration only after the new file has been
            // output.
            Connection_service.getInstance().FileConfig();

        } catch (Exception e) {
            this.showError("setParamConfig", e);
        }
    }

    /**
     * Parse errors from build are printed and swallowed, leaving document null. getRootElement
     * then throws, which shows Erreur 28 and returns null.
     */
    public Element GetRacineDocument(File file) {

        try {

            org.jdom.Document document = null;
            SAXBuilder sxb = new SAXBuilder();
            try {

                document = sxb.build(file);
            } catch (JDOMException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return document.getRootElement();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 28: GetRacineDocument()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return null;
        }
    }

    /**
     * Returns 0 both when PATH matches nothing and when evaluation fails.
     */
    public int GetTupleListSize(Element racine, String PATH) {
        int length = 0;
        try {
            List noeuds = XPath.selectNodes(racine, PATH);
            length = noeuds.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns the node at index pos among the matches. An invalid PATH, an out-of-range pos or a
     * non-Element node shows Erreur 29 and returns null.
     */
    public Element GetTupleList(Element racine, String PATH, int pos) {
        XPath xpa = null;
        Element element = null;
        try {
            try {
                xpa = XPath.newInstance(PATH);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }

            try {
                element = (Element) xpa.selectNodes(racine).get(pos);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 29: GetTupleList()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            element = null;
        }
        return element;
    }

    /**
     * Returns the text of the first node PATH selects. If nothing matches, the null node throws,
     * which shows Erreur 29 and returns null.
     */
    public String GetTupleType(Element racine, String PATH) {
        try {

            XPath xpa = null;
            Element monNoeud = null;
            try {
                xpa = XPath.newInstance(PATH);
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            try {
                monNoeud = (Element) xpa.selectSingleNode(racine);
            } catch (org.jdom.JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            return monNoeud.getValue();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 29: GetTupleType()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return null;
        }
    }

    private boolean stopReseauTest = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.v(TAG, "KEYCODE_BACK");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                Log.v(TAG, "KEYCODE_HOME");
                stopReseauTest = true;
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 30: onKeyDown()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return true;
        }
    }

    /**
     * super is not called, so Back does not finish this screen.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "btn onBackPressed");
        stopReseauTest = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        Log.v(TAG, "btn onKeyUp");
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.v(TAG, "btn KEYCODE_BACK");
            stopReseauTest = true;

        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * t0 holds the time the ticket screen was started from DEMO mode; -1 means it has not been
     * started.
     */
    public static long t0 = -1;
    EditText ip, port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readBadge = false;


        try {
            this.isOnlineAndShowMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // t0 is static and set only once, so later onCreate calls log the time since the first
            // creation, not since this one.
            if (t0 < 0) {
                t0 = System.currentTimeMillis();
            } else {
                Log.i(TAG, "Debut EcranPrincipale onCreate en:" + (System.currentTimeMillis() - t0) + "ms");
            }
            // This reads through the context kept from a previous screen; Const.currentContext is
            // set to this activity only further down.
            SharedPreferences settings = Const.currentContext.getSharedPreferences("SENS_AFFICHAGE_CONFIG",
                    MODE_PRIVATE);
            // Defaults to true, meaning portrait, when the preference was never written.
            boolean SENS_AFFICHAGE = settings.getBoolean("SENS_AFFICHAGE", true);

            if (SENS_AFFICHAGE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.setContentView(R.layout.ecranprincipale);

            } else {

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.setContentView(R.layout.ecranprincipalepaysage);
            }

            Const.currentContext = this;
            super.onCreate(savedInstanceState);

            btnMenuSys = (ImageButton) this.findViewById(R.id.btnMenu);
            btnMenuSys.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openOptionsMenu();
                }
            });
            tvSSID = (TextView) this.findViewById(R.id.TV_ssid);
            tvSSID.setGravity(Gravity.CENTER);

            getAdresse_IP();

            wifimanager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // The dialog is shown and closed at once, leaving myProgress non-null but not showing;
            // Menu_Redemarrer checks isShowing before dismissing it.
            myProgress = ProgressDialog.show(Const.currentContext, "",
                    "", true);
            try {

                myProgress.hide();
                myProgress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("Erreur 215", e);
        }

        try {
            // The static help buffer is reset on every creation of this screen.
            AdapterListAide.bufferTouchAide = new ConcurrentLinkedQueue<>();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 31: R\u00e9cup\u00e9ration SSID point d'acc\u00e9s");
            builder.setMessage(e.getMessage());
            builder.setNegativeButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
        try {
            roamingReceiver = new RoamingReceiver();

            receive = new receive();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 34: D\u00e9claration de receiver");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }

        List<String> list_IpPort = new ArrayList<>();
        try {
            DataBaseConfig myData = new DataBaseConfig(this);


            // Appending "000" multiplies by 1000: "30" gives 30000, read as a long so that 2147484
            // seconds or more still fit.
            dureeVerrouillage = Long.parseLong(myData.getDureeVerrouillage() + "000");
            myData.close();

            compteurVerrouillage = dureeVerrouillage;

            Myapp monApp = (Myapp) getApplicationContext();
            // The Ticket intent is kept in the application object, so every instance of this
            // screen reuses the same one.
            if (monApp.getIntent() == null) {
                Log.v(TAG, "getTicket 3524 new Intent(EcranPrincipale.this, Ticket.class) ");
                intent = new Intent(this, Ticket.class);
                monApp.setIntent(intent);
            } else {
                intent = monApp.getIntent();
            }

            list_IpPort = getIPAddress();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 35");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }

        // "0.0.0.0" as gateway address means demo mode; an unreadable config (null, already
        // reported by getIPAddress) does not.
        if (list_IpPort != null && list_IpPort.get(0).equals("0.0.0.0")) {
            try {
                DEMO = true;

                Log.d(TAG, "AfficheMain 3640");
                AfficheMain();

            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 36");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }
        } else {
            String test = null;
            try {

                // Extra "g" carries the document as XML text; when present, it is parsed here
                // instead of being fetched.
                test = getIntent().getStringExtra("g");
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Erreur 37: getIntent().getStringExtra");
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder.show();
                }
            }

            if (test != null) {
                try {
                    // String.getBytes uses the platform default charset, so the parser reads the
                    // bytes in that encoding.
                    ByteArrayInputStream bis = new ByteArrayInputStream(getIntent().getStringExtra("g").getBytes());
                    SAXBuilder sb = new SAXBuilder();
                    // External entities in the received XML are not resolved
                    sb.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    docTemp = sb.build(bis);
                } catch (Exception e) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Erreur tempo");
                    builder.setMessage(e.getMessage());
                    builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                    if (!isAnyDialogShowing) {
                        isAnyDialogShowing = true;
                        Const.initPools();
                        builder.show();
                    }
                }
            }
            // This local shadows the field myProgressDialog; only this local is dismissed by the
            // worker thread.
            final ProgressDialog myProgressDialog = ProgressDialog.show(Const.currentContext, "",
                    getResources().getString(R.string.Chargement), true);
            // A field distinct from Activity.runOnUiThread(Runnable). It is posted through
            // uiThreadCallback, whose Handler was created with this activity on the UI thread, so
            // AfficheMain runs there.
            runOnUiThread = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "AfficheMain 3700");
                    AfficheMain();
                }
            };
            // Loads the document in the background, then shows the main screen on the UI thread
            Thread thread = new Thread() {
                @Override
                public void run() {

                    try {
                        Looper.prepare();
                        // If parsing extra "g" failed above, docTemp is still null and doc becomes
                        // null.
                        if (getIntent().getStringExtra("g") == null) {
                            Log.d("", "NEVER ENTER HERE 1");
                            DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                            String poids = bdd.getPoidsFaible(adresse_ip);
                            bdd.close();
                            Log.d("", "Ecran adresse_ip " + adresse_ip + " getPoidsFaible "
                                    + SimpleServiceController.getPoidsFaible + " var " + poids);
                            doc = Connection_service.getInstance().sendOnDocument(EcranPrincipale.this,
                                    SimpleServiceController.TimeOut, poids);

                        } else {
                            doc = docTemp;
                        }


                        // The loading dialog is dismissed before AfficheMain is posted.
                        myProgressDialog.dismiss();
                        uiThreadCallback.post(runOnUiThread);
                        // Nothing is posted to this thread's looper: it is quit first, so
                        // Looper.loop() returns at once and the thread ends.
                        Looper.myLooper().quit();
                        Looper.loop();
                    } catch (Exception e) {
                        Log.e("Erreur 38", "" + e.getMessage());
                        // A failed load also closes the dialog and shows the screen, whose
                        // AfficheMain reports what it cannot read through showError.
                        myProgressDialog.dismiss();
                        uiThreadCallback.post(runOnUiThread);
                    }
                }
            };
            thread.start();
        }

        ecranPrincipaleContext = this;
        try {
            // android.nfc exists from API 9, hence SDK_INT > 8; devices without NFC hardware skip
            // all tag setup.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
                mNFCPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                IntentFilter filtreNdef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                // The array holds the same filter object, so the data type added next also applies
                // to it.
                mNFCFilters = new IntentFilter[]{filtreNdef};
                try {
                    filtreNdef.addDataType("*/*");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new RuntimeException("fail", e);
                }
                mNFCAdapter = NfcAdapter.getDefaultAdapter(this);
                // Handles the intent that launched this screen, which may itself come from a tag.
                if (getIntent() != null) {
                    resolveIntent(getIntent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Fin EcranPrincipale onCreate en:" + (System.currentTimeMillis() - t0) + "ms");
    }

    /**
     * This info dialog does not touch isAnyDialogShowing, so it appears even while an error dialog
     * is open.
     */
    public void demoBuilder() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Info 3623");
            builder.setMessage("Cette fonctionnalit\u00e9 n'est pas disponible en version DEMO.");
            builder.setNeutralButton(R.string.Fermer, null);
            builder.show();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 40: demoBuilder()");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

    public int typeCptes = 0;
    public List<Button> listeBoutonCmpte = new ArrayList<Button>();
    /**
     * 9 is only the initial capacity; the list grows with the number of bits in the mask. Index
     * i-1 holds the button for type i, or a placeholder.
     */
    /**
     * The index in this list is the bit position checked in the allowance masks.
     */
    public List<Button> listeBouton8ComptesCompile = new ArrayList<Button>(9);
    public boolean dev = false;
    public static String typeCptLib;
    public CheckBox radiobutton_compteCours;
    public CheckBox radiobutton_compteClos;
    public CheckBox radiobutton_compteReserv;
    // -------Debut Declaration zone Ecran Principal -------//
    public EditText ET_numCptBadge;
    public Button clavier_0EP;
    public Button clavier_1EP;
    public Button clavier_2EP;
    public Button clavier_3EP;
    public Button clavier_4EP;
    public Button clavier_5EP;
    public Button clavier_6EP;
    public Button clavier_7EP;
    public Button clavier_8EP;
    public Button clavier_9EP;
    public Button clavier_viderEP;
    /**
     * -1 in these fields means the value has not been received from the server yet.
     */
    /**
     * -1 means the server has not sent the value yet. comptesReservesAutorises starts at 0
     * instead, so the reservation checkbox stays hidden until the server sends a non-zero value.
     */
    int idClef = -1;
    int flagCompil = -1;
    int comptesAutorises = -1;
    /**
     * Bit mask of allowed closed-account buttons, read in onClick. -1 sets every bit, so every
     * button is allowed.
     */
    int comptesSoldesAutorises = -1;
    /**
     * Bit mask of allowed reserved-account buttons. The default of 0 allows none.
     */
    int comptesReservesAutorises = 0;
    public int nbreCmpte;

    Editable tab_num;
    File file;

    /**
     * AfficheMain loads the settings, shows the SSID/vendor/IP header and reads the last server
     * reply in doc. It then builds the recovery, account-type and compile buttons. Any exception
     * ends in showError.
     */
    public void AfficheMain() {
        try {
            Log.v(TAG, "AfficheMain 3816");

            DataBaseConfig myData = new DataBaseConfig(this);
            // These values are stored as text. A non-numeric value throws here, and the whole
            // screen setup ends in showError.
            decibel = Integer.parseInt(myData.getDecibel());
            equart = Integer.parseInt(myData.getEquart());

            SimpleServiceController.TimeOut = myData.getTimeOut();

            roaming = myData.isRoaming();
            roamingVente = myData.isRoamingVente();
            myData.close();
            DataBaseHelper bdd = new DataBaseHelper(this);

            // -1 means no key id has been received yet, so the vendor is looked up by the IP
            // address.
            if (idClef == -1) {
                vendeur = bdd.getvendeurs(adresse_ip);
                Const.nomClefvendeur = vendeur;
            }
            bdd.close();

            // The SSID is reported inside double quotes when it decodes as UTF-8; the quotes are
            // stripped for display.
            SSID = wifimanager.getConnectionInfo().getSSID();
            SSID = SSID.replaceAll("\"", "");

            if (roaming) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- roaming" + DERNIER_RENDU);
            } else if (roamingVente) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
            } else {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
            }

            // The progress dialog is closed only once a real SSID is shown; the text "null" leaves
            // it open.
            if (!(SSID + "").equalsIgnoreCase("null")
                    && myProgress != null && myProgress.isShowing()) {
                try {
                    myProgress.hide();
                    myProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            {// Lancer le verrouillage automatique si sa durée n'est pas nulle
                // The Handler is bound to the looper of the thread running AfficheMain. Posting
                // from the new thread therefore runs the lock setup back on that thread, after the
                // current work finishes.
                Handler uiThreadCallback = new Handler();
                Runnable runOnUiThread = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DataBaseConfig myData = new DataBaseConfig(EcranPrincipale.this);
                            // The lock duration is stored in seconds; appending "000" turns it
                            // into milliseconds, so "30" becomes 30000, read as a long. The counter
                            // is always created but only started when the duration is not 0.
                            counter = new MyCount(Long.parseLong(myData.getDureeVerrouillage() + "000"), 1000L, "verrouiller");

                            if (Long.parseLong(myData.getDureeVerrouillage()) != 0) {
                                counter.start();
                            }
                            myData.close();
                        } catch (Exception e) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                            builder.setTitle("Erreur 42: run() affichemain()");
                            builder.setMessage(e.getMessage());
                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                            // The static flag keeps error dialogs from stacking; cancelShowingCL
                            // clears it when the dialog closes.
                            if (!isAnyDialogShowing) {
                                isAnyDialogShowing = true;
                                Const.initPools();
                                builder.show();
                            }
                        }
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        uiThreadCallback.post(runOnUiThread);
                    }
                }.start();
            }
            Element racine = null;
            String type = "";

            EditText editText = (EditText) findViewById(R.id.ET_numCptBadge);
            editText.setText("");
            // TYPE_NULL keeps the soft keyboard hidden. Input comes from the badge reader and
            // the on-screen keypad.
            editText.setInputType(EditorInfo.TYPE_NULL);

            if (!DEMO) {
                docToLog("EcranPrincipale", doc);
                racine = doc.getRootElement();
                type = GetTupleType(racine, "/list/value/tuple/value/string/value");
            }

            // An "Info" reply carries a message instead of a screen. All its value children are
            // joined without separators into the dialog text.
            if (type.equals("Info") && !DEMO) {
                Log.w(TAG, "31912A  if Info found");
                List<Element> liste = racine.getChildren("value");
                String liste1 = "";
                for (Iterator<Element> i = liste.iterator(); i.hasNext(); ) {
                    Element courant = i.next();
                    liste1 = liste1 + "" + courant.getValue();
                }

                // After an IP change the address is refreshed and the method returns without
                // building any button.
                if (Connection_service.getInstance().isIPModified()) {
                    Connection_service.getInstance().refreshIPAddress();
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Info 3965");
                    builder.setMessage(liste1);
                    builder.setNeutralButton(R.string.Fermer, null);
                    builder.show();
                }

            } else {
                if (type.equals("EcranPrincipal") && !DEMO) {
                    Log.w(TAG, "31912A  if EcranPrincipal found");
                    // Every tuple value in the reply is visited, so when several match, the last
                    // one wins. The int children are positional. Index 0 is the key id, 1 is the
                    // compile flag, 2 is the allowed-accounts mask, 3 is the settled-accounts mask
                    // (it falls back to index 2 when absent), and 4 is the reserved-accounts mask.
                    // A field whose int is missing keeps its previous value.
                    XPath xpa = XPath.newInstance("//tuple/value");
                    @SuppressWarnings("unchecked")
                    List<Element> ss = xpa.selectNodes(racine);
                    for (Element elem : ss) {
                        List<Element> ListeElement = elem.getChildren("int");
                        if (ListeElement.size() > 0) {
                            idClef = Integer.parseInt(ListeElement.get(0).getChildText("value"));
                        }

                        if (ListeElement.size() > 1) {
                            flagCompil = Integer.parseInt(ListeElement.get(1).getChildText("value"));
                        }

                        if (ListeElement.size() > 2) {
                            comptesAutorises = Integer.parseInt(ListeElement.get(2).getChildText("value"));
                        }

                        if (ListeElement.size() > 3) {
                            comptesSoldesAutorises = Integer.parseInt(ListeElement.get(3).getChildText("value"));
                        } else {
                            comptesSoldesAutorises = comptesAutorises;
                        }

                        if (ListeElement.size() > 4) {
                            comptesReservesAutorises = Integer.parseInt(ListeElement.get(4).getChildText("value"));
                        }

                        List<Element> listeElementStr = elem.getChildren("string");
                        if (listeElementStr.size() > 2) {
                            if (listeElementStr.get(2).getChildText("value").length() > 0) {
                                // The leading newline puts the last-return text on its own line
                                // under the header. An empty or missing third string clears it, so
                                // an old value is not shown again.
                                DERNIER_RENDU = "\n" + listeElementStr.get(2).getChildText("value");
                            } else {
                                DERNIER_RENDU = "";
                            }
                        } else {
                            DERNIER_RENDU = "";
                        }
                    }

                    // A key id from the reply replaces the vendor found by IP address, and the
                    // header is rebuilt with it.
                    if (idClef != -1) {
                        Log.w(TAG, "31912A  if idClef != -1 found");

                        DataBaseHelper ddb = new DataBaseHelper(this);
                        vendeur = ddb.getVendeurs("" + idClef);
                        Const.nomClefvendeur = vendeur;
                        ddb.close();

                        if (roaming) {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming  " + DERNIER_RENDU);
                        } else if (roamingVente) {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
                        } else {
                            tvSSID.setText("");
                            tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
                        }
                    }

                    // Checking for vendor messages starts only for a main-screen reply. The three
                    // disabled values are the localised forms of "inactive".
                    DataBaseConfig myDataMV = new DataBaseConfig(this);
                    String DureeMessageVendeur = myDataMV.getDureeMessageVendeur();
                    myDataMV.close();
                    // Vérification périodique des messages vendeur, sauf si elle est désactivée
                    if (!DureeMessageVendeur.equals("Inactif") && !DureeMessageVendeur.equals("Inactive")
                            && !DureeMessageVendeur.equals("Inactivo")) {
                        Log.e(TAG, "31856 lancerCheckMsgVd 4663");
                        lancerCheckMsgVd(DureeMessageVendeur);
                    }
                }

                radiobutton_compteCours = (CheckBox) findViewById(R.id.radiobutton_compteCours);
                radiobutton_compteClos = (CheckBox) findViewById(R.id.radiobutton_compteClos);
                radiobutton_compteReserv = (CheckBox) findViewById(R.id.radiobutton_compteReserv);
                radiobutton_compteCours.setOnClickListener(this);
                radiobutton_compteClos.setOnClickListener(this);
                radiobutton_compteReserv.setOnClickListener(this);

                afficheCompteCoursClotureReserve();

                // Process the code recovered when reading the badge
                ET_numCptBadge = (EditText) findViewById(R.id.ET_numCptBadge);
                clavier_1EP = (Button) findViewById(R.id.clavier_1EP);
                clavier_2EP = (Button) findViewById(R.id.clavier_2EP);
                clavier_3EP = (Button) findViewById(R.id.clavier_3EP);
                clavier_4EP = (Button) findViewById(R.id.clavier_4EP);
                clavier_5EP = (Button) findViewById(R.id.clavier_5EP);
                clavier_6EP = (Button) findViewById(R.id.clavier_6EP);
                clavier_7EP = (Button) findViewById(R.id.clavier_7EP);
                clavier_8EP = (Button) findViewById(R.id.clavier_8EP);
                clavier_9EP = (Button) findViewById(R.id.clavier_9EP);
                clavier_0EP = (Button) findViewById(R.id.clavier_0EP);
                clavier_viderEP = (Button) findViewById(R.id.clavier_viderEP);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Keypad rows are one thirteenth of the screen height, truncated. A 1920-pixel
                // screen gives 147 pixels. They are resized only when SENS_AFFICHAGE is true,
                // which is the default.
                int height = displaymetrics.heightPixels / 13;

                SharedPreferences prefs = Const.currentContext
                        .getSharedPreferences("SENS_AFFICHAGE_CONFIG", MODE_PRIVATE);
                boolean bb = prefs.getBoolean("SENS_AFFICHAGE", true);
                if (bb) {
                    clavier_1EP.getLayoutParams().height = height;
                    clavier_2EP.getLayoutParams().height = height;
                    clavier_3EP.getLayoutParams().height = height;
                    clavier_4EP.getLayoutParams().height = height;
                    clavier_5EP.getLayoutParams().height = height;
                    clavier_6EP.getLayoutParams().height = height;
                    clavier_7EP.getLayoutParams().height = height;
                    clavier_8EP.getLayoutParams().height = height;
                    clavier_9EP.getLayoutParams().height = height;
                    clavier_0EP.getLayoutParams().height = height;
                    clavier_viderEP.getLayoutParams().height = height;
                }

                // The badge reader types like a keyboard and ends with ENTER. Only that key
                // triggers the lookup. Returning false leaves the event unconsumed.
                ET_numCptBadge.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Test if the key pressed is an ENTER
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            try {
                                // The text is copied before resetET_numCptBadge clears the field.
                                // It is then converted from QWERTY to AZERTY and hex-encoded
                                // before being sent with request code 6.
                                String texteBadgeSauvegarde = ET_numCptBadge.getText().toString();
                                resetET_numCptBadge();
                                List<String> liste = new ArrayList<String>();

                                Log.e("", "texteBadgeSauvegarde: " + texteBadgeSauvegarde);
                                liste.add("" + stringToHex(qwertyToAzerty("" + texteBadgeSauvegarde)));

                                Log.e("", "qwertyToAzerty then stringToHex: " + stringToHex(qwertyToAzerty("" + texteBadgeSauvegarde)));
                                Log.v(TAG, "SendSocket 3864");
                                // readBadge is set before the request so that the reply handling
                                // can tell it came from a badge.
                                readBadge = true;
                                EcranPrincipale.this.docTemp = Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 6, liste);
                                Myapp myApp = ((Myapp) getApplicationContext());
                                myApp.setDoc(docTemp);
                                EcranPrincipale.this.parserXML(docTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new AlertDialog.Builder(EcranPrincipale.this).setTitle("Erreur rencontrée").setMessage("Fonction: badgeReader\nMessage: " + e.getMessage()).setNeutralButton("Fermer", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            resetET_numCptBadge();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).show();

                            }
                        }

                        return false;
                    }
                });

                clavier_1EP.setOnClickListener(this);
                clavier_2EP.setOnClickListener(this);
                clavier_3EP.setOnClickListener(this);
                clavier_4EP.setOnClickListener(this);
                clavier_5EP.setOnClickListener(this);
                clavier_6EP.setOnClickListener(this);
                clavier_7EP.setOnClickListener(this);
                clavier_8EP.setOnClickListener(this);
                clavier_9EP.setOnClickListener(this);
                clavier_0EP.setOnClickListener(this);
                clavier_viderEP.setOnClickListener(this);

                // comptesAutorises is read as a bitmask. Bit k, counting from the lowest, enables
                // account-type button k+1. In DEMO mode the mask is 3, binary "11", so types 1 and
                // 2 are shown. This local variable hides the field of the same name. Its value
                // comes from the third int of the whole document, not from the tuple loop above.
                StringBuffer inver = null;
                String noTypeCompteRecup = null;
                String noCompteRecup = null;
                if (DEMO)
                    inver = new StringBuffer(Integer.toBinaryString(3));// * Peut afficher jusqu'à 2 boutons de type compte
                else {
                    try {
                        String comptesAutorises = GetTupleList(racine, "/list//int/value", 2).getValue();
                        inver = new StringBuffer(Integer.toBinaryString(Integer.parseInt(comptesAutorises)));
                        Log.e(TAG, "EP31839 GetTupleListSize =" + GetTupleListSize(racine, "/list//int/value"));
                        if (GetTupleListSize(racine, "/list//int/value") > 5) {
                            // The sixth int is the account type to recover; 0 means nothing to
                            // recover. Only then is the second string read, as the account number
                            // shown on the recovery button.
                            noTypeCompteRecup = GetTupleList(racine, "/list//int/value", 5).getValue();
                            Log.e(TAG, "EP31839 noTypeCompteRecup=" + noTypeCompteRecup);
                            if (Integer.parseInt(noTypeCompteRecup) != 0) {
                                noCompteRecup = GetTupleList(racine, "/list//string/value", 1).getValue();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The binary string is reversed so that index 0 holds the lowest bit. For example,
                // 6 gives "110", reversed to "011", which enables types 2 and 3. A mask of 5 gives
                // "101", which enables types 1 and 3.
                String chBin = inver.reverse().toString();

                int compt = 0;
                for (int j = 0; j < chBin.length(); j++) {
                    if (chBin.charAt(j) == '1') {
                        compt++;
                    }
                }
                // nbreCmpte is the number of set bits, which is the number of account-type buttons
                // shown. The recovery and compile buttons are not counted. A mask of 5 gives 2.
                nbreCmpte = compt;

                Resources res = getResources();
                LinearLayout linearlayout = (LinearLayout) findViewById(R.id.llButtonsTypesComptes);

                DataBaseHelper bdd2 = new DataBaseHelper(this);
                // The recovery button is added before the type buttons, so it appears at the top
                // of the layout. It gets id 0, which no type button uses because their ids start
                // at 1.
                if (noTypeCompteRecup != null && (Integer.parseInt(noTypeCompteRecup) != 0)) {

                    {
                        Button recupButton = new Button(EcranPrincipale.this);

                        String labelRecupButton = bdd2.getTouchesEcranPrincip(Integer.parseInt(noTypeCompteRecup));
                        // A null or "0" account number gives a label with no number, ending in a
                        // blank.
                        if (noCompteRecup == null || "0".equalsIgnoreCase(noCompteRecup)) {
                            labelRecupButton = getString(R.string.recover) + " " + labelRecupButton + " ";
                        } else {
                            labelRecupButton = getString(R.string.recover) + " " + labelRecupButton + " " + noCompteRecup;
                        }
                        recupButton.setText(labelRecupButton);
                        recupButton.setTypeface(null, Typeface.BOLD);
                        recupButton.setTextSize(22);
                        recupButton.setId(0);
                        recupButton.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                        recupButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                        linearlayout.addView(recupButton);
                        listeBoutonCmpte.add(recupButton);

                        recupButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View b) {
                                Log.e(TAG, "EP31839 new ButtonClicked");

                                if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                    showMessage("Info", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                else {
                                    try {
                                        parserXML(Connection_service.getInstance().sendOneWord(EcranPrincipale.this, SimpleServiceController.TimeOut, "Recup"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // affichage de l'erreur
                                        Log.e(TAG, "erreur:" + e.getMessage());
                                    }
                                }
                            }
                        });

                    }
                }
                Log.v(TAG, "31865 chBin.length() =" + chBin.length());

                // i runs from 1 so it matches the account-type number that is sent to the server
                // and stored as the button id. listeBouton8ComptesCompile gets one placeholder per
                // bit, so index i-1 always exists. The placeholder is replaced by the real button
                // only when the bit is set.
                for (int i = 1; i < chBin.length() + 1; i++) {

                    listeBouton8ComptesCompile.add(new Button(Const.currentContext));
                    Log.v(TAG, "31865 chBin i =" + i);
                    if (chBin.charAt(i - 1) == '1') {
                        Button ButtonName = new Button(EcranPrincipale.this);


                        final String ttch = bdd2.getTouchesEcranPrincip(i);
                        ButtonName.setText(ttch);
                        ButtonName.setTypeface(null, Typeface.BOLD);
                        ButtonName.setTextSize(22);
                        ButtonName.setId(i);
                        ButtonName.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                        ButtonName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        final int position = i;

                        linearlayout.addView(ButtonName);
                        listeBoutonCmpte.add(ButtonName);
                        listeBouton8ComptesCompile.set(i - 1, ButtonName);

                        ButtonName.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View b) {
                                typeCptLib = ttch;
                                // The typed number is taken and the field cleared before any
                                // request. The list is then [number, account type]; the number may
                                // be empty.
                                tab_num = ET_numCptBadge.getText();
                                ET_numCptBadge.setText("");
                                final List<String> liste = new ArrayList<String>();
                                liste.add(0, tab_num.toString());
                                liste.add(1, "" + position);
                                //afficher les comptes
                                if (radiobutton_compteCours.isChecked()) {
                                    Log.v(TAG, "31844 compteCours");
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {

                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                            showMessage("Info 345", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                        else {
                                            try {
                                                // A new helper is opened here because bdd2 is closed
                                                // at the end of AfficheMain, before any click can
                                                // happen.
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " en cours";
                                                bdd.close();
                                                typeCptes = position;
                                                Log.v(TAG, "___________________________________OK AfficheMain 3532");
                                                // Only this branch stores the reply in the field
                                                // doc; the closed and reserved branches use a local
                                                // Document.
                                                doc = EnvoiToucheASCII("-1", "14", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteCours");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Log.v(TAG, " EC 3962");
                                                        // An empty account list shows nothing.
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteCours");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else if (radiobutton_compteClos.isChecked()) {
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {

                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                                            builder.setTitle("Info 344");
                                            builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                                            if (!isAnyDialogShowing) {
                                                isAnyDialogShowing = true;
                                                Const.initPools();
                                                builder.show();
                                            }
                                        } else {
                                            try {
                                                Log.v(TAG, "___________________________________OK 3563");
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " clôturés";
                                                bdd.close();
                                                typeCptes = position;
                                                Document doc = EnvoiToucheASCII("-1", "13", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteClos");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteClos");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else if (radiobutton_compteReserv.isChecked()) {
                                    radiobutton_compteClos.setChecked(false);
                                    radiobutton_compteCours.setChecked(false);
                                    radiobutton_compteReserv.setChecked(false);
                                    if (DEMO)
                                        demoBuilder();
                                    else {
                                        if (!(dev) && !((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
                                            builder.setTitle("Info 344");
                                            builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
                                            if (!isAnyDialogShowing) {
                                                isAnyDialogShowing = true;
                                                Const.initPools();
                                                builder.show();
                                            }
                                        } else {
                                            try {
                                                Log.v(TAG, "___________________________________OK 3604");
                                                DataBaseHelper bdd = new DataBaseHelper(EcranPrincipale.this);
                                                final String comptesTitle = "Les comptes " + bdd.getTouchesEcranPrincip(position).toLowerCase(Locale.getDefault()) + " réservés";
                                                bdd.close();
                                                typeCptes = position;
                                                Document doc = EnvoiToucheASCII("-1", "16", "420", "" + position, "0", "", "");
                                                final List<Hashtable<String, String>> comptesListes = parserCompte(doc, "compteReserv");

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (!comptesListes.isEmpty())
                                                            afficheComptes(comptesTitle, comptesListes, "compteReserv");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // affichage de l'erreur
                                                Log.e(TAG, "erreur:" + e.getMessage());
                                            }
                                        }
                                    }
                                } else {
                                    Log.v(TAG, "Button Tables Click");
                                    try {

                                        if (!DEMO) {
                                            if (!(dev) && !((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                                showMessage("Erreur 228", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                            } else {
                                                Log.v(TAG, "Button text:    " + ((Button) b).getText());
                                                Log.v(TAG, "Button getId:   " + ((Button) b).getId());
                                                Log.v(TAG, "Button tab_num: " + tab_num);

                                                // Button id 2 needs a table number before sending.
                                                // Every other type is sent even with an empty
                                                // number.
                                                if (((Button) b).getId() == 2) {
                                                    if (tab_num != null && tab_num.length() != 0) {
                                                        // The request list is written to this file,
                                                        // overwriting it each time, before being sent with
                                                        // request code 2.
                                                        File file = new File("data/data/com.android.ksd/", "KSD_ListeComptecours");
                                                        file.createNewFile();
                                                        FileWriter filewriter = new FileWriter(file, false);
                                                        filewriter.write(liste.toString());
                                                        filewriter.close();
                                                        Log.v(TAG, "ComptesCours Table 4080" + liste.toString());
                                                        Document tpDoc = Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 2, liste);
                                                        docToLog("tpDoc", tpDoc);
                                                        if (tpDoc != null) {
                                                            parserXML(tpDoc);
                                                        } else {
                                                            Log.d(TAG, "parserXML DocNUulll");
                                                        }
                                                        Log.d(TAG, "End sendSocket 4080");
                                                    } else {
                                                        showMessage("Info 4142", "Entrer le numéro de la table");
                                                    }
                                                } else {
                                                    try {
                                                        File file = new File("data/data/com.android.ksd/", "KSD_ListeComptecours");
                                                        file.createNewFile();
                                                        FileWriter filewriter = new FileWriter(file, false);
                                                        filewriter.write(liste.toString());
                                                        filewriter.close();
                                                        Log.v(TAG, "ComptesCours Ticket 4148");
                                                        parserXML(Connection_service.getInstance().sendSocket(EcranPrincipale.this, SimpleServiceController.TimeOut, 2, liste));
                                                        Log.d(TAG, "end sendSocket 4148");
                                                    } catch (Exception errorClientSocket) {
                                                        errorClientSocket.printStackTrace();
                                                    }

                                                }
                                            }
                                        } else {
                                            // In DEMO mode there is no server call. The lock timer
                                            // and wifi lock are stopped, and the ticket screen is
                                            // opened directly.
                                            counter.cancel();
                                            arreterWifiLock();
                                            Log.d(TAG, "startactivity 1");
                                            t0 = System.currentTimeMillis();
                                            Myapp ob = (Myapp) getApplicationContext();
                                            // After a database change, any ticket activity still
                                            // open is finished, so only one remains once the new
                                            // one starts. The flag is cleared so this happens
                                            // once.
                                            if (ob.isNewDB()) {

                                                Log.d(TAG, "isNewDB true");
                                                ob.setNewDB(false);
                                                Ticket tic = ob.getTicket();
                                                if (tic != null) {

                                                    Log.d(TAG, "tic != null");
                                                    tic.finish();
                                                } else {
                                                    Log.d(TAG, "tic == null");
                                                }
                                            }
                                            Log.d(TAG, "getTicket 4152 startActivity");
                                            {
                                                if (myProgress != null && myProgress.isShowing()) {
                                                    try {
                                                        myProgress.hide();
                                                        myProgress.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Log.v(TAG, "  myProgress   Somethong Wrong line 4316    =");

                                                }
                                                // This screen finishes right after starting the
                                                // ticket screen, so it is rebuilt the next time it
                                                // is shown.
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any error in this branch shows only a generic message;
                                        // the details are dropped.
                                        showMessage(getResources().getString(R.string.Attention), "Erreur");
                                    }
                                }
                            }

                        });

                    }
                }

                // The compile button is added only when the second int of the tuple is 1 and only
                // outside DEMO. It has no id.
                if (flagCompil == 1 && !DEMO) {
                    Button ButtonName = new Button(EcranPrincipale.this);
                    ButtonName.setText(getResources().getString(R.string.Compilation_Cde));
                    ButtonName.setTypeface(null, Typeface.BOLD);
                    ButtonName.setTextSize(22);
                    ButtonName.setBackgroundDrawable(res.getDrawable(R.drawable.bouton_default));
                    ButtonName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                    linearlayout.addView(ButtonName);
                    listeBoutonCmpte.add(ButtonName);

                    ButtonName.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View b) {
                            // The boxes and the number are cleared first, so a later type-button
                            // click starts in the default mode with an empty number.
                            radiobutton_compteCours.setChecked(false);
                            radiobutton_compteClos.setChecked(false);
                            radiobutton_compteReserv.setChecked(false);

                            ET_numCptBadge.setText("");
                            if (DEMO)
                                demoBuilder();
                            else {
                                if (!(dev) && !((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                    showMessage("Info", getResources().getString(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil));
                                else {
                                    try {
                                        parserXML(Connection_service.getInstance().sendCompil(EcranPrincipale.this, SimpleServiceController.TimeOut));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // affichage de l'erreur
                                        Log.e(TAG, "erreur:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                }

                Log.e(TAG, "31845 DEMO 4673");

                // bdd2 stays open while the labels are read and is closed only after all buttons
                // are built.
                bdd2.close();
            }

        } catch (Exception e) {
            showError("AfficheMain", e);
        }

    }

	public boolean isaffichecompte = false;
	public Hashtable<String, String> listChoisiCmptes = null;

	/**
	 * Verifier que le badge est formate avec le clavier français
	 * @param badgeLu
	 * @return badge avec les chiffres
	 */
	private String qwertyToAzerty (String badgeLu) {
		String retour = "";
		try {
			retour = badgeLu;
			// Each replaceAll runs on the result of the one before, so reordering the chain
			// changes the output. For example, ';' becomes 'm', then ',', then '.', and '>'
			// becomes '/' and then '!'. The patterns are regular expressions; every one here is a
			// plain character, so adding a metacharacter would need quoting.
			retour = retour.replaceAll("1","&")
					   .replaceAll("2","é")
					   .replaceAll("3","\"")
					   .replaceAll("4","'")
					   .replaceAll("5","(")
					   .replaceAll("6","-")
					   .replaceAll("7","è")
					   .replaceAll("8","_")
					   .replaceAll("9","ç")
					   .replaceAll("0","à")
					   .replaceAll("q","a")
					   .replaceAll("Q","A")
					   .replaceAll("a","q")
					   .replaceAll("A","Q")
					   .replaceAll(";","m")
					   .replaceAll(":","M")
					   .replaceAll("z","w")
					   .replaceAll("Z","W")
					   .replaceAll("m",",")
					   .replaceAll("M","?")
					   .replaceAll(",",".")
					   .replaceAll(">","/")
					   .replaceAll("/","!");
			} catch (Exception e) {
				e.printStackTrace();
				new AlertDialog.Builder(EcranPrincipale.this)
						.setTitle("Erreur rencontrée")
						.setMessage("Fonction: qwertyToAzerty\nMessage: "+ e.getMessage())
						.setNeutralButton("Fermer", null)
						.show();
				// On failure the caller gets an empty string, not the raw badge.
				retour = "";
			}
		return retour;
	}

	public String stringToHex(String str) {
		char[] chars = str.toCharArray();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			// Each char is written in hex with no zero padding, and a char whose hex is "a" (code
			// 10, a line feed) is dropped. For example, "A\n1" gives "41" + "" + "31" = "4131".
			// The output is not fixed-width per char.
			strBuffer.append(Integer.toHexString((int) chars[i]).toLowerCase(Locale.getDefault()).equals("a") ?
					"" : Integer.toHexString((int) chars[i]));
		}
		return strBuffer.toString();
	}

	public void resetET_numCptBadge (){
		try {
			// The view is looked up lazily so this also works when the field has not been bound
			// yet.
			if (ET_numCptBadge == null) ET_numCptBadge = (EditText) findViewById(R.id.ET_numCptBadge);
			ET_numCptBadge.setText("");
			ET_numCptBadge.requestFocus();
		} catch (Exception e) {
			showError("resetET_numCptBadge",e);
		}
	}

	/**
	 * Méhode permettant de créer une boite de dialogue pour la sélection des comptes
	 * @param comptesTitle Titre de la boite de dialgue
	 * @param comptesListes Liste contenant tous les comptes
	 * @param type type de compte (jour ou reserv)
	 */
	public void afficheComptes(String comptesTitle, final List<Hashtable<String, String>> comptesListes, String type) {

		try {
			AlertDialog.Builder alt_bld1_list = new AlertDialog.Builder(this);
			alt_bld1_list.setTitle(comptesTitle);
			View v0 = LayoutInflater.from(this).inflate(R.layout.listbuilder, null);
			ListView listebuilder = (ListView) v0.findViewById(R.id.LV_listebuilder);
			Button Button_SelectFamille = (Button) v0.findViewById(R.id.Button_SelectFamille);
			Button_SelectFamille.setVisibility(View.GONE);

			DataBaseConfig db = new DataBaseConfig(this);
			String ModeAffichage = db.getTypeStyleAffichage();
			db.close();
			Log.v(TAG,"ModeAffichage=" + ModeAffichage);
			final AdapterComptesBuilder adapter = new AdapterComptesBuilder(Const.currentContext, comptesListes, type, ModeAffichage);
			adapter.addComptesListener(EcranPrincipale.this);

			listebuilder.invalidate();

			// "jour" lists get a white background, and all other types get black.
			if (type.equalsIgnoreCase("jour")) {
				listebuilder.setBackgroundColor(getResources().getColor( R.color.White ));

			} else {
				listebuilder.setBackgroundColor(getResources().getColor( R.color.Black ));
			}

			listebuilder.setAdapter(adapter);

			alt_bld1_list.setView(v0);
			listebuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
					view.setSelected(true);
					Log.v(TAG,"Listview itsm click");
					// This hands the selected row to the ComptesAdapterListener callbacks on this
					// activity.
					adapter.sendListener(adapter.ListC.get(position),position);
				}
			});

			alt_bld1_list.setPositiveButton(R.string.abandonner, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// This only clears the dialog flag. Any selection in listChoisiCmptes is kept.
					isAnyDialogShowing = false;
				}
			});

			// Lorsqu'un client est sélectionné, on clôture la boite de dialogue et on appel les comptes/réservations du client
			alt_bld1_list.setNegativeButton(R.string.Afficher,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// This does nothing until a row has been chosen. The selection is cleared
					// after the request is written, so another request needs a new choice.
					if (listChoisiCmptes != null) {
						try {
							File KSD_ListeComptecours = new File("data/data/com.android.ksd/", "KSD_ListeComptecours");

							List<String> liste = new ArrayList<String>();

							liste.add(0, "APPEL_COMPTE_PAR_ID");
							liste.add(1, listChoisiCmptes.get("CompteID") + ";");
							liste.add(2, typeCptes + "");

							KSD_ListeComptecours.createNewFile();
							// false means the file is overwritten and holds only the latest
							// request. It contains liste.toString(), for example
							// "[APPEL_COMPTE_PAR_ID, 42;, 0]".
							FileWriter filewriter = new FileWriter(KSD_ListeComptecours, false);

							filewriter.write(liste.toString());
							filewriter.close();
							listChoisiCmptes = null;
							isaffichecompte = true;

							Log.v(TAG, "  EC 4350");

							// The request file is written before the server call, so it exists
							// even if the call fails.
							parserXML(Connection_service.getInstance().appelCmpte(EcranPrincipale.this, SimpleServiceController.TimeOut, liste));
						} catch (Exception e) {
							showError("Fonction afficheComptes setNegativeButton",e);
						}
					}
				}
			});
			AlertDialog alert = alt_bld1_list.create();
			alert.show();
		} catch (Exception e) {
			showError("Fonction afficheComptes",e);
		}

	}

	/**
	 * Méhode permettant d'afficher les comptes de jour, réservations ou comptes clos
	 */
	public void afficheCompteCoursClotureReserve(){

		// Only an explicit 0 from the server hides the closed-accounts checkbox. The starting
		// value -1 leaves it visible.
		if (comptesSoldesAutorises == 0) {
			radiobutton_compteClos.setVisibility(View.GONE);
		}

		// comptesReservesAutorises starts at 0, so the reservation checkbox is hidden unless the
		// server has sent a non-zero value.
		if (comptesReservesAutorises == 0) {
			radiobutton_compteReserv.setVisibility(View.GONE);
		}
	}

	/**
	 * Méhode parsant la liste des comptes disponibles
	 * @param document Document XLM des clients, comptes, réservations
	 * @return globaleList Renvoi la liste des comptes qui sera affichée à l'utilisateur
	 */
	public List<Hashtable<String, String>> parserCompte(Document document, String type) {
		String log = "";
		try {
			log = docToLog("List<List> parserCompte(Document document)",document);
			// Line breaks are removed so the document fits on one line in the error dialog
			// message.
			log = log.replaceAll("\n","");
			if (document!=null){
				Element racine = document.getRootElement(); XPath xpa=null; List<Element> liste=null;

				try {
					xpa = XPath.newInstance("//tuple/value");
				} catch (JDOMException e) {
					e.printStackTrace(); e.getMessage();
				}
				try {
					// If XPath.newInstance failed, xpa is null and this throws. The outer catch
					// then shows a dialog and the method returns null.
					liste = xpa.selectNodes(racine);
				} catch (JDOMException e) {
					e.printStackTrace(); e.getMessage();
				}
				List <Hashtable <String,String>> globaleList = new ArrayList<>();

				for (Element elem : liste) //boucler pour chaque compte
				{

					Hashtable<String, String> CompteInfos = new Hashtable<>();

					Element e = elem.getChild("int");
					String CompteID, CompteNumCpte, CompteStat, CompteDebit, CompteCredit, CompteDateDeCreation, CompteHeureDeCreation, CompteVendeur, CompteLibEncaissement;

					// CompteID is stored only when an "int" child exists. Entries without one have
					// no "CompteID" key.
					if (e != null) {
						CompteID = e.getChildText("value");
						CompteInfos.put("CompteID", CompteID);
					}

					List<Element> ListeChildern = elem.getChildren("string");
					// The first string child is either an account number or one of the markers
					// "EcranPrincipal", "Info" or "Erreur". A marker stops the loop, so only the
					// accounts before it are returned.
					CompteNumCpte = ListeChildern.get(0).getChildText("value");

					if (CompteNumCpte.equals("EcranPrincipal")) {
						int cRetour =-1;

						// The int children are read by position: key id, compile flag, accounts
						// allowed, closed accounts allowed, reservations allowed. Missing trailing
						// values keep their current field value, except the closed-accounts value,
						// which falls back to comptesAutorises.
						List<Element> ListeElement = elem.getChildren("int");

						if (ListeElement.size() > 0) {
							cRetour = Integer.parseInt(ListeElement.get(0).getChildText("value"));
							idClef = cRetour;
						}
						if (ListeElement.size() > 1) {
							cRetour = Integer.parseInt(ListeElement.get(1).getChildText("value"));
							flagCompil = cRetour;
						}
						if (ListeElement.size() > 2) {
							cRetour = Integer.parseInt(ListeElement.get(2).getChildText("value"));
							comptesAutorises = cRetour;
						}				
						if (ListeElement.size() > 3) {
							cRetour = Integer.parseInt(ListeElement.get(3).getChildText("value"));
							comptesSoldesAutorises = cRetour;
						}else{
							comptesSoldesAutorises = comptesAutorises;
						}
						if (ListeElement.size() > 4) {
							cRetour = Integer.parseInt(ListeElement.get(4).getChildText("value"));
							comptesReservesAutorises = cRetour;
						}

						List<Element> listeElementStr = elem.getChildren("string");
					    if (listeElementStr.size() > 2 && listeElementStr.get(2).getChildText("value").length() > 0){
					    	DERNIER_RENDU = "\n" + listeElementStr.get(2).getChildText("value");
					    }else{
					    	DERNIER_RENDU = "";	
					    }

						// Vendeur and tvSSID are updated only once a key id has been received. A
						// later document without one leaves the previous vendeur in place.
						if (idClef != -1) {

							DataBaseHelper ddb = new DataBaseHelper(this);
							vendeur = ddb.getVendeurs(idClef+"");											
							Const.nomClefvendeur = vendeur;
							ddb.close();

							if (roaming) {
								tvSSID.setText("");
								tvSSID.setText(SSID + " - "
										+ vendeur + " - "
										+ adresse_ip + "- Roaming " + DERNIER_RENDU);
							} else if (roamingVente) {
								tvSSID.setText("");
								tvSSID.setText(SSID + " - "
										+ vendeur + " - "
										+ adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
							} else {
								tvSSID.setText("");
								tvSSID.setText(SSID + " - "
										+ vendeur + " - "
										+ adresse_ip + DERNIER_RENDU);
							}


						}

						break;
					}
					else if (CompteNumCpte.equals("Info")) {
						Element element1 = ListeChildern.get(1);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Info 4407");

						Log.v(TAG,"Info "+ element1.getChildText("value"));

						builder.setMessage(element1.getChildText("value"));

						Toast toast = Toast.makeText(getBaseContext(),
								element1.getChildText("value"),
								Toast.LENGTH_LONG);
						toast.show();

						builder.setNeutralButton(R.string.Fermer, 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ET_numCptBadge.setText("");
							}
						});
						builder.show();

						break;					
					}
					else if (CompteNumCpte.equals("Erreur")) {
						Element element1 = ListeChildern.get(1);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Erreur 4578");
						builder.setMessage(element1.getChildText("value"));
						builder.setNeutralButton(R.string.Fermer,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ET_numCptBadge.setText("");
							}
						});
						builder.show();

						break;
					}else{
						// Day and closed accounts need at least 8 string children, and
						// reservations need 9. Fewer children throw, and the whole call returns
						// null through the catch. Any other type value adds nothing to the list.
						if ((type.equals("compteCours")) || (type.equals("compteClos"))) {
							Log.v(TAG," EC 4507");

							CompteStat = ListeChildern.get(1).getChildText("value");
							CompteDebit = ListeChildern.get(2).getChildText("value");
							CompteCredit = ListeChildern.get(3).getChildText("value");
							CompteDateDeCreation = ListeChildern.get(4).getChildText("value");
							CompteHeureDeCreation = ListeChildern.get(5).getChildText("value");
							CompteVendeur = ListeChildern.get(6).getChildText("value");
							CompteLibEncaissement = ListeChildern.get(7).getChildText("value");

							CompteInfos.put("CompteNumCpte",                  CompteNumCpte                  );
							CompteInfos.put("CompteStat",                     CompteStat                     );
							CompteInfos.put("CompteDebit",                    CompteDebit                    );
							CompteInfos.put("CompteCredit",                   CompteCredit                   );
							CompteInfos.put("CompteDateDeCreation",           CompteDateDeCreation           );
							CompteInfos.put("CompteHeureDeCreation",          CompteHeureDeCreation          );
							CompteInfos.put("CompteVendeur",                  CompteVendeur                  );
							CompteInfos.put("CompteLibEncaissement",          CompteLibEncaissement          );

							globaleList.add(CompteInfos);    
						
						} else if (type.equals("compteReserv")) {

							String CompteNbrePersonne, CompteHeureReservation, CompteNomClient, CompteVide0, CompteVide1,CompteVide2,CompteVide3,CompteVide4;

							CompteNbrePersonne = ListeChildern.get(1).getChildText("value");
							CompteHeureReservation = ListeChildern.get(2).getChildText("value");
							CompteNomClient = ListeChildern.get(3).getChildText("value");
							CompteVide0 = ListeChildern.get(4).getChildText("value");
							CompteVide1 = ListeChildern.get(5).getChildText("value");
							CompteVide2 = ListeChildern.get(6).getChildText("value");
							CompteVide3 = ListeChildern.get(7).getChildText("value");
							CompteVide4 = ListeChildern.get(8).getChildText("value");


							CompteInfos.put("CompteNumCpte",                  CompteNumCpte                  );
							CompteInfos.put("CompteNbrePersonne",             CompteNbrePersonne             );
							CompteInfos.put("CompteHeureReservation",         CompteHeureReservation         );
							CompteInfos.put("CompteNomClient",                CompteNomClient                );
							CompteInfos.put("CompteVide0",                    CompteVide0                    );
							CompteInfos.put("CompteVide1",                    CompteVide1                    );
							CompteInfos.put("CompteVide2",                    CompteVide2                    );
							CompteInfos.put("CompteVide3",                    CompteVide3                    );
							CompteInfos.put("CompteVide4",                    CompteVide4                    );

							globaleList.add(CompteInfos);

						}
					}

				}
				return globaleList;
			}
		} catch (Exception e) {
			// After a new database download, the user can continue or restart through
			// SimpleServiceController. Otherwise the error text plus the logged document is shown,
			// but only if no other dialog is open.
			if (((Myapp) getApplicationContext()).isNewDB()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
				builder.setTitle("Info 4501");
				builder.setMessage(R.string.Une_nouvelle_base_de_donnees_a_ete_telechargee_souhaitezvous_continuer_la_prise_de_commande_ou_redemarrer_pour_appliquer_les_modifications_);
				builder.setPositiveButton(R.string.Continuer, cancelShowingCL);
				builder.setNegativeButton(R.string.Redemarrer,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(EcranPrincipale.this,	SimpleServiceController.class);
						startActivity(intent);
					}
				});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Info 52");
				builder.setMessage(e.getMessage() + " " + log);
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		}
		// Reached on a null document or on any exception.
		return null;
	}

	/**
	 * Méthode écrivant le contenu du fichier dans le log, ligne par ligne
	 * @param titre titre du fichier
	 * @param file fichier
	 */
	public void fileToLog(String titre, File file){	
		try {			
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			// Lines are read while available() reports unread bytes.
			while (dis.available() != 0) {
				Log.i(TAG,"EcranPrincipale titre:"+titre+" Fichier:"+ dis.readLine());
			}
			fis.close(); bis.close(); dis.close();
		} catch (Exception e) {
			e.printStackTrace(); 
			Log.e(TAG,"Erreur docToLog "+ e.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur docToLog");			
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			// The error dialog is skipped when another dialog is already showing, but the error is
			// still logged.
			if (!isAnyDialogShowing) {
		    	isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

    boolean isnbPersDialogShowing = false;

    public static String nbre_personne;
    File filecopy = null;

    public void parserXML(File file) {
        try {
            // A large response is a database dump: copy it to the local database file
            if (file.length() > 400000){
                File sdCard  = new File("data/data/com.android.ksd/", "KSD_DB");
                sdCard.deleteOnExit();

                FileInputStream in = new FileInputStream(file);
                FileOutputStream destinationFile = new FileOutputStream(sdCard);

                //copy file to destination
                int nbLecture;
                byte[] buffer = new byte[1048576];

                while((nbLecture = in.read(buffer)) != -1){
                    destinationFile.write(buffer, 0, nbLecture);
                }
                in.close();
                Toast.makeText(this, "La mise à jour de la base de données a été effectuée avec succès", Toast.LENGTH_LONG).show();
                Myapp ob = (Myapp) getApplicationContext();
                ob.setNewDB(true);
                new AlertDialog.Builder(EcranPrincipale.this)
                        .setTitle(R.string.Attention)
                        .setMessage(R.string.La_base_de_donnees_vient_d_etre_mise_a_jour_Souhaitezvous_redemarrer_pour_appliquer_les_changements_ou_continuer_la_commande_)
                        .setPositiveButton(R.string.Redemarrer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (myProgress != null && myProgress.isShowing()) {
                                    try {
                                        myProgress.hide();
                                        myProgress.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.v(TAG, "  myProgress   Somethong Wrong line 4881    =");
                                }
                                Intent intent = new Intent(EcranPrincipale.this, SimpleServiceController.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.Continuer, null).show();
                return;
            }
            fileToLog("parserXML(File file)",file);
        filecopy = file;
        Element racine = GetRacineDocument(file);
        XPath xpa = null;
        List<Element> liste = null;
        try {
            xpa = XPath.newInstance("//tuple/value");
        } catch (JDOMException e) {
            e.printStackTrace();
            e.getMessage();
        }
        try {
            liste = xpa.selectNodes(racine);
        } catch (JDOMException e1) {
            e1.printStackTrace();
            e1.getMessage();
        }
        for (Element elem : liste) {
            List<Element> ListeChildern = elem.getChildren("string");
            String value;
            Element element1 = ListeChildern.get(0);
            value = element1.getChildText("value");
            if (value.equals("SaisieEnteteCompte")) {
                AlertDialog.Builder builderclavier = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builderclavier.setPositiveButton(R.string.Annuler,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                isAnyDialogShowing = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ET_numCptBadge.setText("");
                                    }
                                });
                                Menu_Annuler();
                            }
                        });
                builderclavier.setNegativeButton(R.string.Valider,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Log.v(TAG, " 4289");
                                EnvoiToucheASCII("0", "9999", "0", "0", ""
                                        + input.getText().toString(), "", "");
                            }
                        });
                builderclavier.setMessage(R.string.entrer_le_nombre_des_personnes);
                final AlertDialog builder4 = builderclavier.create();
                builder4.setTitle("La table: " + tab_num);
                LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
                View v = li.inflate(R.layout.clavier, null);
                builder4.setView(v);
                clavier_1 = (Button) v.findViewById(R.id.clavier_1);
                clavier_2 = (Button) v.findViewById(R.id.clavier_2);
                clavier_3 = (Button) v.findViewById(R.id.clavier_3);
                clavier_4 = (Button) v.findViewById(R.id.clavier_4);
                clavier_5 = (Button) v.findViewById(R.id.clavier_5);
                clavier_6 = (Button) v.findViewById(R.id.clavier_6);
                clavier_7 = (Button) v.findViewById(R.id.clavier_7);
                clavier_8 = (Button) v.findViewById(R.id.clavier_8);
                clavier_9 = (Button) v.findViewById(R.id.clavier_9);
                clavier_0 = (Button) v.findViewById(R.id.clavier_0);
                clavier_vider = (Button) v.findViewById(R.id.clavier_vider);
                input = (EditText) v.findViewById(R.id.input);
                Const.disableSoftInputFromAppearing(input);
                clavier_1.setOnClickListener(EcranPrincipale.this);
                clavier_2.setOnClickListener(EcranPrincipale.this);
                clavier_3.setOnClickListener(EcranPrincipale.this);
                clavier_4.setOnClickListener(EcranPrincipale.this);
                clavier_5.setOnClickListener(EcranPrincipale.this);
                clavier_6.setOnClickListener(EcranPrincipale.this);
                clavier_7.setOnClickListener(EcranPrincipale.this);
                clavier_8.setOnClickListener(EcranPrincipale.this);
                clavier_9.setOnClickListener(EcranPrincipale.this);
                clavier_0.setOnClickListener(EcranPrincipale.this);
                clavier_vider.setOnClickListener(EcranPrincipale.this);
                builder4.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                builder4.show();
            }
            else if (value.equals("Info")) {
                Element element11 = ListeChildern.get(1);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("Info 4714");
                builder1.setMessage(element11.getChildText("value"));
                builder1.setNeutralButton(R.string.Fermer,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                ET_numCptBadge.setText("");
                            }
                        });
                builder1.show();
                return;
            }
        }
    } catch (Exception e) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(EcranPrincipale.this);
        builder1.setTitle("Erreur 53: parserXML(File file)");
        builder1.setMessage(e.getMessage());
        builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
        if (!isAnyDialogShowing) {
            isAnyDialogShowing = true;
            Const.initPools();
            builder1.show();
        }
    }
    }

    boolean isInfo = false;

    public String docToLog(final String titre, final Document document){
        try {
            String resultatXml;
            if (document != null) {
                XMLOutputter outputter = new XMLOutputter();
                resultatXml = outputter.outputString(document);
                Log.i(TAG,"EcranPrincipale docToLog titre:"+titre+" Document:"+resultatXml);
                return "" + resultatXml;
            } else {
                Log.e(TAG,"Le document est null");
                return "Le document est null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Erreur docToLog "+e.getMessage());
            AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
            builder.setTitle("Erreur docToLog");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
            return "-1";
        }
    }

    public void parserXML(final Document document) {
        try {
            // Each document tells for itself whether it is an Info reply.
            isInfo = false;
            docToLog("parserXML(final Document document)",document);
            Element racine = document.getRootElement();
            XPath xpa = null;
            List<Element> liste = null;
            try {
                xpa = XPath.newInstance("//tuple/value");
            } catch (JDOMException e) {
                e.printStackTrace();
                e.getMessage();
            }
            try {
                liste = xpa.selectNodes(racine);
            } catch (JDOMException e1) {
                e1.printStackTrace();
                e1.getMessage();
            }
            for (Element elem : liste) {
                List<Element> ListeChildern = elem.getChildren("string");
                String value;
                Element element1 = ListeChildern.get(0);
                value = element1.getChildText("value");
                Log.v(TAG, "Parsing document : value= " + value);
                if (value.equals("SaisieEnteteCompte")) {
                    final AlertDialog.Builder builderclavier = new AlertDialog.Builder(
                            EcranPrincipale.this);
                    builderclavier.setNeutralButton(R.string.Annuler,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    isAnyDialogShowing = false;
                                    isnbPersDialogShowing = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ET_numCptBadge.setText("");
                                        }
                                    });
                                    Menu_Annuler();
                                }
                            });
                    builderclavier.setNegativeButton(R.string.Valider,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Log.v(TAG, "Negative button click");
                                    isAnyDialogShowing = false;
                                    isnbPersDialogShowing = false;
                                    if (!dev && !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                EcranPrincipale.this);
                                        builder.setTitle("Info 333");
                                        builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                                        builder.setPositiveButton(R.string.Fermer,
                                                cancelShowingCL);
                                        if (!isAnyDialogShowing) {
                                            isAnyDialogShowing = true;
                                            Const.initPools();
                                            builder.show();
                                        }
                                    } else {
                                        nbre_personne = ""
                                                + input.getText().toString();
                                        Myapp myApp = (Myapp) getApplicationContext();
                                        myApp.setDoc(document);
                                        Bundle extras = new Bundle();
                                        extras.putString("g", "ok");
                                        intent.putExtras(extras);
                                        arreterWifiLock();
                                        Log.d(TAG, "startactivity 2");
                                        t0 = System.currentTimeMillis();

                                        Myapp ob = (Myapp) getApplicationContext();
                                        if (ob.isNewDB()) {
                                            Log.d(TAG, "isNewDB true");
                                            ob.setNewDB(false);
                                            Ticket tic = ob.getTicket();
                                            if(tic != null){
                                                Log.d(TAG, "tic != null");
                                                tic.finish();
                                            }
                                            else{
                                                Log.d(TAG, "tic == null");
                                            }
                                        }

                                        if (myProgress != null
                                                && myProgress.isShowing()) {
                                            try {
                                                myProgress.hide();
                                                myProgress.dismiss();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Log.v(TAG,
                                                    "  myProgress   Somethong Wrong line 5221    =");
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                    builderclavier.setMessage(R.string.entrer_le_nombre_des_personnes);
                    final AlertDialog builder4 = builderclavier.create();
                    builder4.setTitle("La table: " + tab_num);
                    LayoutInflater li = LayoutInflater.from(EcranPrincipale.this);
                    View v2 = li.inflate(R.layout.clavier, null);
                    builder4.setView(v2);
                    clavier_1 = (Button) v2.findViewById(R.id.clavier_1);
                    clavier_2 = (Button) v2.findViewById(R.id.clavier_2);
                    clavier_3 = (Button) v2.findViewById(R.id.clavier_3);
                    clavier_4 = (Button) v2.findViewById(R.id.clavier_4);
                    clavier_5 = (Button) v2.findViewById(R.id.clavier_5);
                    clavier_6 = (Button) v2.findViewById(R.id.clavier_6);
                    clavier_7 = (Button) v2.findViewById(R.id.clavier_7);
                    clavier_8 = (Button) v2.findViewById(R.id.clavier_8);
                    clavier_9 = (Button) v2.findViewById(R.id.clavier_9);
                    clavier_0 = (Button) v2.findViewById(R.id.clavier_0);
                    clavier_vider = (Button) v2.findViewById(R.id.clavier_vider);
                    input = (EditText) v2.findViewById(R.id.input);
                    Const.disableSoftInputFromAppearing(input);
                    clavier_1.setOnClickListener(EcranPrincipale.this);
                    clavier_2.setOnClickListener(EcranPrincipale.this);
                    clavier_3.setOnClickListener(EcranPrincipale.this);
                    clavier_4.setOnClickListener(EcranPrincipale.this);
                    clavier_5.setOnClickListener(EcranPrincipale.this);
                    clavier_6.setOnClickListener(EcranPrincipale.this);
                    clavier_7.setOnClickListener(EcranPrincipale.this);
                    clavier_8.setOnClickListener(EcranPrincipale.this);
                    clavier_9.setOnClickListener(EcranPrincipale.this);
                    clavier_0.setOnClickListener(EcranPrincipale.this);
                    clavier_vider.setOnClickListener(EcranPrincipale.this);
                    isnbPersDialogShowing = true;
                    builder4.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    builder4.show();
                } else if (readBadge && value.equals("EcranPrincipal")) {
                    // The badge of a seller: the main screen opens again with the caisse's reply,
                    // which names the new seller.
                    readBadge = false;
                    startActivity(new Intent(this, EcranPrincipale.class).putExtra("g", new XMLOutputter().outputString(document)));
                    finish();
                    return;
                } else if (value.equals("Info")) {
                    isInfo = true;
                    Element element11 = ListeChildern.get(1);
                    if (Connection_service.getInstance().isIPModified()) {
                        Connection_service.getInstance().refreshIPAddress();
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                EcranPrincipale.this);
                        builder1.setTitle("Info 4929");
                        builder1.setMessage(element11.getChildText("value"));
                        builder1.setNeutralButton(R.string.Fermer,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ET_numCptBadge.setText("");
                                        isInfo = false;
                                    }
                                });
                        builder1.show();
                    }
                    break;
                } else if (!isaffichecompte) {
                    Log.i(TAG, "!isaffichecompte");
                    Myapp myApp = (Myapp) getApplicationContext();
                    myApp.setDoc(document);
                    Bundle extras = new Bundle();
                    extras.putString("g", "ok");
                    intent.putExtras(extras);
                }
            }
            if (!dev && !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("Info 332");
                builder1.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (!isnbPersDialogShowing && !isInfo) {
                arreterWifiLock();
                Log.i(TAG, "isaffichecompte 5168");
                Myapp myApp = (Myapp) getApplicationContext();
                myApp.setDoc(document);
                Bundle extras = new Bundle();
                extras.putString("g", "ok");
                intent.putExtras(extras);
                Myapp ob = (Myapp) getApplicationContext();
                if (ob.isNewDB()) {
                    Log.d(TAG, "isNewDB true");
                    ob.setNewDB(false);
                    Ticket tic = ob.getTicket();
                    if(tic != null){
                        Log.d(TAG, "tic != null");
                        tic.finish();
                    }
                    else{
                        Log.d(TAG, "tic == null");
                    }

                }
                Log.d(TAG, "startactivity 3");
                t0 = System.currentTimeMillis();
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v(TAG, "  myProgress   Somethong Wrong line 5347    =");
                }
                startActivity(intent);
                finish();
                Log.e(TAG, "EcranPrincipale finished");
            }
            Log.e(TAG, "at ligne 5207:");
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG,"erreur Info 73:"+e.getMessage());

            if (((Myapp) getApplicationContext()).isNewDB()) {
                Log.e(TAG,"erreur Info 730:"+e.getMessage());
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EcranPrincipale.this);
                builder1.setTitle("Info 5031");
                builder1.setMessage(R.string.Une_nouvelle_base_de_donnees_a_ete_telechargee_souhaitezvous_continuer_la_prise_de_commande_ou_redemarrer_pour_appliquer_les_modifications_);
                builder1.setPositiveButton(R.string.Continuer, cancelShowingCL);
                builder1.setNegativeButton(R.string.Redemarrer,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isAnyDialogShowing = false;
                                if (myProgress != null && myProgress.isShowing()) {
                                    try {
                                        myProgress.hide();
                                        myProgress.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.v(TAG, "  myProgress   Somethong Wrong line 5390    =");
                                }
                                Intent intent = new Intent(EcranPrincipale.this,SimpleServiceController.class);
                                startActivity(intent);
                            }
                        });
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (document == null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 731: ");
                        builder1.setMessage(R.string.Wifi_hors_de_portee);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            } else if (!((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() &&
                    !((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isRoaming()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 54");
                builder1.setMessage(R.string.Caisse_injoignable);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }

            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        EcranPrincipale.this);
                builder1.setTitle("ERREUR 732");
                builder1.setMessage(R.string.Connexion_sans_fil_deconnectee);
                builder1.setPositiveButton(R.string.Fermer, cancelShowingCL);
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    Const.initPools();
                    builder1.show();
                }
            }
        }
    }

    public TextView envoitouchch;
    Handler handlerEP;

    /**
     * Interval in seconds between seller-message checks. lancerCheckMsgVd overwrites it.
     */
    public int dureeMsgVdr = 30;

    /**
     * Transforme un texte au format XML en objet Document
     *
     * @param retourTest
     * @return
     */
    public Document stringToDocument(String retourTest) {
        // Stays null when parsing fails, so callers must handle a null result.
        Document document = null;
        try {
            SAXBuilder dsb = new SAXBuilder();
            // les entités externes ne sont pas chargées
            dsb.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning an empty source instead of null keeps the parser from opening the
                    // systemId itself, so the parse never reaches outside the given string.
                    return new InputSource(new StringReader(""));
                }
            });
            StringReader sr = new StringReader(retourTest);
            document = dsb.build(sr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "erreur EcranPrincipale stringToDocument" + e.getMessage());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur EcranPrincipale stringToDocument");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
        return document;
    }

    /**
     * Envoie le code ASCII de la touche envoyé sur le serveur socket
     */
    public Document EnvoiToucheASCII(String lig, String fonction, String fichier, String enreg, String qt, String pu,
                                     String ascii) {
        Document dom = null;

        try {
            Log.v(TAG, "EnvoiToucheASCII in method");
            List<String> param = new ArrayList<String>();
            param.add(0, lig);
            param.add(1, fonction);
            param.add(2, fichier);
            param.add(3, enreg);
            param.add(4, qt);
            param.add(5, pu);
            param.add(6, ascii);
            dom = Connection_service.getInstance().sendtestASCII(this, SimpleServiceController.TimeOut, 3, param);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Fonction EnvoiToucheASCII", e);
        }
        return dom;
    }

    /**
     * Affiche une fenetre de message
     *
     * @param title
     * @param message
     */
    public void showMessage(String title, String message) {
        try {
            Log.v(TAG, "ShowMessage title=" + title + "   message=" + message);
            // The flag is set only for a dialog that is shown; Fermer, the back key or a touch
            // outside clears it.
            if (!isAnyDialogShowing) {
                if (Const.currentContext != null) {
                    isAnyDialogShowing = true;
                    new AlertDialog.Builder(Const.currentContext).setTitle(
                                    "" + title)
                            .setMessage("" + message)
                            .setNeutralButton("Fermer", cancelShowingCL)
                            .setOnCancelListener(cancelShowingOCL)
                            .show();
                }
            }
        } catch (Exception e) {
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                new AlertDialog.Builder(Const.currentContext)
                        .setTitle("Erreur fonction: showMessage")
                        .setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
                        .setNeutralButton("Fermer", cancelShowingCL).setOnCancelListener(cancelShowingOCL).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Affiche une fenetre d'erreur
     *
     * @param exception
     */
    public void showError(String onFunction, Exception exception) {
        try {
            // A null exception still produces a dialog, with fixed text.
            if (exception != null) {
                showMessage("Erreur fonction: " + onFunction, exception.getMessage());
                exception.printStackTrace();
            } else {
                if (!isAnyDialogShowing) {
                    isAnyDialogShowing = true;
                    new AlertDialog.Builder(this)
                            .setTitle("Erreur fonction: " + onFunction)
                            .setMessage("L'objet d'exception est vide !")
                            .setNeutralButton("Fermer", cancelShowingCL).setOnCancelListener(cancelShowingOCL).show();
                }
            }
        } catch (Exception e) {
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                new AlertDialog.Builder(this)
                        .setTitle("Erreur fonction: showError")
                        .setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
                        .setNeutralButton("Fermer", cancelShowingCL).setOnCancelListener(cancelShowingOCL).show();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            // obligatoire tout en premier
            super.onResume();
            // Set before anything below can show a dialog, because showMessage and the seller
            // messages build their dialogs on this context.
            Const.currentContext = this;

            try {
                // Foreground NFC dispatch limited to NfcA tags, and enabled only when the device
                // reports the NFC feature. A failure here is swallowed so the rest of the resume
                // still runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    mTechLists = new String[][]{new String[]{NfcA.class.getName()}};

                    PackageManager pm = EcranPrincipale.this.getPackageManager();

                    if (pm.hasSystemFeature( PackageManager.FEATURE_NFC )) {
                        mNFCAdapter.enableForegroundDispatch(EcranPrincipale.this, mNFCPendingIntent, mNFCFilters, mTechLists);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Ticket.parsingRespense = false;
                Const.initPools();
                Log.v(TAG, "EC31837 Connection_service.fifoThreads.size()=" + Connection_service.fifoThreads.size());
                Log.v(TAG, "EC31837 AdapterListAide.bufferTouchAide.size()=" + AdapterListAide.bufferTouchAide.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Termine le ticket éventuellement en cours
                Myapp ob = (Myapp) getApplicationContext();
                // A ticket left open when the screen comes back is finished, and the shared list
                // is replaced with an empty one.
                Ticket tic = ob.getTicket();
                if (tic != null) {
                    Log.d(TAG, "tic != null");
                    tic.finish();
                } else
                    Log.d(TAG, "tic == null");
                Ticket.listCad = new ArrayList<>();
                Ticket.listCad.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* cherche l'adresse IP */
            getAdresse_IP();

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Created only once per process. Because it is not reference counted, one release
            // frees it however many times it was acquired.
            if (wifiLock == null) {
                wifiLock = wm.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "MyWifiLock");
                wifiLock.setReferenceCounted(false);
                if (!wifiLock.isHeld()) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The partial wake lock keeps the CPU running with the screen off, so network
                    // traffic continues under the Wi-Fi lock.
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
                    wl.acquire();
                    wifiLock.acquire();
                } else {
                    Log.d(TAG, "Wifi déjà démarré");
                }
            }
            // getSSID can return the name wrapped in double quotes, and these are stripped before
            // display.
            SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
            if (roaming) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming" + DERNIER_RENDU);
            } else if (roamingVente) {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU);
            } else {
                tvSSID.setText("");
                tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + DERNIER_RENDU);
            }

            // The progress dialog is closed only once the SSID is not the text "null".
            if (!("" + SSID).equalsIgnoreCase("null")) {
                if (myProgress != null && myProgress.isShowing()) {
                    try {
                        myProgress.hide();
                        myProgress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                DataBaseConfig myData = new DataBaseConfig(this);
                // Roaming takes priority over roaming-sale mode. A scan starts only when exactly
                // one Wi-Fi network is configured.
                if (myData.isRoaming()) {
                    Menu_Roaming(getResources().getString(
                            R.string.Activer_le_roaming_WiFi));
                } else if (myData.isRoamingVente()) {
                    Menu_Roaming(getResources().getString(
                            R.string.Activer_le_roaming_WiFi_Vente));
                } else if (myData.getListeWifi().size() == 1) {
                    wifimanager.startScan();
                }
                // The shared request timeout is reloaded from the configuration on every resume.
                SimpleServiceController.TimeOut = myData.getTimeOut();
                myData.close();
            } catch (Exception e) {
                e.printStackTrace();
                showError("Erreur 33: d'activation du roaming", e);
            }
            try {
                Log.d(TAG, "5611  registerReceiver   receive");

                // Both receivers are registered again on each resume.
                registerReceiver(receive, new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE"));

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                registerReceiver(roamingReceiver, intentFilter);
                Log.d(TAG, "5617  registerReceiver   receiver");

            } catch (Exception e) {
                showError("onResume register receiver", e);
            }

            // parseMessageVendeur posts its dialogs through this handler, so it must exist before
            // any message arrives.
            handlerEP = new Handler();

        } catch (Exception e) {
            showError(" 6491", e);
            e.printStackTrace();
            Log.e(TAG, "ERREUR 6470: " + e.getMessage());
        }
        try {
            Context ctx = getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Written with commit, so the value is stored before execution continues.
            editor.putInt("MBCASH_STATUT", 1);
            editor.commit();
        } catch (Exception e) {
            showError(" 6865", e);
            e.printStackTrace();
            Log.e(TAG, "ERREUR 6865: " + e.getMessage());
        }

    }

    /**
     * Synchronized so that two calls cannot each cancel and replace the scheduler at the same
     * time.
     */
    private synchronized void lancerCheckMsgVd(String message) {
        // Lowercases the text and strips the unit word in French, English or Spanish before
        // parsing, so "30 Secondes" gives 30. Any other leftover text makes parseInt throw, and
        // that exception is not caught here.
        dureeMsgVdr = Integer.parseInt(message.toLowerCase(Locale.getDefault()).replace(" secondes", "").replace(" seconds", "").replace(" segundos", ""));
        Log.i(TAG, "31856 Call Function ");
        try {
            if (resultScheduledFuture != null) {
                Log.e(TAG, "31856   cancel resultScheduledFuture 6666");
                resultScheduledFuture.cancel(true);

                // A shut-down executor refuses new tasks, so every path below creates a fresh
                // executor before scheduling.
                schedulerMessagesVendeur.shutdown();
            }
        } catch (Exception e1) {
            showError("Cancel msg vendeur", e1);
        }
        Log.e(TAG, "31856   new schedulerMessagesVendeur ");

        if (schedulerMessagesVendeur != null && resultScheduledFuture != null) {

            // Reschedules only when no seller-message check is running and the cancelled task has
            // finished.
            if (!Const.RUNNING_MSG_VDR)
                if (resultScheduledFuture.isDone()) {

                    try {
                        schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();
                        Log.i(TAG, "31856   call scheduleAtFixedRate 6741 resultScheduledFuture.isDone()=" + resultScheduledFuture.isDone());
                        // The first check runs 5 seconds after scheduling, then every dureeMsgVdr
                        // seconds, e.g. 5 s, 35 s, 65 s with the default of 30.
                        resultScheduledFuture = schedulerMessagesVendeur.scheduleAtFixedRate(runSchedler, 5, dureeMsgVdr, TimeUnit.SECONDS);

                    } catch (RejectedExecutionException e) {
                        lancerCheckMsgVd(message);
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        lancerCheckMsgVd(message);
                    } catch (IllegalArgumentException g) {
                        g.printStackTrace();
                        lancerCheckMsgVd(message);
                    }

                }
        } else {

            try {
                schedulerMessagesVendeur = Executors.newSingleThreadScheduledExecutor();
                Log.v(TAG, "31856   call scheduleAtFixedRate 6676");
                resultScheduledFuture = schedulerMessagesVendeur.scheduleAtFixedRate(runSchedler, 5, dureeMsgVdr, TimeUnit.SECONDS);

            } catch (RejectedExecutionException e) {
                lancerCheckMsgVd(message);
                e.printStackTrace();
            } catch (IllegalArgumentException g) {
                g.printStackTrace();
                lancerCheckMsgVd(message);
            }
        }
    }

    private void parseMessageVendeur(Document doc) {

        try {
            Log.i(TAG, "Début parseMessageVendeur");

            Element racine = doc.getRootElement();
            // Matches value elements under any tuple, wherever they sit in the tree.
            XPath xpa = XPath.newInstance("//tuple/value");
            @SuppressWarnings("unchecked")
            List<Element> liste = xpa.selectNodes(racine);

            for (Element element : liste) {

                // lecture title message vendeur et du message
                List<Element> ListeChildern = element
                        .getChildren("string");

                // The first "string" child holds the title and the second holds the message. With
                // fewer than two children, the outer catch shows an error dialog, and messages
                // already posted are still displayed.
                final String Titre = ListeChildern.get(0)
                        .getChildText("value");
                final String Message = ListeChildern.get(1)
                        .getChildText("value");

                handlerEP.post(new Runnable() {
                    @Override
                    public void run() {

                        // If vibration or sound fails, the dialog below is still shown.
                        try {

                            SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE);

                            // Vibration length is in milliseconds. A value of 0, the default,
                            // turns vibration off.
                            int M_V_VIBRATIONS = prefs.getInt(Const.M_V_VIBRATIONS, 0);
                            if (M_V_VIBRATIONS != 0) {
                                Vibrator v = (Vibrator) Const.currentContext
                                        .getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(M_V_VIBRATIONS);
                            }

                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // This dialog ignores isAnyDialogShowing, so a seller message appears even
                        // over another open dialog.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Const.currentContext);

                            builder.setTitle(Titre)
                                    .setMessage(Message)
                                    .setNeutralButton(R.string.Fermer, null);

                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            Log.i(TAG, "31856 ecran de saisie ");
                            e.printStackTrace();
                        }

                    }


                });

            }

            Log.i(TAG, "Fin parseMessageVendeur");
        } catch (Exception e) {
            Log.e(TAG, "erreur parseMessageVendeur:" + e.getMessage());
            runOnUiThread(new Runnable() {
                public void run() {
                    // Show dialog
                    new AlertDialog.Builder(Const.currentContext)
                            .setTitle("ERREUR 6177 ")
                            .setMessage("Erreeur dans la lecture Message Vendeur")
                            .setNegativeButton(R.string.Fermer, null).show();

                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        // Every click restarts the screen-lock countdown. The timer runs again only when the
        // configured lock duration is not 0.
        if (counter != null)
            counter.cancel(); // cancel the previous counter
        // initialisation du compteur de verrouillage du screen lock
        DataBaseConfig myData = new DataBaseConfig(this);

        // A lock duration that is not a number makes parseLong throw.
        if (Long.parseLong(myData.getDureeVerrouillage()) != 0)
            if (counter != null)
                counter.start();

        myData.close();

        // Any click resets the lock counter to its full duration.
        compteurVerrouillage = dureeVerrouillage;

        // *********************clic sur radio button COURS***********///////////
        if (v == radiobutton_compteCours) {
            // The three account checkboxes act as mutually exclusive choices, and changing the
            // choice clears the typed account number.
            radiobutton_compteClos.setChecked(false);
            radiobutton_compteReserv.setChecked(false);
            ET_numCptBadge.setText("");
            for (int i = 0; i < listeBoutonCmpte.size(); i++) {
                listeBoutonCmpte.get(i).setVisibility(View.VISIBLE);
            }

        }
        if (v == radiobutton_compteClos) {
            radiobutton_compteCours.setChecked(false);
            radiobutton_compteReserv.setChecked(false);
            ET_numCptBadge.setText("");
            // Bit i of the mask controls button i, and reversing the binary string puts bit 0 at
            // index 0. For example, 5 gives "101", so buttons 0 and 2 are shown and all others are
            // hidden. Indexes past the string length count as 0, and -1 gives 32 ones, which shows
            // every button.
            StringBuffer inver = new StringBuffer(
                    Integer.toBinaryString(comptesSoldesAutorises))
                    .reverse();

            for (int i = 0; i < listeBouton8ComptesCompile.size(); i++) {

                // When the box has just been unchecked, every button is shown again.
                if (radiobutton_compteClos.isChecked()) {
                    if (inver.length() > i) {
                        if (inver.charAt(i) == '0') {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.GONE);
                        } else {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.VISIBLE);
                        }
                    } else {
                        listeBouton8ComptesCompile.get(i).setVisibility(View.GONE);
                    }

                } else {
                    listeBouton8ComptesCompile.get(i)
                            .setVisibility(View.VISIBLE);
                }

            }

        }

        if (v == radiobutton_compteReserv) {

            radiobutton_compteCours.setChecked(false);
            radiobutton_compteClos.setChecked(false);
            ET_numCptBadge.setText("");
            // Same bit-to-button rule as the closed-account case, using the reserved-account mask.
            // The default mask of 0 hides every button.
            StringBuffer inver = new StringBuffer(
                    Integer.toBinaryString(comptesReservesAutorises))
                    .reverse();
            // -------verification droit d'acces au radio bouton reservee-------------- //

            for (int i = 0; i < listeBouton8ComptesCompile.size(); i++) {
                if (radiobutton_compteReserv.isChecked()) {
                    if (inver.length() > i) {
                        if (inver.charAt(i) == '0') {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.GONE);
                        } else {
                            listeBouton8ComptesCompile.get(i).setVisibility(
                                    View.VISIBLE);
                        }

                    } else
                        listeBouton8ComptesCompile.get(i).setVisibility(View.GONE);

                } else
                    listeBouton8ComptesCompile.get(i).setVisibility(View.VISIBLE);
            }
        }
        /**************** debut onclick touche chargement ********************************/
        if (v == envoitouchch) {
        }

        /***********Clic ou appuie sur les touches du clavier visuel **************/
        if (v == clavier_0) {
            // Digit keys append to input. The EP keys further down append to ET_numCptBadge
            // instead.
            input.setText(input.getText().toString() + "0");
        }
        if (v == clavier_1) {
            input.setText(input.getText().toString() + "1");
        }
        if (v == clavier_2) {
            input.setText(input.getText().toString() + "2");
        }
        if (v == clavier_3) {
            input.setText(input.getText().toString() + "3");
        }
        if (v == clavier_4) {
            input.setText(input.getText().toString() + "4");
        }
        if (v == clavier_5) {
            input.setText(input.getText().toString() + "5");
        }
        if (v == clavier_6) {
            input.setText(input.getText().toString() + "6");
        }
        if (v == clavier_7) {
            input.setText(input.getText().toString() + "7");
        }
        if (v == clavier_8) {
            input.setText(input.getText().toString() + "8");
        }
        if (v == clavier_9) {
            input.setText(input.getText().toString() + "9");
        }
        if (v == clavier_vider) {
            input.setText("");
        }
        if (v == clavier_0EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "0");
        }
        if (v == clavier_1EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "1");
        }
        if (v == clavier_2EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "2");
        }
        if (v == clavier_3EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "3");
        }
        if (v == clavier_4EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "4");
        }
        if (v == clavier_5EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "5");
        }
        if (v == clavier_6EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "6");
        }
        if (v == clavier_7EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "7");
        }
        if (v == clavier_8EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "8");
        }
        if (v == clavier_9EP) {
            ET_numCptBadge.setText(ET_numCptBadge.getText().toString() + "9");
        }
        if (v == clavier_viderEP) {
            ET_numCptBadge.setText("");
        }

    }

    @Override
    public void onClickComptes(Hashtable<String, String> listChoisi, int position) {
        /**
         * implementation of Interface "ComptesAdapterListener"
         */

        try {
            // Keeps the caller's table itself, not a copy.
            listChoisiCmptes = listChoisi;
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur 57");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
            if (!isAnyDialogShowing) {
                isAnyDialogShowing = true;
                Const.initPools();
                builder.show();
            }
        }
    }

	String adresseIP;

	/**
	 * Keeps the chosen list for later use; tagClick is not used.
	 */
	public void onClickAffichArticle(List map, int tagClick) {
		try {
			listChoisi = map;
		} catch (Exception e) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 58");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public void onClickListBuilder(List list, int item, String action) {
		try {
			listChoisi = list;
			modelProg = action;
		} catch (Exception e) {
			
			
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 59");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public void onClickFormulBuilder(List list, int item) {

	}

	/**
	 * Switches to a stronger network that appears both in the stored Wi-Fi list and in the
	 * device's saved configurations, then refreshes the SSID status line.
	 */
	void verificationRoaming() {
		WifiManager 	wifiManager 	= null;
		WifiInfo 		wifiInfo 		= null;
		List<List<String>> 	list = null;
		
		try {
			wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);		
			wifiInfo =  wifiManager.getConnectionInfo();
			DataBaseConfig myDataConf = new DataBaseConfig(this);
			list =  myDataConf.getListeWifi();
			myDataConf.close();
		} catch (Exception e) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 62");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}

		// Runs the scan when the current signal is weak, for example -72 dBm with decibel 60. It
		// also runs when only one network is stored, whatever the signal.
		if(wifiInfo.getRssi() < - decibel || list.size() == 1) {

			// Stays empty when the scan results cannot be read.
			List<ScanResult> results = new ArrayList<ScanResult>();
			try {
				results = wifiManager.getScanResults();
			} catch (Exception e) {
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erreur 63");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}

			// one entry per scan result, strongest first: each pass takes the strongest result not
			// yet listed
			List<ScanResult> resultsTempo = new ArrayList<ScanResult>();
			for ( ScanResult scanResult : results) {
				scanResult = null;
				for( ScanResult scanResultTempo: results) {
					if(!resultsTempo.contains(scanResultTempo) && (scanResult == null || scanResultTempo.level > scanResult.level)) {
						scanResult = scanResultTempo;
					}
				}
				try {
					resultsTempo.add(scanResult);
				} catch (Exception e) {
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Erreur 65");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					Log.d(TAG, "BUILDER befor isAnyDialogShowing= " + isAnyDialogShowing);
					if(!isAnyDialogShowing) {
						isAnyDialogShowing = true;
						Log.d(TAG, "BUILDER after isAnyDialogShowing= " + isAnyDialogShowing);
						Const.initPools();
						builder.show();
					}
				}
			}
			results = resultsTempo;

			boolean test = false;


			for ( ScanResult scanResult : results)   {
				try {
					// With the current RSSI at -70 and equart at 10, a candidate must be above
					// -60. A single stored network bypasses this margin.
					if (scanResult.level > wifiInfo.getRssi()+equart ||  list.size() == 1    ) {
						// Quotes are stripped before comparing because Android can return SSIDs
						// wrapped in double quotes.
						if( ! scanResult.SSID.equals(wifiInfo.getSSID().replaceAll("\"", "")) ) {
							if(!test) {
								for (List<String> li : list) {
									// Index 1 of each stored row is compared as the SSID, so every
									// row needs at least two entries.
									if(  scanResult.SSID.replaceAll("\"", "").equals(li.get(1).replaceAll("\"", ""))) {
										if(!test) {	
											try {
												List<WifiConfiguration> list1 = null;
												try {
													list1 =	wifimanager.getConfiguredNetworks();
												} catch (Exception e1) {
													AlertDialog.Builder builder = new AlertDialog.Builder(this);
													builder.setTitle("Erreur 68");
													builder.setMessage(e1.getMessage());
													builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
													if(!isAnyDialogShowing) {
														isAnyDialogShowing = true;
														Const.initPools();
														builder.show();
													}
												}
												for ( WifiConfiguration wifiConfig : list1)   {
													// Skips the network last switched to, so one pass
													// cannot pick the same target again.
													if (wifiConfig.SSID.replaceAll("\"", "").equals(li.get(1).replaceAll("\"", ""))
															&&  !test &&  !ssidBascule.replaceAll("\"", "").equals(wifiConfig.SSID.replaceAll("\"", "")) 	)   {

														try {					
															int idnetwork = wifiConfig.networkId;

															// Passing true asks the system to disable the other
															// configured networks while connecting to this one.
															wifimanager.enableNetwork(idnetwork, true);
															encours = true;
															ssidBascule = wifiConfig.SSID;

															// Cancelable, so the user can close it if the switch
															// never completes.
															myProgress = ProgressDialog.show(Const.currentContext, "", getResources().getString(R.string.Basculement_vers)
																																			+ " : "
																																			+ ssidBascule.replaceAll("\"", ""), true);
															if (myProgress != null) {
																try {
																	myProgress.setCancelable(true);
																	myProgress.setCanceledOnTouchOutside(true);
																}catch(Exception ex) {
																	ex.printStackTrace();
																}
															}

															Log.v(TAG, "Basculement vers le reseau: " +wifiConfig.SSID);
															test = true;
															Log.v(TAG, "" + list1.size() + " 31858 _____________END Basculement_____________ " + wifiConfig.SSID);
															// Returning here skips the status-line update and
															// the dialog dismissal below. The progress dialog
															// stays up until a later pass reads a connected
															// SSID.
															return;
														} catch (Exception e) {
															e.printStackTrace();
															AlertDialog.Builder builder = new AlertDialog.Builder(this);
															builder.setTitle("Erreur 67");
															builder.setMessage(e.getMessage());
															builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
															if(!isAnyDialogShowing) {
																isAnyDialogShowing = true;
																Const.initPools();
																builder.show();
															}
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												AlertDialog.Builder builder = new AlertDialog.Builder(this);
												builder.setTitle("Erreur 66");
												builder.setMessage(e.getMessage());
												builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
												if(!isAnyDialogShowing) {
													isAnyDialogShowing = true;
													Const.initPools();
													builder.show();
												}
											}
										}
									}
								}
							}
						}
					}
					if(test) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Erreur 69");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
					Log.d(TAG, "BUILDER befor isAnyDialogShowing= " + isAnyDialogShowing);
					if(!isAnyDialogShowing) {
						isAnyDialogShowing = true;
						Log.d(TAG, "BUILDER after isAnyDialogShowing= " + isAnyDialogShowing);
						Const.initPools();
						builder.show();
					}
				}
			}
		}
		try {
			getAdresse_IP();
			
			// Read again after any switch so the status line shows the network now in use.
			SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
			
			if(roaming) {
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming" + DERNIER_RENDU) ;			
			}else if(roamingVente) {
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip + "- Roaming Vente" + DERNIER_RENDU) ;
			}else {
				tvSSID.setText("");
				tvSSID.setText(SSID + " - " + vendeur + " - " + adresse_ip  + DERNIER_RENDU) ;
			}
			// When the SSID reads as "null", this returns before the progress dialog is dismissed.
			if(("" + SSID).equalsIgnoreCase("null")) {			
				return;
			}
			if (myProgress != null) {
				if (myProgress.isShowing()) {
					try {
						myProgress.hide();
						myProgress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 7292");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public boolean encours = false;
	public String ssidBascule = "";
	int compteur = 0;

	/**
	 * Stops NFC dispatch, timers, receivers and dialogs while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause unregister all recivers");
		
		try {
	    	// Foreground dispatch is only touched on API levels above 8 and on devices with NFC.
	    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
				if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
					mNFCAdapter.disableForegroundDispatch(this);
				}
			}
		 
	    	Const.UNKNOWN_STOP = true;
		}catch(Exception e) {
			e.printStackTrace();
		}
 
		try {
			if (myProgress != null) {
				if (myProgress.isShowing()) {
					try {
						myProgress.hide();
						myProgress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		
		SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE);
		boolean M_V_ECRAN_SAISIE = prefs.getBoolean(Const.M_V_ECRAN_SAISIE, false);
		
		// When the input-screen preference is set, the vendor-message task keeps running while
		// paused.
		if(!M_V_ECRAN_SAISIE) {
			try {
				if( resultScheduledFuture != null) {
					Log.e(TAG, "31856   cancel resultScheduledFuture 7878" );			
					resultScheduledFuture.cancel(true);
					schedulerMessagesVendeur.shutdown();
				}
			}catch(Exception e) {
				showError("onPause", e);
			}
		}


		try {
			// Each timer is nulled after cancel so it is not cancelled twice.
			if(counterNiveau != null) {
				counterNiveau.cancel();
				counterNiveau= null;
			}
			if(counter != null) {
				counter.cancel();
				counter= null;
			}

			Log.d(TAG, "6471 unregisterReceiver   receive   receiver");
			if(receive != null) {
				unregisterReceiver(receive);
			}
			if(roamingReceiver != null) {
				unregisterReceiver(roamingReceiver);
			}



			Log.d(TAG, "7833 ******************************** onPause");

			if(myProgress != null) {
				myProgress.dismiss();
			}
		} catch (Exception e) {
			showError("onPause", e);
		}
	}

	/**
	 * Checks that the till answers an HTTP POST and shows the elapsed time as a toast. The toasts
	 * go through runOnUiThread, so this can run off the UI thread. compteur counts the calls and
	 * prefixes the messages.
	 */
	private void ping () {
		
		Log.v(TAG, compteur + "  ping()...") ;

		adresseIP = "";

		if (!checkStatus()) {
			try {
				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {

						Toast.makeText(ecranPrincipaleContext, compteur + " Réseau sans fil non connecté", Toast.LENGTH_SHORT).show();
					}
				});	
				Log.v(TAG, compteur + " Réseau sans fil non connecté") ;
			}catch(Exception	e) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
				builder.setTitle("Erreur 171");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		}else {

			HttpURLConnection uc = null;
			URL u =null;

			// Final so the Runnables can capture it. The elapsed time is measured when each toast
			// is built.
			final long starttime = System.currentTimeMillis();	 	

			Connection_service.getInstance() ;

			try {

				List<String> liste = new ArrayList<String>();
				liste = getIPAddress();

				// getIPAddress returns the host at index 0 and the port at index 1.
				adresseIP =  liste.get(0);

				u = new URL("http://"+liste.get(0)+":"+ liste.get(1));
				try {
					uc = (HttpURLConnection)u.openConnection();

				}catch(Exception e) {
					e.printStackTrace();

					ecranPrincipaleContext.runOnUiThread(new Runnable() { 
						public void run() {
							Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, ""+compteur+" Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");
				}
				
			}catch(Exception e) {
				e.printStackTrace();

				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, ""+compteur+" Ping: " +  adresseIP + " caisse injoingnable Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");
				e.printStackTrace();
			}
			// If openConnection failed, uc is null here. The catch below then reports the till as
			// unreachable.
			try {
				
				uc.setDoOutput(true);	 				
				uc.connect();
				
			

				int adr = 0;
				try {
					adr = Integer.parseInt(adresse_ip.replace(".", "/").split("/")[3]) + 9000;
				}catch(Exception ex ) {

				}
				
				Log.v(TAG, "ComptesCours 6255 pour envoyer des pings");
				String requete = "<?xml version='1.0'?><soap:Envelop"
						+ "exmlns:soap='http://www.w3.org/2003/05/"
						+ "soap-envelpe'xmlns:ex='http://www.apple."
						+ "com/namespaces/cocoa/soap/example><soap:Body><list><value><string><value>ComptesCours"
						+ "</value></string><int><value>2</value></int><string><value>"
						+ adr
						+ "</value></string></value>"
						+ "</list>" + "</soap:Body>"
						+ "</soap:Envelope>";


				OutputStream out = uc.getOutputStream();
				Writer wout = new OutputStreamWriter(out);
				wout.write(requete);
				wout.flush();
				wout.close();

				// Only 200 shows the response time. Any other code shows nothing.
				int responseCode = uc.getResponseCode();
				if(responseCode ==HttpURLConnection.HTTP_OK){
					
					ecranPrincipaleContext.runOnUiThread(new Runnable() { 
						public void run() {
							Toast.makeText(ecranPrincipaleContext, " Ping: " +  adresse_ip + " Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, " Ping: " +  adresse_ip + " Temps de reponse:" + (System.currentTimeMillis() - starttime) + "ms");

				} 
			}catch(Exception	e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() { 
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Ping: " +  adresse_ip + " caisse injoingnable Temps de réponse:" + (System.currentTimeMillis() - starttime) + "ms", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, ""+compteur+" Ping: " +  adresse_ip + " caisse injoingnable Temps de réponse:" + (System.currentTimeMillis() - starttime) + "ms");
			}
		}

		try {

			// Incremented on every call, whether the ping succeeded or not.
			compteur ++;
		}catch(Exception	e) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 173");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if(!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	/**
	 * Ping la caisse et lui envoie une séquence de test de saisie.
	 */
	private void pingAdvenced() {
		Log.v(TAG, compteur + " 31891  pingpingAdvenced()...");
		HttpURLConnection connection = null;
		// Cleared first so that messages built before the address lookup succeeds show an empty
		// address.
		adresseIP = "";
		if (!checkStatus()) {
			try {
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext, compteur + " Réseau sans fil non connecté",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG, compteur + " Réseau sans fil non connecté");
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
				builder.setTitle("Erreur 171");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if (!isAnyDialogShowing) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		} else {
			// Elapsed times in the toasts are measured when each runnable runs on the UI thread,
			// not when it is posted.
			final long starttime = System.currentTimeMillis();
			Connection_service.getInstance();
			try {
				List<String> liste = getIPAddress();
				// Only the first two entries are used, as host and then port.
				adresseIP = liste.get(0);
				URL u = new URL("http://" + liste.get(0) + ":" + liste.get(1));
				URLConnection uc = null;
				try {
					uc = u.openConnection();
				} catch (Exception e) {
					e.printStackTrace();
					ecranPrincipaleContext.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ecranPrincipaleContext,
									compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
											+ (System.currentTimeMillis() - starttime) + "ms",
									Toast.LENGTH_SHORT).show();
						}
					});
					Log.v(TAG, compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
							+ (System.currentTimeMillis() - starttime) + "ms");
				}
				// If openConnection threw, uc is null here, so the setDoOutput call below throws
				// and the outer catch reports the register as unreachable.
				connection = (HttpURLConnection) uc;
			} catch (Exception e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext,
								compteur+ " Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
										+ (System.currentTimeMillis() - starttime) + "ms",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG,
						compteur+" Ping: " + adresseIP + " caisse injoingnable Temps de reponse:"
								+ (System.currentTimeMillis() - starttime) + "ms");
				e.printStackTrace();
			}
			try {
				connection.setDoOutput(true);
				connection.connect();
				int adr = 0;
				try {
					adr = Integer.parseInt(adresse_ip.replace(".", "/").split("/")[3]) + 9000;
				} catch (Exception e) {
				}
				Log.v(TAG, "31891 ComptesCours 6255 pour envoyer des pings adr=" + adr);
				String requete = "<?xml version='1.0'?>" + 
				"<soap:Envelope"+ 
				"xmlns:soap='http://www.w3.org/2003/05/soap-envel"+"pe'"+ 
				"xmlns:ex='http://www.apple.com/namespaces/cocoa/"+ 
				"soap/example>"+ 
				"<soap:Body>"+ 
				"<list><value><string><value>ComptesCours</value></string>"+
				"<int><value>2</value></int><string><value>" 
				+ adr + "</value></string></value></list>"+
						"</soap:Body>"+ 
				"</soap:Envelope>";
				OutputStream out = connection.getOutputStream();
				Writer wout = new OutputStreamWriter(out);
				wout.write(requete);
				wout.flush();
				wout.close();
				// The test sequence runs only on HTTP 200. Any other status ends the attempt with
				// no toast and no log.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<String> ls = new ArrayList<String>();
					// The socket calls receive the port-derived adr value and the code "2" in this
					// order.
					ls.add("" + adr);
					ls.add("2");
					// The order matters: send the header first, then one key per article, then
					// functions 12 and 11, each followed by a socket exchange, then the closing
					// key and the reply.
					EnvoiSaisieEnteteCoursASCII("0", "9999", "0", "0", "1", "", "");
					DataBaseHelper bdd = new DataBaseHelper(this);
					List<String> listIDsByRefs = bdd.getIdArticlesByRefs();
					bdd.close();
					// With no article IDs the test stops here. This return skips the compteur
					// increment at the end, so the counter does not advance on this path.
					if (listIDsByRefs.size()<1) {
						stopReseauTest = true;
						ecranPrincipaleContext.runOnUiThread(new Runnable() {
							public void run() {
								showMessage("Erreur 8698:", "Il n'y a aucune référence article de 1 à 10");
							}
						});
						return;
					}
					for (String id:listIDsByRefs) {
						EnvoiToucheASCII("-1","0","110",id,"1","","");
					}
					EnvoiToucheASCII("-1", "12", "0", "0", "", "", "");
					Connection_service.getInstance().sendSocket(this, SimpleServiceController.TimeOut, 2, ls);
					EnvoiToucheASCII("-1", "11", "0", "0", "", "", "");
					Connection_service.getInstance().sendSocket(this, SimpleServiceController.TimeOut, 2, ls);
					EnvoiToucheASCII("-1", "0", "336", "1","1","","");
					Connection_service.getInstance().sendReponse(Const.currentContext, SimpleServiceController.TimeOut, "10000");
					Log.e(TAG,
							"31891  Ping: " + adresse_ip + " Temps de reponse:"
									+ (System.currentTimeMillis() - starttime) + "ms");
					ecranPrincipaleContext.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Const.currentContext,
									" Ping: " + adresse_ip + " Temps de reponse:"
											+ (System.currentTimeMillis() - starttime) + "ms",
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				ecranPrincipaleContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ecranPrincipaleContext,
								compteur + " Ping: " + adresse_ip + " caisse injoingnable Temps de réponse:"
										+ (System.currentTimeMillis() - starttime) + "ms",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v(TAG,
						compteur + " Ping: " + adresse_ip + " caisse injoingnable Temps de réponse:"
								+ (System.currentTimeMillis() - starttime) + "ms");
			}
		}
		try {
			// compteur numbers the attempts and prefixes every message of the next attempt.
			compteur++;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 173");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public boolean checkStatus() {
		boolean result = true;
		try {
			ConnectivityManager conMan = (ConnectivityManager) ecranPrincipaleContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing Wi-Fi interface counts as disconnected. Only Wi-Fi is checked, so a mobile
			// data connection still gives false.
			if (wifi == null || !wifi.isConnected()) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(ecranPrincipaleContext);
			builder.setTitle("Erreur 175");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
		return result;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo != null && netInfo.isConnected();
	}

	public void isOnlineAndShowMessage() {
		// Vérifier si le Réseau sans fil est connecté
		if (!isOnline()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Info 3320");
			builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	public String getAdresseIP() {
		// Get Wi-Fi address.
		WifiManager wifiManager = (WifiManager) Const.currentContext.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		// On little-endian devices the Wi-Fi address integer holds the first octet in its low
		// byte. Reversing it puts the first octet in the high byte, the order that toByteArray
		// needs.
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			ipAddress = Integer.reverseBytes(ipAddress);

		// getByAddress accepts only 4 or 16 bytes. Any other length, for example the single byte
		// produced by 0 when not connected, lands in the catch and the method returns null.
		byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

		String adresse_ip = null;
		try {
			adresse_ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			Log.e(TAG, "Unable to get host address.");
			adresse_ip = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(Const.currentContext);
			builder.setTitle("Info 3522");
			builder.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil);
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
		return adresse_ip;
	}

	/**
	 * Configuration de la remise de l'adresse IP (activer / désactiver)
	 */
	void menuRemetAddressIP() {
		try {
			final CharSequence[] ConfigModels = { getResources().getString(R.string.Activer),
					getResources().getString(R.string.Desactiver) };
			final boolean wasEnabled;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Remet_adresse_ip);

			SharedPreferences prefs = Const.currentContext.getSharedPreferences(Const.IP_REMET_CONFIG,
					Context.MODE_PRIVATE);
			boolean REMET_ACTIVER_DESACTIVER = prefs.getBoolean(Const.REMET_ACTIVER_DESACTIVER, false);
			Log.i(TAG, "31346 Config Remet=" + REMET_ACTIVER_DESACTIVER);
			wasEnabled = REMET_ACTIVER_DESACTIVER;
			// Index 0 (Activer) is preselected when the option is stored as enabled, and index 1
			// otherwise.
			builder.setSingleChoiceItems(ConfigModels, wasEnabled ? 0 : 1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

				}

			});

			builder.setNegativeButton(R.string.Valider, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SparseBooleanArray checkedItem = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

					// If no item is checked, this defaults to enabled.
					boolean enabled = true;
					if (checkedItem.get(0))
						enabled = true;
					else if (checkedItem.get(1))
						enabled = false;

					final SharedPreferences.Editor editor = getSharedPreferences(Const.IP_REMET_CONFIG, Context.MODE_PRIVATE).edit();

					// The preference is written only when the choice changes, but commit and the
					// return to Configuration always run.
					if (enabled != wasEnabled) {
						editor.putBoolean(Const.REMET_ACTIVER_DESACTIVER, enabled);
					}
					editor.commit();
					Configuration();
				}
			});

			builder.setNeutralButton(R.string.Fermer, cancelShowingCL);

			builder.setPositiveButton(R.string.Revenir, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike cancelShowingCL, this clears the flag without calling
					// Const.initPools.
					isAnyDialogShowing = false;
					Configuration();
				}
			});

			builder.show();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Erreur 7484: ");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!isAnyDialogShowing) {
				isAnyDialogShowing = true;
				Const.initPools();
				builder.show();
			}
		}
	}

	void resolveIntent(Intent intent) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		// Parse the intent
		String action = intent.getAction();
		try {
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				byte[] bytes = tag.getId();
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes)
					sb.append(String.format("%02X", b));
				String tagID = sb.toString();
				Log.e(TAG + "nfc ID  ", tagID);

				// SCAN badge envoyer scanne code à la caisse et recevoir les informaions de la
				// vendeuse
				List<String> datas = new ArrayList<String>();
				SharedPreferences prefs = Const.currentContext.getSharedPreferences("QWERTY_AZERTY_CONFIG", Context.MODE_PRIVATE);
				// Defaults to true, which sends the ID unchanged. Only false passes it through
				// qwertyToAzerty first.
				boolean boolTypeClavier = prefs.getBoolean("QWERTY_AZERTY", true);

				if (boolTypeClavier) {
					datas.add("" + stringToHex("" + tagID.toLowerCase()));
					Log.e(TAG + "nfc ID  ", " AZERTY ");
				} else {
					datas.add("" + stringToHex(qwertyToAzerty("" + tagID.toLowerCase())));
					Log.e(TAG + "nfc ID  ", " QWERTY ");
				}

				// Set before the socket call so that parserXML knows the reply answers a badge; it is
				// cleared there when the reply opens the seller's main screen, and here on exception.
				readBadge = true;
				docTemp = Connection_service.getInstance().sendSocket(this,SimpleServiceController.TimeOut,6, datas);
				Myapp myApp = (Myapp) getApplicationContext();
				// The reply is stored in the application object before parsing, so it is kept even
				// if parserXML throws.
				myApp.setDoc(docTemp);
				Toast toast = Toast.makeText(context, "Lecture du badge", duration);
				toast.show();
				parserXML(docTemp);
			}
		} catch (Exception e) {
			readBadge = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		
		Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		// Handles the tag only on API level 9 or higher and only on devices that report NFC
		// hardware.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {	
			    resolveIntent(intent);
		}	
	}

	/**
	 * APPEL du calculateur du télephone.
	 */
	private void callCalculator() {

		ArrayList<HashMap<String, Object>> calculatorsApps = new ArrayList<HashMap<String, Object>>();

		final PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			// Matches any package whose name contains "calcul". Only the first match is launched,
			// and nothing happens if it has no launch intent.
			if (pi.packageName.toString().toLowerCase().contains("calcul")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("packageName", pi.packageName);
				calculatorsApps.add(map);
				Log.v(TAG, "31888 appName:" + pi.applicationInfo.loadLabel(pm));
				Log.v(TAG, "31888 packageName:" + pi.packageName);
			}
		}
		if (calculatorsApps.size() >= 1) {
			String packageName = (String) calculatorsApps.get(0).get("packageName");
			Intent i = pm.getLaunchIntentForPackage(packageName);
			if (i != null) {

				startActivity(i);
			}
		}

	}

	/**
	 * Envoi de commandes (LIG=ligne, FONCTION=fonction, FICHIER=fichier,
	 * ENREG=enregistrement)
	 */
	public Document EnvoiSaisieEnteteCoursASCII(String lig, String fonction, String fichier, String enreg, String qt,
			String pu, String ascii) {
		Document doc = null;
		try {

			// The positions are fixed: line, function, file, record, quantity, unit price, ASCII.
			// They are sent with command code 3. On failure the error is shown and null is
			// returned.
			List<String> liste = new ArrayList<String>();
			liste.add(0, lig);
			liste.add(1, fonction);
			liste.add(2, fichier);
			liste.add(3, enreg);
			liste.add(4, qt);
			liste.add(5, pu);
			liste.add(6, ascii);
			doc = Connection_service.getInstance().sendtestASCII(Const.currentContext,SimpleServiceController.TimeOut, 3, liste);
		} catch (Exception e) {
			e.printStackTrace();
			showError("fonction EnvoiSaisieEnteteCoursASCII", e);
		}
		return doc;
	}

	/**
	 * Static, so the failure count and timer are shared by every instance of the screen.
	 */
	static int checkRoamingCount = 0;
	static long starttimeRoaming = System.currentTimeMillis();

	/***
	 * Detecte le roaming et bascule d'un réseau wifi à sur un autre
	 */
	public class RoamingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "5998  registerReceiver   receiver");
			try {
				Log.v(TAG,"31858 BroadcastReceiver RoamingReceiver onReceive  intent.getAction()=" + intent.getAction());

				// Broadcasts are ignored unless one of the roaming modes is on.
				if (roaming || roamingVente) {
					// When Wi-Fi reports a state change, nothing is done whether or not it is
					// connected. Roaming decisions only happen on scan results.
					if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
						final ConnectivityManager connectivityManager =	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (networkInfo.isConnected()) {
							return;
						}
					} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						final ConnectivityManager connectivityManager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						networkInfo.isConnected();
						intent.getExtras();
					} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

						// The switch dialog becomes dismissable once scan results arrive.
						if(null!= myProgress && myProgress.isShowing()) {
							try{ myProgress.setCancelable(true); myProgress.setCanceledOnTouchOutside(true); } catch (Exception e) { e.printStackTrace(); }
						}


						ConnectivityManager connectivityManager =	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// A scan right after a switch only clears encours. If Wi-Fi is connected
						// again it returns without evaluating, and otherwise it counts the failed
						// attempt.
						if (!networkInfo.isConnected() || encours == true) {
							encours = false;
							connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (!networkInfo.isConnected()) {
								Log.i(TAG,"31858   not Connected" + checkRoamingCount);
								checkRoamingCount++;

								// Once the count passes Const.MAX_TRY_CONNECT_ROAMING, the switch
								// dialog is closed, verificationRoaming runs and the count starts
								// over.
								if (checkRoamingCount > Const.MAX_TRY_CONNECT_ROAMING) {
									Log.e(TAG,"31858   not Connected"	+ checkRoamingCount + " Temps de reponse:"+(System.currentTimeMillis()-starttimeRoaming)/1000L+"ms");
									if(null!=myProgress) {
										if(myProgress.isShowing()) {
											try{ myProgress.hide(); myProgress.dismiss(); } catch (Exception e) { e.printStackTrace(); }
										}
									}
									verificationRoaming();
									checkRoamingCount=0;
									return;
								}
								else {
									return;
								}
							}
							else {
								return;
							}

						}
						else {
							// A connected scan outside a switch clears the failure count.
							checkRoamingCount = 0;
						}

						try {
							getAdresse_IP();
							// retourne le SSID de la connection à laquelle on s'est connecté
							SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");

							if(roaming) {
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip +"- Roaming" + DERNIER_RENDU);
							}
							else if(roamingVente) {
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip +"- Roaming Vente" + DERNIER_RENDU);
							}
							else {
								tvSSID.setText("");
								tvSSID.setText(SSID +" - "+vendeur +" - "+ adresse_ip + DERNIER_RENDU);

							}

							// la boite de basculement reste affichée tant qu'aucun SSID n'est connu
							if(!(SSID +"").equalsIgnoreCase("null") && null!= myProgress) {
								if(myProgress.isShowing()) {
									try{ myProgress.hide(); myProgress.dismiss(); } catch (Exception e) { e.printStackTrace(); }
								}
							}
						} catch (Exception e) {	e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
							builder.setTitle("Erreur 7399");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							// The flag is static, so only one error dialog can be open at a time
							// across the app's screens. The others are dropped, not queued.
							if(isAnyDialogShowing == false) {
								isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}
						WifiInfo wifiInfo = null;
						WifiManager mWiFiManager = null;
						List<List<String>> listeWifi = null;
						try {
							mWiFiManager = (WifiManager) getSystemService(WIFI_SERVICE);
							wifiInfo = mWiFiManager.getConnectionInfo();

							DataBaseConfig myDataConf = new DataBaseConfig(EcranPrincipale.this);
							listeWifi = myDataConf.getListeWifi();
							myDataConf.close();
						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
							builder.setTitle("Erreur 62");
							builder.setMessage(e.getMessage());
							builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
							if(isAnyDialogShowing == false) {
								isAnyDialogShowing = true;
								Const.initPools();
								builder.show();
							}
						}
						// The last switch is over once the device is on another network: that network
						// may be chosen again.
						if (!ssidBascule.replaceAll("\"", "").equals(wifiInfo.getSSID().replaceAll("\"", ""))) ssidBascule = "";
						// Roaming is only looked at when the signal is weaker than -decibel (with
						// decibel 60, -61 and below) or when exactly one network is configured.
						if (wifiInfo.getRssi() < -decibel || listeWifi.size()==1) {

							List<ScanResult> wifiList = new ArrayList<ScanResult>();
							try {
								wifiList = mWiFiManager.getScanResults();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
								builder.setTitle("Erreur 63");
								builder.setMessage(e.getMessage());
								builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
								if(isAnyDialogShowing == false) {
									isAnyDialogShowing = true;
									Const.initPools();
									builder.show();
								}
							}
							List<ScanResult> tempListe = new ArrayList<ScanResult>();

							ScanResult scanresultTempo = null;
							// Each pass of the inner loop picks the strongest entry not yet listed,
							// so tempListe holds the whole scan, strongest first. For example,
							// levels -70, -50 and -60 give -50, -60 and -70.
							for(ScanResult scanResult : wifiList) {

								scanresultTempo = null;
								for(ScanResult scanResult2 : wifiList) {
									if(!tempListe.contains(scanResult2) && (scanresultTempo == null || scanResult2.level > scanresultTempo.level)){
										scanresultTempo = scanResult2;
									}
								}
								try {
									tempListe.add(scanresultTempo);
								} catch (Exception e) {
									AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
									builder.setTitle("Erreur 65");
									builder.setMessage(e.getMessage());
									builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
									Log.d(TAG, "BUILDER befor isAnyDialogShowing= "+isAnyDialogShowing);
									if(isAnyDialogShowing == false) {
										isAnyDialogShowing = true;
										Log.d(TAG, "BUILDER after isAnyDialogShowing= "+isAnyDialogShowing);
										Const.initPools();
										builder.show();
									}
								}
							}

							boolean onSwitteEffectuer = false;
							switchLoop: for (ScanResult scanResult : tempListe) {
								try {
									// A candidate must beat the current RSSI by more than equart
									// dB, unless only one network is configured. With -72 and
									// equart 10 it must be above -62. Quotes are stripped because
									// the connection SSID comes back quoted.
									if ((scanResult.level > wifiInfo.getRssi()	+ equart || listeWifi.size()==1	) && !scanResult.SSID.equals(wifiInfo.getSSID().replaceAll("\"", "")) &&	!onSwitteEffectuer) 	{
										for (List<String> wifiConf : listeWifi) {
											// Index 1 of each stored Wi-Fi row is compared against
											// SSIDs, so every row needs at least two elements.
											if (scanResult.SSID.equals(wifiConf.get(1)) && !onSwitteEffectuer) {
												try {
													List<WifiConfiguration> configuredNetworks = null;
													try {
														configuredNetworks = wifimanager.getConfiguredNetworks();
													} catch (Exception e) {
														AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
														builder.setTitle("Erreur 68");
														builder.setMessage(e.getMessage());
														builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
														if(isAnyDialogShowing == false) {
															isAnyDialogShowing = true;
															Const.initPools();
															builder.show();
														}
													}
													for (WifiConfiguration i : configuredNetworks) {

														if (i.SSID.replaceAll("\"", "").equals(wifiConf.get(1).replaceAll("\"", "")) && !onSwitteEffectuer) {
															// The network just switched to is not chosen
															// again while the device is on it.
															if (!ssidBascule.replaceAll("\"", "").equals(i.SSID.replaceAll("\"", ""))) {
																try {
																	int idnetwork = i.networkId;
																	// Passing true asks the system to connect to this
																	// network in preference to the others.
																	wifimanager.enableNetwork(idnetwork, true);
																	// Makes the next scan result wait for the outcome of
																	// this switch instead of starting another one.
																	encours = true;
																	ssidBascule = i.SSID;
																	// The dialog is shown on Const.currentContext and
																	// stays up until a later scan sees a connection with
																	// a known SSID.
																	myProgress = ProgressDialog.show(	Const.currentContext,
																			"",
																			getResources().getString(R.string.Basculement_vers)	+ " : "+ ssidBascule.replaceAll("\"", ""), true);
																	if(null!=myProgress) {
																		try{ myProgress.setCancelable(true); myProgress.setCanceledOnTouchOutside(true); } catch (Exception e) { e.printStackTrace(); }
																	}
																	Log.v(TAG, "Basculement vers le reseau: " + i.SSID);
																	onSwitteEffectuer = true;
																	Log.v(TAG, configuredNetworks.size()+ " _____________END Basculement_____________ "+i.SSID);
																	// Leaving here skips resetting starttimeRoaming, so
																	// the failure log measures time from the last scan
																	// that did not switch.
																	return;
																} catch (Exception e) {	e.printStackTrace();
																	AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
																	builder.setTitle("Erreur 67");
																	builder.setMessage(e.getMessage());
																	builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
																	if(isAnyDialogShowing == false) {
																		isAnyDialogShowing = true;
																		Const.initPools();
																		builder.show();
																	}
																}
															}
														}

													}
												} catch (Exception e) {	e.printStackTrace();
													AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
													builder.setTitle("Erreur 66");
													builder.setMessage(e.getMessage());
													builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
													if(isAnyDialogShowing == false) {
														isAnyDialogShowing = true;
														Const.initPools();
														builder.show();
													}
												}
											}
										}
									}
									// Only one switch is attempted per scan result.
									if (onSwitteEffectuer) {
										break switchLoop;
									}
								} catch (Exception e) {	e.printStackTrace();
									AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
									builder.setTitle("Erreur 69");
									builder.setMessage(e.getMessage());
									builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
									Log.d(TAG, "BUILDER befor isAnyDialogShowing= "+isAnyDialogShowing);
									if(isAnyDialogShowing == false) {
										isAnyDialogShowing = true;
										Log.d(TAG, "BUILDER after isAnyDialogShowing= "+isAnyDialogShowing);
										Const.initPools();
										builder.show();
									}
								}
							}
						}

						// Marks the end of a full roaming evaluation for the next failure log's
						// elapsed time.
						starttimeRoaming = System.currentTimeMillis();
					}
				}
			} catch (Exception e) {	e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(EcranPrincipale.this);
				builder.setTitle("Erreur 60");
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.Fermer, cancelShowingCL);
				if(isAnyDialogShowing == false) {
					isAnyDialogShowing = true;
					Const.initPools();
					builder.show();
				}
			}
		}

	}

	public class ReceiverConnect extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				Log.v(TAG, "BroadcastReceiver ReceiverConnect onReceive  intent.getAction()="+intent.getAction());
				if ((intent != null) && (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))){
				}
				if ((intent != null) && (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))){
					
				}
				if ((intent != null) && (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))){
					if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
						
					}
					
				}else if ((intent != null) && (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))){
					intent.getExtras();
					// Refresh only on the first connected event. A repeat event while encours is
					// already set falls to the else branch and clears it, so the event after that
					// refreshes again. Any event without Wi-Fi also clears it.
					if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && !encours){
						encours = true;
						getAdresse_IP();
						// getSSID() may wrap the name in double quotes; they are stripped before
						// display.
						SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
						
						// roaming takes precedence over roamingVente; each adds its own suffix
						// before DERNIER_RENDU.
						if(roaming){
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming" + DERNIER_RENDU);
						}else if(roamingVente){
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming Vente" + DERNIER_RENDU);
						}else {
							tvSSID.setText("");
							tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip + DERNIER_RENDU);
						}
						// The progress dialog is closed only once the SSID text is not "null".
						// Errors from closing it are caught here, so they never reach the outer
						// error dialog.
						if(!(""+SSID).equalsIgnoreCase("null") && myProgress != null && myProgress.isShowing()){
							try{
								myProgress.hide();
								myProgress.dismiss() ;
							}catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
					}else{
						encours = false ;
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"ReceiverConnect:"+e.getMessage());
				if (e.getMessage() != null && !isAnyDialogShowing){
					isAnyDialogShowing = true;
					new AlertDialog.Builder(EcranPrincipale.this).setMessage("ReceiverConnect:"+e.getMessage()).setPositiveButton(R.string.Fermer, cancelShowingCL).show();
				}
			}
			
		}
	}

	public class receive extends BroadcastReceiver {  //mise a jour du Wifi
		@Override
		public void onReceive(final Context context, Intent intent) {
			try {
				Log.v(TAG, "BroadcastReceiver receive onReceive  intent.getAction()="+intent.getAction());
				
					
				// Unlike ReceiverConnect, this refreshes on every connectivity event while Wi-Fi
				// is connected, with no encours guard.
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
						&& ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
					
					getAdresse_IP();
					Log.v(TAG, "BroadcastReceiver receive onReceive if");
					
					SSID = wifimanager.getConnectionInfo().getSSID().replaceAll("\"", "");
					if(roaming){
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming" + DERNIER_RENDU);
					}else if(roamingVente){
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip   + "- Roaming Vente" + DERNIER_RENDU);
					}else {
						tvSSID.setText("");
						tvSSID.setText(SSID + " - "+ vendeur + " - " + adresse_ip +  DERNIER_RENDU);
					}
					if(!(""+SSID).equalsIgnoreCase("null") && myProgress != null && myProgress.isShowing()){
						try{
							myProgress.hide();
							myProgress.dismiss() ;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				
				AlertDialog.Builder adb = new AlertDialog.Builder(EcranPrincipale.this) ;
				adb.setTitle("Info 352") ;
				// A null or empty exception message falls back to the not-connected text.
				if(e.getMessage() != null && e.getMessage().length() != 0){
					adb.setMessage(e.getMessage()) ;
				} else {
					adb.setMessage(R.string.Vous_n_etes_pas_connecte_au_reseau_sans_fil) ;
				}
				adb.setPositiveButton(R.string.Fermer, cancelShowingCL) ;
				if(!isAnyDialogShowing) { isAnyDialogShowing = true;Const.initPools(); adb.show() ;}
				
			}

		}
	}

	/**
	 * type selects the action on finish: "verrouiller" or "niveau". Any other value does nothing.
	 */
	public class MyCount extends CountDownTimer {
		public String type  ;
		public MyCount(long millisInFuture, long countDownInterval, String type) {
			super(millisInFuture, countDownInterval);
			this.type = type ;
		}
		
		
		@Override
		public void onFinish() {
			try {
				if(counter != null && type.equals("verrouiller")){
					counter.cancel();
				}
				if(counterNiveau != null && type.equals("niveau")){
					counterNiveau.cancel();
				}
				
				if(type.equals("verrouiller")){
					arreterWifiLock() ;
					// Locking stops the Wi-Fi lock, opens EcranVerrouille and closes this screen.
					startActivity(new Intent(EcranPrincipale.this, EcranVerrouille.class));
					finish() ;	
				}else if(type.equals("niveau")){
					//scan
				    WifiManager wifi=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				    wifi.startScan(); //lancer le scan
				    // Restarting after each scan keeps level scans repeating until counterNiveau
				    // is cancelled.
				    counterNiveau.start() ;
				}
				
			} catch (Exception e) {
				AlertDialog.Builder adb = new AlertDialog.Builder(EcranPrincipale.this) ;
				adb.setTitle("Erreur 39: onFinish() classe myCount") ;
				adb.setMessage(e.getMessage()) ;
				adb.setPositiveButton(R.string.Fermer, cancelShowingCL) ;
				if(!isAnyDialogShowing) {isAnyDialogShowing = true;Const.initPools(); adb.show() ;}
				
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}

	/**
	 * Les couverts ne sont pas saisis: le compte qui vient d'être ouvert est abandonné à la caisse
	 * et le numéro est effacé pour le suivant.
	 */
	public void Menu_Annuler() {
		try {
			Connection_service.getInstance().sendSocket(this, SimpleServiceController.TimeOut, 5, new ArrayList<String>());
			resetET_numCptBadge();
		} catch (Exception e) {
			showError("Menu_Annuler", e);
		}
	}

	/**
	 * Tâche planifiée par lancerCheckMsgVd: demande à la caisse les messages du vendeur et les
	 * affiche. Const.RUNNING_MSG_VDR reste vrai pendant la demande.
	 */
	Runnable runSchedler = new Runnable() {
		public void run() {
			Const.RUNNING_MSG_VDR = true;
			try {
				List<String> liste = new ArrayList<String>();
				liste.add("" + idClef);
				Document reponse = Connection_service.getInstance().sendSocket(EcranPrincipale.this,
						SimpleServiceController.TimeOut, 8, liste);
				if (reponse != null) {
					parseMessageVendeur(reponse);
				}
			} catch (Exception e) {
				Log.e(TAG, "runSchedler: " + e.getMessage());
			} finally {
				Const.RUNNING_MSG_VDR = false;
			}
		}
	};
}
