package com.android.ksd.service;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.ksd.activity.Ticket;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.jdom.Document;

/**
 * Etat partagé de l'application: la réponse de la caisse pour l'écran Ticket, la nouvelle base,
 * le Ticket ouvert et son Intent. Au premier démarrage, crée la base de configuration DataBase
 * à partir du schéma assets/DataBase.sql, et la base des menus KSD_DB livrée (assets/KSD_DB.sql,
 * celle du mode DEMO) tant qu'aucune n'a été téléchargée de la caisse.
 */
public class Myapp extends Application {

	private static final String TAG = "Myapp";
	private static final String DATABASE = "/data/data/com.android.ksd/databases/DataBase";
	private static final String KSD_DB = "/data/data/com.android.ksd/KSD_DB";

	private Document doc = null;
	private boolean newDB = false;
	private Ticket ticket = null;
	private Intent intent = null;

	@Override
	public void onCreate() {
		super.onCreate();
		creerBase(DATABASE, "DataBase.sql");
		creerBase(KSD_DB, "KSD_DB.sql");
	}

	/** Crée la base à partir de son script dans assets/ quand elle n'existe pas encore. */
	private void creerBase(String base, String script) {
		try {
			if (!new File(base).exists()) {
				new File(base).getParentFile().mkdirs();
				InputStream in = getAssets().open(script);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(base, null);
				while (scanner.hasNext()) {
					db.execSQL(scanner.next());
				}
				db.close();
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Création de la base " + base + ": " + e.getMessage());
		}
	}

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	public boolean isNewDB() {
		return newDB;
	}

	public void setNewDB(boolean newDB) {
		this.newDB = newDB;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
