package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.Const;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Le menu Configuration de l'écran principal: chaque réglage enregistré là où l'application le relit. */
public class ConfigurationTest extends AvecCaisse {

	static final int VALIDER = DialogInterface.BUTTON_NEGATIVE;
	EcranPrincipale ecran;

	@Before
	public void avant() throws Exception {
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
	}

	static AlertDialog dernier() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AlertDialog cliquer(AlertDialog dialog, int bouton) {
		dialog.getButton(bouton).performClick();
		return dernier();
	}

	static String titre(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Coche l'élément de la liste du dialogue dont le texte commence par libelle. */
	static void choisir(AlertDialog dialog, String libelle) {
		ListView liste = dialog.getListView();
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			if (liste.getAdapter().getItem(i).toString().startsWith(libelle)) {
				shadowOf(liste).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("pas de " + libelle + " dans " + titre(dialog));
	}

	/** Coche libelle puis le bouton Valider (ou Afficher): rend le dialogue qui suit. */
	static AlertDialog valider(AlertDialog dialog, String libelle) {
		choisir(dialog, libelle);
		return cliquer(dialog, VALIDER);
	}

	/** Menu Configuration, Paramétrage avancé et son mot de passe: rend le dialogue qui suit. */
	AlertDialog parametrageAvance(String motDePasse) {
		shadowOf(ecran).clickMenuItem(0);
		AlertDialog acces = valider(dernier(), "Paramétrage avancé");
		((EditText) shadowOf(acces).getView()).setText(motDePasse);
		return cliquer(acces, VALIDER);
	}

	/** Le dialogue de l'entrée libelle de la Configuration. */
	AlertDialog entree(String libelle) {
		return valider(parametrageAvance("ksddsk"), libelle);
	}

	/** Touches du clavier numérique du dialogue; C vide la saisie. */
	void taper(AlertDialog dialog, String touches) {
		for (char c : touches.toCharArray()) {
			String id = c == 'C' ? "clavier_vider" : "clavier_" + c;
			dialog.findViewById(ecran.getResources().getIdentifier(id, "id", "com.android.ksd")).performClick();
		}
	}

	/** Un réglage relu dans la base de configuration. */
	<T> T lire(Function<DataBaseConfig, T> getter) {
		DataBaseConfig config = new DataBaseConfig(app);
		try {
			return getter.apply(config);
		} finally {
			config.close();
		}
	}

	boolean preference(String fichier, String cle, boolean defaut) {
		return app.getSharedPreferences(fichier, Context.MODE_PRIVATE).getBoolean(cle, defaut);
	}

	@Test
	public void parametrageAvanceDemandeLeMotDePasse() {
		AlertDialog refus = parametrageAvance("ksd");
		assertEquals("Accès interdit", titre(refus));
		assertEquals("Le mot de passe que vous avez entré est erroné", message(refus));
		AlertDialog acces = cliquer(refus, VALIDER);
		assertEquals("Paramétrage avancé", titre(acces));
		((EditText) shadowOf(acces).getView()).setText("KSDdsk");
		AlertDialog configuration = cliquer(acces, VALIDER);
		assertEquals("Configuration", titre(configuration));
		assertEquals(11, configuration.getListView().getAdapter().getCount());
		assertEquals("Aucun élément de la liste n'a été choisi", message(cliquer(configuration, VALIDER)));
	}

	@Test
	public void modeDAffichageJourNuit() {
		shadowOf(ecran).clickMenuItem(0);
		AlertDialog mode = valider(dernier(), "Mode d'affichage");
		assertEquals("Configuration", titre(valider(mode, "Mode nuit")));
		assertEquals("nuit", lire(DataBaseConfig::getTypeStyleAffichage));
		assertEquals(1, entree("Mode d'affichage").getListView().getCheckedItemPosition());
	}

	@Test
	public void largeurDesTouches() {
		valider(entree("Largeur des touches"), "Normale +50%");
		assertEquals("1.50", lire(DataBaseConfig::getTypeListeBoutonColonne1));
		assertEquals(2, entree("Largeur des touches").getListView().getCheckedItemPosition());
	}

	@Test
	public void dureeTimeOutBorneeEntre1000Et60000() {
		AlertDialog dialog = entree("Durée TimeOut");
		((EditText) dialog.findViewById(R.id.ETTimeOut)).setText("90000");
		cliquer(dialog, VALIDER);
		assertEquals(60000, (int) lire(DataBaseConfig::getTimeOut));
		dialog = entree("Durée TimeOut");
		EditText champ = dialog.findViewById(R.id.ETTimeOut);
		assertEquals("60000", champ.getText().toString());
		champ.setText("500");
		cliquer(dialog, VALIDER);
		assertEquals(1000, (int) lire(DataBaseConfig::getTimeOut));
		assertEquals(1000, SimpleServiceController.TimeOut);
	}

	@Test
	public void dureeDeVerrouillageRefuseMoinsDe20SecondesEtZeroLaDesactive() throws Exception {
		AlertDialog dialog = entree("Durée de verrouillage");
		assertEquals("0", ((EditText) dialog.findViewById(R.id.input)).getText().toString());
		taper(dialog, "C5");
		AlertDialog refus = cliquer(dialog, VALIDER);
		assertEquals("La durée minimale de verrouillage est 20 secondes", message(refus));
		assertEquals("0", lire(DataBaseConfig::getDureeVerrouillage));
		dialog = cliquer(refus, VALIDER);
		taper(dialog, "C30");
		cliquer(dialog, VALIDER);
		assertEquals("30", lire(DataBaseConfig::getDureeVerrouillage));

		dialog = entree("Durée de verrouillage");
		taper(dialog, "C0");
		cliquer(dialog, VALIDER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(ecran.isFinishing());

		// Une durée qui ne tient plus dans un int une fois en millisecondes est enregistrée, et
		// l'écran principal se rouvre avec elle.
		dialog = entree("Durée de verrouillage");
		taper(dialog, "C2147484");
		cliquer(dialog, VALIDER);
		assertEquals("2147484", lire(DataBaseConfig::getDureeVerrouillage));
		assertEquals(2147484000L, Appli.ecranPrincipal(Appli.demarrerApplication(port)).dureeVerrouillage);
	}

	@Test
	public void codeDeVerrouillageDemandeLAncienCode() {
		AlertDialog dialog = entree("Code de verrouillage");
		taper(dialog, "1234");
		AlertDialog refus = cliquer(dialog, VALIDER);
		assertEquals("Le code de verrouillage ne correspond pas à celui déjà enregistré", message(refus));
		assertEquals("0000", lire(DataBaseConfig::getCodeVerrouillage));

		dialog = entree("Code de verrouillage");
		taper(dialog, "0000");
		AlertDialog nouveau = cliquer(dialog, VALIDER);
		assertEquals("Entrer le nouveau code de verrouillage", message(nouveau));
		taper(nouveau, "4321");
		cliquer(nouveau, VALIDER);
		assertEquals("4321", lire(DataBaseConfig::getCodeVerrouillage));
	}

	@Test
	public void messageVendeur() {
		AlertDialog menu = entree("Message vendeur");
		menu = valider(valider(menu, "Timeout réception"), "30 secondes");
		assertEquals("30 secondes", lire(DataBaseConfig::getDureeMessageVendeur));
		AlertDialog timeout = valider(menu, "Timeout réception");
		assertEquals(1, timeout.getListView().getCheckedItemPosition());
		menu = valider(timeout, "Inactif");
		assertEquals("Inactif", lire(DataBaseConfig::getDureeMessageVendeur));
		menu = valider(valider(menu, "Vibration message vendeur"), "500 millisecondes");
		assertEquals(500, app.getSharedPreferences(Const.M_V_CONFIG, Context.MODE_PRIVATE).getInt(Const.M_V_VIBRATIONS, 0));
		AlertDialog saisie = valider(menu, "écran de saisie également");
		assertEquals(1, saisie.getListView().getCheckedItemPosition());
		menu = valider(saisie, "Activer");
		assertTrue(preference(Const.M_V_CONFIG, Const.M_V_ECRAN_SAISIE, false));
		assertEquals("Message vendeur", titre(menu));
	}

	@Test
	public void sensDAffichagePaysageRedemarre() {
		AlertDialog dialog = entree("Sens d'affichage");
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		valider(dialog, "Paysage");
		assertFalse(preference(Const.SENS_AFFICHAGE_CONFIG, Const.SENS_AFFICHAGE, true));
		Intent redemarrage = shadowOf(ecran).getNextStartedActivity();
		assertEquals(SimpleServiceController.class.getName(), redemarrage.getComponent().getClassName());
		assertTrue(ecran.isFinishing());
	}

	@Test
	public void typeDeClavier() {
		valider(entree("Type de clavier (AZERTY)"), "QWERTY");
		assertFalse(preference("QWERTY_AZERTY_CONFIG", "QWERTY_AZERTY", true));
		choisir(parametrageAvance("ksddsk"), "Type de clavier (QWERTY)");
	}

	@Test
	public void remetAdresseIP() {
		AlertDialog dialog = entree("Remet adresse IP");
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		valider(dialog, "Activer");
		assertTrue(preference(Const.IP_REMET_CONFIG, Const.REMET_ACTIVER_DESACTIVER, false));
		assertEquals(0, entree("Remet adresse IP").getListView().getCheckedItemPosition());
	}

	@Test
	public void adressesIPEcritLaConfiguration() throws Exception {
		AlertDialog dialog = entree("Adresses IP");
		assertEquals("Setup KSD", titre(dialog));
		EditText ip = dialog.findViewById(R.id.ET_AdresseIP);
		EditText numero = dialog.findViewById(R.id.ET_PortNum);
		assertEquals("127.0.0.1", ip.getText().toString());
		assertEquals("" + port, numero.getText().toString());
		ip.setText("10.0.0.9");
		numero.setText("50123");
		cliquer(dialog, VALIDER);
		String config = new String(Files.readAllBytes(new File(Appli.DOSSIER, "KSD_CONFIG.xml").toPath()));
		assertTrue(config, config.contains("<ip>10.0.0.9</ip>") && config.contains("<port>50123</port>"));
		assertEquals("10.0.0.9", app.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE)
				.getString(Const.ORIGINAL_PASSERELLE, null));
		assertEquals("127.0.0.1", app.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE)
				.getString(Const.ORIGINAL_IP_ADDRESS, null));
		assertEquals(SimpleServiceController.class.getName(),
				shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parametresDImprimanteReseauPuisBluetooth() {
		AlertDialog dialog = valider(entree("Imprimante mobile"), "Paramètres d'imprimante");
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbPrinterBluetooth)).isChecked());
		dialog.findViewById(R.id.rbPrinterNetwork).performClick();
		assertEquals("Port", ((TextView) dialog.findViewById(R.id.tvPrinterVar1)).getText().toString());
		((EditText) dialog.findViewById(R.id.etPrinterVar0)).setText("192.168.1.50");
		((EditText) dialog.findViewById(R.id.etPrinterVar1)).setText("9100");
		cliquer(dialog, VALIDER);
		assertEquals("1", lire(DataBaseConfig::getPrinterType));
		assertEquals("192.168.1.50", lire(DataBaseConfig::getPrinterVar0));
		assertEquals("9100", lire(DataBaseConfig::getPrinterVar1));

		dialog = valider(entree("Imprimante mobile"), "Paramètres d'imprimante");
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbPrinterNetwork)).isChecked());
		assertEquals("192.168.1.50", ((EditText) dialog.findViewById(R.id.etPrinterVar0)).getText().toString());
		dialog.findViewById(R.id.rbPrinterBluetooth).performClick();
		((EditText) dialog.findViewById(R.id.etPrinterVar0)).setText("BXL-01");
		cliquer(dialog, VALIDER);
		assertEquals("0", lire(DataBaseConfig::getPrinterType));
		assertEquals("BXL-01", lire(DataBaseConfig::getPrinterVar0));
	}

	@Test
	public void parametresDuTicket() {
		AlertDialog dialog = valider(entree("Imprimante mobile"), "Paramètres du ticket");
		assertEquals("Paramètres du ticket", titre(dialog));
		assertTrue(((RadioButton) dialog.findViewById(R.id.rb80mm)).isChecked());
		dialog.findViewById(R.id.rb58mm).performClick();
		ListView liste = dialog.getListView();
		shadowOf(liste).populateItems();
		boolean logo = false, sauts = false;
		for (int i = 0; i < liste.getChildCount(); i++) {
			String cle = ((TextView) liste.getChildAt(i).findViewById(R.id.tvBillParamLib)).getText().toString();
			if (cle.equals("logo")) {
				CheckBox coche = liste.getChildAt(i).findViewById(R.id.cbBillParamC);
				assertTrue(coche.isChecked());
				coche.performClick();
				logo = true;
			} else if (cle.equals("nbr_sauts")) {
				EditText nombre = liste.getChildAt(i).findViewById(R.id.edTxtBillParamC);
				assertEquals("2", nombre.getText().toString());
				nombre.setText("4");
				sauts = true;
			}
		}
		assertTrue(logo && sauts);
		cliquer(dialog, VALIDER);
		Hashtable<String, String> params = lire(DataBaseConfig::getMobilePrinterParams);
		assertEquals("0", params.get("largeur"));
		assertEquals("0", params.get("logo"));
		assertEquals("4", params.get("nbr_sauts"));
		assertEquals("1", params.get("nom"));
		dialog = valider(entree("Imprimante mobile"), "Paramètres du ticket");
		assertTrue(((RadioButton) dialog.findViewById(R.id.rb58mm)).isChecked());
	}
}
