package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.tools.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Démarrage de l'application contre la caisse de test, et son écran principal. */
public class CaisseTest extends AvecCaisse {

	AlertDialog dialogueDInstallation() throws Exception {
		Robolectric.buildActivity(SimpleServiceController.class).setup();
		Appli.attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void validerLeDialogueDInstallationTelechargeLaBaseEtOuvreLEcranPrincipal() throws Exception {
		AlertDialog dialog = dialogueDInstallation();
		assertEquals("Setup KSD", shadowOf(dialog).getTitle().toString());
		assertEquals("50010", ((EditText) dialog.findViewById(R.id.ET_PortNum)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.ET_AdresseIPTab)).getText().toString());
		((EditText) dialog.findViewById(R.id.ET_AdresseIP)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.ET_PortNum)).setText("" + port);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String config = new String(Files.readAllBytes(new File(Appli.DOSSIER, "KSD_CONFIG.xml").toPath()));
		assertTrue(config, config.contains("<ip>127.0.0.1</ip>") && config.contains("<port>" + port + "</port>"));
		assertEquals("127.0.0.1", app.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE)
				.getString(Const.ORIGINAL_IP_ADDRESS, null));
		Intent[] ecran = new Intent[1];
		Appli.attendre(() -> (ecran[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(EcranPrincipale.class.getName(), ecran[0].getComponent().getClassName());
		assertTrue(new File(Appli.DOSSIER, "KSD_DB").length() > 400000);
	}

	@Test
	public void fermerLeDialogueDInstallationFermeLApplication() throws Exception {
		AlertDialog dialog = dialogueDInstallation();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((Activity) Const.currentContext).isFinishing());
	}

	@Test
	public void ecranPrincipalSelonLaCaisse() throws Exception {
		Appli.envoyer(port, "<string><value>ComptesCours</value></string><int><value>2</value></int><string><value>7</value></string>");
		Appli.envoyer(port, "<string><value>EnvoiTouche</value></string><int><value>-1</value></int><int><value>0</value></int>"
				+ "<int><value>110</value></int><int><value>1</value></int><int><value>1</value></int><float><value></value></float><string><value></value></string>");

		EcranPrincipale ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));

		assertEquals("KSD - Marie - 127.0.0.1", ((TextView) ecran.findViewById(R.id.TV_ssid)).getText().toString());
		assertEquals(Arrays.asList("Récupérer Table 7", "Ticket", "Table", "Emporter", "Livraison", "Compilation Cde"),
				Appli.boutons(ecran));
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.radiobutton_compteClos).getVisibility());
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.radiobutton_compteReserv).getVisibility());
		// Les fils qui ont chargé la base et la réponse de la caisse se terminent.
		Appli.attendre(() -> !Appli.filEnVie(SimpleServiceController.class) && !Appli.filEnVie(EcranPrincipale.class));
	}

	/** Le dernier dialogue montré qui n'est pas un chargement. */
	static AlertDialog derniereAlerte() {
		List<Dialog> dialogues = ShadowDialog.getShownDialogs();
		for (int i = dialogues.size() - 1; i >= 0; i--) {
			if (dialogues.get(i) instanceof AlertDialog && !(dialogues.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) dialogues.get(i);
			}
		}
		return null;
	}

	@Test
	public void lEcranPrincipalSOuvreAvecCeQuIlNePeutPasLire() throws Exception {
		Intent intent = Appli.demarrerApplication(port);
		// Sans KSD_CONFIG.xml lisible, l'écran s'ouvre et dit son erreur.
		new File(Appli.DOSSIER, "KSD_CONFIG.xml").delete();
		Appli.ecranPrincipal(intent);
		AlertDialog erreur = derniereAlerte();
		assertEquals("Erreur 28: GetRacineDocument()", shadowOf(erreur).getTitle().toString());

		// Rouvert sans réponse (depuis le ticket) et sans KSD_DB, l'écran ferme son chargement et dit son erreur.
		erreur.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		new File(Appli.DOSSIER, "KSD_DB").delete();
		Robolectric.buildActivity(EcranPrincipale.class, new Intent(app, EcranPrincipale.class)).setup();
		Appli.attendre(() -> derniereAlerte() != erreur);
		assertTrue(shadowOf(derniereAlerte()).getTitle().toString().startsWith("Erreur fonction: "));
		for (Dialog dialogue : ShadowDialog.getShownDialogs()) {
			assertFalse(dialogue instanceof ProgressDialog && dialogue.isShowing());
		}
	}
}
