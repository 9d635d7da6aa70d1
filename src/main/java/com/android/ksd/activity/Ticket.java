package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.android.ksd.tools.CaddieAdapterListener;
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
 * Ecran de saisie d'une commande: les lignes du compte reçues de la caisse, les onglets et les
 * touches du clavier de la tablette, les touches du panier, les listes d'aide (ListView0100),
 * l'impression de la note.
 */
public class Ticket extends Activity implements AdapterListAide.ListAideAdapterListener, CaddieAdapterListener {

	public static Ticket currentTicket = null;
	public static boolean parsingRespense = false;
	public static List<Caddie> listCad = new ArrayList<Caddie>();
	public static String aideEnours = "";
	public static String triArticles = "";

	String TAG = "Ticket";
	String adresse_ip;
	int niveauClavier;
	/** La ligne touchée, sur laquelle agit la touche suivante; -1 sans ligne choisie. */
	int ligne = -1;
	String typeStyleAffichage, largeurTouches;
	TextView tvEntete, tvTotal;
	EditText etQte;
	LinearLayout llTouches;
	ListView listeAide;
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

			llTouches = (LinearLayout) findViewById(R.id.linearlayoutlisteboutoncolonne1);
			listeAide = (ListView) findViewById(R.id.ListView0100);

			DataBaseConfig myData = new DataBaseConfig(this);
			typeStyleAffichage = myData.getTypeStyleAffichage();
			largeurTouches = myData.getTypeListeBoutonColonne1();
			myData.close();

			adresse_ip = Const.currentIP;
			DataBaseHelper bdd = new DataBaseHelper(this);
			triArticles = bdd.getTriArticle(adresse_ip);
			niveauClavier = bdd.getNiveauClavier(adresse_ip);
			// Un onglet par numéro 0, 100, ... 800 qui a des touches, au nom de sa touche du même
			// numéro (à son numéro sans cette touche).
			LinearLayout onglets = (LinearLayout) findViewById(R.id.linearlayoutonglet100);
			for (int onglet = 0; onglet <= 800; onglet += 100) {
				if (bdd.GetTouches(adresse_ip, onglet).size() > 0) {
					final int numero = onglet;
					List<String> nom = bdd.getOngletName(adresse_ip, "" + onglet);
					onglets.addView(bouton(bdd, nom == null ? "" + onglet : nom.get(0), onglet,
							new View.OnClickListener() {
								public void onClick(View v) {
									afficherOnglet(numero);
								}
							}));
				}
			}
			// Les touches du panier [touche, lib, fonction] envoient leur fonction.
			LinearLayout panier = (LinearLayout) findViewById(R.id.LinearLayout01);
			for (Object o : bdd.getTouchecaddie(adresse_ip)) {
				final List<String> touche = (List<String>) o;
				panier.addView(bouton(bdd, touche.get(1), Integer.parseInt(touche.get(0)), new View.OnClickListener() {
					public void onClick(View v) {
						DataBaseHelper bdd = new DataBaseHelper(Ticket.this);
						String ascii = bdd.GetASCII(niveauClavier, Integer.parseInt(touche.get(0)), 0);
						bdd.close();
						envoyer(touche.get(2), "0", "0", ascii);
					}
				}));
			}
			bdd.close();
			afficherOnglet(0);

