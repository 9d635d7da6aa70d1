/*
 * Holds values shared across the app as static fields: preference key names, keyboard layout
 * names, runtime flags, the current context and IP. initPools swaps the shared queues in other
 * classes for new empty ones and clears a parsing flag. fmt prints a float without a decimal part
 * when it is whole. disableSoftInputFromAppearing keeps the system keyboard from popping up for an
 * EditText while it stays usable.
 */
package com.android.ksd.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;

import com.android.ksd.activity.Ticket;
import com.android.ksd.service.Connection_service;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Contient la plupart des constantes 
 */
public class Const 
{
	/**
	 * Mutable and shared by the whole process; whoever sets it decides which context other code
	 * sees.
	 */
	public static Context currentContext;
	/**
	 * volatile so that a write on one thread is seen by reads on other threads.
	 */
	public static volatile boolean RUNNING_MSG_VDR = false;
	public static String FISCALITE = "";
	public static final String SENS_AFFICHAGE = "SENS_AFFICHAGE";
	public static final String SENS_AFFICHAGE_CONFIG = "SENS_AFFICHAGE_CONFIG";

	public static boolean PROGRESS_STATUE = true;
	
	public static String IP_CONFIG = "IP_CONFIG";
	public static String ORIGINAL_IP_ADDRESS = "ORIGINAL_IP_ADDRESS";
	public static String ORIGINAL_PASSERELLE = "ORIGINAL_PASSERELLE";
	public static String IP_REMET_CONFIG = "IP_REMET_CONFIG";
	public static String REMET_ACTIVER_DESACTIVER = "REMET_ACTIVER_DESACTIVER";
	
	public static final String QWERTY = "QWERTY";
	public static final String AZERTY = "AZERTY";
	public static final String QWERTY_AZERTY = "QWERTY_AZERTY";
	public static final String QWERTY_AZERTY_CONFIG = "QWERTY_AZERTY_CONFIG";
	
	public static String nomClefvendeur;
	
	public static String ESCAPE_CHARACTERS = new String(new byte[]{ 27,124});
    public static  String currentIP;

    public static String M_V_CONFIG = "M_V_CONFIG";
    public static String M_V_ECRAN_SAISIE = "M_V_ECRAN_SAISIE";
    public static String M_V_DANS_VEILLE = "M_V_DANS_VEILLE";
    public static String M_V_VIBRATIONS = "M_V_VIBRATIONS";

	public static boolean UNKNOWN_STOP = true;
	public static int MAX_TRY_CONNECT_ROAMING = 4;
	
	/**
	 * Replaces each queue with a new empty one, so pending items are dropped and code still
	 * holding an old queue keeps using it; call it before threads start using them.
	 */
	public static void initPools()
	{
		AdapterListAide.fifoClics = new ConcurrentLinkedQueue<>();
		AdapterListAide.bufferTouchAide = new ConcurrentLinkedQueue<>();
		Connection_service.fifoThreads = new LinkedList<>();
		Ticket.parsingRespense = false;
	}
	
	/**
	 * A whole value prints as an integer and any other value in float form: 3.0f gives "3", 2.5f
	 * gives "2.5".
	 */
	public static String fmt(float d)
	{
		if(d == (long) d)
			return String.format("%d",(long)d);
		else
			return String.format("%s",d);
	}
	
	/**
	 * Fonction pour  empecher le clavier android
	 */
	@SuppressLint("NewApi")
	public static void disableSoftInputFromAppearing(EditText editText) {
	    // From API 11, a text raw input type plus selectable text keeps the field focusable
	    // without the system keyboard; older releases fall back to TYPE_NULL.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	        editText.setTextIsSelectable(true);
	    } else {
	        editText.setRawInputType(InputType.TYPE_NULL);
	        editText.setFocusable(true);
	    }
	}
}
