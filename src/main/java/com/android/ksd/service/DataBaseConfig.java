/*
 * Stores the app's settings, saved Wi-Fi networks and mobile print options in an SQLite database
 * opened at a fixed path under the app's data directory. Most settings are rows of the key/value
 * table parametrage, looked up by param_name. Wi-Fi entries live in wifiConfig and print options
 * in mobilePrinter. Many getters insert a missing row with a fixed param_id and a default, so a
 * database lacking a setting gains it on first read. Several setters insert the row instead when
 * their UPDATE throws. The connection stays open from construction until close(). Errors surface
 * as log lines, toasts, or an alert guarded by the shared EcranPrincipale.isAnyDialogShowing flag,
 * which cancelShowingCL clears.
 */
package com.android.ksd.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.SimpleServiceController;
import com.android.ksd.tools.Const;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one open database handle per instance, so callers must call close() when done. The Context
 * is used for toasts and alert dialogs, so setters that report errors need a context that can show
 * UI.
 */
public class DataBaseConfig {
	private static final String DATABASE_NAME = "DataBase";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DataBaseConfig";
	/**
	 * Upper clamp for setTimeOut and the default stored by getTimeOut, in the milliseconds that
	 * getTimeOut logs.
	 */
	private static final int TIMEOUT_MAX = 60000;
	/**
	 * Lower clamp for setTimeOut, in the same unit.
	 */
	private static final int TIMEOUT_MIN = 1000;

	private Context context;
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;

