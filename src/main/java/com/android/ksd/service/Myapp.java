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
 * à partir du schéma assets/DataBase.sql.
 */
public class Myapp extends Application {

	private static final String TAG = "Myapp";
	private static final String DATABASE = "/data/data/com.android.ksd/databases/DataBase";

	private Document doc = null;
	private boolean newDB = false;
	private Ticket ticket = null;
	private Intent intent = null;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (!new File(DATABASE).exists()) {
				new File(DATABASE).getParentFile().mkdirs();
				InputStream in = getAssets().open("DataBase.sql");
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE, null);
				while (scanner.hasNext()) {
					db.execSQL(scanner.next());
				}
				db.close();
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Création de la base de configuration: " + e.getMessage());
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
