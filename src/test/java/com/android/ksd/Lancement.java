package com.android.ksd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.SimpleServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Démarre la caisse de test et l'application sous Robolectric, sur une installation neuve: le
 * dialogue d'installation reçoit l'adresse de la caisse, puis l'écran principal s'ouvre. Affiche
 * ce que montrent les écrans. Lancé par la commande de démarrage du README.
 */
@RunWith(RobolectricTestRunner.class)
public class Lancement {

	@Test
	public void demarrer() throws Exception {
		int port = Appli.demarrerCaisse();
		Application app = Appli.installationNeuve();
		Appli.connecterWifi("KSD");
		Activity accueil = Robolectric.buildActivity(SimpleServiceController.class).setup().get();
		Appli.attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		afficher("SimpleServiceController", accueil);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ET_AdresseIP)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.ET_PortNum)).setText("" + port);
		afficher("Dialogue", dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent[] intent = new Intent[1];
		Appli.attendre(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null
				&& intent[0].getStringExtra("g") != null);
		EcranPrincipale ecran = Appli.ecranPrincipal(intent[0]);
		afficher("EcranPrincipale", ecran);
	}

	static void afficher(String titre, Activity activite) {
		System.out.println("== " + titre);
		textes(activite.getWindow().getDecorView(), "  ");
	}

	static void afficher(String titre, AlertDialog dialog) {
		System.out.println("== " + titre + ": " + shadowOf(dialog).getTitle());
		textes(dialog.getWindow().getDecorView(), "  ");
	}

	static void textes(View v, String marge) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(marge + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				textes(((ViewGroup) v).getChildAt(i), marge);
			}
		}
	}
}
