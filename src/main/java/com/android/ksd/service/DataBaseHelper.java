/*
 * Wraps one SQLite database file, opened at a fixed path, and offers lookups and edits over its
 * tables: the key layout in clavier_ipod, tablets in ipod, articles with their prices in tarifs,
 * the sgbd_fic/sgbd_rub table and column catalogue, sellers, and company details. Many key lookups
 * first turn a tablet's IP address into a keyboard level (ipod.niveau), then filter clavier_ipod
 * by touche, niveau and sometimes ordre. Most methods catch their exceptions, show an AlertDialog
 * on the held Context and return null, 0, -1 or false, but several later methods have no catch and
 * let failures reach the caller. Rows come back as positional List<String> entries or as
 * Hashtables keyed by column name. Every method shares the one db handle from the constructor, so
 * close() must come last.
 */
package com.android.ksd.service;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.android.ksd.activity.Ticket;
import com.android.ksd.tools.Const;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DataBaseHelper {

	/**
	 * Log tag used by the methods that write to Logcat under this class's name.
	 */
	private static String TAG = "DataBaseHelper";
	/**
	 * File name appended to the fixed application data directory in the constructor.
	 */
	private static final String DATABASE_NAME = "KSD_DB";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Single handle opened by the constructor and used by every query and update until close() is
	 * called.
	 */
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	/**
	 * Used to build every AlertDialog and Toast, so it must be a Context that can show UI when
	 * errors or success messages occur.
	 */
	private Context context;

	/**
	 * The database file must already exist, because the open call below does not ask SQLite to
	 * create it.
	 */
	public DataBaseHelper(Context context) {
		this.context = context;
		// The flags hold only NO_LOCALIZED_COLLATORS, so the file is opened read-write
		// (OPEN_READWRITE is zero) without locale collators, and the call throws if the file is
		// missing.
		db = SQLiteDatabase.openDatabase("/data/data/com.android.ksd/"+ DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * After this call every method that touches db fails; the methods that catch will show their
	 * error dialog instead of returning data.
	 */
	public void close() {
		db.close();
	}

	/**
	 * Returns the third column (index 2) of the first commentaire_article row for the article, or
	 * null when no row exists or the query fails.
	 */
	public String getArticleComment(String id) {
		
		String res = null;
		try {

			Cursor c = db.rawQuery(
					"SELECT * FROM commentaire_article where article=? ",
					new String[] { "" + id });
			// Only the first matching row is read; further comments for the same article are
			// ignored.
			if (c != null && c.moveToFirst()) {

					// SELECT * means index 2 depends on the table's column order; the "" + prefix
					// turns a SQL NULL into the text "null".
					res = "" + c.getString(2);
			}
			c.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			res = null;
		}
		return res;
	}

	/**
	 * Shows a dialog with one "Fermer" button; the "" + prefixes make a null title or message
	 * appear as the text "null" rather than failing.
	 */
	public void showMessage(String title, String message) {
		try {
			new AlertDialog.Builder(context).setTitle("" + title)
					.setMessage("" + message)
					.setNeutralButton("Fermer", null).show();
		} catch (Exception e) {
			// Fallback dialog shown when the first dialog cannot be built; it reports the message
			// of that exception.
			new AlertDialog.Builder(context).setTitle("Erreur fonction: showMessage")
					.setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
					.setNeutralButton("Fermer", null).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives a null exception its own fixed message; otherwise the function name goes into the
	 * title, and the message and stack trace come from the exception through showMessage.
	 */
	public void showError(String functionName, Exception exception) {
		try {
			if (exception != null) {
				showMessage("Erreur fonction: " + functionName, exception.getMessage());
				exception.printStackTrace();
			} else new AlertDialog.Builder(context).setTitle("Erreur fonction: " + functionName)
				.setMessage("L'objet d'exception est vide !")
				.setNeutralButton("Fermer", null).show();
		} catch (Exception e) {
			new AlertDialog.Builder(context).setTitle("Erreur fonction: showError")
					.setMessage("" + e == null ? "L'objet d'exception est vide !" : e.getMessage())
					.setNeutralButton("Fermer", null).show();
			e.printStackTrace();
		}
	}

	// returns id, nom_util and nom_prog of the sgbd_fic row
	public List<String> getNameRub(String string) {

		Cursor cursor;
		List<String> liste = null;
		try {
			cursor = db.rawQuery(
					"SELECT id,nom_util,nom_prog FROM sgbd_fic where id=? ",
					new String[] { "" + string });
			if (cursor.moveToFirst()) {

				// The list is created only once a row is found, which is how callers tell
				// "missing" (null) from a hit.
				liste = new ArrayList<String>();
				liste.add(0, "" + cursor.getString(0));
				liste.add(1, "" + cursor.getString(1));
				liste.add(2, "" + cursor.getString(2));
			}
			cursor.close();
		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 237");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			liste = null;
		}

		return liste;
	}

	// returns lib of the row of tabName with the given id
	public String getNameValRub(String tabName, String string) {

		Cursor cursor;
		String s = null;
		try {
			cursor = db.rawQuery("SELECT lib FROM " + tabName + " where id=? ",
					new String[] { "" + string });

			if (cursor.moveToFirst()) {
				// The "" + prefix means a stored NULL lib comes back as "null", not as Java null.
				s = "" + cursor.getString(0);
				cursor.close();
			} else {
				cursor.close();
				s = null;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 238");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			s = null;
		}
		return s;
	}

	/**
	 * Returns every familles row as [id as decimal text, lib]; an empty table gives an empty list
	 * and a failed query gives null.
	 */
	public List<List<String>> getFamilles() {

		Cursor cursor;
		List<List<String>> listeFamilles = new ArrayList<List<String>>();
		try {

			cursor = db
					.rawQuery("SELECT id,lib  FROM familles", null);
			while (cursor.moveToNext()) {
				List<String> listetouche = new ArrayList<String>();
				listetouche.add(0, "" + cursor.getInt(0));
				// lib is added as is, so a SQL NULL stays a Java null in slot 1.
				listetouche.add(1, cursor.getString(1));
				listeFamilles.add(listetouche);				
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 239");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			listeFamilles = null;
		}
		return listeFamilles;
	}

	/**
	 * Returns every key of one keyboard level as [id, touche, lib, ascii], in the order SQLite
	 * returns them; null on failure.
	 */
	public List<List<String>> getElementClavier(String idNiveau) {

		Cursor cursor;
		List<List<String>> ElementClavier = new ArrayList<List<String>>();
		try {

			cursor = db
					.rawQuery(
							"SELECT id,touche,lib,ascii  FROM clavier_ipod where niveau=? ",
							new String[] { "" + idNiveau });
			while (cursor.moveToNext()) {
				List<String> listetouche = new ArrayList<String>();
				listetouche.add(0, "" + cursor.getInt(0));
				listetouche.add(1, cursor.getString(1));
				listetouche.add(2, cursor.getString(2));
				listetouche.add(3, cursor.getString(3));
				ElementClavier.add(listetouche);
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 240");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			ElementClavier = null;
		}
		return ElementClavier;
	}

	/**
	 * Returns one clavier_ipod row as a map whose keys are the column names and whose values are
	 * all strings, or null when the id is unknown or the query fails.
	 */
	public Hashtable<String, String> getTouche(String id) {

		Cursor cursor;
		Hashtable<String, String> Touche = null;
		try {

			cursor = db
					.rawQuery(
							"SELECT id,touche,ordre,lib,fonction,rub,val_rub,ascii,couleur FROM clavier_ipod where id= ? ",
							new String[] { "" + id });

			if (cursor.moveToFirst()) {

				Touche = new Hashtable<String, String>();
				// Every value goes through "" +, so NULL columns are stored as the text "null" and
				// no Hashtable put receives null.
				Touche.put("id", "" + cursor.getInt(0));
				Touche.put("touche", "" + cursor.getString(1));
				Touche.put("ordre", "" + cursor.getString(2));
				Touche.put("lib", "" + cursor.getString(3));
				Touche.put("fonction", "" + cursor.getString(4));
				Touche.put("rub", "" + cursor.getString(5));
				Touche.put("val_rub", "" + cursor.getString(6));
				Touche.put("ascii", "" + cursor.getString(7));
				Touche.put("couleur", "" + cursor.getString(8));
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 241");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			Touche = null;
		}
		return Touche;
	}

	/**
	 * Returns fonction of the first clavier_ipod row for this key number in any level; 0 when
	 * there is no row or the query fails.
	 */
	public int GetFonctionTouche(int numtouche) {

		Cursor cursor;

		try {
			cursor = db
					.rawQuery(
							"SELECT fonction  FROM clavier_ipod where touche= "
									+ numtouche + " ", null);
			if (cursor.moveToFirst()) {
				int value = cursor.getInt(0);
				cursor.close();
				return value;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 242");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

		return 0;
	}

	/**
	 * Two-step lookup: the IP selects the tablet's level in ipod, then the key number and that
	 * level select fonction. Example: a tablet on level 2 and key 105 give "touche= 105 and
	 * niveau=2". Returns 0 when the key has no row; an unknown IP makes getInt on the empty level
	 * cursor throw, which shows the dialog and also returns 0.
	 */
	public int GetFonctionTouche(int numtouche, String ipaddress) {

		Cursor cursor, niveauCursor;
		String niveau;

		try {
			niveauCursor = db.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",
					new String[] { "" + ipaddress });
			// The result of moveToFirst is not checked; an empty result is left to the getInt
			// below, which throws into the catch.
			niveauCursor.moveToFirst();
			niveau = "" + niveauCursor.getInt(0);
			niveauCursor.close();
			cursor = db
					.rawQuery(
							"SELECT fonction  FROM clavier_ipod where touche= "
									+ numtouche + " and niveau=" + niveau
									+ " ", null);
			if (cursor.moveToFirst()) {
				int value = cursor.getInt(0);
				cursor.close();
				return value;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 242");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

		return 0;
	}

	/**
	 * Reads the ascii column of the first row for the key as an int, in any level; 0 means no row
	 * or failure, and every hit is logged at error level.
	 */
	public int GetASCIITouche(int numtouche) {

		Cursor cursor;

		try {
			cursor = db.rawQuery(
					"SELECT ascii FROM clavier_ipod where touche= " + numtouche
							+ " ", null);
			if (cursor.moveToFirst()) {
				int value = cursor.getInt(0);

				Log.e(TAG, "GetASCIITouche(int numtouche):" + value);
				cursor.close();
				return value;
			}
		} catch (Exception ex) {

			ex.printStackTrace();
			Log.e(TAG, "erreur GetASCIITouche(int numtouche):"+ex.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("erreur GetASCIITouche(int numtouche)");
			builder.setMessage("" + ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

		return 0;
	}

	/**
	 * Narrows the lookup to one slot of a key (ordre) on one level, so keys with several slots
	 * give the fonction of that exact slot; 0 when absent or on failure.
	 */
	public int GetFonctionTouche(int niveauClavier, int numtouche, int order) {

		Cursor cursor;
		int value = 0;

		try {
			cursor = db.rawQuery("SELECT fonction  FROM clavier_ipod where touche= "
						+ numtouche + " and ordre="+ order +" and niveau=" + niveauClavier + " ", null);
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 242");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value = 0;
		}

		return value;
	}

	/**
	 * Joins the tablet's ipod row to clavier_ipod on niveau and keeps main slots (ordre=0) whose
	 * touche is strictly between onglet and onglet+100. Example: onglet 200 keeps keys 201 to 299.
	 * Each row is [touche, lib, fonction, rub, val_rub, taille]; null on failure.
	 */
	public List<List<String>> GetTouches(String adresse_ip, int onglet) {

		Cursor cursor;
		List<List<String>> ListeTouches;

		try {
			ListeTouches = new ArrayList<List<String>>();
			int position = 0;
			// Exclusive upper bound of the key range for this tab.
			int onglet1 = onglet + 100;
			cursor = db
					.rawQuery(
							"SELECT * FROM ipod,clavier_ipod where ordre=0 and adr_ip=?"
									+ " and ipod.niveau=clavier_ipod.niveau and touche >"
									+ onglet + " and touche<" + onglet1 + " ",
							new String[] { "" + adresse_ip });
			while (cursor.moveToNext()) {
				List<String> listetouche = new ArrayList<String>();
				listetouche.add(0,
						"" + cursor.getInt(cursor.getColumnIndex("touche")));
				listetouche.add(1,
						"" + cursor.getString(cursor.getColumnIndex("lib")));
				listetouche.add(
						2,
						""
								+ cursor.getInt(cursor
										.getColumnIndex("fonction")));
				listetouche.add(3, ""
						+ cursor.getInt(cursor.getColumnIndex("rub")));
				listetouche.add(4, ""
						+ cursor.getInt(cursor.getColumnIndex("val_rub")));
				// getColumnIndex returns -1 when the joined result has no taille column, so "-1"
				// is stored and databases without that column still load.
				if (cursor.getColumnIndex("taille") < 0) {
					listetouche.add(5, "-1");
				} else {
					listetouche.add(5, ""
							+ cursor.getInt(cursor.getColumnIndex("taille")));
				}
				// position always equals the list size here, so the add at position appends.
				ListeTouches.add(position, listetouche);
				position++;
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 243");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			ListeTouches = null;
		}

		return ListeTouches;
	}

	/**
	 * True when fonction of the first row for this key and level is non-zero. With no matching
	 * row, getInt on the empty cursor throws, so the dialog is shown and false is returned.
	 */
	public boolean TestFonctionTouche(int niveauClavier, int numTouche) {

		Cursor cursor;
		boolean found=false;
		Log.i(TAG,
				":niveauClavier:" + niveauClavier + " numTouche:" + numTouche);
		try {
			cursor = db
					.rawQuery(
							"SELECT fonction  FROM clavier_ipod where touche= "
									+ numTouche + " and niveau="
									+ niveauClavier + " ", null);

			// The return value is ignored; an empty cursor is handled by the exception from getInt
			// below.
			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 244");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}
        return found;		 
	}

	/**
	 * Same test as the two-argument version, restricted to one slot (ordre) of the key.
	 */
	public boolean TestFonctionTouche(int niveauClavier, int numTouche, int ordre) {

		Cursor cursor;
		boolean found=false;
		try {
			cursor = db
					.rawQuery(
							"SELECT fonction  FROM clavier_ipod where touche= "
									+ numTouche + " and ordre=" + ordre + " and niveau="
									+ niveauClavier + " ", null);

			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 245");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}
        return found;		 
	}
	
	/**
	 * True when rub of the first row for this key and level is non-zero, i.e. the key is linked to
	 * a catalogue column; no row ends in the dialog and false.
	 */
	public boolean TestRubTouche(int niveauClavier, int numTouche) {

		Cursor cursor;
		boolean found=false;
		try {
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche + " and niveau=" + niveauClavier
							+ " ", null);

			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 246");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

        return found;		 
	}
	
	/**
	 * Same rub test restricted to one slot (ordre) of the key.
	 */
	public boolean TestRubTouche(int niveauClavier, int numTouche, int order) {

		Cursor cursor;
		boolean found=false;
		try {
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche +" and ordre="+order + " and niveau=" + niveauClavier
							+ " ", null);

			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 247");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

        return found;		 
	}

	/**
	 * True when val_rub of the first row for this key and level is non-zero, i.e. the key points
	 * at a specific record; no row ends in the dialog and false.
	 */
	public boolean isValRubTouche(int niveauClavier, int numtouche) {

		Cursor cursor;
		boolean found=false;
		try {
			cursor = db.rawQuery(
					"SELECT val_rub  FROM clavier_ipod where touche= "
							+ numtouche + " and niveau=" + niveauClavier
							+ " ", null);

			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 248");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

        return found;		 
	}
	
	/**
	 * Same val_rub test restricted to one slot (ordre) of the key.
	 */
	public boolean isValRubTouche(int niveauClavier, int numtouche, int order) {

		Cursor cursor;
		boolean found=false;
		try {
			cursor = db.rawQuery(
					"SELECT val_rub  FROM clavier_ipod where touche= "
							+ numtouche + " and ordre="+ order +" and niveau=" + niveauClavier
							+ " ", null);

			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				cursor.close();

			} else {
				cursor.close();
				found=true;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 249");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

        return found;		 
	}


	/**
	 * Returns rub of the first row for the key in any level; -1 marks "no row or failure" so
	 * callers can tell it apart from a stored 0.
	 */
	public int GetRubTouche(int numTouche) {

		Cursor cursor;
		int value=-1;
		try {
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche + " ", null);

			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				value=-1;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 250");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value=-1;
		}

		return value;
	}
	
	/**
	 * rub of one slot of a key on one level; -1 when the slot is absent or the query fails.
	 */
	public int GetRubToucheM(int niveauClavier, int numTouche,int order) {

		Cursor cursor;
		int value=-1;
		try {
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche + " and ordre="+order+" and niveau=" + niveauClavier + " ", null);

			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				value=-1;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 251");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value=-1;
		}

		return value;
	}

	/**
	 * Same lookup as GetRubTouche(int): first row for the key in any level, -1 when absent.
	 */
	public int GetRubToucheM(int numTouche) {

		Cursor cursor;
		int value=-1;
		try {
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche + " ", null);

			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				value=-1;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 252");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value=-1;
		}

		return value;
	}
	
	/**
	 * Resolves the tablet's level from its IP first, as GetFonctionTouche(int, String) does, then
	 * reads rub for the key on that level; -1 when the key or the IP is unknown.
	 */
	public int GetRubToucheM(int numTouche,String ipaddress) {

		Cursor cursor,niveauCursor;
		int value=-1;String niveau;
		try {
			niveauCursor = db.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",
					new String[] { "" + ipaddress });
			niveauCursor.moveToFirst();
			niveau = "" + niveauCursor.getInt(0);
			niveauCursor.close();		
			
			cursor = db.rawQuery(
					"SELECT rub  FROM clavier_ipod where touche= "
							+ numTouche + " and niveau="+niveau+" ", null);

			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				value=-1;
			}
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 252");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value=-1;
		}

		return value;
	}
	
	/**
	 * Lists the secondary slots (ordre != 0) of one key on one level, sorted by ordre, as [id,
	 * display text, touche, ordre]. The display text is lib when set; otherwise it is derived from
	 * the slot's val_rub, rub or fonction, in that priority. Null on failure.
	 */
	public List<List> getMultiToucheListM(int niveauClavier, int numTouche) {
	 
		Cursor cursor;
		List<List> list;
		int position = 0;
		String txt;

		try {
			list = new ArrayList<List>();
			 
				cursor = db
						.rawQuery(
								"SELECT id,lib,touche,ordre,fonction,rub,val_rub  FROM clavier_ipod where touche= "
										+ numTouche + " and niveau=" + niveauClavier+" and ordre!=0 order by ordre",
								null);
				position = 0;
				while (cursor.moveToNext()) {
					// "" + null yields "null", so this branch is taken when lib is SQL NULL (or
					// literally the text "null").
					if ((""+cursor.getString(1)).equals("null")) {
						// Compares the int as text; equal to "0" means val_rub is zero or NULL, so
						// the slot has no record of its own.
						if ((""+cursor.getInt(6)).equals("0")) {
							if ((""+cursor.getInt(5)).equals("0")) {
								// With no val_rub and no rub, the name of the slot's fonction from
								// the fonctions table is shown, or an empty text when fonction is
								// 0 too.
								if ((""+cursor.getInt(4)).equals("0")) {
									txt="";
								} else {
									txt = getNameFonction(cursor.getInt(4));
								}
							} else {
								// rub set without val_rub: the text is the nom_prog of the
								// catalogue table that rub belongs to.
								txt = GetfichierRub(niveauClavier, cursor.getInt(2), cursor.getInt(3));
							}
						} else {
							// val_rub set: the text is the lib of that record in the slot's table.
							// Example: a rub whose sgbd_fic nom_prog is "familles" and val_rub 3
							// give the lib of familles row 3.
							txt = getValRubName(GetfichierRub(niveauClavier, cursor.getInt(2), cursor.getInt(3)), GetValRub(niveauClavier,cursor.getInt(2), cursor.getInt(3)));
						}
					} else txt = cursor.getString(1);
					List<String> MultiTouche = new ArrayList<String>();

					MultiTouche.add(0, ""+cursor.getInt(0));
					MultiTouche.add(1, txt);
					MultiTouche.add(2, cursor.getString(2));
					MultiTouche.add(3, cursor.getString(3));
					list.add(position, MultiTouche);
					position++;
				}
				cursor.close();
			 
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 253");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			list = null;
		}
		return list;
	}
	
	/**
	 * Returns lib of row valRub in tableName; "" when no row, null after a failed query (for
	 * example a NULL or unknown table name).
	 */
	public String getValRubName(String tableName, int valRub) {
	 
		Cursor cursor;
		String value="";
	try {
		
		cursor = db.rawQuery("SELECT lib  FROM "+tableName+" where id= " + valRub + " ",
								null);

			if (cursor.moveToFirst()) {
				value=cursor.getString(0);
				cursor.close();
			} else {
				cursor.close();
				value="";
			}
		 
	} catch (Exception ex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("info 254");
		builder.setMessage(ex.getMessage());
		builder.setPositiveButton("Fermer", null);
		builder.show();
		value= null;
	}
	
	return value;
}
	

	/**
	 * Follows the key's rub to sgbd_rub and on to sgbd_fic to learn which table the slot browses.
	 * Returns that table name for sous_familles, familles, groupes or classes; "true" for any
	 * other table; "pointeurvide" when the join finds no row; null after a failure.
	 */
	public String GetRubTouche(int niveauClavier, int numTouche, int order) {
	 
		Cursor cursor;
		String result = "pointeurvide";
		try {
			// Both branches build the same query text, so order -1 is matched literally against
			// ordre like any other value.
			if (order == -1)
			{
				cursor = db
						.rawQuery(
								"SELECT sgbd_fic.nom_prog  FROM clavier_ipod,sgbd_rub,sgbd_fic where clavier_ipod.rub=sgbd_rub.id and sgbd_fic.id=sgbd_rub.id_fic and   touche= "
										+ numTouche + " and ordre="+ order+" and niveau=" + niveauClavier + " ",
								null);
			}else
			{
				cursor = db
						.rawQuery(
								"SELECT sgbd_fic.nom_prog  FROM clavier_ipod,sgbd_rub,sgbd_fic where clavier_ipod.rub=sgbd_rub.id and sgbd_fic.id=sgbd_rub.id_fic and   touche= "
										+ numTouche + " and ordre="+ order+" and niveau=" + niveauClavier + " ",
								null);
			}

			if (cursor.moveToFirst()) {
				// Only these four grouping tables are returned by name; callers get "true" for
				// every other linked table.
				if (cursor.getString(0).equals("sous_familles")
						|| cursor.getString(0).equals("familles")
						|| cursor.getString(0).equals("groupes")
						|| cursor.getString(0).equals("classes")) {
					result = cursor.getString(0);
					cursor.close();
					return result;
				} else {
					result = "true";
					cursor.close();
					return result;
				}
			} else {
				result = "pointeurvide";
				cursor.close();
			}
			return result;
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 255");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
		}

		return null;
	}

	/**
	 * Returns nom_prog of the table linked to the key's rub, from the first matching row in any
	 * level; "" when the key has no linked rub, null on failure.
	 */
	public String GetfichierRub(int numTouche) {

		Cursor cursor;
		String value;

		try {
			cursor = db.rawQuery(
					"SELECT sgbd_fic.nom_prog  FROM clavier_ipod,sgbd_rub,sgbd_fic where clavier_ipod.rub=sgbd_rub.id and sgbd_fic.id=sgbd_rub.id_fic and touche= "
							+ numTouche + " ", null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
				cursor.close();
			} else {
				value = "";
				cursor.close();
			}

		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 256");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value = null;
		}
		return value;
	}
	
	/**
	 * Same as GetfichierRub(int) but for one slot on one level; getMultiToucheListM uses it to
	 * name slots and to choose the table for val_rub lookups.
	 */
	public String GetfichierRub(int niveauClavier, int numTouche, int order) {
		 
		Cursor cursor;
		String value;

		try {
			cursor = db.rawQuery(
					"SELECT sgbd_fic.nom_prog  FROM clavier_ipod,sgbd_rub,sgbd_fic where clavier_ipod.rub=sgbd_rub.id and sgbd_fic.id=sgbd_rub.id_fic and touche= "
							+ numTouche + " and ordre=" + order + " and niveau=" + niveauClavier + " ", null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
				cursor.close();
			} else {
				value = "";
				cursor.close();
			}

		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 257");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value = null;
		}
		return value;
	}

	/**
	 * Returns every row of table_name as [id, lib, Rub]; Rub is copied unchanged into slot 2 of
	 * each entry. The table name is pasted into SQL and needs id and lib columns.
	 */
	public List<List<String>> GetElementTable(String table_name, String Rub) {

		Cursor cursor;
		List<List<String>> list;
		int compteur = 0;
		try {
			list = new ArrayList<List<String>>();

			cursor = db.rawQuery("SELECT id,lib  FROM " + table_name + " ",
					null);

			while (cursor.moveToNext()) {
				List<String> liste = new ArrayList<String>();
				liste.add(0, "" + cursor.getInt(0));
				liste.add(1, cursor.getString(1));
				liste.add(2, Rub);
				list.add(compteur, liste);
				compteur++;

			}
			cursor.close();

		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 258");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			list = null;
		}
		return list;
	}

	/**
	 * Lists the articles of one family, class, group or subfamily as [id, label, statut_vte]. The
	 * label is lib_cde, or lib_note when lib_cde is NULL. Articles whose statut_vte has bit 12 set
	 * are left out. Null on failure.
	 */
	public List<List<String>> getArticle(int ValRub, String champs) {

		Cursor cursor;
		List listeArticles;

		int position = 0;

		try {
			listeArticles = new ArrayList<List<String>>();

			// Turns a catalogue table name into the matching articles column; any other value is
			// used as the column name unchanged.
			if (champs.equals("familles"))
				champs = "famille";
			else if (champs.equals("classes"))
				champs = "classe";
			else if (champs.equals("groupes"))
				champs = "groupe";
			else if (champs.equals("sous_familles"))
				champs = "s_famille";

			// Static sort setting read at call time: "1" lib_note, "2" lib_cde, "3" ref, "vide"
			// ref DESC; any other value goes into ORDER BY as written.
			String triArticle = Ticket.triArticles;
			// lib_note,lib_cde,ref
			if (triArticle.equals("1"))
				triArticle = "lib_note ASC";
			else if (triArticle.equals("2"))
				triArticle = "lib_cde ASC";
			else if (triArticle.equals("3"))
				triArticle = "ref ASC";
			else if (triArticle.equals("vide"))
				triArticle = "ref DESC";

			cursor = db
					.rawQuery(
							"SELECT id,lib_note,lib_cde,statut_vte FROM articles where "
									+ champs + "= " + ValRub + " order by "+triArticle+" ",
							null);

			while (cursor.moveToNext()) {
				List<String> Article = new ArrayList<String>();
                // Bit 12 counts from the least significant bit. Example: statut_vte 4096 (2^12) is
                // binary 1 followed by twelve 0s; reversed, index 12 is '1', so that article is
                // skipped.
                if (isStatutEnabled(cursor.getString(3), 12)) {
                	Log.i("", "L'article "+ cursor.getString(1) +" est inactif pour la liste d'aide.");
                	continue;
                }
				Article.add("" + cursor.getInt(0));
				if (cursor.getString(2) == null) {
					Article.add(cursor.getString(1));
				} else {
					Article.add(cursor.getString(2));
				}
				Article.add(cursor.getString(3));
				listeArticles.add(position, Article);
				position++;
			}
			cursor.close();
			System.out.println("listeArticles: "+listeArticles);
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 259");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			listeArticles = null;
		}

		return listeArticles;
	}
	
	/**
	 * Tests bit i of statut read as a decimal int, where index 0 is the least significant bit.
	 * Example: "5" is 101, so i=0 gives true and i=1 false. Null, non-numeric text and an i past
	 * the highest set bit all give false; the index error is swallowed.
	 */
	private boolean isStatutEnabled(String statut, int i) {
	        boolean ret = false;
	        if (statut != null)
	            try {
	                String bin = toBinaryReversed(statut);
	                if (bin.charAt(i) == '1')
	                    ret = true;
	            } catch (Exception exception) {
	            }
		return ret;
	}

	/**
	 * Gives the binary digits of a decimal int with the least significant first, so charAt(i) is
	 * bit i; "" when the text does not parse. A negative int yields all 32 two's-complement
	 * digits.
	 */
	public String toBinaryReversed(String value) {

        try {
            StringBuilder res = new StringBuilder(Integer.toBinaryString(Integer.parseInt("" + value)));
            return res.reverse().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
	
	/**
	 * "modifier", in any case (the programming dialogs pass "Modifier"), sets pu on every tarifs
	 * row whose val_rub is id. "dupliquer" copies rub, def_tarif and colonne from the first tarifs
	 * row of id into a new row for article idMax, priced at value. Any other action does nothing.
	 */
	public void setTarifs(String id, String idMax, String value, String action) {

		Cursor cursor;

		try {
			if (action.equalsIgnoreCase("modifier")) {
				 // Binds pu and val_rub as text; every price row of the article is updated, and
				 // none is created when the article has no tarifs row.
				 db.execSQL("UPDATE tarifs SET pu = ? WHERE val_rub=? ;", new Object[] { "" + value, "" + id });
			} else if (action.equals("dupliquer")){
				// Only the first price row of the source article is copied; with none, the
				// getString below throws, the dialog is shown and nothing is inserted.
				cursor = db.rawQuery("SELECT id,rub,val_rub,def_tarif,colonne FROM tarifs where val_rub= ? ",new String[] { "" + id });
				cursor.moveToFirst();
                Cursor c = db.rawQuery("SELECT MAX(id) FROM tarifs ", null);
				c.moveToFirst();	
				// New id is the current maximum plus one; an empty tarifs table gives a NULL
				// maximum, so parseInt throws and the insert is skipped.
				int maxId = Integer.parseInt(c.getString(0))+1;
				
				db.execSQL("INSERT INTO tarifs (id,rub,val_rub,def_tarif,colonne,pu) VALUES (?,?,?,?,?,?) ;",
						new Object[] { "" + maxId, "" + cursor.getString(1), "" + idMax, "" + cursor.getString(3),
								"" + cursor.getString(4), "" + value });
				Toast.makeText(context, "La duplication du prix a été effectuée avec succés",Toast.LENGTH_LONG).show();
			}
				
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 260");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();

		}
	}
	
	/**
	 * Returns pu of the first tarifs row whose val_rub is the article id, as text; null when the
	 * article has no price row or the query fails.
	 */
	public String getTarifs(String id) {

		Cursor cursor;
		String value;

		try {
			cursor = db.rawQuery("SELECT pu FROM tarifs where val_rub= ? ",new String[] { "" + id });

			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
                cursor.close();
			} else {
				cursor.close();
				value = null;
			}

		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 261");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value = null;

	}

		return value;
	}
	

	/**
	 * Like getArticle(int, String) but without the status filter or sort, and slot 2 holds the
	 * price from getTarifs, which costs one extra query per article and may be null.
	 */
	public List<List<String>> getListArticle(int ValRub, String champs) {

		Cursor cursor;
		List<List<String>> listeArticles;

		int position = 0;

		try {
			listeArticles = new ArrayList<List<String>>();
			if (champs.equals("familles"))
				champs = "famille";
			else if (champs.equals("classes"))
				champs = "classe";
			else if (champs.equals("groupes"))
				champs = "groupe";
			else if (champs.equals("sous_familles"))
				champs = "s_famille";

			cursor = db
					.rawQuery(
							"SELECT id,lib_note,lib_cde  FROM articles where "
									+ champs + "= " + ValRub + " ", null);

			while (cursor.moveToNext()) {
				List<String> Article = new ArrayList<String>();

				Article.add(0, "" + cursor.getInt(0));
				Log.i(TAG,"id:"+ cursor.getInt(0)+" lib_note:"+cursor.getString(1)+" lib_cde:"+cursor.getString(2));
				if (cursor.getString(2) == null) {
					Article.add(1, cursor.getString(1));
				} else {
					Article.add(1, cursor.getString(2));
				}
				Article.add(2, getTarifs(""+cursor.getInt(0)));
				listeArticles.add(position, Article);
				position++;
			}
			cursor.close();

		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 262");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			listeArticles = null;
		}

		return listeArticles;
	}
	
	/**
	 * Returns every article sorted by lib_note as maps with "id" and "lib_note", where a NULL
	 * lib_note becomes ""; errors are reported through showError and give null.
	 */
	public List<Hashtable<String, String>> getAllArticles() {

		Cursor cursor;
		List<Hashtable<String, String>> listeArticles;
		
		try {
			listeArticles = new ArrayList<Hashtable<String, String>>();

			cursor = db.rawQuery("SELECT id, lib_note FROM articles ORDER BY lib_note ", null);
			while (cursor.moveToNext()) {
				Hashtable<String,String> article = new Hashtable<String, String>();
				article.put("id", "" + cursor.getInt(0));
				String libNote = cursor.getString(1);
				if (libNote == null) article.put("lib_note", "");
				else article.put("lib_note", libNote);
				listeArticles.add(article);
			}
			cursor.close();
			
		} catch (Exception ex) {
			showError("getAllArticles", ex);
			listeArticles = null;
		}

		return listeArticles;
	}
	
	/**
	 * Returns one article as a map keyed by column name plus "prix" from getTarifs. All values
	 * pass through "" +, so NULL columns and a missing price come back as the text "null". Null
	 * when the id is unknown or the query fails.
	 */
	public Hashtable<String, String> getArticle(String id) {

		Cursor cursor;
		Hashtable<String, String> art = null;
		
		try {
						
			cursor = db.rawQuery("SELECT id,lib_note,lib_cde,classe,groupe,famille,s_famille,taxe1,crte,crte_appel,qt_crte,impr FROM articles where id= ? ",
									new String[] { "" + id });
			
			if (cursor.moveToFirst()) {
				
				art = new Hashtable<String, String>();
				
				art.put("id", "" + cursor.getInt(0));
				art.put("lib_note", "" + cursor.getString(1));
				art.put("lib_cde", "" + cursor.getString(2));
				art.put("classe", "" + cursor.getString(3));
				art.put("groupe", "" + cursor.getString(4));
				art.put("famille", "" + cursor.getString(5));
				art.put("s_famille", "" + cursor.getString(6));
				art.put("taxe1", "" + cursor.getString(7));
				art.put("crte", "" + cursor.getString(8));
				art.put("crte_appel", "" + cursor.getString(9));
				art.put("qt_crte", "" + cursor.getString(10));
				art.put("impr", "" + cursor.getString(11));
				art.put("prix", ""+getTarifs(""+cursor.getInt(0)));
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 263");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			art = null;
		}

		return art;
	}
	
	 /**
	  * "modifier" (any case) rewrites the eleven editable columns of article id from the map and
	  * sets the price on all its tarifs rows. "dupliquer" (exact case) inserts a copy under
	  * MAX(id)+1 and duplicates the first price row of id for the new article. A key missing from
	  * the map is written as the text "null".
	  */
	 public void setArticle(String id, Hashtable<String, String> art,
			String action) {

		Cursor cursor;

		try {
			if (action.equalsIgnoreCase("modifier")) {
				db.execSQL("UPDATE articles SET lib_note = ?, lib_cde = ?"
						+ ", classe = ?, groupe = ?"
						+ ", famille = ?, s_famille = ?"
						+ ", taxe1 = ?, crte = ?, crte_appel = ?"
						+ ", qt_crte = ?, impr = ? WHERE id=? ;",
						new Object[] { "" + art.get("lib_note"), "" + art.get("lib_cde"),
								"" + art.get("classe"), "" + art.get("groupe"),
								"" + art.get("famille"), "" + art.get("s_famille"),
								"" + art.get("taxe1"), "" + art.get("crte"), "" + art.get("crte_appel"),
								"" + art.get("qt_crte"), "" + art.get("impr"), "" + id });
				// The same action string is passed on, and setTarifs also matches "modifier" in
				// any case, so the price update always follows an accepted article update.
				setTarifs(id , null , "" + art.get("prix"), action);

				Toast.makeText(context, "La modification de l'article "+ art.get("lib_note") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
			} else if (action.equals("dupliquer")){
				cursor = db.rawQuery("SELECT MAX(id) FROM articles ", null);
				cursor.moveToFirst();				
				// An empty articles table gives a NULL maximum, parseInt throws, and the dialog is
				// shown before anything is inserted.
				int maxId = Integer.parseInt(cursor.getString(0))+1;
				
				 db.execSQL("INSERT INTO articles (id,lib_note, lib_cde , classe, groupe , famille , s_famille , taxe1 , crte , crte_appel, qt_crte , impr ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ;",
						new Object[] { "" + maxId,
								"" + art.get("lib_note"),
								"" + art.get("lib_cde"),
								"" + art.get("classe"),
								"" + art.get("groupe"),
								"" + art.get("famille"),
								"" + art.get("s_famille"),
								"" + art.get("taxe1"),
								"" + art.get("crte"),
								"" + art.get("crte_appel"),
								"" + art.get("qt_crte"),
								"" + art.get("impr") });
								
				// setTarifs catches its own failures, so if the price copy fails its dialog shows,
				// yet the new article row stays and the success Toast below still appears.
				setTarifs(id , ""+maxId , "" + art.get("prix"), action);
				
				Toast.makeText(context, "La duplication de l'article "+ art.get("lib_note") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 264");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();

		}
	}
	 
	 /**
	  * Same modify/duplicate pattern as setArticle, for a grouping table named by tableName with
	  * lib, taxe1, groupe_plat, impr and impr_sup columns; no price row is involved.
	  */
	 public void setGroupe(String id, String tableName, Hashtable<String, String> art,
				String action) {

			Cursor cursor;

			try {
				if (action.equalsIgnoreCase("modifier")) {
					 db.execSQL("UPDATE "+tableName+" SET lib = ?, taxe1 = ?"
							+ ", groupe_plat = ?, impr = ?"
							+ ", impr_sup = ?" + 
							" WHERE id=? ;",
							new Object[] { "" + art.get("lib"), "" + art.get("taxe1"),
									"" + art.get("groupe_plat"), "" + art.get("impr"),
									"" + art.get("impr_sup"), "" + id });

				Toast.makeText(context, "La modification de l'élément "+ art.get("lib") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				} else if (action.equals("dupliquer")){
					cursor = db.rawQuery("SELECT MAX(id) FROM "+tableName+" ", null);
					cursor.moveToFirst();				
					int maxId = Integer.parseInt(cursor.getString(0))+1;
					
					db.execSQL("INSERT INTO "+tableName+" (id,lib, taxe1 , groupe_plat, impr , impr_sup ) VALUES (?,?,?,?,?,?) ;",
							new Object[] { "" + maxId,
									"" + art.get("lib"),
									"" + art.get("taxe1"),
									"" + art.get("groupe_plat"),
									"" + art.get("impr"),
									"" + art.get("impr_sup") });
					
					Toast.makeText(context, "La duplication de l'élément "+ art.get("lib") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 265");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();

			}
		}
	 
	 /**
	  * Modifies or duplicates one clavier_ipod row from the map, covering touche, niveau, ordre,
	  * lib, fonction, rub, val_rub, ascii and couleur; the duplicate gets MAX(id)+1.
	  */
	 public void setTouche(String id, Hashtable<String, String> art,
				String action) {

			Cursor cursor;

			try {
				if (action.equalsIgnoreCase("modifier")) {
					 db.execSQL("UPDATE clavier_ipod SET touche = ?, niveau = ?"
							+ " , ordre = ?, lib = ?"
							+ ", fonction = ?, rub = ?"
							+ " , val_rub = ?, ascii = ?"
							+ ", couleur = ? WHERE id=? ;",
							new Object[] { "" + art.get("touche"), "" + art.get("niveau"),
									"" + art.get("ordre"), "" + art.get("lib"),
									"" + art.get("fonction"), "" + art.get("rub"),
									"" + art.get("val_rub"), "" + art.get("ascii"),
									"" + art.get("couleur"), "" + id });

				Toast.makeText(context, "La modification de la touche "+ art.get("touche") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				} else if (action.equals("dupliquer")){
					cursor = db.rawQuery("SELECT MAX(id) FROM clavier_ipod ", null);
					cursor.moveToFirst();				
					int maxId = Integer.parseInt(cursor.getString(0))+1;
					
					db.execSQL("INSERT INTO clavier_ipod (id,niveau,touche,ordre,lib,fonction,rub,val_rub,ascii,couleur) VALUES (?,?,?,?,?,?,?,?,?,?);",
							new Object[] { "" + maxId,
									"" + art.get("niveau"),
									"" + art.get("touche"),
									"" + art.get("ordre"),
									"" + art.get("lib"),
									"" + art.get("fonction"),
									"" + art.get("rub"),
									"" + art.get("val_rub"),
									"" + art.get("ascii"),
									"" + art.get("couleur") });
					
					Toast.makeText(context, "La duplication de la touche "+ art.get("touche") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 266");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();

			}
		}
	 
	 /**
	  * Modifies or duplicates one ipod row, writing only adr_ip, clef, statut, statut_cpt and
	  * tri_article; niveau and ck_poids_faible, which other methods read, are not written here.
	  */
	 public void setTablette(String id, Hashtable<String, String> art,
				String action) {

			Cursor cursor;

			try {
				if (action.equalsIgnoreCase("modifier")) {
					 db.execSQL("UPDATE ipod SET adr_ip = ?, clef = ?"
							+ ", statut = ?, statut_cpt = ?"
							+ ", tri_article = ?" + 
							" WHERE id=? ;",
							new Object[] { "" + art.get("adr_ip"), "" + art.get("clef"),
									"" + art.get("statut"), "" + art.get("statut_cpt"),
									"" + art.get("tri_article"), "" + id });

				Toast.makeText(context, "La modification de la tablette "+ art.get("adr_ip") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				} else if (action.equals("dupliquer")){
					cursor = db.rawQuery("SELECT MAX(id) FROM ipod ", null);
					cursor.moveToFirst();				
					int maxId = Integer.parseInt(cursor.getString(0))+1;
					
					db.execSQL("INSERT INTO ipod (id,adr_ip, clef , statut, statut_cpt , tri_article ) VALUES (?,?,?,?,?,?) ;",
							new Object[] { "" + maxId,
									"" + art.get("adr_ip"),
									"" + art.get("clef"),
									"" + art.get("statut"),
									"" + art.get("statut_cpt"),
									"" + art.get("tri_article") });
					
					Toast.makeText(context, "La duplication de la tablette "+ art.get("adr_ip") +" a été effectuée avec succés",Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 267");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();

			}
		}
	 
	 /**
	  * Returns the ipod row as a map of its six editable columns, all as text, or null when the id
	  * is unknown or the query fails.
	  */
	 public Hashtable<String, String> getTablette(String idTablette) {

			Cursor cursor;
			Hashtable<String, String> tab = null;
			
			try {
							
				cursor = db.rawQuery("SELECT id,adr_ip,clef,statut,statut_cpt,tri_article FROM ipod where id= ? ",
										new String[] { "" + idTablette });				
				
				if (cursor.moveToFirst()) {
					
					tab = new Hashtable<String, String>();					
					
					tab.put("id", "" + cursor.getInt(0));
					tab.put("adr_ip", "" + cursor.getString(1));
					tab.put("clef", "" + cursor.getString(2));
					tab.put("statut", "" + cursor.getString(3));
					tab.put("statut_cpt", "" + cursor.getString(4));
					tab.put("tri_article", "" + cursor.getString(5));
				}
				cursor.close();
			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 268");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();
				tab = null;
			}

			return tab;
		}
	

	/**
	 * Returns all rows of a table in one of three shapes: ipod as [id, adr_ip, clef], vendeurs as
	 * [id, nom], and any other table as [id, lib].
	 */
	public List<List<String>> getListElement(String tabName) {
		Cursor cursor;
		List<List<String>> ListElement;

		try {
			ListElement = new ArrayList<List<String>>();
			
			if (tabName.equals("ipod")) {
				
				cursor = db.rawQuery("SELECT id,adr_ip,clef FROM ipod ",null);
				
				while (cursor.moveToNext()) {
					List<String> Element = new ArrayList<String>();
	
					Element.add(0, "" + cursor.getInt(0));
					Element.add(1, "" + cursor.getString(1));
					Element.add(2, "" + cursor.getString(2));
					ListElement.add(Element);
				}
			} else if (tabName.equals("vendeurs")) {
				
				cursor = db.rawQuery("SELECT id,nom FROM vendeurs ",null);
				
				while (cursor.moveToNext()) {
					List<String> Element = new ArrayList<String>();
	
					Element.add(0, "" + cursor.getInt(0));
					Element.add(1, "" + cursor.getString(1));
					ListElement.add(Element);
				}
			} else {
				
				cursor = db.rawQuery("SELECT id,lib FROM "+tabName+" ",null);
				
				while (cursor.moveToNext()) {
					List<String> Element = new ArrayList<String>();
	
					Element.add(0, "" + cursor.getInt(0));
					Element.add(1, "" + cursor.getString(1));
					ListElement.add(Element);
				}
			}
			// One close covers whichever branch opened the cursor, since each branch assigns the
			// same variable.
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 269");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			ListElement = null;
		}

		return ListElement;
	}
	
	/**
	 * Returns every sgbd_fic row as [id, nom_util]; null on failure.
	 */
	public List<List> getListElement(String tabName, String sgbd_fic) {
		Cursor cursor;
		List<List> ListElement;

		try {
			ListElement = new ArrayList<List>();
			
			cursor = db.rawQuery("SELECT id,nom_util FROM sgbd_fic ",null);
				
			while (cursor.moveToNext()) {
				List<String> Element = new ArrayList<String>();

				Element.add(0, "" + cursor.getInt(0));
				Element.add(1, "" + cursor.getString(1));
				ListElement.add(Element);
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 270");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			ListElement = null;
		}

		return ListElement;
	}
	
	/**
	 * Returns [id, nom_util, nom_prog] for each id in listeID, in list order; ids without a row
	 * add nothing and repeated ids add repeated entries.
	 */
	public List<List<String>> getListElement(List<String> listeID) {
		Cursor cursor = null;
		List<List<String>> ListElement;

		try {
			ListElement = new ArrayList<List<String>>();
			
			for (String id : listeID) {
				// Each id opens a new cursor, and only the cursor of the last id is closed after
				// the loop.
				cursor = db.rawQuery("SELECT id,nom_util,nom_prog FROM sgbd_fic where id=? ",new String[] { "" + id });
					
				while (cursor.moveToNext()) {
					List<String> Element = new ArrayList<String>();
	
					Element.add(0, "" + cursor.getInt(0));
					Element.add(1, "" + cursor.getString(1));
					Element.add(2, "" + cursor.getString(2));		
					ListElement.add(Element);
				}
			}
			cursor.close();
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 271");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			ListElement = null;
		}

		return ListElement;
	}

	/**
	 * Reads vendeurs by nom, or any other table by lib, for one id; when several rows share the
	 * id, the last one wins. Null when none match.
	 */
	public List<String> getElement(String id, String tabName) {

		Cursor cursor;
		List<String> Element = null;

		try {
			if (tabName.equals("vendeurs")) {
				cursor = db.rawQuery("SELECT id,nom FROM vendeurs where id= ? ",
						new String[] { "" + id });
			} else {
				cursor = db.rawQuery("SELECT id,lib FROM "+tabName+" where id= ? ",
						new String[] { "" + id });
			}

			while (cursor.moveToNext()) {
				Element = new ArrayList<String>();

				Element.add(0, "" + cursor.getInt(0));
				Element.add(1, "" + cursor.getString(1));
			}
			cursor.close();
		} catch (Exception ex) {
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 272");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();

			Element = null;
		}

		return Element;
	}
	 

	/**
	 * Collects article ids whose ref equals "1" through "10". LIKE without wildcards compares
	 * whole values, and GROUP BY ref yields one id per distinct ref; SQLite picks which id when
	 * several articles share a ref.
	 */
	public List<String> getIdArticlesByRefs() {

		Cursor cursor;
		List<String> Element;

		try {
			Element = new ArrayList<String>();

			cursor = db.rawQuery("SELECT id FROM articles where ref like \"1\"  or ref like \"2\"  or ref like \"3\"  or ref like \"4\"  or ref like \"5\"  or ref like \"6\"  or ref like \"7\"  or ref like \"8\"  or ref like \"9\"  or ref like \"10\" group by ref",
							null);

			while (cursor.moveToNext()) {
				Element.add(cursor.getString(0));
			}
			Log.w("KSD_DB", "31891 elems count"+Element.size());
			cursor.close();
		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Erreur 1377");
			builder.setMessage(" Il n'a aucune referance d'articles de 1 à 10 "+ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			Element = null;
		}

		return Element;
	}

	/**
	 * Returns the seller's nom; the text "null" when the id is unknown, but Java null after a
	 * failed query, so callers must check both.
	 */
	public String getVendeurs(String id) {

		Cursor cursor;
		String s;

		try {

			cursor = db.rawQuery(
					"SELECT nom FROM vendeurs where id= ? ", new String[] { "" + id });

			if (cursor.moveToFirst()) {
				s = "" + cursor.getString(0);
				cursor.close();
				 Log.w(TAG, "31912A  if idClef  vendeur found= "+s+"  ");
			} else {
				 Log.w(TAG, "31912A  if idClef  vendeur not found   ");
                cursor.close();
                s = "null";
			}

		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 273");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			s = null;
		}

		return s;
	}
	
	/**
	 * Returns the tablet's ck_poids_faible as decimal text, or "" when the IP is unknown or the
	 * query fails.
	 */
	public String getPoidsFaible(String adresseIP) {
		
		String s;
		Cursor cursor;

		try {

			cursor = db.rawQuery("SELECT ck_poids_faible FROM ipod where adr_ip= ? ",
					new String[] { "" + adresseIP });

			if (cursor.moveToFirst()) {
				s = ""+ cursor.getInt(0);
				cursor.close();
				Log.e("KSD_DB", "31860 the   var = "+s );

			}else{
				cursor.close();
				s = "";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("ERROR 1389");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			s = "";
		}

		return s;
	}

	/**
	 * Reads the tablet's clef and passes it to getVendeurs as a seller id, so the result is that
	 * seller's name or the text "null" when either the IP or the seller is unknown.
	 */
	public String getvendeurs(String adresseIP) {

		String vendeurs;
		Cursor cursor;

		try {

			cursor = db.rawQuery("SELECT clef FROM ipod where adr_ip= ? ",
					new String[] { "" + adresseIP });

			if (cursor.moveToFirst()) {
				vendeurs = getVendeurs(""+cursor.getString(0));
				cursor.close();
			}else{
				cursor.close();
				vendeurs = "null";
			}

		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 275");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			vendeurs = null;
		}

		return vendeurs;
	}
	
	/**
	 * Returns a grouping-table row as a map of its six columns with "" + applied to each value;
	 * when several rows share the id the last wins, and none gives null.
	 */
	public Hashtable<String, String> getElementFromGroupe(String id, String tabName) {

		Cursor cursor;
		Hashtable<String, String> Element = null;
		try {
			
			cursor = db.rawQuery("SELECT id,lib,taxe1,groupe_plat,impr,impr_sup FROM "+tabName+" where id= ? ",
						new String[] { "" + id });
			
			while (cursor.moveToNext()) {
				Element = new Hashtable<String, String>();

				Element.put("id", "" + cursor.getInt(0));
				Element.put("lib", "" + cursor.getString(1));
				Element.put("taxe1", "" + cursor.getString(2));
				Element.put("groupe_plat", "" + cursor.getString(3));
				Element.put("impr", "" + cursor.getString(4));
				Element.put("impr_sup", "" + cursor.getString(5));
			}
			cursor.close();
		} catch (Exception ex) {
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 276");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();

			Element = null;
		}

		return Element;
	}
	
	 
	 /**
	  * Returns ascii of one slot as stored text, "-1" when the slot is missing or the query fails.
	  */
	 public String GetASCII(int niveauClavier, int numTouche, int order) {
			 
			Cursor cursor;
			String value = "-1" ;

			try {
				cursor = db.rawQuery(
						"SELECT ascii  FROM clavier_ipod where touche= " + numTouche+ 
						" and ordre= " + order + " and niveau=" + niveauClavier + " ", null);
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
					cursor.close();
					Log.e(TAG , "GetASCII(int niveauClavier, int numTouche,int order):"+ value);
				} else {
					value = "-1";
					cursor.close();
				}

			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 277");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();
				value = "-1";
			}
			return value;
		}
	 
	 /**
	  * Returns val_rub of one slot on one level, -1 when absent; getMultiToucheListM uses it to
	  * find the record whose lib names a slot.
	  */
	 public int GetValRub(int niveauClavier, int numTouche, int order) {
		 
			Cursor cursor;
			int value = -1 ;

			try {
				cursor = db.rawQuery(
						"SELECT val_rub  FROM clavier_ipod where touche= " + numTouche+ 
						" and ordre= " + order + " and niveau=" + niveauClavier + " ", null);
				if (cursor.moveToFirst()) {
					value = cursor.getInt(0);
					cursor.close();
				} else {
					value = -1;
					cursor.close();
				}

			} catch (Exception ex) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 277");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();
				value = -1;
			}
			return value;
		}
	 
	 /**
	  * val_rub of the first row for the key in any level, -1 when absent or on failure.
	  */
	 public int GetValRub(int numTouche) {

			Cursor cursor;
			int value;

			try {
				cursor = db.rawQuery(
						"SELECT val_rub  FROM clavier_ipod where touche= "
								+ numTouche + " ", null);
				if (cursor.moveToFirst()) {
					value = cursor.getInt(0);
					cursor.close();
				} else {
					value = -1;
					cursor.close();
				}

			} catch (Exception ex) {

				ex.printStackTrace();
				Log.e(TAG, "erreur GetValRub(int numTouche):"+ex.getMessage());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 278");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();
				value = -1;
			}
			return value;
		}
	 
	 /**
	  * Level comes from the tablet's IP first; an unknown IP throws on the empty level cursor and
	  * ends in the dialog with -1.
	  */
	 public int GetValRub(int numTouche,String ipaddress) {

			Cursor cursor,niveauCursor;
			int value;String niveau;

			try {
				  niveauCursor = db
							.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",new String[] { "" + ipaddress });
				  niveauCursor.moveToFirst();
				   
				  niveau = ""+niveauCursor.getInt(0);
				  niveauCursor.close();
				cursor = db.rawQuery(
						"SELECT val_rub  FROM clavier_ipod where touche= "
								+ numTouche + " and niveau="+niveau+" ", null);
				if (cursor.moveToFirst()) {
					value = cursor.getInt(0);
					cursor.close();
				} else {
					value = -1;
					cursor.close();
				}

			} catch (Exception ex) {

				ex.printStackTrace();
				Log.e(TAG, "erreur GetValRub(int numTouche):"+ex.getMessage());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("info 278");
				builder.setMessage(ex.getMessage());
				builder.setPositiveButton("Fermer", null);
				builder.show();
				value = -1;
			}
			return value;
		}

	/**
	 * True when two or more clavier_ipod rows share this key and level, meaning the key has
	 * secondary slots. Example: three rows give true, one row false. Failure also gives false.
	 */
	public boolean isButtonMultiTouche(int niveauClavier, int numTouche) {

		Cursor cursor;
		int nbre = 0;
		boolean value;

		try {
			cursor = db.rawQuery(
					"SELECT id,lib  FROM clavier_ipod where touche= "
							+ numTouche + " and niveau=" + niveauClavier + " ",
					null);

			while (cursor.moveToNext()) {
				nbre++;
			}
			cursor.close();
			if (nbre <= 1) {
				value = false;
			} else
				value = true;
		} catch (Exception ex) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("info 279");
			builder.setMessage(ex.getMessage());
			builder.setPositiveButton("Fermer", null);
			builder.show();
			value = false;
		}

		return value;
	}

	/**
	 * Lists [id, lib, touche, ordre] for the key's rows in every level. There is no catch, so
	 * query failures reach the caller.
	 */
	public List getMultiToucheList(int numTouche) {

		Cursor cursor;
		List<List> listeMultiTouche;
		int position = 0;

		listeMultiTouche = new ArrayList<List>();

		cursor = db
				.rawQuery(
						"SELECT id,lib,touche,ordre  FROM clavier_ipod where touche= "
								+ numTouche + " ", null);
		position = 0;
		// the first row is skipped
		cursor.moveToNext();
		while (cursor.moveToNext()) {
			List<String> MultiTouche = new ArrayList<String>();

			MultiTouche.add(0, "" + cursor.getInt(0));
			MultiTouche.add(1, cursor.getString(1));
			MultiTouche.add(2, cursor.getString(2));
			MultiTouche.add(3, "" + cursor.getInt(3));
			listeMultiTouche.add(position, MultiTouche);
			position++;
		}
		cursor.close();
		return listeMultiTouche;
	}

	/**
	 * Returns ordre of the first row for the key; with no row getInt throws to the caller, as
	 * there is no catch here.
	 */
	public int GetOrderTouche(int numTouche) {

		Cursor cursor;
		int value;

		cursor = db.rawQuery(
				"SELECT ordre  FROM clavier_ipod where touche= " + numTouche
						+ " ", null);

		cursor.moveToFirst();

		value = cursor.getInt(0);
		cursor.close();
		return value;

	}
	
    /**
     * Lists the tablet's keys 901 to 920 on its level, sorted by touche, as [touche, lib,
     * fonction]. Failures are only printed, so an unknown IP yields an empty list rather than
     * null.
     */
    public List getTouchecaddie(String adresse_ip) {
    	List<List> listebouton = new ArrayList<List>();
    	try {
    		Cursor cursor;
    		
    		cursor = db.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",new String[] { "" + adresse_ip });
    		cursor.moveToFirst();
    		String niveau = ""+cursor.getInt(0);
    		cursor.close();
    		
    		cursor = db.rawQuery("SELECT touche,lib,fonction  FROM clavier_ipod where touche>900 and  touche<921 and niveau="+niveau+" order by touche",null);
    		int  position = 0 ;
    		while (cursor.moveToNext()) {
                List<String> bouton = new ArrayList<String>();
                bouton.add(0,""+cursor.getInt(0));
                bouton.add(1,""+cursor.getString(1));
                bouton.add(2,""+cursor.getInt(2));
                listebouton.add(position,bouton);
                position++;
    		}
    		cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listebouton;
	}
	
    /**
     * Returns lib of the fonctions row; an unknown id throws to the caller since nothing is
     * caught.
     */
    public String getNameFonction(int numfonction) {
  	  
  	  Cursor cursor;
  	  
  	  cursor = db.rawQuery("SELECT lib  FROM fonctions where id= "+numfonction+" ",null);
  	  cursor.moveToFirst();
        String result = cursor.getString(0);
        cursor.close();
		return result;
  	  
    }

    /**
     * Returns lib_cpt of the types_comptes row with id i; no catch, so a missing row throws to the
     * caller.
     */
    public String getTouchesEcranPrincip(int i) {
	  	  
	  	  Cursor cursor;
	  	  
	  	  cursor = db.rawQuery("SELECT lib_cpt FROM types_comptes where id="+i+" ",null);
	  	  cursor.moveToNext();
        String result=cursor.getString(0);
        cursor.close();
		return result;
	  	  
	    }
    
    /**
     * Maps a sgbd_fic id to the table name held in nom_prog; throws to the caller when the id is
     * unknown.
     */
    public String getTableAfficheAide(String num) {
	  	  
	  	  Cursor cursor;
	  	  
	  	  cursor = db.rawQuery("SELECT nom_prog  FROM sgbd_fic where id=? ",new String[] { "" + num });
	  	  cursor.moveToFirst();
	      String result = cursor.getString(0);
              cursor.close();
	      return result;
	  	  
	    }
    
    /**
     * Maps a sgbd_rub id to its nom_prog column name; throws when unknown.
     */
    public String getrubParcoursAfficheAide(String num) {
  	  
  	  Cursor cursor;
  	  
  	  cursor = db.rawQuery("SELECT nom_prog  FROM sgbd_rub where id=? ",new String[] { "" + num });
  	  cursor.moveToFirst();
      String result = cursor.getString(0);
      cursor.close();
      return result;
  	  
    }
        /**
         * Same lookup as getrubParcoursAfficheAide, used for the column that filters rather than
         * the one that sorts.
         */
        public String getrubSelectAfficheAide(String num) {
  	  
	  	  Cursor cursor;
	  	  
	  	  cursor = db.rawQuery("SELECT nom_prog  FROM sgbd_rub where id=? ",new String[] { "" + num });
	  	  cursor.moveToFirst();
	      String result = cursor.getString(0);
          cursor.close();
	      return result;
	  	  
	    }

    /**
     * Builds a help list. For an ordinary table it selects rows whose rubSelect column equals
     * enreg, sorted by the rubParcours column, as [id, lib_cde or lib_note]. For "menus" it lists
     * articles that are composants of the menu rows with article=rubParcours and
     * groupe_plat=rubSelect, as [id, lib_note]. Nothing is caught.
     */
    public List<List<String>> getAfficheAide(String fic, String rubParcours,String rubSelect,String enreg) {
    	
    	String tableAfficheAide = getTableAfficheAide(fic);
    	 
    	List<List<String>> listeAfficheAide = new ArrayList<List<String>>();    	
    	int position = 0;
    	
    	// In the menus branch rubParcours and rubSelect are used directly as values, not as
    	// sgbd_rub ids.
    	if (!tableAfficheAide.equals("menus")) {

    		Cursor cursor;
    		String s = getrubParcoursAfficheAide(rubParcours);
    		String s1 = getrubSelectAfficheAide(rubSelect);
    		String s2;
    		
    		// A filter on the crte column sorts by the tablet's configured order instead of the
    		// rubParcours column.
    		if (s1.equalsIgnoreCase("crte")) s2 = getTrieMenus();
    		else s2 = s;
    		cursor = db.rawQuery("SELECT id,lib_note,lib_cde,ref FROM "+tableAfficheAide+" where "+s1+"=? order by "+s2+" ",new String[] { "" + enreg });
    		
    		while (cursor.moveToNext()) {
    			List<String> Article = new ArrayList<String>();
    			
                Article.add(0,""+cursor.getInt(0));
                if ( cursor.getString(2)== null){
              	  Article.add(1, cursor.getString(1));
                }
                else{
              	  Article.add(1, cursor.getString(2));
                }
                listeAfficheAide.add(position,Article);
                position++;
    		}
    		cursor.close();
    	} else {
    		Cursor cursor;
    		cursor = db.rawQuery("SELECT id,lib_note,lib_cde,ref FROM articles where id in(SELECT composant FROM menus where article=? and groupe_plat=?) order by "+getTrieMenus()+" ",new String[] { "" + rubParcours, "" + rubSelect });
    		
    		while (cursor.moveToNext()) {
    			List<String> Article = new ArrayList<String>();
    			
                Article.add(0,""+cursor.getInt(0));
                Article.add(1, ""+cursor.getString(1));
                listeAfficheAide.add(position,Article);
                position++;
    		}
    		cursor.close();
    	}
    	
    	return listeAfficheAide;
    }
    
    /**
     * Maps the tri_article of the current tablet (Const.currentIP) to a column: "1" lib_note, "2"
     * lib_cde, "3" ref. Any other value, a missing tablet or a failure falls back to lib_note, and
     * finally closes the cursor on every path, early returns included.
     */
    public String getTrieMenus(){
    	
    	Cursor cursor = null;
    	try {
    		
    		cursor = db.rawQuery("SELECT tri_article FROM ipod where adr_ip=? ",new String[] { "" + Const.currentIP });
    		cursor.moveToFirst();
    		String result = cursor.getString(0);
    		
    		if (result.equalsIgnoreCase("1"))  return "lib_note";
    		else if (result.equalsIgnoreCase("2"))  return "lib_cde";
    		else if (result.equalsIgnoreCase("3"))  return "ref";
    		
    	} catch (Exception e) {
    		e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return "lib_note";	    	
    }

    /**
     * Returns lib_note of the article; no catch, so an unknown id throws to the caller.
     */
    public String GetArticleName(int id) {
    	
  	  Cursor cursor;
  	  
  	  cursor = db.rawQuery("SELECT lib_note  FROM articles where id="+id+" ",null);
  	  cursor.moveToFirst();
        String result = cursor.getString(0);
        cursor.close();
		return result;
 	  
  }
    
    /**
     * Returns [lib, taille] for key num on the tablet's level; taille stays -1 when the column is
     * missing or the first query finds no row. Null when the IP or the key is unknown, or on any
     * failure, which is only logged.
     */
    public List<String> getOngletName(String adresse_ip,String num) {
      	
      	Cursor cursor;
      	List<String> list;
      	try {
      	    cursor = db
      				.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",new String[] { "" + adresse_ip });
      		 if(cursor.moveToFirst()) {
      			String niveau = ""+cursor.getInt(0);
      		    cursor.close();
	      		// SELECT * is used so getColumnIndex can check whether the taille column exists
	      		// before reading it.
	      		cursor = db.rawQuery("SELECT * FROM clavier_ipod where touche=? and niveau="+niveau+" ",new String[] { "" + num });
	      		int taille = -1;
	      		if (cursor != null && cursor.moveToFirst()){
	      			if(cursor.getColumnIndex("taille")<0){
	      				Log.i(TAG,"taille n'existe pas");
	      			}else {
	      				taille = cursor.getInt(cursor.getColumnIndex("taille"));
	      			}
				
	      		}
	      		cursor.close();
	      		cursor = db.rawQuery("SELECT lib  FROM clavier_ipod where touche=? and niveau="+niveau+" ",new String[] { "" + num });
	      		 if(cursor.moveToFirst()) {
	      			 list = new ArrayList<String>();
	      			 list.add(0, cursor.getString(0));//name
	      			 Log.i(TAG,"taille: "+taille);
	      			 cursor.close();
	      			 list.add(1, ""+taille);//taille
	      		 }else {
	      		    cursor.close();
	      		    list = null;
	      		 }
      		 }else {
      		    cursor.close();
      		    list = null;
      		 }
      		
      	} catch (Exception e) {
      		e.printStackTrace();
      		Log.e(TAG,"erreur getOngletName(String adresse_ip,String num):"+e.getMessage());
      		list = null;
	  	}
  		return list;	 
  	 }

    /**
     * Returns couleur of the key's main slot (ordre=0) on the tablet's level, or null when there
     * is none; an unknown IP throws to the caller.
     */
    public String getColorButton(String adresse_ip,String num) {
    	String var = null;
    	 Cursor cursor = db.rawQuery(
  					"SELECT niveau FROM ipod where adr_ip=? ",
  					new String[] { "" + adresse_ip });
  			cursor.moveToFirst();
  			String niveau = "" + cursor.getInt(0);
  			cursor.close();
  	 
  	    cursor = db.rawQuery("SELECT couleur FROM clavier_ipod where touche=? and niveau="+niveau+" and ordre=0 ",new String[] { "" + num });
  		 cursor.moveToFirst();
  		  
    	  if(cursor.moveToFirst()) {
          	var = cursor.getString(0);
          	Log.v("COULEUR", "getColorButton  "+var);
              cursor.close();
          }else {
          	cursor.close();
          }
    	  
         return var;
    }
    
    /**
     * Returns the tablet's tri_article as int text, with "0" turned into "vide", the value
     * getArticle sorts as ref DESC; "-1" when the IP is unknown.
     */
    public String getTriArticle(String adresse_IP) {
      	
      	Cursor cursor;
      	String value;
      	
      		cursor = db
      				.rawQuery(
      						"SELECT tri_article FROM ipod where adr_ip=? ",
      						new String[] { "" + adresse_IP });
      		
      		if(cursor.moveToFirst()) {
      			value = "" + cursor.getInt(0);
      			cursor.close();
      			if(value.equals("0"))
    					value = "vide";
      		}else {
      			cursor.close();
      			value = "-1";
      		}

	  		return value;
      	 
       }

      /**
       * Returns adr_ip of the first ipod row SQLite yields (no ORDER BY), or "-1" when the table
       * is empty.
       */
      public String getFirstAddressIP() {

		  Cursor cursor;
		  String value;

		  cursor = db
				  .rawQuery(
						  "SELECT adr_ip FROM ipod ",
						  null);

		  if(cursor.moveToFirst()) {
			  value = cursor.getString(0);
			  cursor.close();
		  }else {
			  cursor.close();
			  value = "-1";
		  }

		  return value;

	  }

	/**
	 * Reads the first societe row into a map keyed by column name, with NULL values stored as "";
	 * no row gives an empty map.
	 */
	public Hashtable<String, String> getCompany() {
		Hashtable<String, String> company = new Hashtable<String, String>();
		Cursor cursor = db.rawQuery(
				"SELECT nom,adresse,cp,ville,pays,tel,mail,texte_pied_fact1," +
						"texte_pied_fact2,no_siret,no_tva,localite,mobile,code_ape,fax FROM societe", null);
		if (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				company.put(cursor.getColumnName(i), cursor.getString(i)==null?"":cursor.getString(i));
		}
		cursor.close();
		return company;
	}

	/**
	 * Returns the tablet's keyboard level as an int; an unknown IP throws to the caller.
	 */
	public int getNiveauClavier(String adresseIp) {
		Cursor cursor = db.rawQuery("SELECT niveau FROM ipod where adr_ip=? ",new String[] { "" + adresseIp });
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		return result;
	}

	/**
	 * Lists the sellers visible to the tablet's seller, as [id, nom, mot_passe] sorted by type_vd
	 * then id. Type "1" sees every seller not of type 5 or 6; type "2" sees those with the same
	 * caissier, also excluding type 1; type "3" sees those with the same rang, also excluding
	 * types 1 and 2. Any other type, or an unknown seller, gives null.
	 */
	public List<List<String>> getListeVendeurs(String adresseIp) {

		List<List<String>> listeVendeurs = new ArrayList<List<String>>();
		String Vendeur = getvendeurs(adresseIp);
		// The seller is found by name; when getvendeurs returns the text "null", this only matches
		// a seller actually named "null".
		Cursor c = db.rawQuery("SELECT type_vd,caissier,rang FROM vendeurs WHERE nom=? ", new String[] { "" + Vendeur });
		if (c.moveToFirst()) {
			String typeVendeur = c.getString(0);
			String caissier = c.getString(1);
			String rang = c.getString(2);
			c.close();
			if (typeVendeur.equals("1")) {
				c = db.rawQuery(
						"SELECT id, nom, mot_passe FROM vendeurs WHERE type_vd NOT IN (5,6) ORDER BY type_vd,id",
						null);
				while (c.moveToNext()) {
					List<String> vendeur = new ArrayList<String>();
					vendeur.add(0,""+c.getInt(0));
					vendeur.add(1,c.getString(1));
					vendeur.add(2,c.getString(2));
					listeVendeurs.add(vendeur);
				}
				c.close();
			} else if (typeVendeur.equals("2")) {
				// Example: a type 2 seller with caissier 4 sees every seller with caissier 4 whose
				// type_vd is not 1, 5 or 6, itself included.
				c = db.rawQuery(
						"SELECT id, nom, mot_passe FROM vendeurs WHERE caissier=? AND type_vd NOT IN " +
								"(5,6,1) ORDER BY type_vd,id",
						new String[] { "" + caissier });
				while (c.moveToNext()) {
					List<String> vendeur = new ArrayList<String>();
					vendeur.add(0,""+c.getInt(0));
					vendeur.add(1,c.getString(1));
					vendeur.add(2,c.getString(2));
					listeVendeurs.add(vendeur);
				}
				c.close();
			} else if (typeVendeur.equals("3")) {
				c = db.rawQuery(
						"SELECT id, nom, mot_passe FROM vendeurs WHERE rang=? AND type_vd NOT IN " +
								"(5,6,1,2) ORDER BY type_vd,id",
						new String[] { "" + rang });
				while (c.moveToNext()) {
					List<String> vendeur = new ArrayList<String>();
					vendeur.add(0,""+c.getInt(0));
					vendeur.add(1,c.getString(1));
					vendeur.add(2,c.getString(2));
					listeVendeurs.add(vendeur);
				}
				c.close();
			} else listeVendeurs = null;
		} else listeVendeurs = null;
		return listeVendeurs;
	}
    
}
