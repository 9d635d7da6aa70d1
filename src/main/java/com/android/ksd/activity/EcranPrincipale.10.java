package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Myapp;
import com.android.ksd.tools.AdapterComptesBuilder;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class EcranPrincipale extends Activity
		implements View.OnClickListener,ComptesAdapterListener,AffichArticleAdapterListener {
	
	File file;
	public Intent intent;
	/**
	 * -1 means the server has not sent the value yet. comptesReservesAutorises starts at 0
	 * instead, so the reservation checkbox stays hidden until the server sends a non-zero value.
	 */
	int idClef = -1, flagCompil = -1, comptesAutorises =-1, comptesSoldesAutorises = -1, comptesReservesAutorises=0;
	
	/**
	 * When set, this holds a leading "\n" so it shows on its own line at the end of tvSSID.
	 */
	public static String DERNIER_RENDU = "";
	
	public EditText ET_numCptBadge;
	public CheckBox radiobutton_compteClos;
	public CheckBox radiobutton_compteReserv;
	public TextView tvSSID;

	public boolean isaffichecompte = false;
	public int typeCptes = 0;
	public String adresse_ip = "192.168.0.2";
	public String vendeur = "";
	public boolean roaming = false;
	public boolean roamingVente = false;
	public Hashtable<String, String> listChoisiCmptes = null;
	public String SSID = "";
	
	 
	/**
	 * This is static and shared by every instance. While it is true, the error dialogs in
	 * parserCompte and fileToLog are not shown. cancelShowingCL clears it.
	 */
	public static boolean isAnyDialogShowing = false;

	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			isAnyDialogShowing = false;
			// Const.initPools() is also called when an error dialog opens, so pools are reset both
			// when it opens and when it closes.
			Const.initPools();
		}
	};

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

	String TAG = "EcranPrincipale";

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
							liste.add(1, (String) listChoisiCmptes.get("CompteID") + ";");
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

}
