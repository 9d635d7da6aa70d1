package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.Ticket;
import com.android.ksd.service.DataBaseConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Tables et comptes: ouvrir, lister, rappeler; la prise de commande et la note sur Ticket. */
public class TicketTest extends AvecCaisse {

	EcranPrincipale ecran;

	@Before
	public void avant() throws Exception {
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
	}

	Button bouton(EcranPrincipale ecran, String texte) {
		int i = Appli.boutons(ecran).indexOf(texte);
		assertTrue("pas de bouton " + texte + " dans " + Appli.boutons(ecran), i >= 0);
		return (Button) ((ViewGroup) ecran.findViewById(R.id.llButtonsTypesComptes)).getChildAt(i);
	}

	void taper(String numero) {
		for (char c : numero.toCharArray()) {
			ecran.findViewById(ecran.getResources().getIdentifier("clavier_" + c + "EP", "id", "com.android.ksd"))
					.performClick();
		}
	}

	Ticket ticketOuvert() throws Exception {
		Intent[] intent = new Intent[1];
		Appli.attendre(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Ticket.class.getName(), intent[0].getComponent().getClassName());
		Ticket ticket = Robolectric.buildActivity(Ticket.class, intent[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ticket;
	}

	/** Table ouverte au clavier de l'écran principal, couverts saisis. */
	Ticket ouvrirTable(String numero, String couverts) throws Exception {
		taper(numero);
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("La table: " + numero, shadowOf(dialog).getTitle().toString());
		for (char c : couverts.toCharArray()) {
			dialog.findViewById(ecran.getResources().getIdentifier("clavier_" + c, "id", "com.android.ksd")).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ticketOuvert();
	}

	void toucher(Ticket ticket, String libelle) throws Exception {
		ListView touches = ticket.findViewById(R.id.ListView0100);
		shadowOf(touches).populateItems();
		int lignes = Ticket.listCad.size();
		for (int i = 0; i < touches.getChildCount(); i++) {
			TextView touche = touches.getChildAt(i).findViewById(R.id.TV_AideList);
			if (touche.getText().toString().equals(libelle)) {
				touche.performClick();
				Appli.attendre(() -> Ticket.listCad.size() > lignes);
				return;
			}
		}
		throw new AssertionError("pas de touche " + libelle);
	}

	String lignes() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Ticket.listCad.size(); i++) {
			sb.append(Ticket.listCad.get(i).getLib()).append(" ").append(Ticket.listCad.get(i).getPrice()).append(";");
		}
		return sb.toString();
	}

	@Test
	public void ouvrirUneTableDemandeLesCouvertsPuisOuvreLeTicket() throws Exception {
		Ticket ticket = ouvrirTable("12", "4");
		assertEquals("Table 12", ((TextView) ticket.findViewById(R.id.TV_Entete)).getText().toString());
		String compte = Appli.envoyer(port, "<string><value>Recup</value></string>");
		assertTrue(compte, compte.contains("<string><value>12</value></string>")
				&& compte.contains("<int><value>4</value></int>"));
		shadowOf(ticket).clickMenuItem(1);
		Intent retour = shadowOf(app).getNextStartedActivity();
		assertEquals(EcranPrincipale.class.getName(), retour.getComponent().getClassName());
		assertTrue(ticket.isFinishing());
	}

	@Test
	public void tableSansNumero() throws Exception {
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info 4142", shadowOf(dialog).getTitle().toString());
		assertEquals("Entrer le numéro de la table", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void annulerLesCouvertsAbandonneLeCompte() throws Exception {
		taper("13");
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) ecran.findViewById(R.id.ET_numCptBadge)).getText().toString());
		String liste = Appli.envoyer(port, "<string><value>EnvoiTouche</value></string><int><value>-1</value></int>"
				+ "<int><value>14</value></int><int><value>420</value></int><int><value>2</value></int>"
				+ "<int><value>0</value></int><float><value></value></float><string><value></value></string>");
		assertTrue(liste, !liste.contains("<string><value>13</value></string>"));
	}

