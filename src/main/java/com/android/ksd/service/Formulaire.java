package com.android.ksd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Formulaire {

	public static List<List<String>> listeFamille = new ArrayList<List<String>>();
	public static int positionValRubSauv = 0;
	private String id = "";

	public Formulaire(LayoutInflater inflater, Activity activity, AlertDialog.Builder alert, DataBaseHelper bdd) {
	}

	public void putId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void add(String libelle, String valeur, String editable, String table, String champ) {
	}

	public View getView() {
		return null;
	}

	public List<String> getListeLib() {
		return new ArrayList<String>();
	}

	public String getArticle(String champ) {
		return null;
	}
}
