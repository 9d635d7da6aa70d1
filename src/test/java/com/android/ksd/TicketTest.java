package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.Ticket;
import com.android.ksd.tools.AdapterCaddieBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tables et comptes: ouvrir, lister, rappeler; la prise de commande et la note sur Ticket. */
public class TicketTest extends AvecCaisse {

	static final int ONGLETS = R.id.linearlayoutonglet100, TOUCHES = R.id.linearlayoutlisteboutoncolonne1,
			PANIER = R.id.LinearLayout01;
	EcranPrincipale ecran;

	@Before
	public void avant() throws Exception {
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
	}

	Button bouton(EcranPrincipale ecran, String texte) {
		return bouton(ecran, R.id.llButtonsTypesComptes, texte);
	}

	/** Le bouton de ce texte dans la rangée de boutons de l'écran. */
	Button bouton(Activity ecran, int rangee, String texte) {
		int i = Appli.boutons(ecran, rangee).indexOf(texte);
		assertTrue("pas de bouton " + texte + " dans " + Appli.boutons(ecran, rangee), i >= 0);
		return (Button) ((ViewGroup) ecran.findViewById(rangee)).getChildAt(i);
	}

	/** L'entrée de la Configuration du menu de l'écran principal (Paramétrage avancé). */
	AlertDialog configuration(String entree) {
		shadowOf(ecran).clickMenuItem(0);
		AlertDialog acces = ConfigurationTest.valider(ConfigurationTest.dernier(), "Paramétrage avancé");
		((EditText) shadowOf(acces).getView()).setText("ksddsk");
		return ConfigurationTest.valider(ConfigurationTest.cliquer(acces, ConfigurationTest.VALIDER), entree);
	}

