package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.service.Formulaire;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener, AffichArticleAdapterListener {
	/**
	 * Shared by every instance and cleared by the close, cancel and action buttons of the dialogs
	 * below. While it is true, the error dialogs guarded by it are not shown.
	 */
	public static boolean isAnyDialogShowing = false;
	public String ConfigChoisi;
	String TAG = "EcranPrincipale";
	/**
	 * Overwritten by getAdresse_IP() and getAdresse_IP_OLD(). It is set to null when the Wi-Fi
	 * address cannot be converted.
	 */
	public String adresse_ip = "192.168.0.2";

	/** Process the cancel option of an AlertDialog: set isAnyDialogShowing to
	 *  false and reinitialise the pools. */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		// Shared close listener for the error dialogs. It must clear the flag, or no later guarded
		// error dialog could appear.
		public void onClick(DialogInterface MyDialog, int whichButton) {
			isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	public AlertDialog alert0 = null;
	public AlertDialog alertSauv = null;
	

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
					"" + article.get("taxe"),
					"true", "taxes", "taxe");// 10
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
		SharedPreferences sp = Const.currentContext.getSharedPreferences("QWERTY_AZERTY_CONFIG", 0);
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
	

}
