package com.android.ksd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.ksd.R;
import com.android.ksd.tools.AdapterAffichArticleBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Formulaire d'édition des dialogues de programmation: une rubrique par ligne [libellé, valeur,
 * modifiable, table de choix ou null, colonne], dessinée et éditée par AdapterAffichArticleBuilder
 * en mode "FormulaireBuilder".
 */
public class Formulaire {

	/** Les rubriques du formulaire affiché, republiées par l'adaptateur à chaque édition. */
	public static List<List<String>> listeFamille = new ArrayList<List<String>>();
	/** Valeur de la rubrique "val_rub", dont l'adaptateur affiche le libellé. */
	public static String positionValRubSauv = "";

	private LayoutInflater inflater;
	private Activity activity;
	private String id = "";
	private List<List<String>> rubriques = new ArrayList<List<String>>();

	public Formulaire(LayoutInflater inflater, Activity activity, AlertDialog.Builder alert, DataBaseHelper bdd) {
		this.inflater = inflater;
		this.activity = activity;
		listeFamille = rubriques;
	}

	public void putId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void add(String libelle, String valeur, String modifiable, String table, String colonne) {
		List<String> rubrique = new ArrayList<String>();
		rubrique.add(libelle);
		rubrique.add(valeur);
		rubrique.add(modifiable);
		rubrique.add(table);
		rubrique.add(colonne);
		rubriques.add(rubrique);
		if ("val_rub".equals(table)) {
			positionValRubSauv = valeur;
		}
	}

	public View getView() {
		View v = inflater.inflate(R.layout.listbuilder, null);
		((Button) v.findViewById(R.id.Button_SelectFamille)).setVisibility(View.GONE);
		// L'adaptateur lit les libellés des tables de choix pendant que le dialogue est ouvert,
		// avec sa propre connexion à la base.
		((ListView) v.findViewById(R.id.LV_listebuilder)).setAdapter(new AdapterAffichArticleBuilder(activity,
				rubriques, "FormulaireBuilder", null, new DataBaseHelper(activity)));
		return v;
	}

	/** Les colonnes des rubriques, dans l'ordre du formulaire. */
	public List<String> getListeLib() {
		List<String> colonnes = new ArrayList<String>();
		for (List<String> rubrique : rubriques) {
			colonnes.add(rubrique.get(4));
		}
		return colonnes;
	}

	/** La valeur éditée de la colonne. */
	public String getArticle(String colonne) {
		for (List<String> rubrique : rubriques) {
			if (rubrique.get(4).equals(colonne)) {
				return "" + rubrique.get(1);
			}
		}
		return "";
	}
}