	public DataBaseConfig(Context context) {
		this.context = context;
		// The flags hold no OPEN_READWRITE or CREATE_IF_NECESSARY bit, so the file is opened
		// read-write and must already exist, otherwise openDatabase throws. NO_LOCALIZED_COLLATORS
		// skips the locale setup.
		db = SQLiteDatabase.openDatabase("/data/data/com.android.ksd/databases/" + DATABASE_NAME, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void close() {
		db.close();
	}

	/**
	 * Expects the 'duree' row to exist: moveToNext's result is ignored, so with no row getString
	 * throws instead of returning a default.
	 */
	public String getDureeVerrouillage() {
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='duree' ", null);
		c.moveToNext();
		String valeur = c.getString(0);
		c.close();
		return valeur;
	}

	/**
	 * Same precondition as getDureeVerrouillage: the 'codeSecret' row must exist or getString
	 * throws.
	 */
	public String getCodeVerrouillage() {
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='codeSecret' ", null);
		c.moveToNext();
		String valeur = c.getString(0);
		c.close();
		return valeur;
	}

	public void setDureeVerrouillage(String duree) {
		// The value is bound as a parameter. If no 'duree' row exists, the UPDATE changes nothing
		// and no row is created.
		db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='duree' ;", new Object[] { duree });
	}

	/**
	 * A failed update shows an alert titled with the exception message and cause. The flag is set
	 * before show() so only one such dialog appears at a time, and cancelShowingCL resets it when
	 * the button is pressed.
	 */
	public void setDecibel(String decibel) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='decibel' ;", new Object[] { decibel });
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(e.getMessage() + e.getCause());
			alert.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				alert.show();
			}
		}
	}

	/**
	 * Same update-and-alert pattern as setDecibel, for the 'equart' row.
	 */
	public void setEquart(String equart) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='equart' ;", new Object[] { equart });
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(e.getMessage() + e.getCause());
			alert.setPositiveButton(R.string.Fermer, cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				alert.show();
			}
		}
	}

	public void setCodeVerrouillage(String codeSecret) {
		db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='codeSecret' ;",
				new Object[] { codeSecret });
	}

	/**
	 * Shared button handler for this class's error alerts. It clears the dialog flag so later
	 * errors can show again, then calls Const.initPools().
	 */
	DialogInterface.OnClickListener cancelShowingCL = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			EcranPrincipale.isAnyDialogShowing = false;
			Const.initPools();
		}
	};

	/**
	 * New rows get Network_ID '-1', the same placeholder getNetwork_id returns for an unknown id,
	 * until updateNetwork_id stores a real value. The success toast is reached only if execSQL
	 * does not throw.
	 */
	public void addSSID(String SSID_name, String SSID_type, String SSID_passwd) {
		db.execSQL("INSERT INTO wifiConfig (SSID_name,SSID_type,SSID_passwd,Network_ID) VALUES (?,?,?,'-1') ;",
				new Object[] { SSID_name, SSID_type, SSID_passwd });
		Toast.makeText(context, "Le nouveau réseau a été ajouté avec succés", Toast.LENGTH_LONG).show();
	}

	/**
	 * Each inner list is [id, name, type, password], with the integer id turned into text.
	 * Network_ID is not read here, unlike getWifi. An empty table gives an empty outer list.
	 */
	public List<List<String>> getListeWifi() {
		List<List<String>> listeWifi = new ArrayList<List<String>>();
		Cursor c = db.rawQuery("SELECT SSID_id,SSID_name,SSID_type,SSID_passwd FROM wifiConfig ", null);
		while (c.moveToNext()) {
			List<String> liste = new ArrayList<String>();
			liste.add(0, c.getInt(0) + "");
			liste.add(1, c.getString(1));
			liste.add(2, c.getString(2));
			liste.add(3, c.getString(3));
			listeWifi.add(liste);
		}
		c.close();
		return listeWifi;
	}

	/**
	 * Falls back to "60" when the row is missing but, unlike the later getters, does not insert
	 * it.
	 */
	public String getDecibel() {
		String decibel = "60";
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='decibel' ", null);
		if (c.moveToNext()) {
			decibel = c.getString(0);
		}
		c.close();
		return decibel;
	}

	/**
	 * Falls back to "10" when the row is missing, without inserting it.
	 */
	public String getEquart() {
		String equart = "10";
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='equart' ", null);
		if (c.moveToNext()) {
			equart = c.getString(0);
		}
		c.close();
		return equart;
	}

	/**
	 * Returns five strings, [id, name, type, password, Network_ID], when the id matches, and an
	 * empty list otherwise. Callers must check the size before indexing.
	 */
	public List<String> getWifi(String SSID_id) {
		Cursor c = db.rawQuery("SELECT SSID_id,SSID_name,SSID_type,SSID_passwd,Network_ID FROM wifiConfig where SSID_id=? ",
				new String[] { String.valueOf(SSID_id) });
		List<String> liste = new ArrayList<String>();
		if (c.moveToFirst()) {
			liste.add(0, c.getInt(0) + "");
			liste.add(1, c.getString(1));
			liste.add(2, c.getString(2));
			liste.add(3, c.getString(3));
			liste.add(4, c.getString(4));
		}
		c.close();
		return liste;
	}

	/**
	 * Returns "-1" when no row has this id, matching the placeholder addSSID stores.
	 */
	public String getNetwork_id(String SSID_id) {
		Cursor c = db.rawQuery("SELECT Network_ID FROM wifiConfig where SSID_id=? ",
				new String[] { String.valueOf(SSID_id) });
		String s;
		if (c.moveToFirst())
			s = c.getString(0);
		else
			s = "-1";
		c.close();
		return s;
	}

	/**
	 * Any stored value other than exactly "off" counts as on, so "on", "ON" or "" all give true. A
	 * missing row is inserted as 'off' with param_id 2, and false is returned.
	 */
	public boolean isRoaming() {
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='roaming' ", null);
		boolean rep = false;
		if (c.moveToNext()) {
			if (c.getString(0).equals("off")) {
				rep = false;
			} else {
				rep = true;
			}
		} else {
			db.execSQL("INSERT INTO parametrage (param_id,param_name,param_value) VALUES (2,'roaming','off') ;");
			Toast.makeText(context, "Reconfiguration de la base de données en cours... l'ajout du mode roaming",
					Toast.LENGTH_LONG).show();
		}
		c.close();
		return rep;
	}

	public void setRoaming(String OnOff) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='roaming' ;", new Object[] { OnOff });
		} catch (Exception e) {
			Toast.makeText(context, "Erreur de sauvegarde d'état de mode roaming", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same on/off rule as isRoaming. Its repair insert gives no param_id, unlike isRoaming's.
	 */
	public boolean isRoamingVente() {
		Cursor c = db.rawQuery("SELECT param_value FROM parametrage where param_name='roamingvente' ", null);
		boolean rep = false;
		if (c.moveToNext()) {
			if (c.getString(0).equals("off")) {
				rep = false;
			} else {
				rep = true;
			}
		} else {
			db.execSQL("INSERT INTO parametrage (param_name,param_value) VALUES ('roamingvente','off') ;");
			Toast.makeText(context, "Reconfiguration de la base de données en cours... l'ajout du mode roamingvente",
					Toast.LENGTH_LONG).show();
		}
		c.close();
		return rep;
	}

	public void setRoamingVente(String OnOff) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='roamingvente' ;",
					new Object[] { OnOff });
		} catch (Exception e) {
			Toast.makeText(context, "Erreur de sauvegarde d'état de mode roamingvente.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only name, type and password change, so the Network_ID set by updateNetwork_id is kept.
	 */
	public void updateSSID(String SSID_id, String SSID_name, String SSID_type, String SSID_passwd) {
		db.execSQL("UPDATE wifiConfig SET SSID_name = ?, SSID_type = ?, SSID_passwd = ? WHERE SSID_id=? ;",
				new Object[] { SSID_name, SSID_type, SSID_passwd, SSID_id });
		Toast.makeText(context, "La modification du réseau " + SSID_name + " a été éffectuée avec succés",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * A failing delete raises the shared guarded alert, here with a literal "Annuler" button.
	 */
	public void deleteSSID(String SSID_id, String SSID_name) {
		try {
			db.execSQL("DELETE from wifiConfig where SSID_id=? ;", new Object[] { SSID_id });
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(e.getMessage() + e.getCause());
			alert.setPositiveButton("Annuler", cancelShowingCL);
			if (!EcranPrincipale.isAnyDialogShowing) {
				EcranPrincipale.isAnyDialogShowing = true;
				alert.show();
			}
		}
		Toast.makeText(context, "La suppression du réseau " + SSID_name + " a été éffectuée avec succés",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The int is stored as text, so getNetwork_id and getWifi hand it back as a string.
	 */
	public void updateNetwork_id(String SSID_id, int network_id) {
		db.execSQL("UPDATE wifiConfig SET Network_ID = ? WHERE SSID_id=? ;",
				new Object[] { String.valueOf(network_id), SSID_id });
	}

	/**
	 * Returns the value actually stored, or -1 if parsing or the write fails. For example, "500"
	 * is clamped to 1000, "90000" to 60000, and "abc" throws NumberFormatException, so nothing is
	 * written and -1 is returned.
	 */
	public int setTimeOut(String timeOut) {
		int state = -1;
		try {
			Log.i(TAG, "TimeOut:" + timeOut);
			int TIMEOUT = Integer.parseInt(timeOut);
			if (TIMEOUT > TIMEOUT_MAX) {
				TIMEOUT = TIMEOUT_MAX;
			} else if (TIMEOUT < TIMEOUT_MIN) {
				TIMEOUT = TIMEOUT_MIN;
			}
			// Only the clamped int is concatenated, so the SQL text holds digits only.
			db.execSQL("UPDATE parametrage SET param_value = '" + TIMEOUT + "' WHERE param_name='timeout' ;");
			// Runs after the write succeeds, so the static SimpleServiceController.TimeOut and the
			// database stay equal. If execSQL throws, neither changes.
			SimpleServiceController.TimeOut = TIMEOUT;
			Log.i(TAG, "Nouvelle valeur du timeOut " + TIMEOUT);
			state = TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "erreur setTimeOut:" + e.getMessage());
		}
		return state;
	}

	/**
	 * A missing row is created with param_id 5 and TIMEOUT_MAX, and 60000 is returned. A stored
	 * value that is not an integer makes parseInt throw, giving -1.
	 */
	public int getTimeOut() {
		int timeOut = -1;
		try {
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='timeout'; ", null);
			if (c.moveToFirst()) {
				timeOut = Integer.parseInt(c.getString(0));
				c.close();
				Log.i(TAG, "Récupération du timeOut: " + timeOut + "ms");
			} else {
				timeOut = TIMEOUT_MAX;
				Log.e(TAG, "Création du timeOut: " + timeOut + "ms");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(5,'timeout','" + timeOut + "')");
				c.close();
				Log.i(TAG, "Récupération du timeOut: " + timeOut + "ms");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "erreur setTimeOut:" + e.getMessage());
			timeOut = -1;
		}
		return timeOut;
	}

	/**
	 * Reading the first column's type also repairs all five column settings at once. When
	 * 'TypeListeBoutonColonne1' is missing, rows with param_id 6 to 10 are inserted with '1' and
	 * "1" is returned. If any insert fails, the catch logs it and the method returns null.
	 */
	public String getTypeListeBoutonColonne1() {
		try {
			Log.i(TAG, "Récupération de TypeListeBoutonColonne1");
			Cursor c = db.rawQuery(
					"SELECT param_value FROM parametrage WHERE param_name='TypeListeBoutonColonne1' ", null);
			String typeBouton = "1";
			if (c.moveToFirst()) {
				typeBouton = c.getString(0);
				Log.i(TAG, "TypeListeBoutonColonne1:" + typeBouton);
			} else {
				Log.i(TAG,
						"Le paramètre TypeListeBoutonColonne1 n'existe pas, reconfiguration de la base de données en cours...");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(6,'TypeListeBoutonColonne1','1')");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(7,'TypeListeBoutonColonne2','1')");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(8,'TypeListeBoutonColonne3','1')");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(9,'TypeListeBoutonColonne4','1')");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(10,'TypeListeBoutonColonne5','1')");
			}
			c.close();
			return typeBouton;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getTypeListeBoutonColonne1:" + e.getMessage());
		}
		return null;
	}

	/**
	 * The fallback runs only if the UPDATE throws. It inserts the first column with the given type
	 * and the other four with '1', reusing param_id 6 to 10 as the getter does.
	 */
	public void setTypeListeBoutonColonne1(String type) {
		try {
			Log.i(TAG, "Mise à jour du type à :" + type);
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='TypeListeBoutonColonne1' ;",
					new Object[] { type });
		} catch (Exception e) {
			Log.e(TAG, "Erreur getTypeListeBoutonColonne1:" + e.getMessage());
			Log.i(TAG,
					"Le paramètre TypeListeBoutonColonne1 n'existe pas, reconfiguration de la base de données en cours...");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(6,'TypeListeBoutonColonne1',?)",
					new Object[] { type });
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(7,'TypeListeBoutonColonne2','1')");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(8,'TypeListeBoutonColonne3','1')");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(9,'TypeListeBoutonColonne4','1')");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(10,'TypeListeBoutonColonne5','1')");
		}
	}

	/**
	 * When the row is missing this returns "1", but the row it inserts holds 'jour', so the next
	 * call returns 'jour'. Any exception gives null.
	 */
	public String getTypeStyleAffichage() {
		try {
			Log.i(TAG, "Récupération de TypeListeBoutonColonne1");
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='TypeStyleAffichage' ", null);
			String typeAffichage = "1";
			if (c.moveToFirst()) {
				typeAffichage = c.getString(0);
				Log.i(TAG, "TypeStyleAffichage:" + typeAffichage);
			} else {
				Log.i(TAG,
						"Le paramètre TypeStyleAffichage n'existe pas, reconfiguration de la base de données en cours...");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(11,'TypeStyleAffichage','jour')");
			}
			c.close();
			return typeAffichage;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getgetTypeStyleAffichage:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Same update-then-insert fallback as setTypeListeBoutonColonne1, using param_id 11.
	 */
	public void setTypeStyleAffichage(String type) {
		try {
			Log.i(TAG, "Mise à jour du type à :" + type);
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='TypeStyleAffichage' ;",
					new Object[] { type });
		} catch (Exception e) {
			Log.e(TAG, "Erreur TypeStyleAffichage:" + e.getMessage());
			Log.i(TAG,
					"Le paramètre TypeStyleAffichage n'existe pas, reconfiguration de la base de données en cours...");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(11,'TypeStyleAffichage',?)",
					new Object[] { type });
		}
	}

	public void setTailleEcranPrincipal(int hauteur) {
		try {
			Log.i(TAG, "Mise à jour de la taille d'EcranPrincipal à :" + hauteur);
			// The int height is concatenated into the SQL rather than bound. The fallback insert
			// uses param_id 12.
			db.execSQL("UPDATE parametrage SET param_value = '" + hauteur
					+ "' WHERE param_name='TailleEcranPrincipal' ;");
		} catch (Exception e) {
			Log.e(TAG, "Erreur setTailleEcranPrincipal:" + e.getMessage());
			Log.i(TAG,
					"Le paramètre TailleEcranPrincipal n'existe pas, reconfiguration de la base de données en cours...");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(12,'TailleEcranPrincipal','"
					+ hauteur + "')");
		}
	}

	/**
	 * Returns -1 when the row is missing (it is then stored as '-1'), when the value is not an
	 * integer, or on any error, so callers must treat -1 as "no saved height".
	 */
	public int getTailleEcranPrincipal() {
		try {
			Log.i(TAG, "Récupération de la taille d'EcranPrincipal");
			Cursor c = db.rawQuery(
					"SELECT param_value FROM parametrage WHERE param_name='TailleEcranPrincipal' ", null);
			int taille = -1;
			if (c.moveToFirst()) {
				taille = Integer.parseInt(c.getString(0));
				Log.i(TAG, "La taille d'EcranPrincipal:" + taille);
			} else {
				Log.i(TAG,
						"Le paramètre TailleEcranPrincipal n'existe pas, reconfiguration de la base de données en cours...");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(12,'TailleEcranPrincipal','-1')");
			}
			c.close();
			return taille;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getgetTypeStyleAffichage:" + e.getMessage());
		}
		return -1;
	}

	/**
	 * "Inactif" is both the default stored with param_id 13 and the value returned on any error.
	 */
	public String getDureeMessageVendeur() {
		try {
			Log.i(TAG, "Récupération de la durée d'envoi de Check message vendeur à la caisse");
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='DureeMessageVendeur' ", null);
			String DureeMessageVendeur = "Inactif";
			if (c.moveToFirst()) {
				DureeMessageVendeur = c.getString(0);
				Log.i(TAG, "La durée DureeMessageVendeur:" + DureeMessageVendeur);
			} else {
				Log.i(TAG,
						"Le paramètre DureeMessageVendeur n'existe pas, reconfiguration de la base de données en cours...");
				db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(13,'DureeMessageVendeur','Inactif')");
			}
			c.close();
			return DureeMessageVendeur;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getDureeMessageVendeur:" + e.getMessage());
		}
		return "Inactif";
	}
	
	/**
	 * Returns its argument unchanged whether the update, the fallback insert or neither succeeded.
	 * An exception from the fallback insert propagates to the caller.
	 */
	public String setDureeMessageVendeur(String DureeMessageVendeur) {
		try {
			Log.i(TAG, "Mise à jour de la durée d'envoi de Check message vendeur à la caisse:" + DureeMessageVendeur);
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='DureeMessageVendeur' ;",
					new Object[] { DureeMessageVendeur });
		} catch (Exception e) {
			Log.e(TAG, "Erreur setDureeMessageVendeur:" + e.getMessage());
			Log.i(TAG,
					"Le paramètre DureeMessageVendeur n'existe pas, reconfiguration de la base de données en cours...");
			db.execSQL("insert into  parametrage (param_id,param_name,param_value) values(13,'DureeMessageVendeur',?)",
					new Object[] { DureeMessageVendeur });
		}
		return DureeMessageVendeur;
	}

	/**
	 * Defaults to "0", stored with param_id 14 when missing and also returned on error.
	 */
	public String getPrinterType() {
		try {
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='PrinterType' ", null);
			String type = "0";
			if (c.moveToFirst()) {
				type = c.getString(0);
			} else {
				db.execSQL("insert into parametrage (param_id,param_name,param_value) values(14,'PrinterType','" + type
						+ "')");
			}
			c.close();
			return type;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getPrinterType:" + e.getMessage());
		}
		return "0";
	}
	
	/**
	 * Same update-or-insert shape as the other setters, with param_id 14, returning the given
	 * type.
	 */
	public String setPrinterType(String type) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='PrinterType' ;",
					new Object[] { type });
		} catch (Exception e) {
			db.execSQL("insert into parametrage (param_id,param_name,param_value) values(14,'PrinterType',?)",
					new Object[] { type });
		}
		return type;
	}
	
	/**
	 * The literal default is used in three places: the initial value, the repair insert with
	 * param_id 15, and the error return.
	 */
	public String getPrinterVar0() {
		try {
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='PrinterVar0' ", null);
			String var0 = "OJL411MY328B12W2";
			if (c.moveToFirst()) {
				var0 = c.getString(0);
			} else {
				db.execSQL("insert into parametrage (param_id,param_name,param_value) values(15,'PrinterVar0','" + var0
						+ "')");
			}
			c.close();
			return var0;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getPrinterVar0:" + e.getMessage());
		}
		return "OJL411MY328B12W2";
	}
	
	public String setPrinterVar0(String var0) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='PrinterVar0' ;",
					new Object[] { var0 });
		} catch (Exception e) {
			db.execSQL("insert into parametrage (param_id,param_name,param_value) values(15,'PrinterVar0',?)",
					new Object[] { var0 });
		}
		return var0;
	}
	
	/**
	 * Defaults to the empty string, stored with param_id 16 when missing.
	 */
	public String getPrinterVar1() {
		try {
			Cursor c = db.rawQuery("SELECT param_value FROM parametrage WHERE param_name='PrinterVar1' ", null);
			String var1 = "";
			if (c.moveToFirst()) {
				var1 = c.getString(0);
			} else {
				db.execSQL("insert into parametrage (param_id,param_name,param_value) values(16,'PrinterVar1','')");
			}
			c.close();
			return var1;
		} catch (Exception e) {
			Log.e(TAG, "Erreur getPrinterVar1:" + e.getMessage());
		}
		return "";
	}
	
	public String setPrinterVar1(String var1) {
		try {
			db.execSQL("UPDATE parametrage SET param_value = ? WHERE param_name='PrinterVar1' ;",
					new Object[] { var1 });
		} catch (Exception e) {
			db.execSQL("insert into parametrage (param_id,param_name,param_value) values(16,'PrinterVar1',?)",
					new Object[] { var1 });
		}
		return var1;
	}
	
	/**
	 * Reads columns 1 and 2 of each row as name and value, the layout created below (id, name,
	 * value). Hashtable.put throws on a null name or value, and that also lands in the catch.
	 */
	public Hashtable<String, String> getMobilePrinterParams() {
		Hashtable<String, String> mobilePrinter = new Hashtable<String, String>();
		try {
			Cursor c = db.rawQuery("SELECT * FROM mobilePrinter", null);
			Log.e("", "mobilePrinter: " + mobilePrinter);
			while (c.moveToNext()) {
				mobilePrinter.put(c.getString(1), c.getString(2));
			}
			c.close();
			Log.d("", "mobilePrinter to get: " + mobilePrinter);
		} catch (Exception e) {
			Log.e(TAG, "Erreur getMobilePrinterParams:" + e.getMessage());
			// Any exception in the read, not only a missing table, leads here. If the table
			// already exists, CREATE TABLE throws out of the method. Otherwise 21 rows with ids 0
			// to 20 are inserted, all '1' except nbr_sauts '2', and each is mirrored into the
			// returned Hashtable.
			db.execSQL("CREATE TABLE mobilePrinter (id INTEGER PRIMARY KEY, name TEXT, value TEXT);");
			db.execSQL("insert into  mobilePrinter values(0,'largeur','1')");
			mobilePrinter.put("largeur", "1");
			db.execSQL("insert into  mobilePrinter values(1,'logo','1')");
			mobilePrinter.put("logo", "1");
			db.execSQL("insert into  mobilePrinter values(2,'nom','1')");
			mobilePrinter.put("nom", "1");
			db.execSQL("insert into  mobilePrinter values(3,'adresse','1')");
			mobilePrinter.put("adresse", "1");
			db.execSQL("insert into  mobilePrinter values(4,'localite','1')");
			mobilePrinter.put("localite", "1");
			db.execSQL("insert into  mobilePrinter values(5,'cp','1')");
			mobilePrinter.put("cp", "1");
			db.execSQL("insert into  mobilePrinter values(6,'ville','1')");
			mobilePrinter.put("ville", "1");
			db.execSQL("insert into  mobilePrinter values(7,'pays','1')");
			mobilePrinter.put("pays", "1");
			db.execSQL("insert into  mobilePrinter values(8,'tel','1')");
			mobilePrinter.put("tel", "1");
			db.execSQL("insert into  mobilePrinter values(9,'fax','1')");
			mobilePrinter.put("fax", "1");
			db.execSQL("insert into  mobilePrinter values(10,'mobile','1')");
			mobilePrinter.put("mobile", "1");
			db.execSQL("insert into  mobilePrinter values(11,'mail','1')");
			mobilePrinter.put("mail", "1");
			db.execSQL("insert into  mobilePrinter values(12,'texte_pied_fact1','1')");
			mobilePrinter.put("texte_pied_fact1", "1");
			db.execSQL("insert into  mobilePrinter values(13,'texte_pied_fact2','1')");
			mobilePrinter.put("texte_pied_fact2", "1");
			db.execSQL("insert into  mobilePrinter values(14,'heure','1')");
			mobilePrinter.put("heure", "1");
			db.execSQL("insert into  mobilePrinter values(15,'no_siret','1')");
			mobilePrinter.put("no_siret", "1");
			db.execSQL("insert into  mobilePrinter values(16,'no_tva','1')");
			mobilePrinter.put("no_tva", "1");
			db.execSQL("insert into  mobilePrinter values(17,'code_ape','1')");
			mobilePrinter.put("code_ape", "1");
			db.execSQL("insert into  mobilePrinter values(18,'nbr_sauts','2')");
			mobilePrinter.put("nbr_sauts", "2");
			db.execSQL("insert into  mobilePrinter values(19,'PU','1')");
			mobilePrinter.put("PU", "1");
			db.execSQL("insert into  mobilePrinter values(20,'nom_clef','1')");
			mobilePrinter.put("nom_clef", "1");
			Log.i("", "Table mobilePrinter is created and initialized");
		}
		return mobilePrinter;
	}

	/**
	 * Runs one parameterised UPDATE per key. Names with no matching row change nothing, and no
	 * rows are added. The updates are not in a transaction, so a failure part way leaves earlier
	 * keys written and later ones skipped. Returns the same Hashtable it was given.
	 */
	public Hashtable<String, String> setMobilePrinterParams(Hashtable<String, String> mobilePrinter) {
		try {
			Log.d("", "mobilePrinter to set: " + mobilePrinter);
			Enumeration<String> keys = mobilePrinter.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				db.execSQL("UPDATE mobilePrinter SET value = ? WHERE name=? ;",
						new Object[] { mobilePrinter.get(key), key });
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur setMobilePrinterParams:" + e.getMessage());
		}
		return mobilePrinter;
	}

	/**
	 * Runs the given statement text unchanged through execSQL, which executes a single statement
	 * and returns no result. Errors propagate to the caller.
	 */
	public void insertNewParam(String insert) {
		db.execSQL(insert);
	}
}
