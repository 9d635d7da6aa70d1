package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alretix.wifi.connecter.ConnecterActivity;
import com.alretix.wifi.connecter.TestWifiScan;
import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.activity.TestReseau;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.Service_roaming;
import com.android.ksd.tools.Const;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Le WiFi de la tablette: réseaux enregistrés, redémarrage, roaming, écrans de test du réseau. */
public class WifiTest extends AvecCaisse {

	WifiManager wifi;

	@Before
	public void avant() throws Exception {
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dernier() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AlertDialog appuyer(AlertDialog dialog, int bouton) {
		dialog.getButton(bouton).performClick();
		idle();
		return dernier();
	}

	/** Coche l'entrée de la liste du dernier dialogue puis appuie sur le bouton. */
	AlertDialog choisir(int entree, int bouton) {
		AlertDialog dialog = dernier();
		ListView liste = dialog.getListView();
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			if (liste.getAdapter().getItem(i).toString().equals(app.getString(entree))) {
				shadowOf(liste).performItemClick(i);
				return appuyer(dialog, bouton);
			}
		}
		throw new AssertionError("pas d'entrée " + app.getString(entree));
	}

	/** Saisit le mot de passe dans le dialogue qui le demande et continue. */
	static AlertDialog motDePasse(String mot) {
		AlertDialog dialog = dernier();
		((EditText) shadowOf(dialog).getView()).setText(mot);
		return appuyer(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	/** Touche le réseau enregistré dans la liste du dialogue de gestion puis appuie sur son action. */
	static AlertDialog reseau(String ssid) {
		AlertDialog dialog = dernier();
		ListView liste = dialog.findViewById(R.id.LV_listebuilder);
		shadowOf(liste).populateItems();
		for (int i = 0; i < liste.getChildCount(); i++) {
			TextView ligne = liste.getChildAt(i).findViewById(R.id.TV_BuildList);
			if (ligne.getText().toString().equals(ssid)) {
				ligne.performClick();
				return appuyer(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		}
		throw new AssertionError("pas de réseau " + ssid);
	}

	/** Remplit le formulaire du réseau et le valide. */
	static AlertDialog saisir(String ssid, String cle) {
		AlertDialog dialog = dernier();
		((EditText) dialog.findViewById(R.id.reseauSSID)).setText(ssid);
		((EditText) dialog.findViewById(R.id.reseauCleReseau)).setText(cle);
		return appuyer(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	static ScanResult detecte(String ssid, String securite, int niveau) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:55";
		result.capabilities = securite;
		result.level = niveau;
		return result;
	}

	void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(results)));
	}

	/** Un réseau déjà configuré sur la tablette (WifiManager): rend son networkId. */
	int configure(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		return wifi.addNetwork(config);
	}

	WifiConfiguration configuration(String ssid) {
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	List<List<String>> enregistres() {
		DataBaseConfig config = new DataBaseConfig(app);
		List<List<String>> liste = config.getListeWifi();
		config.close();
		return liste;
	}

	void enregistrer(String... ssids) {
		DataBaseConfig config = new DataBaseConfig(app);
		for (String ssid : ssids) {
			config.addSSID(ssid, "null", "cle");
		}
		config.close();
	}

	/** [roaming, roaming Vente] tels qu'enregistrés dans parametrage. */
	List<Boolean> roaming() {
		DataBaseConfig config = new DataBaseConfig(app);
		List<Boolean> etat = Arrays.asList(config.isRoaming(), config.isRoamingVente());
		config.close();
		return etat;
	}

	void deconnecter() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	static String progression() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof ProgressDialog && dialog.isShowing()) {
			return shadowOf((ProgressDialog) dialog).getMessage().toString();
		}
		return null;
	}

	EcranPrincipale ecran() throws Exception {
		return Appli.ecranPrincipal(Appli.demarrerApplication(port));
	}

	/** Le menu Configuration réseau de l'écran principal, derrière son mot de passe. */
	static AlertDialog configurationReseau(EcranPrincipale ecran) {
		shadowOf(ecran).clickMenuItem(1);
		idle();
		return motDePasse("KSDdsk");
	}

	static String entete(EcranPrincipale ecran) {
		return ((TextView) ecran.findViewById(R.id.TV_ssid)).getText().toString();
	}

	/** Le contrôleur de l'application démarrée contre la caisse, une fois l'écran principal lancé. */
	SimpleServiceController controleur() throws Exception {
		Appli.demarrerApplication(port);
		SimpleServiceController controleur = Robolectric.buildActivity(SimpleServiceController.class).setup().get();
		Intent[] ecran = new Intent[1];
		Appli.attendre(() -> (ecran[0] = shadowOf(app).getNextStartedActivity()) != null
				&& ecran[0].getStringExtra("g") != null);
		return controleur;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String titre(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void gestionDuReseauDepuisLEcranPrincipal() throws Exception {
		scan(detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50), detecte("Terrasse", "[WPA2-PSK-CCMP][ESS]", -60));
		EcranPrincipale ecran = ecran();
		shadowOf(ecran).clickMenuItem(1);
		idle();
		AlertDialog refus = motDePasse("ksd");
		assertEquals("Accès interdit", titre(refus));
		assertEquals("Le mot de passe que vous avez entré est erroné", message(refus));
		appuyer(refus, DialogInterface.BUTTON_NEGATIVE);
		motDePasse("KSDdsk");
		choisir(R.string.Gestion_du_reseau, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog ajout = choisir(R.string.Ajouter, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Ajouter un nouveau réseau", titre(ajout));
		AlertDialog gestion = saisir("Terrasse", "secret");

		assertEquals(Arrays.asList(Arrays.asList("1", "Terrasse", "null", "secret")), enregistres());
		WifiConfiguration terrasse = configuration("Terrasse");
		assertEquals("\"secret\"", terrasse.preSharedKey);
		assertTrue(terrasse.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(terrasse.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Gestion du réseau", titre(gestion));

		choisir(R.string.Ajouter, DialogInterface.BUTTON_NEGATIVE);
		saisir("terrasse", "autre");
		assertEquals(1, enregistres().size());

		choisir(R.string.Modifier, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog modification = reseau("Terrasse");
		assertEquals("Modifier le réseau Terrasse", titre(modification));
		assertEquals("secret", ((EditText) modification.findViewById(R.id.reseauCleReseau)).getText().toString());
		saisir("Terrasse Est", "secret2");
		assertEquals(Arrays.asList(Arrays.asList("1", "Terrasse Est", "null", "secret2")), enregistres());
		choisir(R.string.Modifier, DialogInterface.BUTTON_NEGATIVE);
		reseau("Terrasse Est");
		saisir("Terrasse Est", "secret3");
		assertEquals(Arrays.asList(Arrays.asList("1", "Terrasse Est", "null", "secret3")), enregistres());

		choisir(R.string.Supprimer, DialogInterface.BUTTON_NEGATIVE);
		reseau("Terrasse Est");
		assertEquals(0, enregistres().size());

		choisir(R.string.Se_connecter_Avance, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TestWifiScan.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Configuration puis Gestion du réseau du contrôleur, derrière son mot de passe. */
	AlertDialog gestionDuControleur(SimpleServiceController controleur) {
		shadowOf(controleur).clickMenuItem(1);
		idle();
		AlertDialog protege = choisir(R.string.Gestion_du_reseau, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("L'accès est protégé par un mot de passe", message(protege));
		return motDePasse("admin_password");
	}

	@Test
	public void gestionDuReseauDepuisLeControleur() throws Exception {
		scan(detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50));
		SimpleServiceController controleur = controleur();
		shadowOf(controleur).clickMenuItem(1);
		idle();
		choisir(R.string.Gestion_du_reseau, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Gestion du réseau Adresses IP", ShadowToast.getTextOfLatestToast());
		AlertDialog refus = motDePasse("ksddsk");
		assertEquals("Le mot de passe que vous avez entré est erroné", message(refus));
		appuyer(refus, DialogInterface.BUTTON_NEGATIVE);
		motDePasse("admin_password");
		choisir(R.string.Ajouter, DialogInterface.BUTTON_NEGATIVE);
		saisir("Cave", "secret");
		assertEquals(Arrays.asList(Arrays.asList("1", "Cave", "null", "secret")), enregistres());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());

		motDePasse("admin_password");
		choisir(R.string.Modifier, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog modification = reseau("Cave");
		assertEquals("Cave", ((EditText) modification.findViewById(R.id.reseauSSID)).getText().toString());
		saisir("Cave", "secret2");
		assertEquals(Arrays.asList(Arrays.asList("1", "Cave", "null", "secret2")), enregistres());

		motDePasse("admin_password");
		choisir(R.string.Supprimer, DialogInterface.BUTTON_NEGATIVE);
		reseau("Cave");
		assertEquals(0, enregistres().size());

		gestionDuControleur(controleur);
		choisir(R.string.Se_connecter_Avance, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TestWifiScan.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void seConnecterAUnReseauEnregistre() throws Exception {
		enregistrer("KSD", "Cuisine", "Cave");
		configure("KSD");
		int cuisine = configure("Cuisine");
		configure("Cave");
		scan(detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50), detecte("Cuisine", "[WPA2-PSK-CCMP][ESS]", -60));
		SimpleServiceController controleur = controleur();

		shadowOf(controleur).clickMenuItem(0);
		idle();
		assertEquals("Choisir le réseau", titre(dernier()));
		reseau("KSD");
		assertNull(shadowOf(wifi).getLastEnabledNetwork());

		shadowOf(controleur).clickMenuItem(0);
		idle();
		reseau("Cuisine");
		assertEquals(cuisine, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Basculement vers : Cuisine *", progression());

		shadowOf(controleur).clickMenuItem(0);
		idle();
		AlertDialog horsPortee = reseau("Cave");
		assertEquals("Le réseau sans fil Cave est actuellement hors portée ou l'appareil ne s'est jamais connecté dessus",
				message(horsPortee));
		assertEquals(cuisine, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void redemarrerLeWifiDuControleur() throws Exception {
		SimpleServiceController controleur = controleur();
		gestionDuControleur(controleur);
		choisir(R.string.Redemarrer_WiFi, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(wifi.isWifiEnabled());
		assertEquals("Désactivation en cours...", progression());

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Activation en cours...", progression());

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertNull(progression());
	}

	@Test
	public void redemarrerLeWifiDeLEcranPrincipal() throws Exception {
		int ksd = configure("KSD");
		EcranPrincipale ecran = ecran();
		configurationReseau(ecran);
		choisir(R.string.Gestion_du_reseau, DialogInterface.BUTTON_NEGATIVE);
		choisir(R.string.Redemarrer_WiFi, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ksd, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Activation en cours...", progression());

		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertNull(progression());

		// Une radio qui ne suit pas aussitôt: chaque état attend sa propre annonce.
		configurationReseau(ecran);
		choisir(R.string.Gestion_du_reseau, DialogInterface.BUTTON_NEGATIVE);
		choisir(R.string.Redemarrer_WiFi, DialogInterface.BUTTON_NEGATIVE);
		shadowOf(wifi).setWifiModifiable(false);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLING);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals("Désactivation en cours...", progression());
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals("Activation en cours...", progression());
	}

	@Test
	public void activerEtDesactiverLeRoaming() throws Exception {
		EcranPrincipale ecran = ecran();
		assertEquals("KSD - Marie - 127.0.0.1", entete(ecran));
		// Désactiver ce qui n'a pas été activé ne montre pas d'erreur.
		AlertDialog avant = configurationReseau(ecran);
		choisir(R.string.Desactiver_le_roaming_WiFi, DialogInterface.BUTTON_NEGATIVE);
		assertSame(avant, dernier());
		assertEquals(Arrays.asList(false, false), roaming());
		configurationReseau(ecran);
		choisir(R.string.Activer_le_roaming_WiFi, DialogInterface.BUTTON_NEGATIVE);
		Appli.attendre(() -> entete(ecran).endsWith("Roaming"));
		assertEquals("KSD - Marie - 127.0.0.1  - Roaming", entete(ecran));
		assertEquals(Arrays.asList(true, false), roaming());

		configurationReseau(ecran);
		choisir(R.string.Activer_le_roaming_WiFi_Vente, DialogInterface.BUTTON_NEGATIVE);
		Appli.attendre(() -> entete(ecran).endsWith("Vente"));
		assertEquals("KSD - Marie - 127.0.0.1  - Roaming Vente", entete(ecran));
		assertEquals(Arrays.asList(false, true), roaming());

		configurationReseau(ecran);
		choisir(R.string.Desactiver_le_roaming_WiFi_Vente, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("KSD - Marie - 127.0.0.1", entete(ecran).trim());
		assertEquals(Arrays.asList(false, false), roaming());

		configurationReseau(ecran);
		choisir(R.string.Activer_le_roaming_WiFi, DialogInterface.BUTTON_NEGATIVE);
		Appli.attendre(() -> entete(ecran).endsWith("Roaming"));
		EcranPrincipale relance = ecran();
		// Le roaming relancé et l'affichage de l'écran écrivent l'entête chacun depuis son fil, dans
		// un ordre qui varie: elle finit par « - Roaming », « - roaming » ou « - Roaming  ».
		Appli.attendre(() -> relance.counterNiveau != null);
		assertTrue(entete(relance).toLowerCase().contains("roaming"));
		configurationReseau(relance);
		choisir(R.string.Desactiver_le_roaming_WiFi, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("KSD - Marie - 127.0.0.1", entete(relance));
		assertEquals(Arrays.asList(false, false), roaming());
	}

	/** Un scan est annoncé: les récepteurs de l'application le reçoivent. */
	void scanTermine(ScanResult... results) {
		scan(results);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	@Test
	public void leRoamingBasculeVersUnReseauConnuPlusFort() throws Exception {
		enregistrer("KSD", "Cuisine", "Terrasse");
		int ksd = configure("KSD");
		int cuisine = configure("Cuisine");
		int terrasse = configure("Terrasse");
		EcranPrincipale ecran = ecran();
		shadowOf(wifi.getConnectionInfo()).setRssi(-75);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -50));
		assertNull(shadowOf(wifi).getLastEnabledNetwork());

		configurationReseau(ecran);
		choisir(R.string.Activer_le_roaming_WiFi, DialogInterface.BUTTON_NEGATIVE);
		Appli.attendre(() -> entete(ecran).endsWith("Roaming"));
		shadowOf(wifi.getConnectionInfo()).setRssi(-55);
		scanTermine(detecte("KSD", "[ESS]", -55), detecte("Cuisine", "[ESS]", -30));
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
		shadowOf(wifi.getConnectionInfo()).setRssi(-75);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -65));
		assertNull(shadowOf(wifi).getLastEnabledNetwork());

		// Voisin, plus fort, n'est pas un réseau connu: le suivant, Cuisine, est choisi.
		ScanResult voisin = detecte("Voisin", "[ESS]", -30);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -64), voisin);
		assertEquals(cuisine, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Basculement vers : Cuisine", progression());

		// Cuisine ne se connecte pas: après Const.MAX_TRY_CONNECT_ROAMING scans, verificationRoaming
		// bascule vers un autre réseau connu plus fort.
		deconnecter();
		for (int i = 0; i < Const.MAX_TRY_CONNECT_ROAMING; i++) {
			scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -64), detecte("Terrasse", "[ESS]", -45));
		}
		assertEquals(cuisine, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -64), detecte("Terrasse", "[ESS]", -45), voisin);
		assertEquals(terrasse, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Basculement vers : Terrasse", progression());

		// Revenue d'elle-même sur KSD, la tablette rebascule vers Terrasse redevenue la plus forte
		// (le premier scan connecté ne fait que clore le basculement précédent).
		Appli.connecterWifi("KSD");
		wifi.enableNetwork(ksd, true);
		shadowOf(wifi.getConnectionInfo()).setRssi(-75);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Terrasse", "[ESS]", -45));
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Terrasse", "[ESS]", -45));
		assertEquals(terrasse, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void basculerRelanceUnScanToutesLesDeuxSecondes() throws Exception {
		EcranPrincipale ecran = ecran();
		int[] scans = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				scans[0]++;
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		scan(detecte("KSD", "[ESS]", -50));
		configurationReseau(ecran);
		choisir(R.string.Basculer, DialogInterface.BUTTON_NEGATIVE);
		Appli.attendre(() -> ecran.counterNiveau != null);
		assertEquals(0, scans[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, scans[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, scans[0]);
	}

	@Test
	public void reseauxDetectesListeLesResultatsDuScan() throws Exception {
		EcranPrincipale ecran = ecran();
		scan(detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50), detecte("Invites", "", -85));
		configurationReseau(ecran);
		AlertDialog detectes = choisir(R.string.Reseaux_detectes, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Réseaux détectés", titre(detectes));
		ListView liste = detectes.findViewById(R.id.LV_listebuilder);
		shadowOf(liste).populateItems();
		assertEquals(2, liste.getChildCount());
		assertEquals(Arrays.asList("KSD", "[WPA2-PSK-CCMP][ESS]", "-50"), ligne(liste, 0));
		assertEquals(Arrays.asList("Invites", "", "-85"), ligne(liste, 1));
		// Sous Robolectric, calculateSignalLevel donne toujours le niveau maximal.
		assertEquals(R.drawable.ic_wifi_lock_signal_4, icone(liste, 0));
		assertEquals(R.drawable.ic_wifi_signal_4, icone(liste, 1));
	}

	static List<String> ligne(ListView liste, int i) {
		List<String> textes = new ArrayList<String>();
		for (int id : new int[] { R.id.text1, R.id.text2, R.id.text3 }) {
			textes.add(((TextView) liste.getChildAt(i).findViewById(id)).getText().toString());
		}
		return textes;
	}

	static int icone(ListView liste, int i) {
		return shadowOf(((ImageView) liste.getChildAt(i).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	static List<String> lignesDePing(TestReseau test) {
		ListView liste = test.findViewById(R.id.ListViewResultatPing);
		List<String> lignes = new ArrayList<String>();
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			lignes.add(liste.getAdapter().getItem(i).toString().replaceAll(":\\d+ms", ":Nms"));
		}
		return lignes;
	}

	/** Le service de roaming, que TestReseau lie et démarre. */
	ServiceController<Service_roaming> serviceDeRoaming() {
		ServiceController<Service_roaming> service = Robolectric.buildService(Service_roaming.class,
				new Intent(app, Service_roaming.class)).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service_roaming.class),
				service.get().onBind(null));
		return service;
	}

	/** TestReseau, ouvert par la configuration réseau de l'écran principal. */
	ActivityController<TestReseau> testReseau() throws Exception {
		configurationReseau(ecran());
		choisir(R.string.Test_reseau, DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(TestReseau.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TestReseau.class, intent).setup();
	}

	@Test
	@Config(shadows = ScanAnnonceParLeTest.class)
	public void testReseauPingLaCaisseToutesLesDeuxSecondes() throws Exception {
		scan(detecte("Cuisine", "[ESS]", -70), detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50));
		ServiceController<Service_roaming> service = serviceDeRoaming();
		TestReseau test = testReseau().get();
		assertEquals(Service_roaming.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		service.startCommand(0, 1);
		Appli.attendre(() -> test.counterNiveau != null && service.get().counterNiveau != null);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView detectes = test.findViewById(R.id.ListViewReseauDetectes);
		shadowOf(detectes).populateItems();
		assertEquals(Arrays.asList("KSD", "[WPA2-PSK-CCMP][ESS]", "-50"), ligne(detectes, 0));
		assertEquals("Cuisine", ligne(detectes, 1).get(0));
		assertEquals(Arrays.asList("0 Ping: 127.0.0.1 Temps de reponse:Nms"), lignesDePing(test));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		deconnecter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("0 Ping: 127.0.0.1 Temps de reponse:Nms", "1 Ping: 127.0.0.1 Temps de reponse:Nms",
				"2 Réseau sans fil non connecté"), lignesDePing(test));

		test.findViewById(R.id.LL_retourTR).performClick();
		idle();
		assertEquals(SimpleServiceController.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(3, lignesDePing(test).size());

		// Sans KSD_CONFIG.xml lisible, l'écran dit son erreur et son retour mène toujours au contrôleur.
		new File(Appli.DOSSIER, "KSD_CONFIG.xml").delete();
		TestReseau sansConfig = Robolectric.buildActivity(TestReseau.class).setup().get();
		sansConfig.findViewById(R.id.LL_retourTR).performClick();
		assertEquals(SimpleServiceController.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * TestReseau relance un scan à chaque résultat; sous Robolectric le résultat suivrait aussitôt,
	 * sans fin: un scan demandé n'aboutit ici que quand le test l'annonce (scanTermine).
	 */
	@Implements(WifiManager.class)
	public static class ScanAnnonceParLeTest extends ShadowWifiManager {
		@Implementation
		protected boolean startScan() {
			return true;
		}
	}

	@Test
	@Config(shadows = ScanAnnonceParLeTest.class)
	public void testReseauEtLeServiceDeRoamingBasculentAuScan() throws Exception {
		enregistrer("KSD", "Cuisine", "Terrasse");
		int ksd = configure("KSD");
		int cuisine = configure("Cuisine");
		int terrasse = configure("Terrasse");
		ServiceController<Service_roaming> service = serviceDeRoaming();
		ActivityController<TestReseau> test = testReseau();
		shadowOf(wifi.getConnectionInfo()).setRssi(-75);
		// Voisin, plus fort, n'est pas un réseau connu: le suivant est choisi.
		ScanResult voisin = detecte("Voisin", "[ESS]", -30);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Cuisine", "[ESS]", -50), voisin);
		assertEquals(cuisine, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		test.pause().stop().destroy();

		// Sans KSD_CONFIG.xml lisible, le service fait son roaming tout de même.
		new File(Appli.DOSSIER, "KSD_CONFIG.xml").delete();
		service.startCommand(0, 1);
		Appli.attendre(() -> service.get().counterNiveau != null);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Terrasse", "[ESS]", -45), voisin);
		assertEquals(terrasse, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// Revenue d'elle-même sur KSD, la tablette rebascule vers Terrasse redevenue la plus forte.
		deconnecter();
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Terrasse", "[ESS]", -45));
		Appli.connecterWifi("KSD");
		wifi.enableNetwork(ksd, true);
		shadowOf(wifi.getConnectionInfo()).setRssi(-75);
		scanTermine(detecte("KSD", "[ESS]", -75), detecte("Terrasse", "[ESS]", -45));
		assertEquals(terrasse, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		// La minuterie de setMainActivity montre ses toasts; elle et le compteur s'arrêtent avec le service.
		service.get().setMainActivity();
		Appli.attendre(() -> ShadowToast.showedToast("Service_roamingService timer ..."));
		service.destroy();
		Thread.sleep(100);
		idle();
		ShadowToast.reset();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ShadowToast.showedToast("Service_roamingService timer ..."));
		assertFalse(ShadowToast.showedToast("Service_roaming  Timer ..."));
	}

	static String texte(Activity activite, int id) {
		return ((TextView) activite.findViewById(id)).getText().toString();
	}

	@Test
	public void testWifiScanAfficheLEtatEtSeConnecte() throws Exception {
		ActivityController<TestWifiScan> controleur = Robolectric.buildActivity(TestWifiScan.class).setup();
		TestWifiScan ecran = controleur.get();
		ListView liste = ecran.findViewById(R.id.LVReseauDetectes);
		// Chaque résultat de scan relance un scan, aussitôt sous Robolectric: la boucle avance tâche par tâche.
		scan(detecte("KSD", "[WPA2-PSK-CCMP][ESS]", -50), detecte("Bar", "[WPA-PSK-TKIP][ESS]", -60),
				detecte("Invites", "", -70));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		for (int i = 0; i < 10 && liste.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("WiFi activé", texte(ecran, R.id.TVtestwifiscanEtatWifi));
		assertEquals("Point d'accès \"KSD\"", texte(ecran, R.id.TVtestwifiscanSSID));
		assertEquals("127.0.0.1", texte(ecran, R.id.TVtestwifiscanAdressIP));
		assertEquals("Connecté", texte(ecran, R.id.TVtestwifiscanStatus));
		shadowOf(liste).populateItems();
		assertEquals(Arrays.asList("Bar", "[WPA-PSK-TKIP][ESS]", "-60"), ligne(liste, 1));

		CheckBox interrupteur = ecran.findViewById(R.id.CBtestwifiscanwifi);
		interrupteur.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals("WiFi désactivé", texte(ecran, R.id.TVtestwifiscanEtatWifi));
		assertEquals("Point d'accès Aucun", texte(ecran, R.id.TVtestwifiscanSSID));
		assertEquals("Déconnecté", texte(ecran, R.id.TVtestwifiscanStatus));
		interrupteur.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("WiFi activé", texte(ecran, R.id.TVtestwifiscanEtatWifi));

		// Le réseau touché ouvre l'écran de connexion, qui met TestWifiScan en pause: ses scans s'arrêtent.
		shadowOf(liste).performItemClick(1);
		controleur.pause();
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ConnecterActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Activity connecter = Robolectric.buildActivity(ConnecterActivity.class, intent).setup().get();
		AlertDialog demande = dernier();
		assertEquals("Se connecter à Bar", titre(demande));
		assertEquals("Veuillez saisir le mot de passe", message(demande));
		((EditText) shadowOf(demande).getView()).setText("motdepasse");
		appuyer(demande, DialogInterface.BUTTON_NEGATIVE);
		WifiConfiguration bar = configuration("Bar");
		assertEquals("\"motdepasse\"", bar.preSharedKey);
		assertTrue(bar.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(bar.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(connecter.isFinishing());

		shadowOf(liste).performItemClick(2);
		connecter = Robolectric.buildActivity(ConnecterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WifiConfiguration invites = configuration("Invites");
		assertTrue(invites.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(invites.preSharedKey);
		assertEquals(invites.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(connecter.isFinishing());
		assertSame(demande, dernier());
	}

	@Test
	@Config(shadows = ScanAnnonceParLeTest.class)
	public void testWifiScanNeCroitPasConnecteUnWifiAssocieAAucunPointDAcces() throws Exception {
		// WifiInfo rend "<unknown ssid>" quand le WiFi n'est associé à aucun point d'accès.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		deconnecter();
		TestWifiScan ecran = Robolectric.buildActivity(TestWifiScan.class).setup().get();
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals("Point d'accès Aucun", texte(ecran, R.id.TVtestwifiscanSSID));
		assertEquals("Déconnecté", texte(ecran, R.id.TVtestwifiscanStatus));
	}
}
