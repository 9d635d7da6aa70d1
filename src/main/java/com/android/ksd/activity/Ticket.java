package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AdapterCaddie;
import com.android.ksd.tools.AdapterCaddieBuilder;
import com.android.ksd.tools.AdapterListAide;
import com.android.ksd.tools.Caddie;
import com.android.ksd.tools.ClasseCaddie;
import com.android.ksd.tools.Const;
import com.android.ksd.tools.Facture;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Ecran de saisie d'une commande: les lignes du compte reçues de la caisse, les touches du
 * clavier de la tablette, l'impression de la note.
 */
public class Ticket extends Activity implements AdapterListAide.ListAideAdapterListener {

	public static Ticket currentTicket = null;
	public static boolean parsingRespense = false;
	public static List<Caddie> listCad = new ArrayList<Caddie>();
	public static String aideEnours = "";
	public static String triArticles = "";

	String TAG = "Ticket";
	String adresse_ip;
	int niveauClavier;
	TextView tvEntete, tvTotal;
	EditText etQte;
	BaseAdapter adapterCaddie;
	/** En-tête de la note (numCpt, numFacture, noEdition, nbDupli) puis une ligne par taxe. */
	List<Hashtable<String, String>> tvs = new ArrayList<Hashtable<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Const.currentContext = this;
			currentTicket = this;
			((Myapp) getApplicationContext()).setTicket(this);
			boolean portrait = getSharedPreferences(Const.SENS_AFFICHAGE_CONFIG, Context.MODE_PRIVATE)
					.getBoolean(Const.SENS_AFFICHAGE, true);
			if (portrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.ticket);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.ticketland);
			}
			tvEntete = (TextView) findViewById(R.id.TV_Entete);
			tvTotal = (TextView) findViewById(R.id.TV_Total);
			etQte = (EditText) findViewById(R.id.ET_qte);
			((ImageButton) findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openOptionsMenu();
				}
			});

			DataBaseConfig myData = new DataBaseConfig(this);
			String typeStyleAffichage = myData.getTypeStyleAffichage();
			myData.close();

			adresse_ip = Const.currentIP;
			DataBaseHelper bdd = new DataBaseHelper(this);
			triArticles = bdd.getTriArticle(adresse_ip);
			niveauClavier = bdd.getNiveauClavier(adresse_ip);
			AdapterListAide adapterTouches = new AdapterListAide(this, bdd.GetTouches(adresse_ip, 0), "touches",
					typeStyleAffichage);
			bdd.close();
			adapterTouches.addListener(this);
			((ListView) findViewById(R.id.ListView0100)).setAdapter(adapterTouches);

			listCad = new ArrayList<Caddie>();
			if (portrait) {
				adapterCaddie = new AdapterCaddie(this, listCad, typeStyleAffichage);
			} else {
				adapterCaddie = new AdapterCaddieBuilder(this, listCad, typeStyleAffichage);
			}
			((ListView) findViewById(R.id.ListView)).setAdapter(adapterCaddie);

			// Sans réponse de la caisse (mode DEMO), le ticket s'ouvre vide.
			Document doc = ((Myapp) getApplicationContext()).getDoc();
			if (doc != null) {
				// Après la saisie des couverts, l'en-tête du compte est envoyé à la caisse, qui
				// renvoie le ticket.
				if ("SaisieEnteteCompte".equals(XPath.newInstance("//tuple/value/string/value").valueOf(doc))) {
					doc = Connection_service.getInstance().sendtestASCII(this, SimpleServiceController.TimeOut, 3,
							touche("0", "9999", "0", "0", EcranPrincipale.nbre_personne, "", ""));
				}
				afficher(doc);
			}
		} catch (Exception e) {
			showError("onCreate", e);
		}
	}

	static List<String> touche(String lig, String fonction, String fichier, String enreg, String qt, String pu,
			String ascii) {
		List<String> param = new ArrayList<String>();
		param.add(0, lig);
		param.add(1, fonction);
		param.add(2, fichier);
		param.add(3, enreg);
		param.add(4, qt);
		param.add(5, pu);
		param.add(6, ascii);
		return param;
	}

	/**
	 * Une touche du clavier: [touche, lib, fonction, rub, val_rub, taille]. Appelé hors du fil
	 * principal par AdapterListAide.
	 */
	@Override
	public void onClickListAideASCII(List item, int position, String type) {
		try {
			String qte = etQte.getText().toString().trim();
			DataBaseHelper bdd = new DataBaseHelper(this);
			String ascii = bdd.GetASCII(niveauClavier, Integer.parseInt("" + item.get(0)), 0);
			bdd.close();
			final Document doc = Connection_service.getInstance().sendtestASCII(this, SimpleServiceController.TimeOut,
					3, touche("-1", "" + item.get(2), "" + item.get(3), "" + item.get(4), qte.length() == 0 ? "1" : qte,
							"", ascii));
			runOnUiThread(new Runnable() {
				public void run() {
					afficher(doc);
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					showError("onClickListAideASCII", e);
				}
			});
		}
	}

	/**
	 * La réponse de la caisse: l'en-tête du compte, ses lignes et ses taxes remplacent les
	 * précédents; une réponse "Info" est affichée.
	 */
	@SuppressWarnings("unchecked")
	public void afficher(Document doc) {
		try {
			parsingRespense = true;
			if (doc == null) {
				showMessage("Info", getResources().getString(R.string.Caisse_injoignable));
				return;
			}
			List<Element> records = XPath.newInstance("//tuple/value").selectNodes(doc.getRootElement());
			for (Element record : records) {
				List<Element> s = record.getChildren("string");
				if (s.get(0).getChildText("value").equals("Info")) {
					showMessage("Info", s.get(1).getChildText("value"));
					return;
				}
			}
			tvs = new ArrayList<Hashtable<String, String>>();
			listCad.clear();
			ClasseCaddie.compteur = 0;
			for (Element record : records) {
				List<Element> s = record.getChildren("string");
				String type = s.get(0).getChildText("value");
				if (type.equals("Ticket")) {
					EcranPrincipale.typeCptLib = s.get(2).getChildText("value");
					tvEntete.setText(EcranPrincipale.typeCptLib + " " + s.get(1).getChildText("value"));
					tvTotal.setText(s.get(3).getChildText("value"));
					Hashtable<String, String> entete = new Hashtable<String, String>();
					entete.put("numCpt", s.get(1).getChildText("value"));
					entete.put("numFacture", s.get(4).getChildText("value"));
					entete.put("noEdition", s.get(5).getChildText("value"));
					entete.put("nbDupli", s.get(6).getChildText("value"));
					tvs.add(0, entete);
				} else if (type.equals("Ligne")) {
					ClasseCaddie.addCaddie(Integer.parseInt(record.getChild("int").getChildText("value")),
							s.get(1).getChildText("value"), s.get(2).getChildText("value"),
							s.get(3).getChildText("value"), s.get(4).getChildText("value"),
							s.get(5).getChildText("value"), s.get(6).getChildText("value"));
				} else if (type.equals("Taxe")) {
					Hashtable<String, String> taxe = new Hashtable<String, String>();
					taxe.put("lib", s.get(1).getChildText("value"));
					taxe.put("ht", s.get(2).getChildText("value"));
					taxe.put("taxe", s.get(3).getChildText("value"));
					taxe.put("ttc", s.get(4).getChildText("value"));
					tvs.add(taxe);
				}
			}
			adapterCaddie.notifyDataSetChanged();
		} catch (Exception e) {
			showError("afficher", e);
		} finally {
			parsingRespense = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.Imprimer);
		menu.add(0, 1, 0, R.string.Revenir);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			imprimer();
			return true;
		case 1:
			revenir();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			revenir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Imprime la note sur l'imprimante mobile de la configuration.
	 */
	public void imprimer() {
		try {
			DataBaseConfig myData = new DataBaseConfig(this);
			int type = Integer.parseInt(myData.getPrinterType());
			String var0 = myData.getPrinterVar0();
			String var1 = myData.getPrinterVar1();
			Hashtable<String, String> mobilePrinterParams = myData.getMobilePrinterParams();
			myData.close();
			DataBaseHelper bdd = new DataBaseHelper(this);
			Hashtable<String, String> company = bdd.getCompany();
			bdd.close();
			new Facture().printNote(this, type, var0, var1, tvEntete.getText().toString(), company, tvs,
					mobilePrinterParams);
		} catch (Exception e) {
			showError("imprimer", e);
		}
	}

	/**
	 * Retour à l'écran principal, qui redemande son état à la caisse.
	 */
	public void revenir() {
		startActivity(new Intent(this, EcranPrincipale.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (currentTicket == this) {
			currentTicket = null;
		}
		super.onDestroy();
	}

	public void showMessage(String title, String message) {
		if (!EcranPrincipale.isAnyDialogShowing) {
			EcranPrincipale.isAnyDialogShowing = true;
			new AlertDialog.Builder(this).setTitle("" + title).setMessage("" + message)
					.setNeutralButton(R.string.Fermer, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EcranPrincipale.isAnyDialogShowing = false;
							Const.initPools();
						}
					}).show();
		}
	}

	public void showError(String functionName, Exception e) {
		Log.e(TAG, functionName + ": " + e.getMessage());
		showMessage("Erreur fonction: " + functionName, e.getMessage());
	}
}
