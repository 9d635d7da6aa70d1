package com.android.ksd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;
import com.android.ksd.tools.AdapterAffichArticleBuilder;
import com.android.ksd.tools.AffichArticleAdapterListener;
import com.android.ksd.tools.Clavier;
import com.android.ksd.tools.ComptesAdapterListener;
import com.android.ksd.tools.Const;
import com.alretix.wifi.connecter.Wifi;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EcranPrincipale extends Activity implements View.OnClickListener, ComptesAdapterListener,
		AffichArticleAdapterListener {

	/**
	 * Shared by every instance. Error dialogs are shown only while this is false, so at most one
	 * of them is open at a time; cancelShowingCL sets it back to false.
	 */
	public static boolean isAnyDialogShowing = false;
	public WifiManager wifimanager;
	public String gestionChoisi;

	/**
	 * Closing an error dialog clears the flag and calls Const.initPools() again, the same call
	 * made just before such a dialog is shown.
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            isAnyDialogShowing = false;
            Const.initPools();
            return;
        }
    };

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
							for (String str : strL) {
								if (reseauETssid.getEditableText().toString().equalsIgnoreCase(str)) {
									testExistWifi = true;
								}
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

	
	/**
	 * Set when a row of the scan list is picked and read by the Choisir button.
	 */
	public List<String> listChoisi = null;
	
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


	/* Id du réseau*/
	public String SSID = "";
}
