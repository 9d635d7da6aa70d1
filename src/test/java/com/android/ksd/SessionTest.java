package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.EcranVerrouille;
import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.activity.Ticket;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.tools.Const;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Verrouillage, messages vendeur, badge, mode DEMO, redémarrage et sortie. */
public class SessionTest extends AvecCaisse {


	Intent activiteDemarree() throws Exception {
		Intent[] intent = new Intent[1];
		Appli.attendre(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	EcranPrincipale ecranAvecVerrouillage(String duree) throws Exception {
		DataBaseConfig config = new DataBaseConfig(app);
		config.setDureeVerrouillage(duree);
		config.close();
		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		Appli.attendre(() -> ecran.counter != null);
		return ecran;
	}

	@Test
	public void verrouillageApresLaDureeEtCodeDeVerrouillage() throws Exception {
		EcranPrincipale ecran = ecranAvecVerrouillage("30");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent verrou = activiteDemarree();
		assertEquals(EcranVerrouille.class.getName(), verrou.getComponent().getClassName());
		assertTrue(ecran.isFinishing());

		EcranVerrouille ecranVerrouille = Robolectric.buildActivity(EcranVerrouille.class, verrou).setup().get();
		ViewGroup clavier = ecranVerrouille.findViewById(R.id.aa);
		ecranVerrouille.findViewById(R.id.clavier_1).performClick();
		ecranVerrouille.valider(null);
		assertEquals(app.getString(R.string.Code_de_securite_est_incorrect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		for (int i = 0; i < 4; i++) {
			ecranVerrouille.findViewById(R.id.clavier_0).performClick();
		}
		ecranVerrouille.valider(clavier);
		assertEquals(SimpleServiceController.class.getName(), activiteDemarree().getComponent().getClassName());
		assertTrue(ecranVerrouille.isFinishing());
	}

	@Test
	public void dureeZeroNeVerrouillePas() throws Exception {
		EcranPrincipale ecran = ecranAvecVerrouillage("0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertFalse(ecran.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	AlertDialog message(String titre) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && titre.equals("" + shadowOf((AlertDialog) dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void messagesVendeurSelonLaDuree() throws Exception {
		// Une caisse à part: le vendeur de la tablette y est celui de la base, Marie.
		int caisse = Appli.demarrerCaisse();
		Appli.envoyer(caisse, "<string><value>NouveauMessage</value></string><int><value>1</value></int>"
				+ "<string><value>Cuisine</value></string><string><value>Table 12 prête</value></string>");
		Appli.ecranPrincipal(Appli.demarrerApplication(caisse));
		for (int i = 0; i < 35; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		assertNull(message("Cuisine"));

		DataBaseConfig config = new DataBaseConfig(app);
		config.setDureeMessageVendeur("5 " + app.getString(R.string.secondes));
		config.close();
		Appli.ecranPrincipal(Appli.demarrerApplication(caisse));
		Appli.attendre(() -> message("Cuisine") != null);
		assertEquals("Table 12 prête", shadowOf(message("Cuisine")).getMessage().toString());
	}

	void badgeAuClavier(EcranPrincipale ecran, String badge) {
		EditText champ = ecran.findViewById(R.id.ET_numCptBadge);
		champ.setText(badge);
		shadowOf(champ).getOnEditorActionListener().onEditorAction(champ, 0,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void badgeDUnVendeurEtBadgeInconnu() throws Exception {
		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		badgeAuClavier(ecran, "BDGL");
		EcranPrincipale rouvert = Appli.ecranPrincipal(activiteDemarree());
		assertEquals("KSD - Paul - 127.0.0.1", ((TextView) rouvert.findViewById(R.id.TV_ssid)).getText().toString());

		badgeAuClavier(rouvert, "BXY");
		assertEquals("Badge inconnu: BXY", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void remetAdresseIpReconnecteAuLieuDAfficherLInfo() throws Exception {
		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		app.getSharedPreferences(Const.IP_REMET_CONFIG, Context.MODE_PRIVATE).edit()
				.putBoolean(Const.REMET_ACTIVER_DESACTIVER, true).commit();
		app.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(Const.ORIGINAL_IP_ADDRESS, "10.0.0.9").commit();
		AlertDialog avant = ShadowAlertDialog.getLatestAlertDialog();
		badgeAuClavier(ecran, "BXX");
		assertEquals(avant, ShadowAlertDialog.getLatestAlertDialog());

		// La réponse suivante ouvre son écran: le ticket d'une vente à emporter.
		ecran.findViewById(R.id.clavier_5EP).performClick();
		ViewGroup types = ecran.findViewById(R.id.llButtonsTypesComptes);
		types.getChildAt(Appli.boutons(ecran).indexOf("Emporter")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Ticket.class.getName(), activiteDemarree().getComponent().getClassName());
	}

	String badgeNfc(EcranPrincipale ecran) throws Exception {
		Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, new byte[] { 0x41 }, new int[0], new Bundle[0], 0L);
		ecran.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void badgeNfcPasseParQwertyToAzertyQuandQwertyAzertyEstDesactive() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		assertEquals("Badge inconnu: 41", badgeNfc(ecran));
		app.getSharedPreferences(Const.QWERTY_AZERTY_CONFIG, Context.MODE_PRIVATE).edit()
				.putBoolean(Const.QWERTY_AZERTY, false).commit();
		assertEquals("Badge inconnu: '&", badgeNfc(ecran));
	}

	@Test
	public void modeDemoSurUneInstallationNeuve() throws Exception {
		Robolectric.buildActivity(SimpleServiceController.class).setup();
		Appli.attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog installation = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) installation.findViewById(R.id.ET_AdresseIP)).setText("0.0.0.0");
		installation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Appli.attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != installation);
		AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(
				R.string.Vous_etes_en_mode_DEMO_de_l_application_redefinir_l_adresse_de_la_caisse_pour_activer_la_version_complete_si_non_continuer),
				shadowOf(demo).getMessage().toString());
		demo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		EcranPrincipale ecran = Appli.ecranPrincipal(activiteDemarree());
		assertEquals(Arrays.asList("Ticket", "Table"), Appli.boutons(ecran));
		ViewGroup boutons = ecran.findViewById(R.id.llButtonsTypesComptes);
		((CheckBox) ecran.findViewById(R.id.radiobutton_compteCours)).performClick();
		boutons.getChildAt(1).performClick();
		assertEquals("Info 3623", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		boutons.getChildAt(0).performClick();
		assertEquals(Ticket.class.getName(), activiteDemarree().getComponent().getClassName());
	}

	@Test
	public void redemarrerLesDeuxEcrans() throws Exception {
		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		shadowOf(ecran).clickMenuItem(7);
		assertEquals(SimpleServiceController.class.getName(), activiteDemarree().getComponent().getClassName());
		assertTrue(ecran.isFinishing());

		ActivityController<SimpleServiceController> accueil = Robolectric.buildActivity(SimpleServiceController.class).setup();
		Activity avant = accueil.get();
		shadowOf(avant).clickMenuItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(avant, Const.currentContext);
		assertTrue(Const.currentContext instanceof SimpleServiceController);
	}

	@Test
	public void sortirAvecSonMotDePasse() throws Exception {
		Activity accueil = Robolectric.buildActivity(SimpleServiceController.class).setup().get();
		shadowOf(accueil).clickMenuItem(5);
		AlertDialog sortie = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(sortie).getView()).setText("faux");
		sortie.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.Le_mot_de_passe_que_vous_avez_entre_est_errone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(accueil.isFinishing());

		shadowOf(accueil).clickMenuItem(5);
		sortie = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(sortie).getView()).setText("admin_password");
		sortie.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accueil.isFinishing());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("MBCASH_STATUT", -1));
	}

	@Test
	public void leDemarrageDeLaTabletteOuvreLApplication() throws Exception {
		Const.currentContext = null;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent lanceur = activiteDemarree();
		assertEquals(SimpleServiceController.class.getName(), lanceur.getComponent().getClassName());
		assertTrue((lanceur.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