	@Test
	public void deuxTouchesDonnentDeuxLignesAuxPrixDeLaBase() throws Exception {
		Ticket ticket = ouvrirTable("21", "2");
		toucher(ticket, "Salade Cesar");
		toucher(ticket, "Entrecote");
		assertEquals("Salade Cesar 8.50;Entrecote 18.90;", lignes());
		assertEquals("27.40", ((TextView) ticket.findViewById(R.id.TV_Total)).getText().toString());
		String compte = Appli.envoyer(port, "<string><value>Recup</value></string>");
		assertTrue(compte, compte.contains("Salade Cesar") && compte.contains("Entrecote"));
	}

	@Test
	public void listesDesComptesEtRappelParId() throws Exception {
		ouvrirTable("31", "3");
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		((CheckBox) ecran.findViewById(R.id.radiobutton_compteCours)).performClick();
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog liste = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Les comptes table en cours", shadowOf(liste).getTitle().toString());
		ListView comptes = liste.findViewById(R.id.LV_listebuilder);
		shadowOf(comptes).populateItems();
		int ligne = -1;
		for (int i = 0; i < comptes.getChildCount(); i++) {
			if (((TextView) comptes.getChildAt(i).findViewById(R.id.TV_zone1)).getText().toString().equals("31")) {
				ligne = i;
			}
		}
		shadowOf(comptes).performItemClick(ligne);
		liste.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Ticket ticket = ticketOuvert();
		assertEquals("Table 31", ((TextView) ticket.findViewById(R.id.TV_Entete)).getText().toString());

		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		((CheckBox) ecran.findViewById(R.id.radiobutton_compteReserv)).performClick();
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reserves = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.LV_listebuilder);
		shadowOf(reserves).populateItems();
		assertEquals("DUPONT", ((TextView) reserves.getChildAt(0).findViewById(R.id.TV_zone2)).getText().toString());
	}

	@Test
	public void recupererEtCompilation() throws Exception {
		Ticket ticket = ouvrirTable("41", "2");
		toucher(ticket, "Biere 25cl");
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		bouton(ecran, "Récupérer Table 41").performClick();
		ticket = ticketOuvert();
		assertEquals("Table 41", ((TextView) ticket.findViewById(R.id.TV_Entete)).getText().toString());
		assertEquals("Biere pression 25cl 4.50;", lignes());

		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
		bouton(ecran, "Compilation Cde").performClick();
		ticket = ticketOuvert();
		assertTrue(lignes(), lignes().contains("Biere pression 25cl"));
	}

	@Test
	public void imprimerLaNoteSurLImprimanteReseau() throws Exception {
		File recu = File.createTempFile("imprimante", ".txt");
		recu.deleteOnExit();
		int imprimante = Appli.demarrerImprimante(recu);
		Ticket ticket = ouvrirTable("51", "2");
		toucher(ticket, "Salade Cesar");
		toucher(ticket, "Mousse chocolat");
		DataBaseConfig config = new DataBaseConfig(app);
		config.getPrinterType();
		config.getPrinterVar0();
		config.getPrinterVar1();
		config.setPrinterType("1");
		config.setPrinterVar0("127.0.0.1");
		config.setPrinterVar1("" + imprimante);
		config.close();
		shadowOf(ticket).clickMenuItem(0);
		Appli.attendre(() -> recu.length() > 0 && new String(lire(recu)).contains("payer"));
		String note = new String(lire(recu));
		assertTrue(note, note.contains("Salade Cesar") && note.contains("Mousse au chocol..") && note.contains("15.00"));

		// L'imprimante Bluetooth Bixolon imprime par BxlService, qui l'écrit dans le journal.
		config = new DataBaseConfig(app);
		config.setPrinterType("0");
		config.setPrinterVar0("SPP-R200");
		config.close();
		shadowOf(ticket).clickMenuItem(0);
		String imprime = "";
		for (ShadowLog.LogItem ligne : ShadowLog.getLogsForTag("BxlService")) {
			imprime += ligne.msg + "\n";
		}
		assertTrue(imprime, imprime.contains("Salade Cesar") && imprime.contains("15.00"));
	}

	static byte[] lire(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