	/** Configuration, Imprimante mobile, Paramètres d'imprimante: réseau (IP, port) ou Bluetooth. */
	void imprimante(int type, String var0, String var1) {
		AlertDialog dialog = ConfigurationTest.valider(configuration("Imprimante mobile"), "Paramètres d'imprimante");
		dialog.findViewById(type).performClick();
		((EditText) dialog.findViewById(R.id.etPrinterVar0)).setText(var0);
		((EditText) dialog.findViewById(R.id.etPrinterVar1)).setText(var1);
		ConfigurationTest.cliquer(dialog, ConfigurationTest.VALIDER);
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

	void toucher(Ticket ticket, String libelle) {
		bouton(ticket, TOUCHES, libelle).performClick();
	}

	/** Les libellés de la liste affichée (ListView0100). */
	List<String> aide(Ticket ticket) {
		ListView liste = ticket.findViewById(R.id.ListView0100);
		shadowOf(liste).populateItems();
		List<String> textes = new ArrayList<String>();
		for (int i = 0; i < liste.getChildCount(); i++) {
			textes.add(((TextView) liste.getChildAt(i).findViewById(R.id.TV_AideList)).getText().toString());
		}
		return textes;
	}

	/** Choisit dans la liste affichée; le choix arrive à la caisse, qui ajoute une ligne. */
	void choisir(Ticket ticket, String libelle) throws Exception {
		int i = aide(ticket).indexOf(libelle);
		assertTrue("pas de " + libelle + " dans " + aide(ticket), i >= 0);
		int lignes = Ticket.listCad.size();
		((ListView) ticket.findViewById(R.id.ListView0100)).getChildAt(i).findViewById(R.id.TV_AideList).performClick();
		Appli.attendre(() -> Ticket.listCad.size() > lignes);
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
		// Fermé par la touche retour, le message revient au clic suivant.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		bouton(ecran, "Table").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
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
	public void chaqueOngletAffichePuisEnvoieSesTouches() throws Exception {
		Ticket ticket = ouvrirTable("22", "2");
		assertEquals(Arrays.asList("Carte", "Boissons"), Appli.boutons(ticket, ONGLETS));
		assertEquals(Arrays.asList("Salade Cesar", "Entrecote", "Mousse chocolat", "Biere 25cl", "Desserts", "Cafes"),
				Appli.boutons(ticket, TOUCHES));
		bouton(ticket, ONGLETS, "Boissons").performClick();
		assertEquals(Arrays.asList("Coca-Cola", "Menu du jour", "Decafeine"), Appli.boutons(ticket, TOUCHES));
		toucher(ticket, "Coca-Cola");
		assertEquals("Coca-Cola 33cl 3.50;", lignes());
	}

	@Test
	public void lesTouchesDuPanierEnvoientLaCommandeEtLaNote() throws Exception {
		Ticket ticket = ouvrirTable("23", "2");
		assertEquals(Arrays.asList("Envoyer", "Addition", "Annuler"), Appli.boutons(ticket, PANIER));
		toucher(ticket, "Salade Cesar");
		bouton(ticket, PANIER, "Envoyer").performClick();
		assertEquals("Imp", Ticket.listCad.get(0).getIcon());
		bouton(ticket, PANIER, "Addition").performClick();
		// En-tête du compte: total, numéro de facture, nombre d'éditions.
		String compte = Appli.envoyer(port, "<string><value>Recup</value></string>");
		assertTrue(compte, compte.matches("(?s).*8\\.50</value></string><string><value>\\d+</value></string><string><value>1<.*"));
	}

	@Test
	public void couleurEtLargeurDesTouches() throws Exception {
		ConfigurationTest.valider(configuration("Largeur des touches"), "Normale +50%");
		Ticket ticket = ouvrirTable("24", "2");
		bouton(ticket, ONGLETS, "Boissons").performClick();
		Button coca = bouton(ticket, TOUCHES, "Coca-Cola"), menu = bouton(ticket, TOUCHES, "Menu du jour");
		int colonne = ticket.getResources().getDisplayMetrics().widthPixels / 5;
		assertEquals((int) (colonne * 1.5f), coca.getLayoutParams().width);
		assertEquals((int) (colonne * 1.5f * 2), menu.getLayoutParams().width);
		assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) coca.getBackground()).getColor());
		assertEquals(Color.parseColor("#009688"), ((ColorDrawable) menu.getBackground()).getColor());
	}

	@Test
	public void uneFamilleEtUneMultiToucheOuvrentLeurListe() throws Exception {
		Ticket ticket = ouvrirTable("25", "2");
		toucher(ticket, "Desserts");
		assertEquals(Arrays.asList("MOUSSE CHOCO", "TARTE POMMES"), aide(ticket));
		choisir(ticket, "TARTE POMMES");
		toucher(ticket, "Cafes");
		assertEquals(Arrays.asList("Expresso", "Deca"), aide(ticket));
		choisir(ticket, "Deca");
		assertEquals("Tarte aux pommes 5.90;Decafeine 1.90;", lignes());

		// Un choix fait quand la tâche du précédent a vidé la file sans être finie arrive aussi.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		toucher(ticket, "Desserts");
		aide(ticket);
		ListView liste = ticket.findViewById(R.id.ListView0100);
		liste.getChildAt(0).findViewById(R.id.TV_AideList).performClick();
		liste.getChildAt(1).findViewById(R.id.TV_AideList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tarte aux pommes 5.90;Decafeine 1.90;Mousse au chocolat 6.50;Tarte aux pommes 5.90;", lignes());
	}

	@Test
	public void laCaisseDemandeLesComposantsDuMenuEtLaCuisson() throws Exception {
		Ticket ticket = ouvrirTable("26", "2");
		bouton(ticket, ONGLETS, "Boissons").performClick();
		toucher(ticket, "Menu du jour");
		assertEquals(Arrays.asList("Salade Cesar"), aide(ticket));
		choisir(ticket, "Salade Cesar");
		choisir(ticket, "Entrecote");
		assertEquals(Arrays.asList("A POINT", "BIEN CUIT", "SAIGNANT"), aide(ticket));
		choisir(ticket, "SAIGNANT");
		assertEquals(Arrays.asList("Mousse au chocolat", "Tarte aux pommes"), aide(ticket));
		assertEquals("Menu du jour 16.50;Salade Cesar 0.00;Entrecote 0.00;Saignant 0.00;", lignes());
	}

	@Test
	public void laLigneToucheeEstCelleQueLaToucheSuivanteAnnule() throws Exception {
		Ticket ticket = ouvrirTable("27", "2");
		toucher(ticket, "Salade Cesar");
		toucher(ticket, "Biere 25cl");
		ListView lignes = ticket.findViewById(R.id.ListView);
		shadowOf(lignes).populateItems();
		lignes.getChildAt(0).findViewById(R.id.TV_Lib).performClick();
		bouton(ticket, PANIER, "Annuler").performClick();
		assertEquals("Anl", Ticket.listCad.get(0).getIcon());
		assertEquals("", Ticket.listCad.get(1).getIcon());
		assertEquals("4.50", ((TextView) ticket.findViewById(R.id.TV_Total)).getText().toString());
		shadowOf(lignes).populateItems();
		assertEquals(Color.RED, ((ColorDrawable) lignes.getChildAt(0).getBackground()).getColor());
		// En paysage, la vue d'une ligne avec un plat, resservant à une ligne sans plat, n'en garde pas le plat.
		Ticket.listCad.get(0).Plat = "Entree";
		AdapterCaddieBuilder paysage = new AdapterCaddieBuilder(ticket, Ticket.listCad, "nuit");
		View sansPlat = paysage.getView(1, paysage.getView(0, null, lignes), lignes);
		assertEquals("", ((TextView) sansPlat.findViewById(R.id.TV_Plat)).getText().toString());
		// Sans ligne touchée, l'annulation va à la dernière.
		bouton(ticket, PANIER, "Annuler").performClick();
		assertEquals("Anl", Ticket.listCad.get(1).getIcon());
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
		imprimante(R.id.rbPrinterNetwork, "127.0.0.1", "" + Appli.demarrerImprimante(recu));
		Ticket ticket = ouvrirTable("51", "2");
		toucher(ticket, "Salade Cesar");
		toucher(ticket, "Mousse chocolat");
		shadowOf(ticket).clickMenuItem(0);
		Appli.attendre(() -> recu.length() > 0 && new String(lire(recu)).contains("payer"));
		String note = new String(lire(recu));
		assertTrue(note, note.contains("Salade Cesar") && note.contains("Mousse au chocol..") && note.contains("15.00"));

		// L'imprimante Bluetooth Bixolon imprime par BxlService, qui l'écrit dans le journal.
		imprimante(R.id.rbPrinterBluetooth, "SPP-R200", "");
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