			listCad = new ArrayList<Caddie>();
			if (portrait) {
				AdapterCaddie adapter = new AdapterCaddie(this, listCad, typeStyleAffichage);
				adapter.addListener(this);
				adapterCaddie = adapter;
			} else {
				AdapterCaddieBuilder adapter = new AdapterCaddieBuilder(this, listCad, typeStyleAffichage);
				adapter.addListener(this);
				adapterCaddie = adapter;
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
	 * Un bouton comme ceux de l'écran principal, à la couleur de la touche num quand elle en a une.
	 */
	Button bouton(DataBaseHelper bdd, String texte, int num, View.OnClickListener action) {
		Button bouton = new Button(this);
		bouton.setText(texte);
		bouton.setTypeface(null, Typeface.BOLD);
		bouton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_default));
		String couleur = bdd.getColorButton(adresse_ip, "" + num);
		if (couleur != null) {
			bouton.setBackgroundColor(Color.parseColor(couleur));
		}
		bouton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bouton.setOnClickListener(action);
		return bouton;
	}

	/**
	 * Les touches de l'onglet [touche, lib, fonction, rub, val_rub, taille]: à la largeur normale,
	 * une touche de taille 1 fait le cinquième de l'écran; la largeur des touches de la configuration
	 * ("1" à "2") la multiplie.
	 */
	void afficherOnglet(int onglet) {
		try {
			llTouches.removeAllViews();
			float largeur = getResources().getDisplayMetrics().widthPixels / 5 * Float.parseFloat(largeurTouches);
			DataBaseHelper bdd = new DataBaseHelper(this);
			for (List<String> touche : bdd.GetTouches(adresse_ip, onglet)) {
				final int numero = Integer.parseInt(touche.get(0));
				// Une touche d'article sans libellé prend le nom de son article.
				String libelle = touche.get(1).equals("null") && touche.get(3).equals("110")
						? bdd.GetArticleName(Integer.parseInt(touche.get(4))) : touche.get(1);
				Button bouton = bouton(bdd, libelle, numero, new View.OnClickListener() {
					public void onClick(View v) {
						toucher(numero);
					}
				});
				// taille vaut -1 quand la base n'a pas cette colonne.
				bouton.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (largeur * Math.max(1, Integer.parseInt(touche.get(5)))), LinearLayout.LayoutParams.WRAP_CONTENT));
				llTouches.addView(bouton);
			}
			bdd.close();
		} catch (Exception e) {
			showError("afficherOnglet", e);
		}
	}

	/**
	 * Une touche à plusieurs lignes affiche ses sous-touches [id, lib, touche, ordre]; une autre agit.
	 */
	void toucher(int touche) {
		try {
			DataBaseHelper bdd = new DataBaseHelper(this);
			if (bdd.isButtonMultiTouche(niveauClavier, touche)) {
				afficherAide(bdd.getMultiToucheListM(niveauClavier, touche), "touches", "touche " + touche);
			} else {
				executer(bdd, touche, bdd.GetOrderTouche(touche));
			}
			bdd.close();
		} catch (Exception e) {
			showError("toucher", e);
		}
	}

	/**
	 * Une touche (une sous-touche quand ordre n'est pas 0): sa fonction, ou son article, est envoyée
	 * à la caisse; une famille, une sous-famille, un groupe ou une classe affiche ses articles.
	 */
	void executer(DataBaseHelper bdd, int touche, int ordre) {
		String ascii = bdd.GetASCII(niveauClavier, touche, ordre);
		if (bdd.TestFonctionTouche(niveauClavier, touche, ordre)) {
			envoyer("" + bdd.GetFonctionTouche(niveauClavier, touche, ordre), "0", "0", ascii);
		} else if (bdd.TestRubTouche(niveauClavier, touche, ordre)) {
			String rub = bdd.GetRubTouche(niveauClavier, touche, ordre);
			int valRub = bdd.GetValRub(niveauClavier, touche, ordre);
			if (rub.equals("true")) {
				envoyer("0", "" + bdd.GetRubToucheM(niveauClavier, touche, ordre), "" + valRub, ascii);
			} else if (!rub.equals("pointeurvide") && bdd.isValRubTouche(niveauClavier, touche, ordre)) {
				afficherAide(bdd.getArticle(valRub, rub), "articles", rub + " " + valRub);
			}
		}
	}

	/**
	 * Envoie la touche à la caisse (EnvoiTouche) pour la ligne choisie, qui ne sert qu'une fois, avec
	 * la quantité saisie, et affiche la réponse.
	 */
	void envoyer(String fonction, String fichier, String enreg, String ascii) {
		String qte = etQte.getText().toString().trim();
		Document doc = Connection_service.getInstance().sendtestASCII(this, SimpleServiceController.TimeOut, 3,
				touche("" + ligne, fonction, fichier, enreg, qte.length() == 0 ? "1" : qte, "", ascii));
		ligne = -1;
		afficher(doc);
	}

	/**
	 * Affiche une liste dans ListView0100; aideEnours la nomme tant qu'elle est affichée, car
	 * AdapterListAide ne transmet que les clics de la liste en cours.
	 */
	void afficherAide(List liste, String type, String nom) {
		aideEnours = nom;
		AdapterListAide adapter = new AdapterListAide(this, liste, type, typeStyleAffichage);
		adapter.addListener(this);
		listeAide.setAdapter(adapter);
	}

	/**
	 * Un choix dans la liste affichée, appelé hors du fil principal par AdapterListAide: une
	 * sous-touche [id, lib, touche, ordre] agit comme une touche, un article [id, lib, ...] est
	 * envoyé à la caisse.
	 */
	@Override
	public void onClickListAideASCII(final List item, int position, final String type) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (type.equals("touches")) {
						DataBaseHelper bdd = new DataBaseHelper(Ticket.this);
						executer(bdd, Integer.parseInt("" + item.get(2)), Integer.parseInt("" + item.get(3)));
						bdd.close();
					} else {
						envoyer("0", "110", "" + item.get(0), "");
					}
				} catch (Exception e) {
					showError("onClickListAideASCII", e);
				}
			}
		});
	}

	/**
	 * Une ligne touchée devient celle sur laquelle agit la touche suivante.
	 */
	@Override
	public void onClickCaddie(Caddie item, int position) {
		ligne = position;
	}

	/**
	 * La réponse de la caisse: l'en-tête du compte, ses lignes et ses taxes remplacent les
	 * précédents; une réponse "Info" est affichée. "AfficheAide" demande la liste
	 * getAfficheAide(fic, rubParcours, rubSelect, enreg).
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
				} else if (type.equals("AfficheAide")) {
					// Les numéros de sgbd_fic et de sgbd_rub, en texte, et la valeur cherchée.
					String fic = s.get(1).getChildText("value"), rubParcours = s.get(2).getChildText("value"),
							rubSelect = s.get(3).getChildText("value"), enreg = s.get(4).getChildText("value");
					DataBaseHelper bdd = new DataBaseHelper(this);
					afficherAide(bdd.getAfficheAide(fic, rubParcours, rubSelect, enreg), "articles",
							fic + " " + rubParcours + " " + rubSelect + " " + enreg);
					bdd.close();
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
