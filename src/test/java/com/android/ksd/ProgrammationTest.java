package com.android.ksd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.service.Connection_service;
import com.android.ksd.service.DataBaseConfig;
import com.android.ksd.service.DataBaseHelper;

import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu de l'écran principal: programmation des données, roaming, test réseau, calculatrice. */
public class ProgrammationTest extends AvecCaisse {

	EcranPrincipale ecran;

	@Before
	public void avant() throws Exception {
		ecran = Appli.ecranPrincipal(Appli.demarrerApplication(port));
	}

	AlertDialog menu(int item) {
		shadowOf(ecran).clickMenuItem(item);
		return dialogue();
	}

	static AlertDialog dialogue() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AlertDialog bouton(AlertDialog dialog, int quel) {
		dialog.getButton(quel).performClick();
		return dialogue();
	}

	/** Choisit la ligne i de la liste à choix du dialogue puis appuie sur le bouton. */
	static AlertDialog choisir(AlertDialog dialog, int i, int quel) {
		shadowOf(dialog.getListView()).performItemClick(i);
		return bouton(dialog, quel);
	}

	static String titre(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** La ligne de la liste du dialogue (LV_listebuilder) dont le champ montre ce texte. */
	static View ligne(AlertDialog dialog, int champ, String texte) {
		ListView liste = dialog.findViewById(R.id.LV_listebuilder);
		shadowOf(liste).populateItems();
		for (int i = 0; i < liste.getChildCount(); i++) {
			if (((TextView) liste.getChildAt(i).findViewById(champ)).getText().toString().equals(texte)) {
				return liste.getChildAt(i);
			}
		}
		throw new AssertionError("pas de ligne " + texte + " dans " + titre(dialog));
	}

	static EditText champ(AlertDialog formulaire, String rubrique) {
		return ligne(formulaire, R.id.TV_Formul, rubrique).findViewById(R.id.ET_Formul);
	}

	/** La rubrique du formulaire prend le focus et reçoit le texte; elle le garde en perdant le focus. */
	static void saisir(AlertDialog formulaire, String rubrique, String texte) {
		EditText champ = champ(formulaire, rubrique);
		champ.requestFocus();
		champ.setText(texte);
	}

	/** La rubrique prend le focus (la précédente le perd), son clavier s'ouvre: touches puis Valider. */
	AlertDialog auClavier(AlertDialog formulaire, String rubrique, String... touches) {
		EditText champ = champ(formulaire, rubrique);
		champ.requestFocus();
		AlertDialog clavier = dialogue();
		assertNotEquals(formulaire, clavier);
		for (String touche : touches) {
			clavier.findViewById(app.getResources().getIdentifier("azerty_" + touche, "id", "com.android.ksd")).performClick();
		}
		bouton(clavier, DialogInterface.BUTTON_NEGATIVE);
		return clavier;
	}

	@Test
	public void modifierLeLibelleEtLePrixDUnArticle() throws Exception {
		AlertDialog programmation = menu(2);
		assertEquals("Programmation", titre(programmation));
		AlertDialog articles = choisir(programmation, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Titre famille", titre(articles));
		articles.findViewById(R.id.Button_SelectFamille).performClick();
		AlertDialog familles = dialogue();
		assertEquals("Choisir une famille", titre(familles));
		ligne(familles, R.id.TV_BuildList, "Entrees").findViewById(R.id.TV_BuildList).performClick();
		AlertDialog entrees = bouton(familles, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Entrees 1099", titre(entrees));
		ligne(entrees, R.id.TV_affichearticlesLib, "SALADE CESAR").findViewById(R.id.LL_affichearticles).performClick();
		AlertDialog formulaire = bouton(entrees, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("SALADE CESAR 1548", titre(formulaire));
		// Au défilement, la vue d'une rubrique à liste (libellé rouge, champ réduit) resservant à
		// une rubrique libre n'en garde ni la couleur ni la largeur.
		ListView rubriques = formulaire.findViewById(R.id.LV_listebuilder);
		View aListe = null;
		for (int i = 0; i < rubriques.getChildCount(); i++) {
			if (((TextView) rubriques.getChildAt(i).findViewById(R.id.TV_Formul)).getCurrentTextColor() == Color.RED) {
				aListe = rubriques.getChildAt(i);
			}
		}
		View libre = rubriques.getAdapter().getView(
				rubriques.getPositionForView(champ(formulaire, "Libelle Note")), aListe, rubriques);
		assertNotEquals(Color.RED, ((TextView) libre.findViewById(R.id.TV_Formul)).getCurrentTextColor());
		assertNotEquals(1, ((EditText) libre.findViewById(R.id.ET_Formul)).getMaxWidth());

		saisir(formulaire, "Libelle Note", "Salade Nicoise");
		auClavier(formulaire, "Prix Unitaire 1", "EFFACE", "EFFACE", "EFFACE", "9", "PT", "2");
		assertEquals("9.2", champ(formulaire, "Prix Unitaire 1").getText().toString());
		assertEquals("Mettre à jour", formulaire.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		bouton(formulaire, DialogInterface.BUTTON_NEGATIVE);

		DataBaseHelper bdd = new DataBaseHelper(app);
		Hashtable<String, String> article = bdd.getArticle("1");
		String tarif = bdd.getTarifs("1");
		bdd.close();
		assertEquals("Salade Nicoise", article.get("lib_note"));
		assertEquals("SALADE CESAR", article.get("lib_cde"));
		assertEquals("9.2", tarif);
		assertEquals("1", article.get("taxe1"));
		assertEquals("1", article.get("famille"));
		assertEquals("La modification de l'article Salade Nicoise a été effectuée avec succés",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listeDesTablettesEtTaxeDUneSousFamille() throws Exception {
		AlertDialog tablettes = choisir(menu(2), 9, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Choisir une tablette", titre(tablettes));
		View tablette = ligne(tablettes, R.id.TV_affichearticlesLib, "127.0.0.1");
		assertEquals("Marie", ((TextView) tablette.findViewById(R.id.TV_affichearticlesPrice)).getText().toString());

		AlertDialog sousFamilles = choisir(menu(2), 1, DialogInterface.BUTTON_NEGATIVE);
		ligne(sousFamilles, R.id.TV_BuildList, "Salades").findViewById(R.id.TV_BuildList).performClick();
		AlertDialog formulaire = bouton(sousFamilles, DialogInterface.BUTTON_NEGATIVE);
		champ(formulaire, "Taxe").requestFocus();
		saisir(formulaire, "Libelle", "Salades composees");
		bouton(formulaire, DialogInterface.BUTTON_NEGATIVE);
		DataBaseHelper bdd = new DataBaseHelper(app);
		Hashtable<String, String> salades = bdd.getElementFromGroupe("1", "sous_familles");
		bdd.close();
		assertEquals("Salades composees", salades.get("lib"));
		assertEquals("1", salades.get("taxe1"));
	}

	@Test
	public void dupliquerUneToucheDuClavier() throws Exception {
		AlertDialog claviers = choisir(menu(2), 8, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Choisir un clavier des tablettes", titre(claviers));
		ligne(claviers, R.id.TV_BuildList, "Terrasse").findViewById(R.id.TV_BuildList).performClick();
		AlertDialog terrasse = bouton(claviers, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Terrasse", titre(terrasse));
		ligne(terrasse, R.id.TV_affichearticlesLib, "4").findViewById(R.id.LL_affichearticles).performClick();
		AlertDialog formulaire = bouton(terrasse, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("4 Biere 25cl 1467", titre(formulaire));
		// Au défilement, la vue de la ligne choisie resservant à une autre ligne n'en garde pas le vert.
		ListView liste = terrasse.findViewById(R.id.LV_listebuilder);
		View choisie = ligne(terrasse, R.id.TV_affichearticlesLib, "4");
		View reprise = liste.getAdapter().getView(liste.getPositionForView(choisie) == 0 ? 1 : 0, choisie, liste);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) reprise.getBackground()).getColor());
		assertEquals("Créer nouveau", formulaire.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		saisir(formulaire, "Libellé", "Biere 50cl");
		auClavier(formulaire, "Num touche", "EFFACE", "5");
		bouton(formulaire, DialogInterface.BUTTON_NEGATIVE);

		DataBaseHelper bdd = new DataBaseHelper(app);
		List<List<String>> touches = bdd.getElementClavier("2");
		Hashtable<String, String> copie = bdd.getTouche("21");
		Hashtable<String, String> originale = bdd.getTouche("17");
		bdd.close();
		assertEquals("[[15, 0, Terrasse, 0], [16, 1, Salade Cesar, 0], [17, 4, Biere 25cl, 0], [18, 901, Envoyer, 0], [21, 5, Biere 50cl, 0]]",
				touches.toString());
		assertEquals("110", copie.get("rub"));
		assertEquals("4", copie.get("val_rub"));
		assertEquals("#FFC107", copie.get("couleur"));
		assertEquals("Biere 25cl", originale.get("lib"));
		assertEquals("4", originale.get("touche"));

		// Modifier, avant qu'une touche soit choisie, n'ouvre rien: le clavier choisi n'est pas une touche.
		claviers = choisir(menu(2), 8, DialogInterface.BUTTON_NEGATIVE);
		ligne(claviers, R.id.TV_BuildList, "Terrasse").findViewById(R.id.TV_BuildList).performClick();
		terrasse = bouton(claviers, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(terrasse, bouton(terrasse, DialogInterface.BUTTON_NEGATIVE));
	}

	/** Ouvre la configuration réseau par le menu et son mot de passe. */
	AlertDialog configurationReseau(String motDePasse) {
		AlertDialog acces = menu(1);
		assertEquals("Paramétrage avancé", titre(acces));
		((EditText) shadowOf(acces).getView()).setText(motDePasse);
		return bouton(acces, DialogInterface.BUTTON_NEGATIVE);
	}

	/** Configuration réseau -> Paramètre du roaming -> Modifier la rubrique i: le clavier de saisie. */
	AlertDialog parametreRoaming(int i, String libelle) {
		AlertDialog configuration = configurationReseau("ksddsk");
		assertEquals("Configuration réseau", titre(configuration));
		AlertDialog roaming = choisir(configuration, 2, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Paramètres du basculement", titre(roaming));
		assertEquals(libelle, roaming.getListView().getAdapter().getItem(i).toString());
		return choisir(roaming, i, DialogInterface.BUTTON_NEGATIVE);
	}

	void taper(AlertDialog clavier, String... touches) {
		for (String touche : touches) {
			clavier.findViewById(app.getResources().getIdentifier("clavier_" + touche, "id", "com.android.ksd")).performClick();
		}
	}

	@Test
	public void parametresDuRoaming() throws Exception {
		AlertDialog refus = configurationReseau("secret");
		assertEquals("Accès interdit", titre(refus));
		assertEquals("Le mot de passe que vous avez entré est erroné", shadowOf(refus).getMessage().toString());
		AlertDialog acces = bouton(refus, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Paramétrage avancé", titre(acces));
		((EditText) shadowOf(acces).getView()).setText("KSDdsk");
		assertEquals("Configuration réseau", titre(bouton(acces, DialogInterface.BUTTON_NEGATIVE)));

		AlertDialog decibels = parametreRoaming(0, "Décibels (60)");
		assertEquals("Modifier décibels", titre(decibels));
		assertEquals("60", ((EditText) decibels.findViewById(R.id.input)).getText().toString());
		taper(decibels, "vider");
		taper(decibels, "7", "2");
		bouton(decibels, DialogInterface.BUTTON_NEGATIVE);

		DataBaseConfig config = new DataBaseConfig(app);
		config.setEquart("25");
		config.close();
		AlertDialog equart = parametreRoaming(1, "Équart (25)");
		assertEquals("Modifier l'équart", titre(equart));
		taper(equart, "vider");
		bouton(equart, DialogInterface.BUTTON_NEGATIVE);

		config = new DataBaseConfig(app);
		assertEquals("72", config.getDecibel());
		assertEquals("10", config.getEquart());
		config.close();
		assertEquals(72, EcranPrincipale.decibel);
		assertEquals(10, EcranPrincipale.equart);
	}

	/** Le texte du dernier toast montré par l'entrée du menu. */
	String toast(int item) {
		ShadowToast.reset();
		shadowOf(ecran).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return "" + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void testReseauAvecLaCaisse() throws Exception {
		AlertDialog resultat = menu(3);
		assertEquals("Résultat du test", titre(resultat));
		assertEquals("Aucun problème n'a été détecté sur le réseau", shadowOf(resultat).getMessage().toString());
		bouton(resultat, DialogInterface.BUTTON_NEGATIVE);

		String ping = toast(4);
		assertTrue(ping, ping.startsWith(" Ping: 127.0.0.1 Temps de reponse:"));
		String avance = toast(5);
		assertTrue(avance, avance.startsWith(" Ping: 127.0.0.1 Temps de reponse:"));
	}

	@Test
	public void testReseauCaisseArreteeOuSansWifi() throws Exception {
		Appli.configurerCaisse("127.0.0.1", Appli.portLibre());
		Connection_service.getInstance().FileConfig();

		AlertDialog resultat = menu(3);
		assertEquals("Résultat du test 3104", titre(resultat));
		assertEquals("Connection refused", shadowOf(resultat).getMessage().toString());
		assertEquals("Tester à nouveau", resultat.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		bouton(resultat, DialogInterface.BUTTON_NEGATIVE);

		String ping = toast(4);
		assertTrue(ping, ping.contains(" Ping: 127.0.0.1 caisse injoingnable"));
		String avance = toast(5);
		assertTrue(avance, avance.contains(" Ping: 127.0.0.1 caisse injoingnable"));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		String sansWifi = toast(4);
		assertTrue(sansWifi, sansWifi.endsWith(" Réseau sans fil non connecté"));
	}

	@Test
	public void calculatrice() throws Exception {
		PackageInfo calculatrice = new PackageInfo();
		calculatrice.packageName = "com.exemple.calculator";
		calculatrice.applicationInfo = new ApplicationInfo();
		calculatrice.applicationInfo.packageName = calculatrice.packageName;
		shadowOf(app.getPackageManager()).installPackage(calculatrice);
		ComponentName activite = new ComponentName(calculatrice.packageName, "com.exemple.calculator.Calculer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activite);
		IntentFilter lanceur = new IntentFilter(Intent.ACTION_MAIN);
		lanceur.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activite, lanceur);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// les écrans déjà ouverts
		}
		shadowOf(ecran).clickMenuItem(6);
		Intent lancee = shadowOf(app).getNextStartedActivity();
		assertNotNull(lancee);
		assertEquals(activite, lancee.getComponent());
	}
}
